/*
 * Shows one home-page category as a two-column staggered product grid that pages in more items
 * from the server as the user scrolls to the bottom. Arguments read in onCreate give the category,
 * coordinates, page position and banner JSON; onViewCreated then builds the adapter and starts the
 * first request. Everything shown lives in one mixed list, itemsBeanList2, which holds the banner
 * list as its first cell on page 0, product or recipe items, and an Integer end marker. The paging
 * fields start, limit and total are overwritten by each response and read by the scroll listener
 * to pick the next offset. A font-size event and a like toggle both rebind or rebuild that same
 * list.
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
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.HeaderAndFooterRecyclerViewAdapter;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyBanner;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.HomeBean;
import com.torlador.app.view.home.bean.HomeCateProdBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.user.AboutUsActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PageFragment extends RxFragment {
    private Context context;
    /**
     * Category id sent with every loadHomeCateData request.
     */
    private int cateId;
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterWrapper;
    /**
     * True when a new page may be requested; loadCateProd clears it while a request is in flight,
     * and it stays false once the end marker is added.
     */
    private boolean isLoading = true;
    /**
     * Offset, page size and total count of the last successful response; the scroll listener
     * requests from start + limit next.
     */
    private int start = 0;
    private int limit=20;
    private int total=0;
    /**
     * Offset used for the first load and for the full reload after a like toggle; it stays 0.
     */
    private int startIndex=0;
    private RecyclerView recyclerView;
    private List<Object> itemsBeanList =new ArrayList<>();
    /**
     * Backing list of the adapter; entries are a banner List, item beans, or the Integer 1 used as
     * the end-of-list footer.
     */
    private List<Object> itemsBeanList2 =new ArrayList<>();
    private CommonAdapter ItemAdapter;
    /**
     * Records the positions this instance has loaded, so a recreated view does not start a second
     * first-page load.
     */
    private List<Integer> integerList =new ArrayList<>();
    private Activity mContext;
    private boolean isFirstLoad = true;
    /**
     * Coordinates kept as the strings they arrive as and passed through unchanged to the category
     * request.
     */
    private String fragmentLng;
    private String fragmentLat;
    private TextView viewPagerNetBreak;
    private OnNetBreakListener netBreakListener;
    /**
     * Both pagePosition and position are read from the "position" argument; pagePosition 0 marks
     * the page that carries the banner.
     */
    private int pagePosition;
    private int viewType;
    private int position;
    private String bannersStr;
    private List<HomeBean.DataBean.BannersBean> banners;
    private Loading_view loading_view;
    /**
     * Base text sizes in the values Common.dip2px returns, used as pixel sizes; convert adds the
     * stored fontSizeDy offset to each.
     */
    private float prodTitleFontSize;
    private float subTitleFontSize;
    private float prodPriceFontSize;
    private float unitFontSize;
    private float prodOPriceFontSize;
    private float dy = 0;
    private float fontSize = 20;
    /**
     * Item count refetched after a like toggle so the rebuilt list covers every page loaded so
     * far.
     */
    private int scanPages = limit;

    /**
     * Reads the arguments, parses the banner JSON into beans, and on page 0 puts the parsed list
     * itself into the data list so it becomes grid cell 0. It also subscribes to font-size events
     * for the fragment's lifetime.
     */
    @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        context = getContext();
        mContext = getActivity();
        loading_view = new Loading_view(getContext(),R.style.CustomDialog);
        Bundle arguments = getArguments();
        if (arguments != null) {
            cateId=arguments.getInt("cateId");
            fragmentLng = arguments.getString("fragmentLng");
            fragmentLat = arguments.getString("fragmentLat");
            position=arguments.getInt("position");
            bannersStr=arguments.getString("banners");
            pagePosition=arguments.getInt("position");
            Gson gson =new Gson();
            Type type=new TypeToken<List<HomeBean.DataBean.BannersBean>>(){}.getType();
            banners=gson.fromJson(bannersStr,type);
            if(pagePosition==0){
                itemsBeanList2.add(banners);
            }
        }

        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class).compose(this.<ControllFontSizeEvent>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Object>() {
            // Handles each ControllFontSizeEvent posted on the RxBus.
            @Override
            public void call(Object o) {
                // dy is stored, but convert reads fontSizeDy from SPUtils, so the rebind is what
                // applies a new size. ItemAdapter is created in onViewCreated and must exist when
                // an event arrives. The subscription ends at DESTROY.
                dy = ((ControllFontSizeEvent)o).getDy();
                ItemAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Callback the host supplies to react when the user taps the network-error view.
     */
    interface OnNetBreakListener {
        void netOkListenerCallBack();
    }

    /**
     * Must be called before the error view can be tapped, because onViewCreated calls the listener
     * without a null check.
     */
    public void setNetBreakListener(OnNetBreakListener listener) {
        netBreakListener = listener;
    }

    /**
     * Builds the grid adapter over itemsBeanList2, attaches it to a two-span vertical staggered
     * layout, and adds the scroll listener that drives paging. It must run after recyclerView is
     * found in onViewCreated.
     */
    private void initAdapter() {
        prodTitleFontSize =  Common.dip2px(mContext,Float.parseFloat("14"));
        subTitleFontSize =  Common.dip2px(mContext,Float.parseFloat("12"));
        prodPriceFontSize =  Common.dip2px(mContext,Float.parseFloat("14"));
        unitFontSize =  Common.dip2px(mContext,Float.parseFloat("10"));
        prodOPriceFontSize =  Common.dip2px(mContext,Float.parseFloat("12"));

        // CommonAdapter whose view type is chosen by the item's class: Integer entries get the
        // footer layout, everything else the product item layout.
        ItemAdapter = new CommonAdapter<Object>(getContext(), R.layout.home_cate_prod_item, itemsBeanList2) {
            // Integer entries are the end marker; making them full span lets the footer cross both
            // columns instead of sitting in one.
            @Override
            public void onViewAttachedToWindow(ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                int position = holder.getLayoutPosition();
                if ((itemsBeanList2.get(position) instanceof Integer)) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    lp.setFullSpan(true);
                }
            }

            // Type 1 inflates the product cell; any other type, only 0 here, inflates home_footer.
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cate_prod_item, null,false);
                holder = new ViewHolder(context,view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_footer, null,false);
                holder = new ViewHolder(context,view);
            }
            return holder;
        }

            // Returns 0 for the Integer end marker and 1 for all else, and also stores the result
            // in the viewType field that convert reads.
            @Override
            public int getItemViewType(int position) {
            if ((itemsBeanList2.get(position) instanceof Integer)) {
                viewType=0;
                return 0;
            } else {
                viewType=1;
                return 1;
            }
        }

            // Binds one cell: the banner on page 0, a product or recipe card, or the footer click.
            // The API 21 requirement comes from the outline clipping used for the banner.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
            // The branch reads the viewType field, which holds whatever getItemViewType last
            // returned.
            if (viewType == 1) {
                SketchImageView imageView = holder.getView(R.id.plate_prod_img);
                imageView.getOptions().setDecodeGifImage(true);

                // The stored offset defaults to -1, so sizes are left as the layout sets them
                // until an offset of 0 or more is saved. For example, with a title base of 28 and
                // an offset of 4, the title is set to 32 px.
                float fontSizeDy = (float) SPUtils.getInstance().get("fontSizeDy",Float.parseFloat("-1"));

                TextView titleView = holder.getView(R.id.plate_prod_title);
                TextView subTitleView = holder.getView(R.id.subTitle);
                TextView priceView = holder.getView(R.id.plate_prod_price);
                TextView plate_prod_ruleView = holder.getView(R.id.plate_prod_rule);
                TextView oPriceView = holder.getView(R.id.oPrice);

                if (fontSizeDy > -1) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,prodTitleFontSize + fontSizeDy);
                    subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,subTitleFontSize + fontSizeDy);
                    priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,prodPriceFontSize + fontSizeDy);
                    plate_prod_ruleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,unitFontSize + fontSizeDy);
                    oPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,prodOPriceFontSize + fontSizeDy);
                }

                // The banner view exists in every product cell; it is shown only for the banner
                // entry and hidden for item entries.
                MyBanner banner = holder.getView(R.id.banner);
                // Only the list placed at index 0 in onCreate on page 0 matches, so the product
                // part of the cell is hidden and the banner shown.
                if (o instanceof List && pagePosition == 0 && position == 0) {
                    holder.setVisible(R.id.plate_prod, false);
                    banner.setVisibility(View.VISIBLE);
                    // Replaced on each bind; BannerHolder reads this field by page index, so it
                    // must line up with the bitmaps list filled below.
                    bannerImageUrl = new ArrayList<>();

                    for (int i = 0; i < banners.size(); i++) {
                        bannerImageUrl.add(banners.get(i).getImageUrl());
                        Log.e("banners", banners.get(i).getImageUrl() + "哈哈");
                    }

                    // Rounds the banner corners with a radius of 20 px and clips the content to
                    // that outline.
                    banner.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20);
                        }
                    });
                    banner.setClipToOutline(true);

                    // Filled on the main thread as each download finishes; its size sets the
                    // number of banner pages.
                    List<Bitmap> bitmaps = new ArrayList<>();
                    // Each URL is fetched synchronously with Picasso on an io thread. An empty URL
                    // or a failed load emits a null bitmap, so each URL still adds one page.
                    Observable.from(bannerImageUrl).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Func1<String, Observable<?>>() {
                        @Override
                        public Observable<?> call(String url) {
                            Bitmap bitmap = null;
                            try {
                                if (!url.equals("")) {
                                    bitmap = Picasso.with(getActivity()).load(url).config(Bitmap.Config.RGB_565).get();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return Observable.just(bitmap);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).doAfterTerminate(new Action0() {
                        // Runs once every download has finished; the pages, indicator and click
                        // handling are set only then, so the banner starts with the full page
                        // count.
                        @Override
                        public void call() {
                            // Pages turn every 5000 ms and loop.
                            banner.startTurning(5000);
                            banner.setCanLoop(true);
                            cBViewHolderCreator = new CBViewHolderCreator<BannerHolder>() {
                                @Override
                                public BannerHolder createHolder() {
                                    return new BannerHolder();
                                }
                            };
                            // The creator builds BannerHolder views; the bitmaps mostly fix the
                            // page count, since UpdateUI loads each page from its URL.
                            banner.setPages(cBViewHolderCreator, bitmaps).setPageIndicator(new int[]{R.mipmap.bannerpotu, R.mipmap.bannerpota}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                            banner.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    // Logs an analytics event and opens the clicked banner's link
                                    // through Common.Link, indexed by the same page position into
                                    // banners.
                                    MobclickAgent.onEvent(mContext, "ShouyeAdsClick");
                                    String linkUrl = banners.get(pos).getLinkUrl();
                                    String name = banners.get(pos).getName();
                                    Common.Link(mContext, linkUrl, name);
                                }
                            });
                        }
                    }).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            bitmaps.add((Bitmap) o);
                        }
                    });
                } else if (o instanceof HomeBean.DataBean.ShopBean.ItemsBean) {
                    // A product or recipe card; getType() == 1 marks a product, any other value a
                    // recipe.
                    final HomeBean.DataBean.ShopBean.ItemsBean itemsBean = (HomeBean.DataBean.ShopBean.ItemsBean) o;
                    banner.setVisibility(View.GONE);
                    holder.setVisible(R.id.plate_prod, true);
                    if (itemsBean.getType() == 1) {
                        holder.setVisible(R.id.commonProd, true);
                        holder.setVisible(R.id.menu, false);

                        subTitleView.setVisibility(View.VISIBLE);

                        String title = itemsBean.getName();
                        holder.setText(R.id.plate_prod_title,title);
                        String summary = itemsBean.getSummary();
                        holder.setText(R.id.subTitle, summary);

                        double originalPrice = itemsBean.getOriginalPrice();
                        double curPrice =  itemsBean.getPrice();
                        // Shows the original price with strike-through only when it differs from
                        // the current price.
                        if (originalPrice != curPrice) {
                            holder.setVisible(R.id.plate_prod_oprice,true);
                            TextView plate_prod_oprice = holder.getView(R.id.plate_prod_oprice);
                            plate_prod_oprice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.setVisible(R.id.plate_prod_oprice,false);
                        }

                        // The time row is shown only for a non-empty receive-time string;
                        // otherwise it keeps its space as INVISIBLE.
                        TextView time = (TextView) holder.getView(R.id.time);

                        //时间
                        if (itemsBean.getReceiveTimeStr() != null && !itemsBean.getReceiveTimeStr().equals("")) {
                            holder.setVisible(R.id.time,true);
                            holder.setText(R.id.time,itemsBean.getReceiveTimeStr());
                            time.setVisibility(View.VISIBLE);
                        } else {
                            holder.setVisible(R.id.time,false);
                            time.setVisibility(View.INVISIBLE);
                        }
                        // Weight-priced items whose maximum price is below the unit price show the
                        // max-weight price. The display string is split at the dot, e.g. "12.50"
                        // becomes "12" and ".50", and the rule reads "/" plus the weight and "g",
                        // such as "/500g".
                        if (itemsBean.getMaxWeight() > 0 && Double.parseDouble(itemsBean.getPriceMax()) < itemsBean.getPrice()) {
                            // Without a dot the whole string goes in the main price view and the
                            // decimal view is cleared, so a recycled cell keeps no old decimals.
                            if (itemsBean.getDisplaPriceMax().indexOf(".") != -1 ) {
                                holder.setText(R.id.plate_prod_price, itemsBean.getDisplaPriceMax().split("\\.")[0]);
                                holder.setText(R.id.plate_prod_price_decimal, "." + itemsBean.getDisplaPriceMax().split("\\.")[1]);
                            } else {
                                holder.setText(R.id.plate_prod_price, itemsBean.getDisplaPriceMax());
                                holder.setText(R.id.plate_prod_price_decimal, "");
                            }
                            holder.setVisible(R.id.plate_prod_rule, true);
                            holder.setText(R.id.plate_prod_rule, "/" + itemsBean.getMaxWeight() + "g");
                            holder.setText(R.id.plate_prod_oprice,  "¥" + itemsBean.getOriginalPriceMax());
                        } else {
                            if (itemsBean.getDisplayPrice().indexOf(".") != -1) {
                                Log.e("sfsdfs111",itemsBean.getDisplayPrice());
                                holder.setText(R.id.plate_prod_price, itemsBean.getDisplayPrice().split("\\.")[0]);
                                holder.setText(R.id.plate_prod_price_decimal, "."+itemsBean.getDisplayPrice().split("\\.")[1]);
                            } else {
                                Log.e("sfsdfs",itemsBean.getDisplayPrice());
                                holder.setText(R.id.plate_prod_price, itemsBean.getDisplayPrice());
                                holder.setText(R.id.plate_prod_price_decimal, "");
                            }

                            // An empty unit hides the "/unit" label; otherwise it reads e.g.
                            // "/kg".
                            if (itemsBean.getUnit().equals("")) {
                                holder.setVisible(R.id.plate_prod_rule,false);
                            } else {
                                holder.setVisible(R.id.plate_prod_rule,true);
                                holder.setText(R.id.plate_prod_rule,  "/" + itemsBean.getUnit());
                            }

                            holder.setText(R.id.plate_prod_oprice,  "¥" + itemsBean.getDisplayOriginalPrice());
                        }

                        // The cover is loaded only for a non-empty URL, so a recycled cell can
                        // keep its previous image when the URL is empty.
                        if (itemsBean.getCoverUrl() != null && !itemsBean.getCoverUrl().equals("")) {
                            imageView.displayImage(itemsBean.getCoverUrl());
                        }

                        //浮标
                        if (itemsBean.getTagFloatImgUrl() != null && !itemsBean.getTagFloatImgUrl().equals("")&&!itemsBean.getTagFloatImgUrl().equals("null")) {
                            // The floating tag is shown only when its URL is non-null, non-empty
                            // and not the literal string "null".
                            holder.setVisible(R.id.float_tag,true);
                            Picasso.with(context).load(itemsBean.getTagFloatImgUrl()).config(Bitmap.Config.RGB_565).into((ImageView) holder.getView(R.id.float_tag));
                        } else {
                            holder.setVisible(R.id.float_tag,false);
                        }

                        //点击加入购物车
                        if (itemsBean.getJdSkuId() > 0) {
                            // Items with a positive JdSkuId get the shop logo icon instead of the
                            // add icon, and their add button does nothing.
                            holder.setImageResource(R.id.plate_addprod,R.mipmap.min_shop_logo_icon);
                        }
                        if (itemsBean.getJdSkuId() == 0) {
                            holder.setImageResource(R.id.plate_addprod,R.drawable.newaddicon);
                        }
                        // Adds the product to the cart, or opens the login screen when the LOGIN
                        // preference is false.
                        holder.setOnClickListener(R.id.plate_addprod, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (itemsBean.getJdSkuId() > 0) {
                                    return;
                                }

                                MobclickAgent.onEvent(context, "ShouyetAddCart");
                                int skuId = itemsBean.getId();

                                // The LOGIN preference defaults to true when unset.
                                if ((boolean)SPUtils.getInstance().get("LOGIN",true)) {
                                    // Items with no ps entries are added directly with quantity
                                    // "1"; items with entries open BuyDetailDg to choose options
                                    // first.
                                    if (itemsBean.getPs().size() == 0) {
                                        Request.getInstance().addShoppingCart(context, skuId, "1", new CommonCallback() {
                                            @Override
                                            public void onError(Exception e) {

                                            }

                                            @Override
                                            public void onSuccess(String responseBody, int code, String message) {
                                                // Result codes: 0 animates the add, -99 shows the
                                                // message and opens login, 10 and -10 show the
                                                // cart-nearly-full and cart-full dialogs, any other
                                                // code shows the message.
                                                if (code == 0) {
                                                    // Animates from the add button to footer_bar_cart in
                                                    // the host activity; context is the host activity,
                                                    // so the casts hold while the fragment is attached.
                                                    CartAnim.INSTANCE.getAnim(context, holder.getView(R.id.plate_addprod),((Activity) context).findViewById(R.id.footer_bar_cart), new AccelerateInterpolator()).setOnAnimListener(new AniManager.AnimListener() {
                                                        @Override
                                                        public void setAnimEnd(AniManager mAniManager) {
                                                            // The stored cart count goes up by one only when the
                                                            // animation ends, and the new value is posted as a
                                                            // CartCountEvent for the rest of the app.
                                                            int shoppingCartCount = (int) SPUtils.getInstance().get("shoppingcart_count",0);
                                                            shoppingCartCount += 1;
                                                            SPUtils.getInstance().put("shoppingcart_count",shoppingCartCount);
                                                            RxBus.Companion.getDefault().post(new CartCountEvent((int)SPUtils.getInstance().get("shoppingcart_count",0),false,-1));
                                                        }

                                                        @Override
                                                        public void setAnimBegin(AniManager mAniManager) {

                                                        }
                                                    });

                                                } else if (code == -99) {
                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, Login.class);
                                                    ((Activity) context).startActivityForResult(intent, 2);
                                                } else if (code == 10) {

                                                    new CartSoonFullDialog(context).show();
                                                } else if (code == -10) {
                                                    new CartFullDialog(context).show();
                                                } else {
                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        // Gathers the item's id, quantity, weight, price, cover,
                                        // unit, specification and machining data into the form the
                                        // option dialog takes.
                                        BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(itemsBean.getId(),itemsBean.getQuantity(),itemsBean.getMaxWeight(),itemsBean.getPrice(),itemsBean.getCoverUrl(), itemsBean.getUnit(), itemsBean.getProperties().getSpecification(),itemsBean.getMachiningTags(),itemsBean.getIsStepByMaxWeight(),itemsBean.getDefaultMachiningTag(),0,itemsBean.getPs());
                                        BuyDetailDg.INSTANCE.showBuyDetailDialog(context, commonData);
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(context, Login.class);
                                    ((Activity) context).startActivityForResult(intent, 2);
                                }
                            }
                        });
                    } else {
                        // Recipe card: the product block is hidden and the menu block with title,
                        // category and like count is shown.
                        holder.setVisible(R.id.commonProd, false);
                        holder.setVisible(R.id.menu,true);
                        subTitleView.setVisibility(View.INVISIBLE);

                        // The recipe cover is loaded only when the recipe and its URL are present
                        // and non-empty.
                        if (itemsBean.getShopRecipe() != null && itemsBean.getShopRecipe().getCoverImgUrl() != null && !itemsBean.getShopRecipe().getCoverImgUrl().equals("")) {
                            imageView.displayImage(itemsBean.getShopRecipe().getCoverImgUrl());
                        }
                        String menuTitle = itemsBean.getShopRecipe().getTitle();
                        holder.setText(R.id.plate_prod_title,menuTitle);
                        String cateName = itemsBean.getShopRecipe().getRecipeCateName();
                        holder.setText(R.id.cateName,cateName);
                        int zanCount = itemsBean.getShopRecipe().getLikeCount();
                        holder.setText(R.id.zanCount,zanCount + "");

                        // isLike == 1 shows the active like icon and a blue count; any other value
                        // shows the inactive icon and a grey count.
                        if (itemsBean.getShopRecipe().getIsLike() == 1) {
                            holder.setImageResource(R.id.zanIcon,R.drawable.an_on);
                            holder.setTextColor(R.id.zanCount, Color.parseColor("#008FD7"));
                        } else {
                            holder.setImageResource(R.id.zanIcon,R.drawable.zan_un);
                            holder.setTextColor(R.id.zanCount, Color.parseColor("#999999"));
                        }

                        final int finalPosition = position;
                        // The request status is the opposite of the current state: 1 to like when
                        // isLike is 0, otherwise 0.
                        final int status = itemsBean.getShopRecipe().getIsLike() == 0 ? 1 : 0;

                        // Sends the like toggle for the recipe and, on success, rebuilds the whole
                        // list from the server.
                        holder.setOnClickListener(R.id.menu, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Request.getInstance().zan(getContext(), itemsBean.getShopRecipe().getId(), status, new CommonCallback() {
                                    @Override
                                    public void onError(Exception e) {

                                    }

                                    @Override
                                    public void onSuccess(String body, int code, String message) {
                                        Log.e("点赞",body);
                                        Log.e("position",finalPosition+"");
                                        Log.e("status",status+"");
                                        // On success the list is cleared, the banner entry put
                                        // back on page 0, and scanPages items fetched from offset
                                        // 0, so after two scrolled pages with limit 20 one request
                                        // of 60 items rebuilds them.
                                        if (code == 0) {
                                            itemsBeanList2.clear();
                                            if (pagePosition == 0) {
                                                itemsBeanList2.add(banners);
                                            }
                                            ItemAdapter.notifyDataSetChanged();
                                            startIndex=0;
                                            loadCateProd(startIndex,scanPages, isFirstLoad);
                                        } else {
                                            T.showToast(message);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    //去往详情页
                    holder.setOnClickListener(R.id.plate_prod, new View.OnClickListener() {
                        // Opens the item's detail for a tap anywhere on the card.
                        @Override
                        public void onClick(View view) {
                            // Products with a positive JdSkuId open their URL in ActiveActivity
                            // when a token is stored, else the login screen; other products open
                            // ProductDialog for their id, and recipes open their recipe URL.
                            if (itemsBean.getType() == 1) {
                                if (itemsBean.getJdSkuId() > 0 && !SPUtils.getInstance().get("token","").equals("")) {
                                    Intent intent = new Intent(context, ActiveActivity.class);
                                    intent.putExtra("activeUrl", itemsBean.getUrl());
                                    startActivity(intent);
                                } else if (itemsBean.getJdSkuId() > 0){
                                    startActivity(new Intent(context, Login.class));
                                } else {
                                    ProductDialog orderDialog = new ProductDialog(String.valueOf(itemsBean.getId()), "0");
                                    orderDialog.show(getFragmentManager(), "dialog");
                                }
                            } else {
                                Common.Link(getContext(),itemsBean.getShopRecipe().getRecipeUrl(),"");
                            }
                        }
                    });
                }
            } else {
                // Footer cell: tapping the main area opens AboutUsActivity.
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context,AboutUsActivity.class));
                    }
                });
            }
        }
        };

        // Keeps up to 20 off-screen cells bound, and declares that adapter changes do not resize
        // the RecyclerView.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Two columns, vertical scrolling; full-span footers depend on this staggered manager.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(ItemAdapter);

        // Triggers the next page only once scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if ((newState == RecyclerView.SCROLL_STATE_IDLE)) {
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        // A staggered grid reports one last-visible position per span, so the
                        // largest of them is the furthest item shown.
                        int[] lastPositions = new int[layoutManager.getSpanCount()];
                        layoutManager.findLastVisibleItemPositions(lastPositions);
                        int lastPos = getMaxElem(lastPositions);
                        // Loads only when the last item is visible and no request is running.
                        if (lastPos == layoutManager.getItemCount()-1&&isLoading) {
                            loading_view.show();
                            // For example, with start 20, limit 20 and total 45, 40 <= 45 so items
                            // from 40 are requested; after that response start is 40, 60 > 45, and
                            // the end footer is added.
                            if(start + limit <= total){
                                int startInit = start + limit;
                                // scanPages is the item count refetched in one request after a
                                // like toggle. It starts at limit and grows by limit for each further
                                // page, e.g. 20, 40, 60 with a limit of 20.
                                scanPages += limit;
                                // Marks later loads as non-first pages; the request itself reads
                                // Constant.isFirst rather than this flag.
                                isFirstLoad = false;
                                loadCateProd(startInit,limit,isFirstLoad);
                            }else {
                                // Once the end is reached isLoading stays false, so no further
                                // page or second footer is added by scrolling.
                                isLoading = false;
                                loading_view.dismiss();
                                // The Integer entry is the end marker that getItemViewType turns
                                // into the footer cell.
                                itemsBeanList2.add(1);
                                ItemAdapter.notifyDataSetChanged();
                                T.showToast("好东西都看完了");
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Returns the largest value in arr, or Integer.MIN_VALUE for an empty array; with two spans
     * the array always has two entries.
     */
    private int getMaxElem(int[] arr) {
        int size=arr.length;
        int maxVal=Integer.MIN_VALUE;

        for(int i=0;i<size;i++) {
            if(arr[i]>maxVal)
                maxVal=arr[i];
        }

        return maxVal;
    }

    /**
     * Inflates index_menu_footer and makes its main area open AboutUsActivity.
     */
    private View initFooter(){
        View inflate = getLayoutInflater().inflate(R.layout.index_menu_footer, null);
         RelativeLayout relativeLayout = inflate.findViewById(R.id.main);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context,AboutUsActivity.class));
                }
            });
            return inflate;
        }

        /**
         * Inflates the blank layout as an empty footer view.
         */
        private View initBlankFooter(){
            return getLayoutInflater().inflate(R.layout.blank, null);
        }

        /**
         * Like initFooter, but inflates index_menu_footer2.
         */
        private View initFooter2(){
            View inflate = getLayoutInflater().inflate(R.layout.index_menu_footer2, null);
            RelativeLayout relativeLayout = inflate.findViewById(R.id.main);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context,AboutUsActivity.class));
                }
            });
            return inflate;
        }

    /**
     * Requests limit items from offset index for this category and appends them to itemsBeanList2.
     * The isFirstLoad parameter is not passed on; the request takes Constant.isFirst.
     */
    private void loadCateProd(int index,int limit, boolean isFirstLoad){
                // Blocks scroll-triggered loads until this request succeeds or fails; both
                // callbacks set it back to true.
                isLoading = false;
                Request.getInstance()
                        .loadHomeCateData(getContext(),cateId,index,limit,
                                fragmentLng, fragmentLat, Constant.isFirst, new CommonCallback() {
                            // On failure the grid is hidden and the tappable network-error view
                            // shown in its place.
                            @Override
                            public void onError(Exception e) {
                                Log.e("网络有问题","网络有问题");
                                recyclerView.setVisibility(View.GONE);
                                viewPagerNetBreak.setVisibility(View.VISIBLE);
                                loading_view.dismiss();
                                isLoading = true;
                            }

                            @Override
                            public void onSuccess(String body, int code,String message) {
                                loading_view.dismiss();
                                isLoading = true;
                                recyclerView.setVisibility(View.VISIBLE);
                                viewPagerNetBreak.setVisibility(View.GONE);
                                Log.e("首页分类商品数据",body);
                                            // Only code 0 is parsed; for other codes the grid is
                                            // shown but nothing is added.
                                            if (code == 0) {
                                                HomeCateProdBean bean = GsonUtil.getGson().fromJson(body, HomeCateProdBean.class);
                                                // The paging window is taken from the response, not
                                                // from the request, so the next offset follows what
                                                // the server returned.
                                                start = bean.getData().getStart();
                                                // The qualified name is needed because the limit
                                                // parameter hides the field.
                                                PageFragment.this.limit = bean.getData().getLimit();
                                                total = bean.getData().getTotal();
                                                List<?> items = bean.getData().getItems();
                                                // An empty page adds nothing and skips the refresh,
                                                // though start, limit and total are already updated.
                                                if (items.size() == 0) {
                                                    return;
                                                }
                                                for (int i = 0; i < items.size(); i++) {
                                                    itemsBeanList2.add(items.get(i));
                                                }
                                                ItemAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
    }

        /**
         * Inflates fragment_page without a parent; onViewCreated finds the grid and error view in
         * it.
         */
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return View.inflate(this.getContext(), R.layout.fragment_page,null);
        }

        /**
         * Finds the grid and error view, builds the adapter, and loads the first page the first
         * time a view is created for this instance.
         */
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        // Both views must exist before initAdapter and loadCateProd, which use them.
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        viewPagerNetBreak = (TextView)view.findViewById(R.id.viewPagerNetBreak);
        viewPagerNetBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the host retry or reload when the user taps the network-error text.
                netBreakListener.netOkListenerCallBack();
            }
        });
        // Runs on every view creation, so a recreated view gets a new adapter over the existing
        // itemsBeanList2 entries.
        initAdapter();

        // integerList is empty only on the first view creation of this instance; later creations
        // keep the items already loaded and fetch nothing.
        if (integerList.size() == 0) {
            integerList.add(position);
            loadCateProd(startIndex,limit, isFirstLoad);
        } else {
            // With a non-empty list the position is always present, since it is added on the first
            // pass, so this returns on the first check.
            for (int i = 0; i < integerList.size(); i++) {
                if (integerList.contains(position)) {
                    return;
                }
            }
        }
    }

        /**
         * URLs of the current banner pages, rebuilt on each banner bind and read by
         * BannerHolder.UpdateUI.
         */
        List<String> bannerImageUrl = new ArrayList<>();
        /**
         * Created once all banner downloads finish and passed to setPages.
         */
        private CBViewHolderCreator cBViewHolderCreator =null;
        private boolean reLoad=true;
        /**
         * Banner page view for ConvenientBanner: a full-fit SketchImageView with GIF decoding
         * enabled.
         */
        class BannerHolder implements Holder<Bitmap> {
            private ImageView imageView;
            SketchImageView sketchImageView;

            @Override
            public View createView(Context context) {
                sketchImageView = new SketchImageView(context);
                sketchImageView.getOptions().setDecodeGifImage(true);
                sketchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return sketchImageView;
            }

            /**
             * Loads the page from bannerImageUrl at the same index; the Bitmap argument is not
             * drawn.
             */
            @Override
            public void UpdateUI(Context context, int position, Bitmap bitmap) {
                sketchImageView.displayImage(bannerImageUrl.get(position));
            }
        }

        /**
         * Pattern with at least one integer digit and exactly two decimals, e.g. 3.5 formats as
         * 3.50.
         */
        private DecimalFormat df = new DecimalFormat("######0.00");

    }
