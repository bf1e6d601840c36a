/*
 * Shows a list of RecommondBean products as cards in a RecyclerView and handles taps on each card.
 * onBindViewHolder fills the price, time, image and tag views from the bean at each position and
 * resets any view that a recycled holder may still show from its earlier item. Tapping a card
 * opens a web page, login or a ProductDialog, depending on jdSkuId and whether a token is stored.
 * Tapping the add icon sends the item to an AddCartListener if one is set, calls add(), or opens a
 * buy-detail dialog when the product has ps entries. After a successful add, the cart count stored
 * in SPUtils goes up by one and is posted on RxBus, so mContext must be an Activity for the login
 * paths.
 */
package com.torlador.app.view.home.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.AddCartListener;
import com.torlador.app.view.product.ProductDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import org.json.JSONException;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's own list: addData appends to it in place, so it must be mutable, and the caller
     * sees every addition.
     */
    private List<RecommondBean> mList;
    private int width = 0;
    /**
     * Gives at least one integer digit and exactly two decimals, so 3.5 formats as "3.50" and
     * 0.125 as "0.12" under the default half-even rounding.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * When true, addCartNum also posts CartRefresh after the count event.
     */
    private boolean refresh;
    private boolean anim;
    /**
     * When set, a simple add goes to this listener instead of to add(), so the listener owns the
     * request and the count update.
     */
    private AddCartListener addCartListener;
    private FragmentManager manager;
    private float fontSize;
    private float fontSize_14;
    private float fontSize_12;

    public RecommendAdapter(List<RecommondBean> mList, Context mContext, boolean refresh, boolean anim, FragmentManager manager) {
        super();
        this.manager = manager;
        this.mContext = mContext;
        this.mList = mList;
        this.refresh = refresh;
        this.anim = anim;
        // Falls back to -1 when no size is stored; the cast assumes SPUtils returns a Float for
        // this key.
        this.fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        // Sizes of 14 and 12 computed once here by Common.dip2px from this context.
        this.fontSize_14 = Common.dip2px(mContext, Float.parseFloat("14"));
        this.fontSize_12 = Common.dip2px(mContext, Float.parseFloat("12"));
    }

    /**
     * Reads the count back from SPUtils instead of taking it as a parameter, so add() must store
     * the new count before calling this, or the event would carry the old value.
     */
    private void addCartNum() {
        int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
        RxBus.Companion.getDefault().post(new CartCountEvent(count, false, -1));
        if (this.refresh) {
            RxBus.Companion.getDefault().post(new CartRefresh(true));
        }
    }

    public void setAddCartListener(AddCartListener addCartListener) {
        this.addCartListener = addCartListener;
    }

    /**
     * Appends and redraws the whole list, then reads the font size again in case the stored value
     * changed since construction.
     */
    public void addData(List<RecommondBean> recommondBeanList) {
        this.mList.addAll(recommondBeanList);
        this.notifyDataSetChanged();
        this.fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches item views itself, while the
        // parent still supplies layout params.
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.home_cate_prod_item2, parent, false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Final so the click listeners below can capture it; each listener acts on the bean that
        // was bound at this time.
        final RecommondBean itemsBean = mList.get(position);
        holder.commonProd.setVisibility(View.VISIBLE);
        //支持gif图解码
        holder.sketchImageView.getOptions().setDecodeGifImage(true);
        holder.menu.setVisibility(View.GONE);

        holder.subTitle.setVisibility(View.VISIBLE);
        holder.plateProdTitle.setText(itemsBean.getName());
        holder.subTitle.setText(itemsBean.getSummary());


        // The original price is shown struck through only when it differs from the current price;
        // otherwise it is hidden.
        if (itemsBean.getPrice() != itemsBean.getOriginalPrice()) {
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            holder.originalPrice.setVisibility(View.GONE);
        }
        // Without a receive time the view ends as INVISIBLE, the later of the two calls, so it
        // still takes up its space and the card layout keeps its shape.
        if (itemsBean.getReceiveTimeStr() == null || itemsBean.getReceiveTimeStr().equals("")) {
            holder.time.setVisibility(View.GONE);
            holder.time.setVisibility(View.INVISIBLE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(itemsBean.getReceiveTimeStr());
            holder.time.setVisibility(View.VISIBLE);
        }

        // With no cover URL the drawable is cleared so that a recycled holder does not keep
        // showing the previous item's image.
        if (itemsBean.getCoverUrl() != null && !itemsBean.getCoverUrl().equals("")) {
            holder.sketchImageView.displayImage(itemsBean.getCoverUrl());

        } else {
            holder.sketchImageView.setImageDrawable(null);
        }
        // With a positive max weight and a priceMax below price, the card shows the price for that
        // weight; for example, price 30 and priceMax "12.5" take this branch and add a unit of "/"
        // plus the weight plus "g".
        if (itemsBean.getMaxWeight() > 0 && Double.parseDouble(itemsBean.getPriceMax()) < itemsBean.getPrice()) {
            // Splits the display text at the dot into a large integer part and a smaller decimal
            // part: "12.50" gives "12" and ".50", while "12" gives "12" and an empty decimal part.
            if (itemsBean.getDisplaPriceMax().indexOf(".") != -1) {
                holder.price.setText(itemsBean.getDisplaPriceMax().split("\\.")[0]);
                holder.priceB.setText("." + itemsBean.getDisplaPriceMax().split("\\.")[1]);
            } else {
                holder.price.setText(itemsBean.getDisplaPriceMax());
                holder.priceB.setText("");
            }
            holder.unit.setVisibility(View.VISIBLE);
            holder.unit.setText("/" + itemsBean.getMaxWeight() + "g");

            // Prefixes the ¥ sign, since this TextView holds the whole original-price text.
            holder.originalPrice.setText("\u00a5" + itemsBean.getOriginalPriceMax());
        } else {
            if (itemsBean.getDisplayPrice().indexOf(".") != -1) {
                holder.price.setText(itemsBean.getDisplayPrice().split("\\.")[0]);
                holder.priceB.setText("." + itemsBean.getDisplayPrice().split("\\.")[1]);
            } else {
                holder.price.setText(itemsBean.getDisplayPrice());
                holder.priceB.setText("");
            }
            // An empty unit hides the unit view so no lone "/" is shown.
            if (itemsBean.getUnit().equals("")) {
                holder.unit.setVisibility(View.GONE);
            } else {
                holder.unit.setVisibility(View.VISIBLE);
                holder.unit.setText("/" + itemsBean.getUnit());
            }

            holder.originalPrice.setText("\u00a5" + itemsBean.getDisplayOriginalPrice());
        }

        // The literal text "null" is treated as missing as well, along with null and the empty
        // string.
        if (itemsBean.getTagFloatImgUrl() != null && !itemsBean.getTagFloatImgUrl().equals("") && !itemsBean.getTagFloatImgUrl().equals("null")) {
            holder.tagFloatImg.setVisibility(View.VISIBLE);
            // RGB_565 uses 2 bytes per pixel instead of 4, with no alpha channel, which halves the
            // memory for the tag bitmap.
            Picasso.with(mContext).load(itemsBean.getTagFloatImgUrl()).config(Bitmap.Config.RGB_565).into(holder.tagFloatImg);
        } else {
            holder.tagFloatImg.setVisibility(View.GONE);
        }
        // A positive jdSkuId shows a shop logo in place of the add icon; a jdSkuId of 0 shows the
        // add icon.
        if (itemsBean.getJdSkuId() > 0) {
            holder.plateAddprod.setImageResource(R.mipmap.min_shop_logo_icon);
        }

        if (itemsBean.getJdSkuId() == 0) {
            holder.plateAddprod.setImageResource(R.drawable.newaddicon);
        }
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "cartRecomondClick");
                // Items with a positive jdSkuId open their url in ActiveActivity once a token is
                // stored and send the user to login otherwise; every other item opens a
                // ProductDialog.
                if (itemsBean.getJdSkuId() > 0 && !SPUtils.getInstance().get("token", "").equals("")) {
                    Intent intent = new Intent(mContext, ActiveActivity.class);
                    intent.putExtra("activeUrl", itemsBean.getUrl());
                    mContext.startActivity(intent);
                } else {
                    if (itemsBean.getJdSkuId() > 0) {
                        mContext.startActivity(new Intent(mContext, Login.class));
                    } else {
                        // Passes the id as a String with "0" as the second argument, and shows the
                        // dialog through the FragmentManager given to the constructor.
                        ProductDialog dialog = new ProductDialog(String.valueOf(mList.get(position).getId()), "0");
                        dialog.show(manager, "dialog");
                    }
                }
            }
        });
        holder.plateAddprod.setOnClickListener(new View.OnClickListener() {
            // Listener fields rather than locals; each click sets them again before they are read,
            // so nothing from an earlier click carries over.
            int pid = 0;
            String token = "";
            Boolean isLogin = false;

            @Override
            public void onClick(View v) {
                // Items with a positive jdSkuId cannot be added here; their add icon does nothing
                // and the card tap handles them instead.
                if (itemsBean.getJdSkuId() > 0) {
                    return;
                }
                MobclickAgent.onEvent(mContext, "searchProdAddCart");
                pid = itemsBean.getId();
                token = (String) SPUtils.getInstance().get("token", "");
                // Login is decided by the stored LOGIN flag, not by whether a token is present.
                isLogin = (boolean) SPUtils.getInstance().get("LOGIN", false);
                if (isLogin) {
                    // Without ps entries the item is added at once with quantity "1"; with them,
                    // the buy-detail dialog lets the user choose before adding.
                    if (itemsBean.getPs().size() == 0) {
                        if (addCartListener == null) {
                            add(pid, holder.plateAddprod, itemsBean.getPrice());
                        } else {
                            addCartListener.addCart(holder.plateAddprod, "1", String.valueOf(pid));
                        }
                    } else {
                        // Passes 0 as the tenth argument and the ps list last, in the order
                        // BuyDetailDg.getCommonData expects.
                        BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(itemsBean.getId(),
                                itemsBean.getQuantity(),
                                itemsBean.getMaxWeight(),
                                itemsBean.getPrice(),
                                itemsBean.getCoverUrl(),
                                itemsBean.getUnit(),
                                itemsBean.getProperties().getSpecification(),
                                itemsBean.getMachiningTags(),
                                itemsBean.getIsStepByMaxWeight(),
                                itemsBean.getDefaultMachiningTag(),
                                0,
                                itemsBean.getPs()
                        );
                        BuyDetailDg.INSTANCE.showBuyDetailDialog(mContext, commonData);
                    }

                } else {
                    // Uses request code 8, while add() uses 2 for its login redirect, so the host
                    // Activity can tell the two apart; the cast throws if mContext is not an
                    // Activity.
                    Intent intent = new Intent();
                    intent.setClass(mContext, Login.class);
                    ((Activity) mContext).startActivityForResult(intent, 8);
                }

            }
        });
    }

    /**
     * Adds quantity "1" and toasts the server message for every code. Code 0 raises the stored
     * count, 10 shows the soon-full dialog, -10 the full dialog, and -99 opens login with request
     * code 2.
     */
    private void add(final int pid, final View view, final double price) {
        // The request is asynchronous, so each step below runs in the callback, not before add()
        // returns.
        Request.getInstance().addShoppingCart(mContext, pid, "1", new CommonCallback() {
            @Override
            public void onSuccess(String s, int code, String msg) throws JSONException, IOException {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                if (code == 0) {
                    // Posts EnjoyEvent only when Common.isHasEnjoyProd reports a match for this
                    // product id and price.
                    if (Common.isHasEnjoyProd(pid, price)) {
                        RxBus.Companion.getDefault().post(new EnjoyEvent());
                    }
                    // Stores the new count before addCartNum reads it back: a stored 3 becomes 4,
                    // and 4 is what CartCountEvent carries.
                    int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                    ++count;
                    SPUtils.getInstance().put("shoppingcart_count", count);
                    addCartNum();


                } else if (code == 10) {
                    new CartSoonFullDialog(mContext).show();
                } else if (code == -10) {
                    new CartFullDialog(mContext).show();
                } else if (code == -99) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, Login.class);
                    ((Activity) mContext).startActivityForResult(intent, 2);
                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Falls back to toString when the exception has no message, so the toast never
                // shows empty text.
                Toast.makeText(mContext, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so items appended by addData are counted once
        // notifyDataSetChanged has run.
        return mList.size();
    }

    /**
     * Finds each child view once when the holder is created, so binding and recycling reuse these
     * references without further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView cateName;
        private LinearLayout plateProd;  // 商品展示
        private ImageView tagFloatImg;//浮标
        SketchImageView sketchImageView; //商品图片展示
        private TextView plateProdTitle;   //商品title

        private TextView subTitle;

        private TextView price;   //商品价格
        private TextView time;

        private RelativeLayout commonProd;   //包含价格的layout

        private TextView priceB;   //商品价格 小数

        private TextView unit;   //商品单位

        private TextView originalPrice;   //商品原价

        private ImageView plateAddprod;  //加入购物车
        private RelativeLayout main;   //主体
        private TextView rmb;   //￥
        private TextView zanCount;   //赞数
        private ImageView zanIcon;   //赞icon
        private RelativeLayout menu;   //商品tag layout

        /**
         * Casts each view to its expected type; a layout whose ids point to other view types
         * throws ClassCastException here.
         */
        public ViewHolder(View view) {
            super(view);
            sketchImageView = (SketchImageView) view.findViewById(R.id.plate_prod_img);
            main = (RelativeLayout) view.findViewById(R.id.main);
            plateProd = (LinearLayout) view.findViewById(R.id.plate_prod);
            tagFloatImg = (ImageView) view.findViewById(R.id.tagFloatImg);
            plateProdTitle = (TextView) view.findViewById(R.id.plate_prod_title);
            subTitle = (TextView) view.findViewById(R.id.subTitle);

            time = (TextView) view.findViewById(R.id.time);
            commonProd = (RelativeLayout) view.findViewById(R.id.commonProd);
            rmb = (TextView) view.findViewById(R.id.rmb);
            price = (TextView) view.findViewById(R.id.price);
            priceB = (TextView) view.findViewById(R.id.priceB);
            unit = (TextView) view.findViewById(R.id.unit);
            originalPrice = (TextView) view.findViewById(R.id.original_price);
            plateAddprod = (ImageView) view.findViewById(R.id.plate_addprod);
            menu = (RelativeLayout) view.findViewById(R.id.menu);
            cateName = (TextView) view.findViewById(R.id.cateName);
            zanCount = (TextView) view.findViewById(R.id.zanCount);
            zanIcon = (ImageView) view.findViewById(R.id.zanIcon);
        }
    }
}
