/*
 * Lists cart items that are out of stock at the delivery address and offers two actions. Going
 * back has a label and effect that depend on the caller tag. Removing the items is left to a
 * subclass through the abstract removeNoProdItem. The tag passed to the constructor picks the
 * activity cast and the back behaviour; only the "cart" path uses that activity, posting a cart
 * refresh and finishing it. The item list is handed to the adapter as given.
 */
package com.torlador.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.RxBus;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.order.ComfirmOrder;
import com.torlador.app.view.order.OrderDetails;
import com.torlador.app.view.order.OrderList;

import java.util.List;

public abstract class NoProdDialog extends Dialog {
    Context context;
    List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingNoProdList;
    Button backCartBtn;
    Button removeNoProdBtn;
    TextView noProdDialogTitle;
    private NoProdAdapter noProdAdapter;
    ListView noProdListView;
    Activity activity;
    public NoProdDialog(Context context, List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingNoProdList, int themeResId, String from) {
        super(context, themeResId);
        this.context = context;
        this.shoppingNoProdList = shoppingNoProdList;
        this.from = from;
        // Each known tag requires the context to be that activity type, so "cart" needs a
        // ComfirmOrder. A mismatch throws ClassCastException, a null tag throws
        // NullPointerException, and an unknown tag leaves activity null.
        switch (from) {
            case "cart":
                activity = (ComfirmOrder) context;
                break;
            case "orderlist":
                activity = (OrderList) context;
                break;
            case "orderdetails":
                activity = (OrderDetails) context;
                break;
        }
    }
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.no_prod_dialog);
        initView();
    }
    private void initView(){
        backCartBtn =  findViewById(R.id.backCartBtn);
        // An unknown tag keeps the button's layout text and, below, gives it no click action.
        switch (from){
            case "cart":
                backCartBtn.setText("返回购物车");
                break;
            case "orderlist":
                backCartBtn.setText("取消");
                break;
            case "orderdetails":
                backCartBtn.setText("取消");
                break;
        }
        noProdDialogTitle =  findViewById(R.id.noProdDialogTitle);
        removeNoProdBtn =  findViewById(R.id.removeNoProdBtn);
        noProdListView = findViewById(R.id.noProdListView);
        // fromHtml turns the br tag into a line break inside the title.
        noProdDialogTitle.setText(Html.fromHtml("抱歉，您本单购买的以下商品或赠<br>品在所在的地址暂时无货"));
        noProdAdapter = new NoProdAdapter(context, shoppingNoProdList);
        noProdListView.setAdapter(noProdAdapter);
        backCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (from){
                    case "cart":
                        // The refresh event goes out before the dialog closes and the activity
                        // finishes.
                        RxBus.Companion.getDefault().post(new CartRefresh(true));
                        dismiss();
                        activity.finish();
                        break;
                    case "orderlist":
                        dismiss();
                        break;
                    case "orderdetails":
                        dismiss();
                        break;
                }
            }
        });
        // Removal is left entirely to the subclass; this dialog neither dismisses itself nor
        // changes the list here.
        removeNoProdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeNoProdItem();
            }
        });
    }
    /**
     * Reads the same list object the dialog was given, so its count follows that list.
     */
    private class NoProdAdapter extends BaseAdapter{
        Context context;
        List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingNoProdList;
        public NoProdAdapter(Context context, List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingNoProdList) {
            this.context = context;
            this.shoppingNoProdList = shoppingNoProdList;
        }

        @Override
        public int getCount() {
            return shoppingNoProdList.size();
        }

        @Override
        public Object getItem(int i) {
            return shoppingNoProdList.get(i);
        }

        /**
         * Every row reports id 0, so ids cannot tell rows apart.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Only a new row inflates its views and caches them in a ViewHolder tag; recycled rows
            // reuse that tag.
            if (view == null) {
                view = View.inflate(context, R.layout.no_stock_item, null);
                holder = new ViewHolder();
                holder.no_prod_num = view.findViewById(R.id.no_prod_num);
                holder.no_prod_name = view.findViewById(R.id.no_prod_name);
                holder.no_prod_img = view.findViewById(R.id.no_prod_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CartBean.DataBean.SectionsBean.ItemsBean itemsBean = shoppingNoProdList.get(i);
            holder.no_prod_name.setText(itemsBean.getName());
            // A quantity of 3 shows as x3; Picasso then loads the cover URL into the row image.
            holder.no_prod_num.setText("x" + itemsBean.getQuantity());
            Picasso.with(context).load(itemsBean.getCoverUrl()).into(holder.no_prod_img);
            return view;
        }
        public class ViewHolder{
            TextView no_prod_num;
            TextView no_prod_name;
            ImageView no_prod_img;
        }
    }
    /**
     * Called on every tap of the remove button.
     */
    public abstract void removeNoProdItem();
}
