/*
 * Shows a list of CartProdModle entries as rows of the confirm-order detail layout in an
 * adapter-backed list widget. getCount and getItem read directly from the list given to the
 * constructor, and getView turns the entry at a position into a row. getView inflates each row
 * only once and keeps its child views in a ViewHolder stored as the row's tag, so later calls
 * reuse it. On every call it refills the image, name, specification, both price views, both unit
 * views, the quantity and a status tag.
 */
package com.torlador.app.view.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.view.home.bean.CartProdModle;

import java.text.DecimalFormat;
import java.util.List;

class MyAdapter extends BaseAdapter {
    /**
     * Kept by reference: its size is the row count, and every position indexes into it directly.
     */
    private  List<CartProdModle> shoppingProdList;
    private Context context;

    public MyAdapter(Context context, List<CartProdModle> shoppingProdList) {
        this.context = context;
        this.shoppingProdList = shoppingProdList;

    }

    @Override
    public int getCount() {
        return shoppingProdList.size();
    }

    @Override
    public Object getItem(int position) {
        return shoppingProdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so code that tells rows apart must use the position.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.confim_order_details_item, null);
            holder = new ViewHolder();
            holder.confirm_order_details_item_img = (ImageView) convertView.findViewById(R.id.confirm_order_details_item_img);
            holder.confirm_order_details_item_name = (TextView) convertView.findViewById(R.id.confirm_order_details_item_name);
            holder.confirm_order_details_item_specification = (TextView) convertView.findViewById(R.id.confirm_order_details_item_specification);
            holder.confirm_order_details_item_price = (TextView) convertView.findViewById(R.id.confirm_order_details_item_price);
            holder.confirm_order_details_item_unit_a = (TextView) convertView.findViewById(R.id.confirm_order_details_item_unit_a);
            holder.confirm_order_details_item_q = (TextView) convertView.findViewById(R.id.confirm_order_details_item_q);
            holder.confirm_order_details_item_unit_b = (TextView) convertView.findViewById(R.id.confirm_order_details_item_unit_b);
            holder.confirm_order_details_item_price_b = (TextView) convertView.findViewById(R.id.confirm_order_details_item_price_b);
            holder.prod_status_tag = (TextView) convertView.findViewById(R.id.prod_status_tag);
            // Storing the holder as the tag is what lets the else branch get the cached views back
            // without calling findViewById again.
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        final CartProdModle cartProdModle = shoppingProdList.get(position);
        // The pattern always gives two decimals and at least one integer digit: 5 becomes "5.00",
        // 0.5 becomes "0.50" and 3.456 becomes "3.46".
        DecimalFormat df = new DecimalFormat("######0.00");
        // Visibility is set in both branches because a recycled row may still show the tag from
        // its previous item.
        if(cartProdModle.getStockquantity()==0){
            holder.prod_status_tag.setVisibility(View.VISIBLE);
            holder.prod_status_tag.setText("已售罄");
        }else{
            holder.prod_status_tag.setVisibility(View.GONE);
        }
        // This check runs after the stock check, so its text wins when an item is both out of
        // stock and offline. It has no else branch, so when the item is not offline the visibility
        // from the stock check stands.
        if(cartProdModle.isoffline()){
            holder.prod_status_tag.setVisibility(View.VISIBLE);
            holder.prod_status_tag.setText("已下架");
        }
        //读取网络图片
        Picasso.with(context).load(cartProdModle.getCoverUrl()).placeholder(R.drawable.placeholder_pic).into(holder.confirm_order_details_item_img);
        holder.confirm_order_details_item_name.setText(cartProdModle.getName());
        holder.confirm_order_details_item_specification.setText("规格："+cartProdModle.getSpecification());
        // This price view and the second one further down get the same value. For price 12.5 and
        // unit "kg", the row shows "¥12.50", "/kg", then "kg" and "¥12.50" again.
        holder.confirm_order_details_item_price.setText("¥" + df.format(cartProdModle.getPrice()));
        holder.confirm_order_details_item_unit_a.setText("/"+cartProdModle.getUnit());
        holder.confirm_order_details_item_q.setText("数量："+cartProdModle.getQuantity());
        holder.confirm_order_details_item_unit_b.setText(cartProdModle.getUnit());
        holder.confirm_order_details_item_price_b.setText("¥" + df.format(cartProdModle.getPrice()));
        return convertView;
    }

    /**
     * Cache of the nine views looked up when a row is inflated, kept in the row's tag.
     */
    public class ViewHolder {
        ImageView confirm_order_details_item_img;
        TextView prod_status_tag;
        TextView confirm_order_details_item_name;
        TextView confirm_order_details_item_specification;
        TextView confirm_order_details_item_price;
        TextView confirm_order_details_item_unit_a;
        TextView confirm_order_details_item_q;
        TextView confirm_order_details_item_unit_b;
        TextView confirm_order_details_item_price_b;
    }
}
