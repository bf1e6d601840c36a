/*
 * Binds the rows of a RecyclerView list that mixes banner-carousel rows with shop-item rows, using
 * one layout that holds both. convert checks each item. A List is taken as the banners, whose
 * images are fetched on an IO thread and given to the MyBanner once loading ends. Any other item
 * is cast to a shop item and shown either as a product with price, images and an add-to-cart
 * button, or as a recipe card. Text sizes can be shifted by a stored offset from base sizes cached
 * in fields, and the banner list is also kept in a field so that later banner clicks can read it.
 */
package com.torlador.app.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.MyBanner;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.HomeBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.ProductDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class UCommonAdapter extends CommonAdapter {
    int layoutId;
    Context context;
    private List<Object> datas;
    /**
     * Fragment manager that ProductDialog is shown on when a product row is tapped.
     */
    FragmentManager manager;

    /**
     * Replaced each time a List item is bound. Banner clicks index into it, so it must hold the
     * same banners the pages were built from.
     */
    private List<HomeBean.DataBean.BannersBean> banners;
    /**
     * Banner image URLs in banner order, rebuilt on every banner bind.
     */
    List<String> bannerImageUrl = new ArrayList<>();
    public UCommonAdapter(Context context, int layoutId, List<Object> datas,FragmentManager manager) {
        super(context, layoutId, datas);
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
        this.manager = manager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        //当View被添加到window上时调用
        super.onViewAttachedToWindow(holder);
    }

    /**
     * The cast holds because CommonAdapter creates this adapter's holders as its own ViewHolder
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Made again after each banner load finishes and passed to setPages.
     */
    private CBViewHolderCreator cBViewHolderCreator = null;

    /**
     * Base pixel sizes read from the first row bound with an offset set; zero means not yet
     * captured. Each bind adds the offset to these bases rather than to the current size, so
     * rebinding a recycled row does not grow its text again.
     */
    private float  prodTitleFontSize;
    private float subTitleFontSize;


    private float  unitFontSize;
    private float   prodPriceFontSize;
    private float prodOPriceFontSize;
    /**
     * Needs Lollipop for the banner's outline clipping. Each row shows the banner or the product
     * block and hides the other, chosen by the item's type.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        SketchImageView imageView = (SketchImageView) holder.getView(R.id.plate_prod_img);
        imageView.getOptions().setDecodeGifImage(true);

        // Pixel offset read from SPUtils. The default -1 means no offset is stored, and only
        // values above -1 change the sizes.
        float fontSizeDy = (float)SPUtils.getInstance().get("fontSizeDy",Float.parseFloat("-1"));

        TextView title = (TextView) holder.getView(R.id.plate_prod_title);
        TextView subTitle = (TextView) holder.getView(R.id.subTitle);

        TextView price = (TextView) holder.getView(R.id.plate_prod_price);
        TextView unit = (TextView) holder.getView(R.id.plate_prod_rule);


        TextView oPrice = (TextView) holder.getView(R.id.oPrice);

        if(fontSizeDy>-1){
            // Captured only once, so every row uses the first row's base sizes. Example: a base
            // title of 42px with an offset of 6 gives 48px on every row.
            if(prodTitleFontSize==0){
                prodTitleFontSize=title.getTextSize();
                subTitleFontSize=subTitle.getTextSize();
                prodPriceFontSize=price.getTextSize();
                unitFontSize=unit.getTextSize();
                prodOPriceFontSize=oPrice.getTextSize();
            }
            // COMPLEX_UNIT_PX is needed because getTextSize returns pixels, while the default unit
            // would read the sum as sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, prodTitleFontSize+fontSizeDy);
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,subTitleFontSize+fontSizeDy);

            price.setTextSize(TypedValue.COMPLEX_UNIT_PX,prodPriceFontSize+fontSizeDy);
            unit.setTextSize(TypedValue.COMPLEX_UNIT_PX,unitFontSize+fontSizeDy);

            oPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,prodOPriceFontSize+fontSizeDy);
        }


        final MyBanner banner = (MyBanner) holder.getView(R.id.banner);
        // A List item is the banner row: it holds the banners, kept in the field for the clicks.
        if (item instanceof List) {
            // Unchecked cast: a List item is expected to contain only banner beans.
            banners = (List<HomeBean.DataBean.BannersBean>) item;
            holder.setVisible(R.id.plate_prod, false);
            banner.setVisibility(View.VISIBLE);
            bannerImageUrl = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                bannerImageUrl.add(banners.get(i).getImageUrl());
                Log.e("banners", banners.get(i).getImageUrl() + "哈哈");
            }
            // Rounds the banner's corners with a 20px radius. setClipToOutline is what makes the
            // content follow that outline.
            banner.setOutlineProvider(new ViewOutlineProvider() {

                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20.0f);
                }
            });
            banner.setClipToOutline(true);

            // Filled on the main thread in subscribe and read in doAfterTerminate, which runs
            // after the last item, so setPages sees every loaded bitmap.
            final List<Bitmap> bitmaps = new ArrayList<>();

            // Each URL is loaded with Picasso's blocking get on an IO thread. Every URL gives
            // exactly one emission: a bitmap, or null when the URL is empty or get throws
            // IOException. The inner Observable emits at once, so bitmaps keep the banners' order
            // and count, and a click at position n matches banners.get(n).
            Observable.from(bannerImageUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<?>>() {
                        @Override
                        public Observable<?> call(String url) {
                            Bitmap bitmap = null;
                            try {
                                if (!url.equals("")) {
                                    bitmap = Picasso.with(context)
                                            .load(url)
                                            .config(Bitmap.Config.RGB_565)
                                            .get();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return Observable.just(bitmap);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(new Action0() {
                        @Override
                        public void call() {
                            // Starts automatic paging with an interval argument of 5000 and turns
                            // on looping.
                            banner.startTurning(5000);
                            banner.setCanLoop(true);

                            // A new creator for this load; the banner calls it to make a
                            // BannerHolder for each page.
                            cBViewHolderCreator = new CBViewHolderCreator<BannerHolder>() {
                                @Override
                                public BannerHolder createHolder() {
                                    return new BannerHolder();
                                }
                            };
                            banner.setPages(cBViewHolderCreator, bitmaps)
                                    //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                                    .setPageIndicator(new int[]{R.mipmap.bannerpotu, R.mipmap.bannerpota})

                                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

                            // Reads the banners field at click time, not when the listener was
                            // made, so a later banner bind changes what a click opens.
                            banner.setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(int position) {
                                    // Logs the click, then passes the banner's link and name to
                                    // Common.Link.
                                    MobclickAgent.onEvent(mContext,"ShouyeAdsClick");
                                    String link = banners.get(position).getLinkUrl();
                                    String name = banners.get(position).getName();
                                    Common.Link(mContext, link, name);
                                }
                            });

                        }
                    })
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            Bitmap bitmap = (Bitmap) o;
                            bitmaps.add(bitmap);

                        }
                    });

        } else {
            // Any item that is not a List must be a shop item, or this cast throws.
            HomeBean.DataBean.ShopBean.ItemsBean shopItem = (HomeBean.DataBean.ShopBean.ItemsBean) item;
            banner.setVisibility(View.GONE);
            holder.setVisible(R.id.plate_prod, true);
            // Type 1 shows the product block with price and cart button; every other type shows
            // the recipe card.
            if (shopItem.getType() == 1) {
                holder.setVisible(R.id.commonProd, true);
                holder.setVisible(R.id.menu, false);

                subTitle.setVisibility(View.VISIBLE);
                holder.setText(R.id.plate_prod_title, shopItem.getName());
                holder.setText(R.id.subTitle, shopItem.getSummary());

                // The struck-through original price shows only when it differs from the current
                // price.
                if (shopItem.getPrice() != shopItem.getOriginalPrice()) {
                    holder.setVisible(R.id.source, true);
                    TextView rawPrice = (TextView) holder.getView(R.id.source);
                    // setPaintFlags replaces all the view's paint flags with the strike-through
                    // flag alone.
                    rawPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                } else {
                    holder.setVisible(R.id.source, false);
                }
                TextView time = (TextView) holder.getView(R.id.time);
                // The time label shows only for a non-null, non-empty string. In the other case it
                // is INVISIBLE, which keeps its space in the layout.
                if (shopItem.getReceiveTimeStr() != null && !shopItem.getReceiveTimeStr().equals("")) {
                    holder.setVisible(R.id.time, true);
                    holder.setText(R.id.time, shopItem.getReceiveTimeStr());
                    time.setVisibility(View.VISIBLE);

                } else {
                    holder.setVisible(R.id.time, false);
                    time.setVisibility(View.INVISIBLE);
                }

                // When a max weight is set and the max price parses lower than the unit price, the
                // row shows the max-weight price per gram instead. Example: maxWeight 500,
                // priceMax "8.5" and price 10 give "/500g" and the original max price. getPriceMax
                // must parse as a double or this throws.
                if (shopItem.getMaxWeight() > 0 && Double.parseDouble(shopItem.getPriceMax()) < shopItem.getPrice()) {
                    if (shopItem.getDisplaPriceMax().indexOf(".") != -1) {
                        // The display string is split on a literal dot. "12.50" puts "12" in price
                        // and ".50" in price_b.
                        holder.setText(R.id.price, shopItem.getDisplaPriceMax().split("\\.")[0]);
                        holder.setText(R.id.price_b, "." + shopItem.getDisplaPriceMax().split("\\.")[1]);
                    } else {
                        holder.setText(R.id.price, shopItem.getDisplaPriceMax());
                        holder.setText(R.id.price_b, "");
                    }
                    holder.setVisible(R.id.plate_prod_rule, true);
                    holder.setText(R.id.plate_prod_rule, "/" + shopItem.getMaxWeight() + "g");
                    holder.setText(R.id.source, "¥" + shopItem.getOriginalPriceMax());


                }else{
                    // Same dot split as the max-weight branch, applied to the regular display
                    // price, with the unit rule and original display price after it.
                    if (shopItem.getDisplayPrice().indexOf(".") != -1) {
                        Log.e("sfsdfs111",shopItem.getDisplayPrice());
                        holder.setText(R.id.price, shopItem.getDisplayPrice().split("\\.")[0]);
                        holder.setText(R.id.price_b, "."+shopItem.getDisplayPrice().split("\\.")[1]);
                    } else {
                        Log.e("sfsdfs",shopItem.getDisplayPrice());
                        holder.setText(R.id.price, shopItem.getDisplayPrice());
                        holder.setText(R.id.price_b, "");
                    }
                    // An empty unit hides the rule text; getUnit must not be null here.
                    if(shopItem.getUnit().equals("")){
                        holder.setVisible(R.id.plate_prod_rule, false);
                    }else{
                        holder.setVisible(R.id.plate_prod_rule, true);
                        holder.setText(R.id.plate_prod_rule, "/" + shopItem.getUnit());
                    }

                    holder.setText(R.id.source, "¥" + shopItem.getDisplayOriginalPrice());
                }


                // With no cover the image is cleared, so a recycled row does not keep the previous
                // product's picture.
                if(shopItem.getCoverUrl()!=null&& !shopItem.getCoverUrl().equals("")){
                    imageView.displayImage(shopItem.getCoverUrl());
                }else{
                    imageView.setImageDrawable(null);
                }

                // The literal text "null" is treated like a missing tag URL and hides the icon.
                if(shopItem.getTagFloatImgUrl()!=null&&!shopItem.getTagFloatImgUrl().equals("")&&!shopItem.getTagFloatImgUrl().equals("null")){
                    holder.setVisible(R.id.recommendIcon,true);
                    ImageView recommendIcon = (ImageView) holder.getView(R.id.recommendIcon);
                    Picasso.with(context)
                            .load(shopItem.getTagFloatImgUrl())
                            .config(Bitmap.Config.RGB_565)
                            .into(recommendIcon);
                }else{
                    holder.setVisible(R.id.recommendIcon,false);
                }

                // A positive JdSkuId shows the shop logo in place of the add icon, and zero shows
                // the add icon. Negative values match neither branch and keep the current image.
                if(shopItem.getJdSkuId()>0){
                    holder.setImageResource(R.id.plate_addprod,R.mipmap.min_shop_logo_icon);
                }

                if(shopItem.getJdSkuId()==0){
                    holder.setImageResource(R.id.plate_addprod,R.drawable.newaddicon);
                }





                holder.setOnClickListener(R.id.plate_addprod, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows with a positive JdSkuId ignore taps on this button.
                        if(shopItem.getJdSkuId()>0){
                            return;
                        }

                        MobclickAgent.onEvent(context,"ShouyetAddCart");


                        final int prodId = shopItem.getId();

                        // A missing LOGIN key counts as logged in.
                        Boolean isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
                        if (isLogin) {

                            // With no Ps entries the item goes straight into the cart with
                            // quantity "1". Otherwise the BuyDetailDg dialog opens, fed from the
                            // item's fields.
                            if (shopItem.getPs().size()==0) {
                                Request.getInstance().addShoppingCart(context, prodId, "1", new CommonCallback() {
                                    @Override
                                    public void onSuccess(String result, int code, String message) {
                                        // Result codes: 0 runs the fly-to-cart animation; -99
                                        // shows the message and opens Login for request code 2; 10
                                        // and -10 show the two cart dialogs; any other code just
                                        // shows the message.
                                        if (code == 0) {

                                            // Animates from this row's add button to
                                            // footer_bar_cart, so context must be an Activity
                                            // whose layout has that view.
                                            CartAnim.INSTANCE.getAnim(context, holder.getView(R.id.plate_addprod), ((Activity) context).findViewById(R.id.footer_bar_cart), new AccelerateInterpolator())
                                                    .setOnAnimListener(new AniManager.AnimListener() {
                                                        @Override
                                                        public void setAnimBegin(AniManager animObj) {
                                                        }

                                                        @Override
                                                        public void setAnimEnd(AniManager animObj) {
                                                            // The stored count goes up only when the animation
                                                            // ends, for example from 3 to 4. The new stored
                                                            // value is then posted on RxBus in a CartCountEvent.
                                                            int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0) + 1;

                                                            SPUtils.getInstance().put("shoppingcart_count", count);
                                                            RxBus.Companion.getDefault()
                                                                    .post(new CartCountEvent((int) SPUtils.getInstance().get("shoppingcart_count", 0),false,-1));

                                                        }
                                                    });

                                        } else if (code == -99) {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent();
                                            intent.setClass(context, Login.class);
                                            ((Activity) context).startActivityForResult(intent, 2);
                                        } else if (code == 10) {
                                            CartSoonFullDialog soonFullDialog = new CartSoonFullDialog(context);
                                            soonFullDialog.show();
                                        } else if (code == -10) {
                                            CartFullDialog fullDialog = new CartFullDialog(context);
                                            fullDialog.show();
                                        } else {
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // A failed request shows the exception's message as a
                                        // toast.
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(shopItem.getId(), shopItem.getQuantity(), shopItem.getMaxWeight(), shopItem.getPrice(), shopItem.getCoverUrl(), shopItem.getUnit(), shopItem.getProperties().getSpecification(), shopItem.getMachiningTags(), shopItem.getIsStepByMaxWeight(), shopItem.getDefaultMachiningTag(), 0, shopItem.getPs());
                                BuyDetailDg.INSTANCE.showBuyDetailDialog(context, commonData);

                            }

                        } else {
                            // Not logged in: Login opens for result with request code 2, the same
                            // as the -99 reply.
                            Intent intent = new Intent();
                            intent.setClass(context, Login.class);
                            ((Activity) context).startActivityForResult(intent, 2);
                        }


                    }
                });

            } else {
                // Recipe card: the product block is hidden, and subTitle is made INVISIBLE so its
                // space stays.
                holder.setVisible(R.id.commonProd, false);
                holder.setVisible(R.id.menu, true);

                subTitle.setVisibility(View.INVISIBLE);

                // The cover is set only when the recipe has one. The lines below call
                // getShopRecipe directly, so recipe rows must have a recipe.
                if (shopItem.getShopRecipe() != null && shopItem.getShopRecipe().getCoverImgUrl()!=null&& !shopItem.getShopRecipe().getCoverImgUrl().equals("")){
                    imageView.displayImage(shopItem.getShopRecipe().getCoverImgUrl());
                }

                holder.setText(R.id.plate_prod_title, shopItem.getShopRecipe().getTitle());
                holder.setText(R.id.cateName, shopItem.getShopRecipe().getRecipeCateName());

                holder.setText(R.id.zanCount, ""+shopItem.getShopRecipe().getLikeCount());
                // IsLike 1 shows the liked icon and a blue count; any other value shows the plain
                // icon and a grey count.
                if (shopItem.getShopRecipe().getIsLike() ==1) {
                    holder.setImageResource(R.id.zanIcon, R.drawable.an_on);
                    holder.setTextColor(R.id.zanCount, Color.parseColor("#008FD7"));

                } else {
                    holder.setImageResource(R.id.zanIcon, R.drawable.zan_un);
                    holder.setTextColor(R.id.zanCount, Color.parseColor("#999999"));

                }
                shopItem.getShopRecipe().getIsLike();


                holder.setOnClickListener(R.id.menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }
            // Whole-row tap. A product with a positive JdSkuId opens its URL in ActiveActivity
            // when a token is stored, or plain Login without one. Other products open
            // ProductDialog with the item id through manager, and recipe rows go to Common.Link
            // with the recipe URL.
            holder.setOnClickListener(R.id.plate_prod, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shopItem.getType() == 1) {
                        if(shopItem.getJdSkuId()>0&&!SPUtils.getInstance().get("token","").equals("")){
                            Intent intent = new Intent(context, ActiveActivity.class);
                            intent.putExtra("activeUrl", shopItem.getUrl());
                            context.startActivity(intent);
                        }else{
                            if(shopItem.getJdSkuId()>0){
                                context.startActivity(new Intent(context, Login.class));

                            }else{
                                ProductDialog productDialog = new ProductDialog(String.valueOf(shopItem.getId()),"0");
                                productDialog.show(manager,"dialog");

                            }

                        }


                    } else {
                        Common.Link(context, shopItem.getShopRecipe().getRecipeUrl(), "");
                    }
                }
            });
        }


    }


}
