/*
 * Adapter that fills a GridView with addresses, one address_item row per AddressModel, showing
 * recipient, phone, area name plus address, and a marker for the default address. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.torlador.app.view.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.view.user.bean.AddressModel;

import java.util.List;

/**
 * GridView 的adatler
 */
class MyGridViewAdapter extends BaseAdapter {
    /**
     * Used as the Context for inflating rows, so Address must be a Context subclass.
     */
    private Address context;
    private List<AddressModel> addressModelList;
    public MyGridViewAdapter(Address context, List<AddressModel> addressModelList) {
        this.context = context;
        this.addressModelList = addressModelList;
    }

    @Override
    public int getCount() {
        //返回gridview控件的条目数
        return addressModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0; ids are not taken from the address.
        return 0;
    }

    /**
     * 动态加载MyGridView的数据
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and looked up; a recycled row reuses the holder stored in its
        // tag.
        if(convertView == null){
            //初始化条目的控件
            convertView = View.inflate(context, R.layout.address_item, null);
            holder = new ViewHolder();
            //获取电话的位置
            holder.address_item_tel =  convertView.findViewById(R.id.address_item_tel);
            //获取默认图标的位置
            holder.address_item_default_icon =  convertView.findViewById(R.id.address_item_default_icon);
            //获取文本的位置
            holder.address_item_cnee =  convertView.findViewById(R.id.address_item_cnee);
            holder.address_item_name =  convertView.findViewById(R.id.address_item_name);
            //缓存控件对象
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        //给控件赋值
        AddressModel addressModel=addressModelList.get(position);
        // Both branches set visibility because a recycled row may still show the icon from the
        // address it held before.
        if(addressModel.getIsdefault()){
            holder.address_item_default_icon.setVisibility(View.VISIBLE);

        }else{
            holder.address_item_default_icon.setVisibility(View.GONE);
        }
        holder.address_item_cnee.setText(addressModel.getCnee());
        // Name and address are joined with no separator between them.
        holder.address_item_name.setText(addressModel.getName()+addressModel.getAddress());
        holder.address_item_tel.setText(addressModel.getCnee_mobilephone());
        return convertView;
    }

    //控件封装类
    public class ViewHolder {
        TextView address_item_cnee;
        ImageView address_item_default_icon;
        TextView address_item_tel;
        TextView address_item_name;
    }
}
