/*
 * Fills each row of an address list from an AddressModel with the consignee, address and phone,
 * and shows the default marker only for the default address. Rows are recycled through a
 * ViewHolder kept in the view's tag, so findViewById runs only when a new row is inflated.
 */
package com.torlador.app.view.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.view.user.bean.AddressModel;

import java.util.List;

class MyAddAdapter extends BaseAdapter {

    private Context context;
    private List<AddressModel> addressModelList;

    public MyAddAdapter(Context context, List<AddressModel> addressModelList) {
        this.context = context;
        this.addressModelList = addressModelList;
    }

    @Override
    public int getCount() {
        return addressModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return addressModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            view = View.inflate(context, R.layout.address_item, null);
            holder = new ViewHolder();

            holder.address_item_tel = (TextView) view.findViewById(R.id.address_item_tel);
            holder.address_item_default_icon = (ImageView) view.findViewById(R.id.address_item_default_icon);
            holder.address_item_cnee = (TextView) view.findViewById(R.id.address_item_cnee);
            holder.address_item_name = (TextView) view.findViewById(R.id.address_item_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AddressModel data = addressModelList.get(i);
        // The visibility is set in both branches because a recycled row may still show the icon
        // from an earlier default address; the text fields below are likewise always rewritten.
        if (data.getIsdefault()) {
            holder.address_item_default_icon.setVisibility(View.VISIBLE);
        } else {
            holder.address_item_default_icon.setVisibility(View.GONE);
        }

        holder.address_item_cnee.setText(data.getCnee());
        holder.address_item_name.setText(data.getAddress());
        holder.address_item_tel.setText(data.getCnee_mobilephone());

        return view;
    }

    public class ViewHolder {
        TextView address_item_cnee;
        TextView address_item_tel;
        TextView address_item_name;
        ImageView address_item_default_icon;
    }
}
