/*
 * Binds a list of order product entries to the rows of an Android list, one row per entry. getView
 * inflates order_list_item_prod only when no recycled row is offered, caches the row's child views
 * in a ViewHolder stored as its tag, and then fills text, image and visibility from the entry at
 * that position. Prices pass through the shared OrderList.df formatter, and the weight info icon
 * opens a BottomStyleDialog obtained with the adapter's context.
 */
package com.torlador.app.view.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.view.order.bean.OrderItemProdModel;

import java.util.List;

/**
 * Keeps the caller's list as given, so getCount and getView see whatever the list holds when the
 * list view asks.
 */
class MyDetailsAdapter extends BaseAdapter {
    private List<OrderItemProdModel> orderItemProdModelList;
    private Context context;

    /**
     * context inflates rows and starts Picasso loads, and is cast to Activity when the weight icon
     * is tapped, so it must be an Activity for that tap to work.
     */
    public MyDetailsAdapter(Context context, List<OrderItemProdModel> orderItemProdModelList) {
        this.context = context;
        this.orderItemProdModelList = orderItemProdModelList;

    }

    @Override
    public int getCount() {
        return orderItemProdModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItemProdModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is available for reuse; otherwise the row's tag already
        // holds the ViewHolder made here, so the view lookups are skipped.
        if (convertView == null) {
            // 如果convertview为null，创建新的视图
            convertView = View.inflate(context, R.layout.order_list_item_prod, null);
            holder = new ViewHolder();
            // 初始化ViewHolder的布局
            holder.order_list_item_prod_title = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_title);
            holder.order_list_item_prod_specification = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_specification);
            holder.order_list_item_prod_price = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_price);
            holder.order_list_item_prod_unit_a = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_unit_a);
            holder.order_list_item_prod_quantity = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_quantity);
            holder.order_list_item_prod_unit_b = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_unit_b);
            holder.order_list_item_prod_amount = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_amount);
            holder.order_list_item_diffAmount = (TextView)
                    convertView.findViewById(R.id.order_list_item_diffAmount);
            holder.order_list_item_weight = (TextView)
                    convertView.findViewById(R.id.order_list_item_weight);
            holder.order_list_item_prod_originalAmount = (TextView)
                    convertView.findViewById(R.id.order_list_item_prod_originalAmount);
            holder.order_list_item_prod_img = (ImageView)
                    convertView.findViewById(R.id.order_list_item_prod_img);
            holder.weight_instruct = (ImageView)
                    convertView.findViewById(R.id.weight_instruct);
            // The else branch reads this tag back, so a row inflated without it would fail the
            // cast there.
            convertView.setTag(holder);
            // 组装view和tag
        } else {
            holder = (ViewHolder) convertView.getTag();
            // 重复使用布局
        }

        final OrderItemProdModel orderItemProdModel = orderItemProdModelList.get(position);

        // Runs on every bind, so a recycled row requests the image of its new entry instead of
        // keeping the previous one.
        Picasso.with(context)
                .load(orderItemProdModel.getCoverUrl())
                .into(holder.order_list_item_prod_img);
        holder.order_list_item_prod_title.setText(orderItemProdModel.getName());
        holder.order_list_item_prod_specification.setText("规格：" + orderItemProdModel.getSpecification());
        holder.order_list_item_prod_price.setText("¥" + OrderList.df.format(orderItemProdModel.getPrice()));
        holder.order_list_item_prod_unit_a.setText("/" + orderItemProdModel.getUnit());
        holder.order_list_item_prod_quantity.setText("数量：" + orderItemProdModel.getQuantity());
        holder.order_list_item_prod_unit_b.setText("" + orderItemProdModel.getUnit());
        holder.order_list_item_prod_amount.setText("¥" + OrderList.df.format(orderItemProdModel.getAmount()));
        // Both branches are needed because a reused row keeps whatever visibility the previous
        // entry set. For example, diffAmount 2.5 and weight 480 show the refund line with the
        // formatted 2.5 and "实称:480g"; a diffAmount of 0 hides both views.
        if (!(orderItemProdModel.getDiffAmount()==0)){
            holder.order_list_item_diffAmount.setVisibility(View.VISIBLE);
            holder.order_list_item_weight.setVisibility(View.VISIBLE);
            holder.order_list_item_diffAmount.setText("退差 ¥ "+ OrderList.df.format(orderItemProdModel.getDiffAmount()));
            holder.order_list_item_weight.setText("实称:"+orderItemProdModel.getWeight()+"g");
        }else{
            holder.order_list_item_diffAmount.setVisibility(View.GONE);
            holder.order_list_item_weight.setVisibility(View.GONE);
        }
        // Shows the original price only when it differs from the charged amount. For example,
        // amount 90 with originalAmount 100 shows the formatted 100 struck through, while equal
        // values hide the view.
        if (orderItemProdModel.getAmount() != orderItemProdModel.getOriginalAmount()){
            holder.order_list_item_prod_originalAmount.setVisibility(View.VISIBLE);
            holder.order_list_item_prod_originalAmount.setText("¥" +
                    OrderList.df.format(orderItemProdModel.getOriginalAmount()));
            // ORs the strike flag into the existing paint flags so the view's other flags stay
            // set.
            holder.order_list_item_prod_originalAmount.setPaintFlags(
                    holder.order_list_item_prod_originalAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }else{
            holder.order_list_item_prod_originalAmount.setVisibility(View.GONE);
    }
        // A new listener on each bind replaces the one left by the previous entry on a recycled
        // row.
        holder.weight_instruct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomStyleDialog.getInstance((Activity) context).show();
            }
        });
    // The info icon appears only for entries whose maxWeight is nonzero and is hidden otherwise,
    // so a recycled row does not carry it over.
    if (!(orderItemProdModel.getMaxWeight()==0)){
        holder.weight_instruct.setVisibility(View.VISIBLE);
    }else{
        holder.weight_instruct.setVisibility(View.GONE);
    }
        return convertView;
    }

    /**
     * Caches each row's child views so findViewById runs once per inflated row rather than on
     * every bind.
     */
    public class ViewHolder {
        TextView order_list_item_prod_title;
        TextView order_list_item_prod_specification;
        TextView order_list_item_prod_price;
        TextView order_list_item_prod_quantity;
        TextView order_list_item_prod_unit_a;
        TextView order_list_item_prod_unit_b;
        TextView order_list_item_prod_amount;
        TextView order_list_item_prod_originalAmount;
        TextView order_list_item_diffAmount;
        TextView order_list_item_weight;
        ImageView order_list_item_prod_img;
        ImageView weight_instruct;
    }
}
