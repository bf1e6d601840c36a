/*
 * Binds a list of ordered products to RecyclerView rows in one of two modes fixed at construction.
 * Type 1 inflates a picture-only row showing each product's cover. Any other type inflates a
 * detail row with name, tags, specification, price, quantity, amounts, refund difference, weight
 * and an optional processing-service block. One ViewHolder class serves both modes by looking up
 * every view id, and onBindViewHolder touches only the views of the active mode. Images load
 * through Picasso, and taps on the weight icon, the product picture or the whole row open a bottom
 * dialog, open a ProductDialog, or call the registered OnItemClickListener.
 */
package com.torlador.app.view.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.product.ProductDialog;

import java.util.List;

/**
 * Each row is one OrderItemProdModel from the list passed in. The adapter keeps that list by
 * reference, so changes the caller makes to it show up on the next bind and in getItemCount.
 */
class MyInnerAdapter extends RecyclerView.Adapter<MyInnerAdapter.ViewHolder> {
    /**
     * Optional row-tap callback. Rows bound while this is null get no row click handler until they
     * are bound again.
     */
    private OnItemClickListener mOnItemClickListener;
    private List<OrderItemProdModel> orderItemProdModelList;
    /**
     * The context this adapter was created with, for the Picasso loads and the weight dialog.
     */
    public Context context;

    /**
     * Used only to show the ProductDialog when a product picture is tapped in the detail layout.
     */
    FragmentManager supportFragmentManager;
    /**
     * Display mode for every row: 1 selects the picture-only layout and any other value selects
     * the detail layout. Both onCreateViewHolder and onBindViewHolder read it, and viewType is
     * ignored.
     */
    private int type;

    /**
     * Rows that already have a row click handler read this field at tap time, so a replacement
     * takes effect for them at once. Rows bound while it was null need a rebind to get a handler.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Holds the views of both layouts. findViewById returns null for ids the inflated layout
     * lacks, so fields belonging to the other mode may be null and must not be touched in that
     * mode.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TagTextView
                order_list_item_prod_title;//产品名称
        /**
         * Written only when type is not 1.
         */
        public TextView
                order_list_item_prod_specification,//产品规格
                order_list_item_prod_price,//产品单价
                order_list_item_prod_unit_a,//产品价格单位
                order_list_item_prod_quantity,//产品数量
                order_list_item_prod_unit_b,//产品数量单位
                order_list_item_prod_amount,//产品总金额
                order_list_item_prod_originalAmount,//产品原金额
                order_list_item_weight,//重量
                order_list_item_diffAmount;//退差
        /**
         * Views of the processing-service block in the detail layout, filled when the product has
         * a ps entry.
         */
        private TextView machiningOrderListItemProdTitle;
        private TextView machiningOrderListItemProdPrice;
        private TextView machiningOrderListItemProdQuantity;
        private TextView machiningOrderListItemProdAmount;
        private TextView machiningOrderListItemDiffAmount;
        private TextView machiningOrderListItemProdOriginalAmount;
        private TextView machiningOrderListItemProdUnitB;

        public TextView machiningTagsBox;
        public LinearLayout machiningTagsContent;

        /**
         * confirm_order_img_item_img is used only when type is 1; the other two are used only in
         * the detail layout.
         */
        public ImageView
                weight_instruct,//重量说明
                order_list_item_prod_img,//产品图片
                confirm_order_img_item_img;//图片显示
        private ImageView machiningOrderListItemProdImg;


        public LinearLayout
                order_list_item_content;
        private LinearLayout machiningTagBox;
        private RelativeLayout innerMachiningOrderListBox;
        private LinearLayout machiningOrderListItemContent;
        private LinearLayout machiningLeftBox;
        private View machiningLine;


        /**
         * Every view id is looked up once here, so binding does no repeated lookups. The casts
         * assume that each id, when present, names a view of the cast type.
         */
        public ViewHolder(View view) {
            super(view);

            machiningTagBox = (LinearLayout) view.findViewById(R.id.machining_tag_box);
            machiningLine = (View) view.findViewById(R.id.machining_line);
            machiningOrderListItemProdImg = (ImageView) view.findViewById(R.id.machining_order_list_item_prod_img);
            machiningOrderListItemProdTitle = (TextView) view.findViewById(R.id.machining_order_list_item_prod_title);
            machiningOrderListItemProdPrice = (TextView) view.findViewById(R.id.machining_order_list_item_prod_price);
            machiningOrderListItemProdQuantity = (TextView) view.findViewById(R.id.machining_order_list_item_prod_quantity);
            machiningOrderListItemProdAmount = (TextView) view.findViewById(R.id.machining_order_list_item_prod_amount);
            machiningOrderListItemProdOriginalAmount = (TextView) view.findViewById(R.id.machining_order_list_item_prod_originalAmount);
            machiningOrderListItemDiffAmount = (TextView) view.findViewById(R.id.machining_order_list_item_diffAmount);


            order_list_item_prod_title = (TagTextView) view.findViewById(R.id.order_list_item_prod_title);
            order_list_item_prod_specification = (TextView) view.findViewById(R.id.order_list_item_prod_specification);
            order_list_item_prod_price = (TextView) view.findViewById(R.id.order_list_item_prod_price);
            order_list_item_prod_unit_a = (TextView) view.findViewById(R.id.order_list_item_prod_unit_a);
            order_list_item_prod_quantity = (TextView) view.findViewById(R.id.order_list_item_prod_quantity);
            order_list_item_prod_unit_b = (TextView) view.findViewById(R.id.order_list_item_prod_unit_b);
            order_list_item_prod_amount = (TextView) view.findViewById(R.id.order_list_item_prod_amount);
            order_list_item_prod_originalAmount = (TextView) view.findViewById(R.id.order_list_item_prod_originalAmount);
            order_list_item_prod_img = (ImageView) view.findViewById(R.id.order_list_item_prod_img);
            order_list_item_content = (LinearLayout) view.findViewById(R.id.order_list_item_content);

            weight_instruct = (ImageView) view.findViewById(R.id.weight_instruct);
            order_list_item_weight = (TextView) view.findViewById(R.id.order_list_item_weight);
            order_list_item_diffAmount = (TextView) view.findViewById(R.id.order_list_item_diffAmount);
            confirm_order_img_item_img = (ImageView) view.findViewById(R.id.confirm_order_img_item_img);
        }
    }

    /**
     * There are no setters for type or the list, so both stay fixed for the adapter's life.
     */
    public MyInnerAdapter(Context context, List<OrderItemProdModel> orderItemProdModelList,
                          int type, FragmentManager supportFragmentManager) {

        this.context = context;
        this.orderItemProdModelList = orderItemProdModelList;
        this.type = type;
        this.supportFragmentManager = supportFragmentManager;
    }


    @Override
    public MyInnerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches build the same holder type; only the layout file differs. With a null
        // parent, the layout root's own layout_width and layout_height attributes are not applied.
        View view;
        if (type == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.confirm_order_img_item, null, false);
            return new MyInnerAdapter.ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item_prod, null, false);
            return new MyInnerAdapter.ViewHolder(view);
        }


    }

    @Override
    public void onBindViewHolder(MyInnerAdapter.ViewHolder viewHolder, final int position) {
        // The item is fetched by the bind-time position. position is final so the picture click
        // handler below can reuse it.
        final OrderItemProdModel orderItemProdModel = this.orderItemProdModelList.get(position);
        if (type == 1) {
            // getCoverUrl must not be null, because equals is called on it. An empty URL skips
            // loading and clears the picture the recycled holder last showed.
            if (!orderItemProdModel.getCoverUrl().equals("")) {
                // Both sides are 120 dp converted to pixels through Common.dip2px. centerCrop
                // fills the square, and RGB_565 stores two bytes per pixel with no alpha, half the
                // memory of ARGB_8888.
                Picasso.with(context).load(orderItemProdModel.getCoverUrl()).resize(Common.dip2px(context, 120f), Common.dip2px(context, 120f)).centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(viewHolder.confirm_order_img_item_img);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.confirm_order_img_item_img);
                viewHolder.confirm_order_img_item_img.setImageDrawable(null);
            }
        } else {
            // Same load-or-clear as the picture-only branch, but into the detail row's product
            // image.
            if (!orderItemProdModel.getCoverUrl().equals("")) {
                Picasso.with(context).load(orderItemProdModel.getCoverUrl()).resize(Common.dip2px(context, 120f), Common.dip2px(context, 120f)).centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(viewHolder.order_list_item_prod_img);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.order_list_item_prod_img);
                viewHolder.order_list_item_prod_img.setImageDrawable(null);
            }

            // getLabelBeen must be non-null. With at least one tag, TagTextView receives the name
            // and the tags together; otherwise the name is set as plain text.
            if (orderItemProdModel.getLabelBeen().size() > 0) {
                viewHolder.order_list_item_prod_title.setContentAndTag(orderItemProdModel.getName(), orderItemProdModel.getLabelBeen());
            } else {
                viewHolder.order_list_item_prod_title.setText(orderItemProdModel.getName());
            }
            viewHolder.order_list_item_prod_specification.setText("规格：" + orderItemProdModel.getSpecification());
            // OrderList.df formats the price here and also the amount, original amount and refund
            // difference below.
            viewHolder.order_list_item_prod_price.setText("¥" + OrderList.df.format(orderItemProdModel.getPrice()));

            // A non-zero refund difference shows both the difference and the measured weight in
            // grams. Zero hides both, so a recycled row never keeps the values it showed before.
            if (orderItemProdModel.getDiffAmount() != 0.0) {
                viewHolder.order_list_item_diffAmount.setVisibility(View.VISIBLE);
                viewHolder.order_list_item_diffAmount.setText("退差 ¥ " + OrderList.df.format(orderItemProdModel.getDiffAmount()));
                viewHolder.order_list_item_weight.setVisibility(View.VISIBLE);
                viewHolder.order_list_item_weight.setText("实称:" + orderItemProdModel.getWeight() + "g");
            } else {
                viewHolder.order_list_item_diffAmount.setVisibility(View.GONE);
                viewHolder.order_list_item_weight.setVisibility(View.GONE);
            }
            // The weight info icon appears only for products with a maximum weight. Tapping it
            // opens the bottom dialog attached below.
            if (orderItemProdModel.getMaxWeight() != 0.0) {
                viewHolder.weight_instruct.setVisibility(View.VISIBLE);
            } else {
                viewHolder.weight_instruct.setVisibility(View.GONE);
            }
            // ps is the attached processing service. When it is null, its divider and block are
            // hidden.
            if (orderItemProdModel.getPs() != null) {
                viewHolder.machiningLine.setVisibility(View.VISIBLE);
                viewHolder.machiningTagBox.setVisibility(View.VISIBLE);
                // The service image is 80 dp square. With an empty URL no load runs and the view
                // keeps its current drawable.
                if (!orderItemProdModel.getPs().getCoverUrl().equals("")) {
                    Picasso.with(context).load(orderItemProdModel.getPs().getCoverUrl()).resize(Common.dip2px(context, 80f), Common.dip2px(context, 80f)).centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .into(viewHolder.machiningOrderListItemProdImg);
                }
                viewHolder.machiningOrderListItemProdTitle.setText("加工服务：" + orderItemProdModel.getPs().getName());
                // The service amount is concatenated as it is, without OrderList.df. The price and
                // quantity lines read the product's own values.
                viewHolder.machiningOrderListItemProdAmount.setText("¥" + orderItemProdModel.getPs().getAmount());
                viewHolder.machiningOrderListItemProdPrice.setText("单价：¥" + orderItemProdModel.getPrice());
                viewHolder.machiningOrderListItemProdQuantity.setText("数量：" + orderItemProdModel.getQuantity());
            } else {
                viewHolder.machiningLine.setVisibility(View.GONE);
                viewHolder.machiningTagBox.setVisibility(View.GONE);
            }

            // Step-by-weight products show the total weight in grams and a price per 500 g. The
            // cast binds to the max weight alone, before the multiply, so a max weight of 250.6
            // and a quantity of 3 show 250 × 3 = 750 with unit g.
            if (orderItemProdModel.getIsStepByMaxWeight() == 1) {
                viewHolder.order_list_item_prod_quantity.setText("数量：" + (((int) orderItemProdModel.getMaxWeight() * orderItemProdModel.getQuantity())));
                viewHolder.order_list_item_prod_unit_b.setText("g");
                viewHolder.order_list_item_prod_amount.setText("¥" + OrderList.df.format(orderItemProdModel.getAmount()));
                viewHolder.order_list_item_prod_unit_a.setText("/500g");
            } else {
                // Otherwise the plain count is shown, and the product's own unit appears both
                // after the price and after the quantity.
                viewHolder.order_list_item_prod_quantity.setText("数量：" + orderItemProdModel.getQuantity());
                viewHolder.order_list_item_prod_unit_a.setText("/" + orderItemProdModel.getUnit());

                viewHolder.order_list_item_prod_unit_b.setText("" + orderItemProdModel.getUnit());
                viewHolder.order_list_item_prod_amount.setText("¥" + OrderList.df.format(orderItemProdModel.getAmount()));
            }
            // Any difference between amount and original amount, however small, shows the original
            // amount struck through. Equal values hide it.
            if (orderItemProdModel.getAmount() != orderItemProdModel.getOriginalAmount()) {
                viewHolder.order_list_item_prod_originalAmount.setVisibility(View.VISIBLE);
                viewHolder.order_list_item_prod_originalAmount.setText("¥" + OrderList.df.format(orderItemProdModel.getOriginalAmount()));
                // OR keeps the view's existing paint flags and adds strikethrough. The flag is not
                // removed in the hiding branch.
                viewHolder.order_list_item_prod_originalAmount.setPaintFlags(viewHolder.order_list_item_prod_originalAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.order_list_item_prod_originalAmount.setVisibility(View.GONE);
            }
            // Listeners are reassigned on every bind, so a recycled holder never keeps the
            // handlers of the item it showed before.
            viewHolder.weight_instruct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomStyleDialog.getInstance(context).show();
                }
            });
            viewHolder.order_list_item_prod_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the product detail dialog with scene id "0" and the item's id passed
                    // through String.valueOf.
                    String sceneId = "0";
                    // The item is re-read from the list at the bind-time position, not the
                    // holder's current position, so it matches the row as it was last bound.
                    OrderItemProdModel orderItemProdModel1 = orderItemProdModelList.get(position);
                    String productId = String.valueOf(orderItemProdModel1.getId());

                    ProductDialog dialog = new ProductDialog(productId, sceneId);
                    dialog.show(supportFragmentManager, "dialog");
                }
            });

        }
        // Applies to both modes. The handler reads getLayoutPosition at tap time instead of the
        // bind-time position, so the reported index follows moves made since the last bind.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           int pos = viewHolder.getLayoutPosition();
                                                           mOnItemClickListener.onItemClick(viewHolder.itemView, pos);
                                                       }
                                                   }
            );
        }
    }

    /**
     * Size of the shared list at call time; an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return this.orderItemProdModelList.size();
    }

    /**
     * Receives the tapped row view and its layout position at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
