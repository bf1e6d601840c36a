/*
 * Binds a list of limit products into RecyclerView cards showing name, price, a sold-out overlay,
 * a cover and an optional tag image. Tapping a card opens a ProductDialog through the supplied
 * FragmentManager, and the optional OnItemClickListener receives taps on the whole item. The add
 * button sends the user to Login when the stored LOGIN flag is false. Otherwise a product with no
 * ps entries is added directly through Request; on success an animation runs toward the footer
 * cart, then the stored cart count is raised and posted on the RxBus. A product with ps entries
 * opens the BuyDetailDg dialog instead.
 */
package com.torlador.app.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.home.bean.HomeBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.product.ProductDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;

class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * Must be an Activity, because the add-to-cart and login paths cast it and look up
     * footer_bar_cart in it.
     */
    public Context context; //上下文对象
    public List<HomeBean.DataBean.LimitBean.LimitProductBean> plateItemEveryList; //商品数据
    /**
     * Passed unchanged to Request.addShoppingCart with each direct add.
     */
    int index;
    private FragmentManager fragmentManager;
    public OnItemClickListener mOnItemClickListener;

    /**
     * Formats prices with at least one integer digit and exactly two decimals, e.g. 8.5 becomes
     * 8.50 and 12 becomes 12.00.
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    private Bitmap bitmap;
    /**
     * Both flags are reset by addCartNum; isEndReq is set just before that reset, when the cart
     * animation ends.
     */
    private Boolean isEndAnim = false, isEndReq = false;

    /*
     * 定义接口 OnItemClickListener
     * 包含一个onItemClick方法
     * 参数：view，itemView
     * 参数：position，位置
     * */
    public interface OnItemClickListener {
        /**
         * Receives the item view and its adapter position at click time.
         */
        void onItemClick(View view, int position);
    }

    /*
     * 需要外部访问，所以需要设置set方法
     * 方便调用
     * */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        // Must be set before items are bound, because holders bound while it is null get no item
        // click listener.
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Keeps the caller's list itself; binding and getItemCount read it directly, so it must not be
     * null.
     */
    public MyAdapter(Context context, List<HomeBean.DataBean.LimitBean.LimitProductBean> plateItemEveryList, int index, FragmentManager fragmentManager) {
        this.context = context;
        this.plateItemEveryList = plateItemEveryList;
        this.index = index;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Caches the card's child views so onBindViewHolder does no repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView plate_prod_img;
        public LinearLayout plate_prod;
        public ImageView plate_addprod;
        public TextView plate_prod_title;
        public TextView plate_prod_price;
        public TextView plate_prod_rule;
        public TextView soldout;
        private RelativeLayout sale_out;
        public ImageView tagFloatImg;

        public ViewHolder(View view) {
            super(view);
            soldout = (TextView) view.findViewById(R.id.soldout);
            sale_out = (RelativeLayout) view.findViewById(R.id.sale_out);
            plate_prod_img = (ImageView) view.findViewById(R.id.plate_prod_img);
            tagFloatImg = (ImageView) view.findViewById(R.id.tagFloatImg);
            plate_prod = (LinearLayout) view.findViewById(R.id.plate_prod);
            plate_addprod = (ImageView) view.findViewById(R.id.plate_addprod);
            plate_prod_title = (TextView) view.findViewById(R.id.plate_prod_title);
            plate_prod_price = (TextView) view.findViewById(R.id.plate_prod_price);
            plate_prod_rule = (TextView) view.findViewById(R.id.plate_prod_rule);
        }
    }

    /**
     * Resets both flags, then posts a CartCountEvent with the count stored under
     * shoppingcart_count (0 if none), false and -1.
     */
    private void addCartNum() {
        isEndAnim = false;
        isEndReq = false;
        //设置购物数量
        RxBus.Companion.getDefault()
                .post(new CartCountEvent((Integer) SPUtils.getInstance().get("shoppingcart_count", 0), false, -1));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_plate_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final HomeBean.DataBean.LimitBean.LimitProductBean plateItemModel = plateItemEveryList.get(position);
        viewHolder.plate_prod_title.setText(plateItemModel.getName());
        // Weight pricing shows only when maxWeight is positive and priceMax is below price.
        // Example: price 30, priceMax 15.00, maxWeight 500 shows ¥15.00 /500g; with maxWeight 0 it
        // shows ¥30.00 followed by /nameUnit. When maxWeight is positive, priceMax must parse as a
        // number or parseDouble throws.
        if (plateItemModel.getMaxWeight() > 0 && Double.parseDouble(plateItemModel.getPriceMax()) < plateItemModel.getPrice()) {
            viewHolder.plate_prod_price.setText("¥" + plateItemModel.getPriceMax());
            viewHolder.plate_prod_rule.setText("/" + plateItemModel.getMaxWeight() + "g");
        }else{
            viewHolder.plate_prod_price.setText("¥" + df.format(plateItemModel.getPrice()));
            viewHolder.plate_prod_rule.setText("/" + plateItemModel.getNameUnit());
        }

        // A quantity of zero or below shows the sold-out overlay with the day's sold-out title.
        // The else branch hides the overlay again, which recycled holders need.
        if (plateItemModel.getQuantity() <= 0) {
            viewHolder.sale_out.setVisibility(View.VISIBLE);
            viewHolder.soldout.setText(plateItemModel.getDaySoldOutTitle());
        } else {
            viewHolder.sale_out.setVisibility(View.GONE);
        }

        //显示商品详情
        viewHolder.plate_prod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.plate_prod_img.setFocusable(true);
                viewHolder.plate_prod_img.setFocusableInTouchMode(true);
                //请求焦点
                viewHolder.plate_prod_img.requestFocus();
                //打开商品详情弹框
                ProductDialog productDialog = new ProductDialog(String.valueOf(plateItemEveryList.get(position).getId()), "0");
                productDialog.show(fragmentManager, "dialog");
            }
        });

        //加载图片
        if (!plateItemModel.getCoverUrl().equals("")) {
            Glide.with(context)
                    .load(plateItemModel.getCoverUrl())
                    .placeholder(R.drawable.placeholder_pic)
                    .into(viewHolder.plate_prod_img);
        } else {
            Glide.with(context)
                    .load(R.drawable.placeholder_pic)
                    .into(viewHolder.plate_prod_img);
        }


        /**
         * 如果设置了回调，则设置点击事件
         */
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so the listener gets the item's
                    // current position even after earlier items were inserted or removed.
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(viewHolder.itemView, pos);
                }
            });
        }

        // The tag image shows only for a URL that is non-null, non-empty and not the text null.
        // Every other case hides it, so a recycled holder does not keep an old tag.
        if (plateItemModel.getTagFloatImgUrl() != null && !plateItemModel.getTagFloatImgUrl().equals("") && !plateItemModel.getTagFloatImgUrl().equals("null")) {
            viewHolder.tagFloatImg.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(plateItemModel.getTagFloatImgUrl())
                    .into(viewHolder.tagFloatImg);
        } else {
            viewHolder.tagFloatImg.setVisibility(View.GONE);
        }

        //加入购物车
        viewHolder.plate_addprod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context, "ShouyeAddCart");
                final int pid = plateItemModel.getId();
                // With no stored LOGIN value the user counts as logged in, since the default is
                // true.
                boolean isLogin = (boolean) SPUtils.getInstance().get("LOGIN", true);
                if (isLogin) {
                    // An empty ps list sends an add request straight away; any entries route to
                    // the buy-detail dialog instead of a request.
                    if (plateItemModel.getPs().size() == 0) {
                        Request.getInstance().addShoppingCart(context, pid, index, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                if (code == 0) { //成功
                                    // The animation runs from the add button to footer_bar_cart in
                                    // the host activity; the stored count changes only when the
                                    // animation ends.
                                    CartAnim.INSTANCE.getAnim(context, viewHolder.plate_addprod, ((Activity) context).findViewById(R.id.footer_bar_cart), new AccelerateInterpolator())
                                            .setOnAnimListener(new AniManager.AnimListener() {
                                                @Override
                                                public void setAnimBegin(AniManager mani) {

                                                }

                                                @Override
                                                public void setAnimEnd(AniManager mani) {
                                                    // Read, increment, store: a stored count of 3
                                                    // becomes 4, and addCartNum then posts 4.
                                                    int count = ((Integer) SPUtils.getInstance().get("shoppingcart_count", 0));
                                                    SPUtils.getInstance().put("shoppingcart_count", ++count);
                                                    isEndReq = true;
                                                    addCartNum();
                                                }
                                            });
                                } else if (code == -99) {
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    Intent loginIntent = new Intent();
                                    loginIntent.setClass(context, Login.class);
                                    ((Activity) context).startActivityForResult(loginIntent, 2);
                                } else if (code == 10) {
                                    // Code 10 shows CartSoonFullDialog and code -10 shows
                                    // CartFullDialog; neither changes the stored count.
                                    new CartSoonFullDialog(context).show();
                                } else if (code == -10) {
                                    new CartFullDialog(context).show();
                                } else {
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception e) throws IOException, JSONException {
                                // Falls back to toString when the exception has no message, so a
                                // null message never becomes the toast text.
                                Toast.makeText(context, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Collects the fields that BuyDetailDg.getCommonData takes; only these
                        // values reach the dialog.
                        int id = plateItemModel.getId();
                        int quantity = plateItemModel.getQuantity();
                        int maxWeight = plateItemModel.getMaxWeight();
                        double price = plateItemModel.getPrice();
                        String coverUrl = plateItemModel.getCoverUrl();
                        String unit = plateItemModel.getUnit();
                        // getProperties must not be null for products with ps entries, because its
                        // specification is read directly.
                        String specification = plateItemModel.getProperties().getSpecification();
                        List<HomeBean.DataBean.LimitBean.LimitProductBean.MachingTagsBean> machiningTags = plateItemModel.getMachiningTags();
                        Boolean isStepByMaxWeight = plateItemModel.getIsStepByMaxWeight();
                        String defaultMachiningTag = plateItemModel.getDefaultMachiningTag();
                        int buyType = 0;
                        List<HomeBean.DataBean.LimitBean.LimitProductBean.PsBean> ps = plateItemModel.getPs();

                        // machiningTags is passed as a JSON string (empty if null).
                        // isStepByMaxWeight becomes 1 only when TRUE, so null gives 0. buyType is
                        // 0. ps is converted to ProcessingLabelBean by serialising it and parsing
                        // it back, so fields are matched by JSON name.
                        BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(id, quantity, maxWeight, price, coverUrl, unit, specification, machiningTags == null ? "" : new Gson().toJson(machiningTags), Boolean.TRUE.equals(isStepByMaxWeight) ? 1 : 0, defaultMachiningTag, buyType, new Gson().<List<ProcessingLabelBean>>fromJson(new Gson().toJson(ps), new TypeToken<List<ProcessingLabelBean>>() {}.getType()));
                        BuyDetailDg.INSTANCE.showBuyDetailDialog(context, commonData);
                    }
                } else {
                    // Not logged in: Login opens with request code 2 on the host activity.
                    Intent intent = new Intent();
                    intent.setClass(context, Login.class);
                    ((Activity) context).startActivityForResult(intent, 2);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the list size each time, so the list must not be null.
        return plateItemEveryList.size();
    }
}
