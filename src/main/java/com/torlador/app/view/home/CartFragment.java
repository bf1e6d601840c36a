/*
 * Runs the shopping cart screen. It fetches the cart from the server and renders it as a list of
 * sections, each with its own item list, and keeps the totals bar, the select-all icon, the
 * checkout button and the stored cart count in step with each response. It also loads a paged
 * two-column grid of recommendations, an often-bought list on a second tab, an expandable panel of
 * add-on products, and a gift prompt that slides up from the bottom. Nearly every user action
 * sends one request and, on success, calls closeCollectOrder and then loadCartProd, so the screen
 * is rebuilt from fresh server data rather than patched locally. When the cart-count request
 * returns a code other than -1, the native cart is hidden and a WebView loads a URL taken from
 * that response. Event-bus events (CartRefresh, ControllFontSizeEvent, CartCountEvent,
 * HomeShowEvent) link the fragment to the rest of the app.
 */
package com.torlador.app.view.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.AllDiscountDialog;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.customView.dialog.DiscountSelectDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartRecyclerView;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.Js;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyScrollView;
import com.torlador.app.utils.RefreshLayout;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.T;
import com.torlador.app.utils.TipsDialog;
import com.torlador.app.view.common.ChangePurchase;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.home.bean.CartProdModle;
import com.torlador.app.view.home.bean.CartSectionModel;
import com.torlador.app.view.home.bean.PlateItemModel;
import com.torlador.app.view.home.bean.RecommendAdapter;
import com.torlador.app.view.home.bean.RecommondBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.order.ComfirmOrder;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.search.SearchResultActivity;
import com.torlador.app.view.user.SimilarActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.zhy.adapter.abslistview.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Extends RxFragment so that bindUntilEvent can tie each event-bus subscription to a lifecycle
 * event (DESTROY or DESTROY_VIEW), after which the subscription stops delivering.
 */
public class CartFragment extends RxFragment {
    /**
     * Adapter for the add-on product grid. initCollectOrderProducts builds a new one each time a
     * cart response sets the tip's display flag to 1.
     */
    CommonAdapter collectOrderAdapter;
    /**
     * Adapter for the often-bought list. initOftenBuyAdapter replaces it on every code 0 response
     * from loadData, including when the list is empty.
     */
    com.zhy.adapter.recyclerview.CommonAdapter commonAdapter;
    private ImageView recommend_img;
    /**
     * Recommendation grid adapter. While it is null, the next non-empty page sets a new layout
     * manager and adapter on the grid. Once set, later pages are appended with addData. Every
     * refresh path nulls it before calling initRecommend so that paging restarts with a new
     * adapter.
     */
    public RecommendAdapter mAdapter = null;
    private RecyclerView often_buy_recyclerView;
    private MyScrollView scrollView;
    private TextView cart_title;
    private TextView cart_buy_title;
    private ImageView gotoTopBtn;
    private TextView line1;
    private TextView line2;
    private LinearLayout cart_box, often_buy_box;
    private RelativeLayout often_buy;
    private Animation myAnimation_Translate;
    /**
     * Copy of the stored "isOpenCartGiftDialog" flag. It is read again each time the fragment
     * becomes visible, and the gift prompt opens only while it is true.
     */
    private boolean isOpen;
    private RelativeLayout net_break_box;
    private RecyclerView recyclerView;
    private RecyclerView iRecyclerView;
    public MyCartAdataper mMyCartAdataper;
    public MyCartSectionApter mMyCartSectionAdataper;
    private TextView sendAdd;
    private TextView totalText;
    private RefreshLayout refreshLayout;
    private ImageView cart_all_select;
    private TextView cart_all_total;
    private TextView cart_prod_all;
    private TextView cart_prod_all_cheap;
    private TextView cart_prod_remove_btn;
    private ImageView login_close;
    private RelativeLayout main_rl;
    private RelativeLayout visibleBox;
    private ImageView giftImg;
    private TextView giftTitle;
    private TextView yesBtn;
    private TextView noBtn;
    private Button net_break_re_try_btn;
    private LinearLayout cart_check_bar;
    private TextView buyGiftText;
    private TextView giftText;
    private Button cart_check_btn;
    private Button cart_empty_btn;
    private TextView noAskBtn;
    private TextView closeAskBtn;
    private RelativeLayout askBox;
    private RelativeLayout giftBox;
    private RelativeLayout giftStockBox;
    private TextView giftStockText;
    private TextView noStockBtn;
    private TextView closeStockBtn;
    private RelativeLayout delivery_view, express_mode_view;
    private LinearLayout cheap_box, collect_order_view;
    private LinearLayout cart_empty;
    private WebView express_webview;
    private TextView collect_order_tag_view, collect_order_amount;
    private ImageView collect_order_icon_view;
    /**
     * Often-bought products from the last code 0 response of loadData. The often-bought adapter is
     * built over this list.
     */
    private List<RecommondBean> oftenBuyShops;
    private String token;
    /**
     * Dismissed in onHiddenChanged if it is showing when the fragment is hidden.
     */
    private TipsDialog dialog;
    /**
     * Mirrors whether every cart item was selected in the last cart response. fillinPrice sets it
     * from isAllSelected. The select-all handler sends the current value to cartIsSelectForAll and
     * flips it after a code 0 reply, and the next cart response sets it again.
     */
    private Boolean onOff = true;
    /**
     * Two-decimal money format. The 0 forces one integer digit, so 0.5 becomes "0.50", 12 becomes
     * "12.00" and 3.456 becomes "3.46".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * Gate that stops select-all requests from overlapping. True means idle. The click handler
     * flips it to false before the request, and both callbacks flip it back, so a second tap
     * during a request does nothing.
     */
    private boolean Loding = true;
    public List<RecommondBean> mList = new ArrayList<>();
    /**
     * Extra text size in pixels, read from the preference "fontSizeDy". The default -1 means no
     * adjustment. Any value above -1 is added to one of the base sizes below: a value of 4 on a
     * base of 54 gives 58 px.
     */
    private float fontSize;
    private float fontSize_18;
    private float fontSize_14;
    private float fontSize_13;
    private float fontSize_12;
    public List<CartSectionModel> cartSectionModelList;
    public List<CartProdModle> cartProdModleList;
    /**
     * Gift offers from the latest cart response. The gift prompt reads only the first entry,
     * get(0), for its image, name and ids.
     */
    private List<CartBean.DataBean.GiftDialogBean> gftDialogBeans;
    /**
     * Context for toasts, dialogs and starting activities. onAttach sets it to the host activity,
     * and several handlers cast it to Activity to call startActivityForResult.
     */
    private Activity mContext = getActivity();
    /**
     * Status bar height in pixels. It is used as main_rl's top margin only when the fragment has
     * no arguments.
     */
    int statusBarHeight = 0;
    private ScrollView cart_prod_item_recyclerView_box;
    private boolean isActivity = false;
    /**
     * Format with no forced decimals, used for gram amounts: 750.0 becomes "750" and 0.125 becomes
     * "0.125". It drops the trailing ".0" that string concatenation of a double would show.
     */
    DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
    /**
     * Add-on products from the cart response's fee tips. The grid adapter is built over this list.
     */
    private List<PlateItemModel> plateItemModels = new ArrayList<>();
    private TextView collect_order_text_view;
    private GridView gridView;

    /**
     * 分页起始位置
     */
    private int start = 0;
    /**
     * 每页显示条数
     */
    private int limit = 20;
    /**
     * 是否正在加载数据
     */
    private boolean isLoding = false;
    /**
     * 是否有更多数据
     */
    private boolean isHasMore = true;
    List<CartBean.DataBean.SectionsBean.ItemsBean> itemsBeanList;
    /**
     * 赠品
     */
    List<CartBean.DataBean.SectionsBean.ItemsBean.GiftBean> giftBeanList;
    List<CartBean.DataBean.SectionsBean.ItemsBean.DiscountBean> discountBeanList;
    /**
     * Latest cart data. loadCartProd swaps in an empty DataBean before each request and the parsed
     * one after a code 0 response.
     */
    CartBean.DataBean dataBean;
    /**
     * Sections of the latest cart. A section with id -1 holds items that cannot be bought and uses
     * the collapsible layout. Id 0 is a plain section with no discount header. Every other id is a
     * discount section with a header and a clickable action.
     */
    List<CartBean.DataBean.SectionsBean> sectionsBeanList;
    /**
     * Loading dialog. The shown code only dismisses it, in the callback for removing items that
     * cannot be bought.
     */
    public Loading_view loading;
    /**
     * Reused buffer that the checkout button fills with the selected items of every section whose
     * id is not -1. It is cleared on each click rather than reallocated.
     */
    List<CartBean.DataBean.SectionsBean.ItemsBean> settlementsList;

    /**
     * Inflates the layout, binds the views, and wires the tabs, pull-to-refresh, the scroll-to-top
     * button and font-size events. It starts loading only when the arguments carry "data" equal to
     * "a". Otherwise it just applies the status bar inset, and loading comes from onHiddenChanged,
     * the retry button, pull-to-refresh or a CartRefresh event.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Built once per view with the CustomDialog style. Other code can dismiss it from any
        // callback.
        loading = new Loading_view(getContext(), R.style.CustomDialog);
        delivery_view = (RelativeLayout) view.findViewById(R.id.delivery_view);
        express_mode_view = (RelativeLayout) view.findViewById(R.id.express_mode_view);
        express_webview = (WebView) view.findViewById(R.id.express_webview);
        collect_order_view = (LinearLayout) view.findViewById(R.id.collect_order_view);
        collect_order_tag_view = (TextView) view.findViewById(R.id.collect_order_tag_view);
        collect_order_amount = (TextView) view.findViewById(R.id.collect_order_amount);
        collect_order_icon_view = (ImageView) view.findViewById(R.id.collect_order_icon_view);
        gridView = (GridView) view.findViewById(R.id.gridView);
        collect_order_text_view = (TextView) view.findViewById(R.id.collect_order_text_view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.srf_layout);
        main_rl = (RelativeLayout) view.findViewById(R.id.main_rl);
        scrollView = (MyScrollView) view.findViewById(R.id.scroll);
        often_buy = (RelativeLayout) view.findViewById(R.id.often_buy);
        cart_box = (LinearLayout) view.findViewById(R.id.cart_box);
        cart_title = (TextView) view.findViewById(R.id.cart_title);
        often_buy_recyclerView = (RecyclerView) view.findViewById(R.id.often_buy_recyclerView);
        line1 = (TextView) view.findViewById(R.id.line1);
        line2 = (TextView) view.findViewById(R.id.line2);
        cart_buy_title = (TextView) view.findViewById(R.id.cart_buy_title);
        iRecyclerView = (RecyclerView) view.findViewById(R.id.cart_prod_item_recyclerView);
        net_break_box = (RelativeLayout) view.findViewById(R.id.net_break_box);
        cart_prod_all_cheap = (TextView) view.findViewById(R.id.cart_prod_all_cheap);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        cart_all_select = (ImageView) view.findViewById(R.id.cart_all_select);
        recommend_img = (ImageView) view.findViewById(R.id.recommend_img);
        gotoTopBtn = (ImageView) view.findViewById(R.id.gotoTopBtn);
        cart_prod_all = (TextView) view.findViewById(R.id.cart_prod_all);
        cart_empty = (LinearLayout) view.findViewById(R.id.cart_empty);
        //断网重试
        net_break_re_try_btn = (Button) view.findViewById(R.id.net_break_re_try_btn);
        cart_check_bar = (LinearLayout) view.findViewById(R.id.cart_check_bar);
        sendAdd = (TextView) view.findViewById(R.id.sendAdd);
        cheap_box = (LinearLayout) view.findViewById(R.id.cheap_box);
        login_close = (ImageView) view.findViewById(R.id.login_close);
        cart_all_total = (TextView) view.findViewById(R.id.cart_all_total);
        cart_prod_remove_btn = (TextView) view.findViewById(R.id.cart_prod_remove_btn);
        cart_empty_btn = (Button) view.findViewById(R.id.cart_empty_btn);
        cart_check_btn = (Button) view.findViewById(R.id.cart_check_btn);
        totalText = (TextView) view.findViewById(R.id.totalText);
        giftBox = (RelativeLayout) view.findViewById(R.id.giftBox);
        visibleBox = (RelativeLayout) view.findViewById(R.id.visibleBox);
        giftImg = (ImageView) view.findViewById(R.id.giftImg);
        giftTitle = (TextView) view.findViewById(R.id.giftTitle);
        noBtn = (TextView) view.findViewById(R.id.noBtn);
        yesBtn = (TextView) view.findViewById(R.id.yesBtn);
        buyGiftText = (TextView) view.findViewById(R.id.buyGiftText);
        giftText = (TextView) view.findViewById(R.id.giftText);
        noAskBtn = (TextView) view.findViewById(R.id.noAskBtn);
        closeAskBtn = (TextView) view.findViewById(R.id.closeAskBtn);
        askBox = (RelativeLayout) view.findViewById(R.id.askBox);
        giftStockBox = (RelativeLayout) view.findViewById(R.id.giftStockBox);
        giftStockText = (TextView) view.findViewById(R.id.giftStockText);
        noStockBtn = (TextView) view.findViewById(R.id.noStockBtn);
        closeStockBtn = (TextView) view.findViewById(R.id.closeStockBtn);
        often_buy_box = (LinearLayout) view.findViewById(R.id.often_buy_box);
        // Default empty-cart button action: posts HomeShowEvent(true). The "a" argument branch
        // below replaces this listener with one that also returns to MainActivity.
        cart_empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.Companion.getDefault().post(new HomeShowEvent(true));
            }
        });
        // Pull-to-refresh resets paging to the first page and nulls mAdapter, so recommendations
        // come back as a new grid. It closes the add-on panel before reloading the cart. Unlike
        // the retry button, it does not reload the often-bought list.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Paging starts at 1 with 20 per page. Each bottom-of-scroll load adds limit to
                // start, so the pages requested are 1, 21, 41 and so on.
                start = 1;
                limit = 20;
                isLoding = false;
                isHasMore = true;
                mAdapter = null;
                closeCollectOrder();
                loadCartProd();
                initRecommend();
            }
        });
        // Shows the back-to-top button once the vertical scroll offset reaches 3500 px and hides
        // it below that. At t = 3499 it is invisible; at t = 3500 it becomes visible.
        scrollView.setOnScrollChanged(new MyScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                if (t >= 3500) {
                    gotoTopBtn.setVisibility(View.VISIBLE);
                }
                if (t < 3500) {
                    gotoTopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Hides the button at once instead of waiting for the scroll callback, then smooth-scrolls
        // to the top.
        gotoTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTopBtn.setVisibility(View.INVISIBLE);
                scrollView.smoothScrollTo(0, 0);
            }
        });
        // Tab switch to the cart: the cart title turns blue and its underline appears, while the
        // often-bought title turns black and its panel hides. The handler below is the mirror
        // image, and both must touch the same set of views to stay consistent.
        cart_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cart_title.setTextColor(Color.parseColor("#008FD7"));
                cart_box.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);

                cart_buy_title.setTextColor(Color.parseColor("#000000"));
                line2.setVisibility(View.GONE);
                often_buy.setVisibility(View.GONE);

            }
        });
        // Tab switch to often-bought: the reverse of the cart tab handler. It only toggles
        // visibility; the list data comes from loadData.
        cart_buy_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cart_title.setTextColor(Color.parseColor("#000000"));
                cart_box.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);

                cart_buy_title.setTextColor(Color.parseColor("#008FD7"));
                line2.setVisibility(View.VISIBLE);
                often_buy.setVisibility(View.VISIBLE);
            }
        });

        // With arguments, the fragment loads immediately and shows a close button when "data" is
        // "a". Without arguments, only the status bar inset is applied here.
        Bundle bundle = getArguments();//从activity传过来的Bundle
        if (bundle != null) {
            String arg = bundle.getString("data");
            // The "a" mode loads the cart and recommendations straight away. It does not call
            // loadData, so the often-bought tab stays empty until another path loads it. The close
            // button finishes the hosting activity.
            if (arg.equals("a")) {
                closeCollectOrder();
                loadCartProd();
                initRecommend();
                login_close.setVisibility(View.VISIBLE);
                login_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) getContext()).finish();
                    }
                });
                // In "a" mode the empty-cart button also starts MainActivity with
                // FLAG_ACTIVITY_CLEAR_TOP, which brings an existing MainActivity to the front and
                // removes the activities above it, and then finishes this host.
                cart_empty_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ((Activity) getContext()).finish();
                    }
                });
            }
        } else {
            // Looks up the platform dimension named "status_bar_height". A result of 0 means it
            // was not found, and then no margin is applied.
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
                // New params are copied from main_rl's current ones so its size is kept and only
                // the top margin changes.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(main_rl.getLayoutParams());
                params.setMargins(0, statusBarHeight, 0, 0);//4个参数按顺序分别是左上右下
                main_rl.setLayoutParams(params);
            }
        }

        // Reads the stored size offset. The default -1 leaves the layout's own text sizes in
        // place.
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        // Base sizes for 14, 13, 12 and 18, produced by Common.dip2px. They are later passed with
        // COMPLEX_UNIT_PX, so they are treated as pixels.
        fontSize_14 = Common.dip2px(mContext, Float.parseFloat("14"));
        fontSize_13 = Common.dip2px(mContext, Float.parseFloat("13"));
        fontSize_12 = Common.dip2px(mContext, Float.parseFloat("12"));
        fontSize_18 = Common.dip2px(mContext, Float.parseFloat("18"));

        // Live font-size changes. The subscription lasts until DESTROY and rereads the offset each
        // time. It resizes the three bottom-bar texts and notifies both adapters so rows rebind
        // with the new fontSize. Item rows also pick it up because section binding creates new
        // item adapters.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
                        // Only offsets above -1 apply. After a reset to -1 the bottom-bar texts
                        // keep the last size that was set.
                        if (fontSize > -1) {
                            cart_check_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_18 + fontSize);
                            cart_all_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_18 + fontSize);
                            totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mMyCartSectionAdataper != null) {
                            mMyCartSectionAdataper.notifyDataSetChanged();
                        }
                    }
                });
        // Applies the stored offset once at creation, since the event above fires only on later
        // changes.
        if (fontSize > -1) {
            cart_check_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_18 + fontSize);
            cart_all_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_18 + fontSize);
            totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
        }
        return view;
    }

    //获取常购清单数据
    private void loadData() {
        Request.getInstance().getOftenListData(getContext(), 0, -1, 0, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                Log.e("获取常购清单", response);
                if (code == 0) {
                    HttpResponse.OftenListResponse oftenListResponse =
                            GsonUtil.getGson().fromJson(response, HttpResponse.OftenListResponse.class);
                    oftenBuyShops = oftenListResponse.data.getOftenBuyShops();
                    // A non-empty list shows the RecyclerView, and an empty one shows the
                    // placeholder box. The adapter is rebuilt in both cases so it always matches
                    // the current list.
                    if (oftenBuyShops.size() > 0) {
                        often_buy_recyclerView.setVisibility(View.VISIBLE);
                        often_buy_box.setVisibility(View.GONE);
                    } else {
                        often_buy_recyclerView.setVisibility(View.GONE);
                        often_buy_box.setVisibility(View.VISIBLE);
                    }
                    initOftenBuyAdapter();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Builds the often-bought row adapter over oftenBuyShops and attaches it with a vertical
     * LinearLayoutManager. Each row opens the product dialog on tap and has an add-to-cart button.
     */
    private void initOftenBuyAdapter() {
        commonAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<RecommondBean>(getContext(), R.layout.rank_item, oftenBuyShops) {

            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final RecommondBean recommendBean, int position) {
                RoundedImageView roundedImageView = holder.getView(R.id.roundedImageView);
                // An empty cover URL skips the Picasso load entirely.
                if (!recommendBean.getCoverUrl().equals("")) {
                    Picasso.with(getContext()).load(recommendBean.getCoverUrl()).into(roundedImageView);
                }
                holder.setVisible(R.id.icon, false);
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the product dialog for this product id, with "0" as its second
                        // argument.
                        new ProductDialog(String.valueOf(recommendBean.getId()), "0").show(getFragmentManager(), "dialog");
                    }
                });
                holder.setText(R.id.title, recommendBean.getName());
                holder.setText(R.id.member, recommendBean.getBuyCount());
                holder.setText(R.id.price, "" + df.format(recommendBean.getPrice()));
                // Prices are compared as exact doubles. When they differ, the original price is
                // drawn struck through: price 9.9 against original 12.0 shows "¥12.00" crossed
                // out. The strike flag is ORed in, so other paint flags stay.
                if (recommendBean.getPrice() != recommendBean.getOriginalPrice()) {
                    TextView textView = (TextView) holder.getView(R.id.oPrice);
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.setText(R.id.oPrice, "¥" + df.format(recommendBean.getOriginalPrice()));
                }
                holder.setOnClickListener(R.id.cart, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Add-to-cart from an often-bought row. It checks the "LOGIN" preference
                        // (default false) first. Products whose ps list is empty are added
                        // directly with quantity "1". Products with ps entries open the buy-detail
                        // dialog so the user picks options there.
                        final int id = recommendBean.getId();
                        boolean isLogin = (boolean) SPUtils.getInstance().get("LOGIN", false);
                        if (isLogin) {
                            if (recommendBean.getPs().size() == 0) {
                                Request.getInstance().addShoppingCart(mContext, id, "1", new CommonCallback() {
                                    @Override
                                    public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                        // Result codes: 0 means added; 10 shows the nearly-full
                                        // dialog; -10 shows the full dialog; -99 opens Login with
                                        // request code 2. The toast with msg has already shown for
                                        // every code.
                                        if (code == 0) {
                                            // Bumps the stored badge count by one per successful
                                            // add (5 becomes 6) and posts it. CartRefresh then
                                            // makes this fragment's own subscriber query the cart
                                            // count again and reload.
                                            int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                            count++;
                                            SPUtils.getInstance().put("shoppingcart_count", count);
                                            RxBus.Companion.getDefault().post(new CartCountEvent(count, false, -1));
                                            RxBus.Companion.getDefault().post(new CartRefresh(true));
                                        } else if (code == 10) {
                                            CartSoonFullDialog cartSoonFullDialog = new CartSoonFullDialog(mContext);
                                            cartSoonFullDialog.show();
                                        } else if (code == -10) {
                                            CartFullDialog cartFullDialog = new CartFullDialog(mContext);
                                            cartFullDialog.show();
                                        } else if (code == -99) {
                                            Intent intent = new Intent();
                                            intent.setClass(mContext, Login.class);
                                            ((Activity) mContext).startActivityForResult(intent, 2);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) throws IOException, JSONException {

                                    }
                                });
                            } else {
                                // Collects the product fields the buy-detail dialog needs,
                                // including the ps list that made this branch necessary.
                                BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(
                                        recommendBean.getId(),
                                        recommendBean.getQuantity(),
                                        recommendBean.getMaxWeight(),
                                        recommendBean.getPrice(),
                                        recommendBean.getCoverUrl(),
                                        recommendBean.getUnit(),
                                        recommendBean.getProperties().getSpecification(),
                                        recommendBean.getMachiningTags(),
                                        recommendBean.getIsStepByMaxWeight(),
                                        recommendBean.getDefaultMachiningTag(),
                                        0, recommendBean.getPs());
                                BuyDetailDg.INSTANCE.showBuyDetailDialog(mContext, commonData);
                            }
                        } else {
                            // Not logged in: Login starts with request code 8, which the host
                            // activity receives in onActivityResult.
                            Intent intent = new Intent();
                            intent.setClass(mContext, Login.class);
                            ((Activity) mContext).startActivityForResult(intent, 8);
                        }
                    }
                });
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        often_buy_recyclerView.setLayoutManager(linearLayoutManager);
        //设置适配器
        often_buy_recyclerView.setAdapter(commonAdapter);
    }


    /**
     * Registers the CartRefresh subscriber once per fragment instance. The binding ends at the
     * first DESTROY_VIEW. Each event queries the cart count again and picks between the native
     * cart and the web cart exactly as onHiddenChanged does.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RxBus.Companion.getDefault().toObservable(CartRefresh.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        Log.e("asdasd", "asdasdasdasdasdasdas");
                        Request.getInstance().getCartCount(getContext(), new CommonCallback() {
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {
                            }

                            @Override
                            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                Log.e("购物车数量", response);
                                // Code -1 selects the native cart: the delivery view shows, the
                                // web view hides, paging resets, and the cart, recommendations and
                                // often-bought list all reload.
                                if (code == -1) {
                                    delivery_view.setVisibility(View.VISIBLE);
                                    express_mode_view.setVisibility(View.GONE);
                                    Log.e("asdasd", "asdasd");
                                    token = (String) SPUtils.getInstance().get("token", "");

                                    start = 1;
                                    limit = 20;
                                    isLoding = false;
                                    isHasMore = true;
                                    mAdapter = null;
                                    closeCollectOrder();
                                    loadCartProd();
                                    initRecommend();
                                    loadData();
                                } else {
                                    // Any other code selects the web cart. The URL is read from
                                    // data.expressShoppingCartUrl, and a missing key raises
                                    // JSONException out of onSuccess. The stored badge count drops
                                    // to 0 and an empty CartCountEvent is posted before the
                                    // WebView takes over.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    String expressShoppingCartUrl = dataObject.getString("expressShoppingCartUrl");
                                    Log.e("expressShoppingCartUrl", expressShoppingCartUrl);
                                    SPUtils.getInstance().put("shoppingcart_count", 0);
                                    RxBus.Companion.getDefault().post(new CartCountEvent());
                                    delivery_view.setVisibility(View.GONE);
                                    express_mode_view.setVisibility(View.VISIBLE);
                                    // Settings are applied before loadUrl so the first page load
                                    // already runs with JavaScript and DOM storage on.
                                    WebSettings webSettings = express_webview.getSettings();
                                    webSettings.setDefaultTextEncodingName("UTF-8");
                                    // Clears the WebView cache, including disk files, on every
                                    // refresh from this event. The onHiddenChanged path does not
                                    // clear it.
                                    express_webview.clearCache(true);
                                    webSettings.setJavaScriptEnabled(true);
                                    webSettings.setDomStorageEnabled(true);
                                    // Page scripts reach the Js object under the name "torlador".
                                    // This needs JavaScript, which the settings above turn on.
                                    express_webview.addJavascriptInterface(new Js(getContext()), "torlador");
                                    // Returning true for every URL keeps link taps from navigating
                                    // this WebView. loadUrl below still loads, because that
                                    // callback is not consulted for loadUrl calls.
                                    express_webview.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            return true;
                                        }
                                    });
                                    express_webview.loadUrl(expressShoppingCartUrl);
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Stores the host activity before any view is created. The casts of mContext to Activity
     * elsewhere depend on this value.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Runs when the host shows or hides this fragment. When shown, it sets a white status bar,
     * rereads the gift-prompt flag, rewires the retry button, and then either sends the user to
     * Login or queries the cart count to choose the native or web cart. When hidden, it only
     * closes the tips dialog.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#ffffff"), true);
            isOpen = (boolean) SPUtils.getInstance().get("isOpenCartGiftDialog", true);
            // The retry button is rewired on every show. Unlike pull-to-refresh, it also reloads
            // the often-bought list.
            net_break_re_try_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start = 1;
                    limit = 20;
                    isLoding = false;
                    isHasMore = true;
                    mAdapter = null;
                    closeCollectOrder();
                    loadCartProd();
                    initRecommend();
                    loadData();
                }
            });
            boolean isLogin;
            // A missing "LOGIN" key is treated as logged out and opens Login with request code 7.
            // When the key exists, its value is read with a default of true.
            if (SPUtils.getInstance().contains("LOGIN") == false) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Login.class);
                getActivity().startActivityForResult(intent, 7);
            } else {
                isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
                if (isLogin) {
                    // A network error shows a toast and the net-break box. Retry then reloads
                    // through the listener set above.
                    Request.getInstance().getCartCount(getContext(), new CommonCallback() {
                                @Override
                                public void onError(Exception e) throws IOException, JSONException {
                                    Toast.makeText(mContext, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                                    net_break_box.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                    Log.e("购物车数量", response);
                                    // Same -1 rule as the CartRefresh subscriber: -1 means the
                                    // native cart, reloaded from the first page.
                                    if (code == -1) {
                                        delivery_view.setVisibility(View.VISIBLE);
                                        express_mode_view.setVisibility(View.GONE);
                                        Log.e("asdasd", "asdasd");
                                        token = (String) SPUtils.getInstance().get("token", "");

                                        start = 1;
                                        limit = 20;
                                        isLoding = false;
                                        isHasMore = true;
                                        mAdapter = null;
                                        closeCollectOrder();
                                        loadCartProd();
                                        initRecommend();
                                        loadData();
                                    } else {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        // final so that the WebViewClient below can compare links
                                        // against this URL.
                                        final String expressShoppingCartUrl = dataObject.getString("expressShoppingCartUrl");
                                        SPUtils.getInstance().put("shoppingcart_count", 0);
                                        RxBus.Companion.getDefault().post(new CartCountEvent());
                                        delivery_view.setVisibility(View.GONE);
                                        express_mode_view.setVisibility(View.VISIBLE);
                                        WebSettings webSettings = express_webview.getSettings();
                                        webSettings.setDefaultTextEncodingName("UTF-8");
                                        webSettings.setJavaScriptEnabled(true);
                                        webSettings.setDomStorageEnabled(true);
                                        express_webview.addJavascriptInterface(new Js(getContext()), "torlador");
                                        // Links with the same scheme, host and port as the cart
                                        // URL load inside the WebView. Links anywhere else return
                                        // true and are not loaded by the WebView. This path does
                                        // not clear the cache, unlike the event path.
                                        express_webview.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                return !isSameOrigin(url, expressShoppingCartUrl);
                                            }
                                        });
                                        express_webview.loadUrl(expressShoppingCartUrl);
                                    }
                                }
                            }
                    );
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, 7);
                }
            }
        } else {
            // Hidden: only the tips dialog is closed, and only if it exists and is showing.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }


    }

    /**
     * Refreshes the "送至:" address label from the "address_name" preference (default empty) on
     * every resume, so an address changed on another screen shows up. It also starts page tracking
     * under the name "MainActivity".
     */
    @Override
    public void onResume() {
        super.onResume();
        String addName = "";
        addName = (String) SPUtils.getInstance().get("address_name", "");
        sendAdd.setText("送至:"+addName);

        //友盟统计
        MobclickAgent.onPageStart("MainActivity"); //统计页面
    }


    /**
     * Ends page tracking under the same name used in onResume. The two names must match for the
     * pair to count as one page view.
     */
    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("MainActivity");
    }

    /**
     * Central reload. It fetches the cart and, on code 0, either shows the empty state or fills
     * prices, runs the gift prompt logic, updates the add-on panel and installs a new section
     * adapter. Errors show the net-break box, and non-zero codes show msg while the previous
     * adapter stays on screen.
     */
    private void loadCartProd() {

        // Both fields are replaced before the request, so until a code 0 response arrives they
        // hold an empty list and a default DataBean. Click handlers set in fillinPrice use their
        // own captured copies instead.
        sectionsBeanList = new ArrayList<CartBean.DataBean.SectionsBean>();
        dataBean = new CartBean.DataBean();
        Request.getInstance().getCartData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(mContext, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                refreshLayout.refreshComplete();
                net_break_box.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("购物车response:", response + "");
                // Reset on every successful reply so the gift logic never sees offers from an
                // earlier response.
                gftDialogBeans = new ArrayList<>();
                // Any server reply, whatever its code, hides the net-break box and ends the
                // pull-to-refresh spinner.
                net_break_box.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
                if (code == 0) {
                    CartBean cart = new Gson().fromJson(response, CartBean.class);
                    sectionsBeanList = cart.getData().getSections();
                    gftDialogBeans = cart.getData().getGift();
                    dataBean = cart.getData();
                    // Empty cart: hides the list, checkout bar, address line and back-to-top
                    // button, shows the empty state, and stores and posts a count of 0. The gift
                    // box and add-on panel are left as they were.
                    if (sectionsBeanList.size() == 0) {
                        sendAdd.setVisibility(View.GONE);
                        iRecyclerView.setVisibility(View.GONE);
                        gotoTopBtn.setVisibility(View.INVISIBLE);
                        cart_empty.setVisibility(View.VISIBLE);
                        cart_check_bar.setVisibility(View.GONE);
                        SPUtils.getInstance().put("shoppingcart_count", 0);
                        RxBus.Companion.getDefault().post(new CartCountEvent(0, false, -1));
                    } else {
                        sendAdd.setVisibility(View.VISIBLE);
                        cart_empty.setVisibility(View.GONE);
                        iRecyclerView.setVisibility(View.VISIBLE);
                        cart_check_bar.setVisibility(View.VISIBLE);
                        String addName = "";
                        addName = (String) SPUtils.getInstance().get("address_name", "");
                        sendAdd.setText("送至:"+addName);
                        // Totals and bottom-bar handlers are set before the gift and add-on logic
                        // and before the new adapter is installed.
                        fillinPrice(dataBean, sectionsBeanList);
                        // Gift prompt rules. If the box is visible but no offers came back, it
                        // slides down out of view and becomes GONE when the animation ends. If
                        // offers exist, the stored flag allows it and the box is not already
                        // visible, it opens in the ask state. Otherwise it is left as it is.
                        if (giftBox.getVisibility() == View.VISIBLE && gftDialogBeans.size() == 0) {
                            // Y moves from 0 to 1.0 times the parent's height, so the box slides
                            // down by the full parent height over 1000 ms while X stays fixed.
                            myAnimation_Translate = new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
                            myAnimation_Translate.setDuration(1000);      //执行时间
                            myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));

                            giftBox.startAnimation(myAnimation_Translate);
                            // The listener is attached right after startAnimation. It still gets
                            // onAnimationEnd because the animation runs on later frames.
                            myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    giftBox.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        } else if (gftDialogBeans.size() > 0 && isOpen && giftBox.getVisibility() != View.VISIBLE) {
                            // Ask state: of the three inner panels (ask, text, out-of-stock), only
                            // the ask panel is visible.
                            giftBox.setVisibility(View.VISIBLE);
                            askBox.setVisibility(View.VISIBLE);
                            buyGiftText.setVisibility(View.GONE);
                            visibleBox.setVisibility(View.GONE);
                            giftStockBox.setVisibility(View.GONE);

                            Picasso.with(getContext()).load(gftDialogBeans.get(0).getGiftShopUrl()).into(giftImg);
                            giftTitle.setText("需要" + gftDialogBeans.get(0).getShopName() + "吗？");
                            // Y goes from 1.0 to 0 of the parent height, so the box rises from one
                            // parent height below into place.
                            myAnimation_Translate = new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f);
                            myAnimation_Translate.setDuration(1000);      //执行时间
                            myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));

                            giftBox.startAnimation(myAnimation_Translate);

                            // "Don't ask again": tells the server through setGiftNotice. Only code
                            // 0 writes the flag, reads it back into isOpen and slides the box out.
                            // Any other code or an error leaves the box on screen.
                            noAskBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Request.getInstance().setGiftNotice(getContext(), new CommonCallback() {
                                        @Override
                                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                            Log.e("不在提示", response);
                                            if (code == 0) {
                                                SPUtils.getInstance().put("isOpenCartGiftDialog", true);
                                                isOpen = (boolean) SPUtils.getInstance().get("isOpenCartGiftDialog", false);

                                                myAnimation_Translate = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
                                                myAnimation_Translate.setDuration(1000);      //执行时间
                                                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));

                                                giftBox.startAnimation(myAnimation_Translate);
                                                myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        giftBox.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) throws IOException, JSONException {

                                        }
                                    });
                                }
                            });

                            // Close: stores false, so later cart responses skip the prompt until
                            // the flag is stored as true again, then slides the box out.
                            closeAskBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SPUtils.getInstance().put("isOpenCartGiftDialog", false);
                                    isOpen = (boolean) SPUtils.getInstance().get("isOpenCartGiftDialog", false);
                                    myAnimation_Translate = new TranslateAnimation(
                                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
                                    myAnimation_Translate.setDuration(1000);      //执行时间
                                    myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));

                                    giftBox.startAnimation(myAnimation_Translate);
                                    myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            giftBox.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                }
                            });

                            // "No": swaps the ask panel for a text panel naming the gift so the
                            // user can search for it. The box stays visible.
                            noBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    askBox.setVisibility(View.GONE);
                                    visibleBox.setVisibility(View.VISIBLE);
                                    giftText.setText("如有需要可搜索”" + gftDialogBeans.get(0).getShopName() + "”");
                                }
                            });

                            // "Yes": adds the first offer's gift product with quantity "1". Code 0
                            // shows a confirmation, slides out and reloads. -666 opens the
                            // out-of-stock panel. 10 and -10 show the cart-capacity dialogs. Other
                            // codes show msg. Errors are ignored.
                            yesBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Request.getInstance().addShoppingCart(getContext(), gftDialogBeans.get(0).getGiftshopId(), "1", new CommonCallback() {
                                                @Override
                                                public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                                    Log.e("加入一点小葱", response);
                                                    if (code == 0){
                                                        SPUtils.getInstance().put("isOpenCartGiftDialog", true);
                                                        isOpen = (boolean) SPUtils.getInstance().get("isOpenCartGiftDialog", false);
                                                        askBox.setVisibility(View.GONE);
                                                        buyGiftText.setVisibility(View.VISIBLE);
                                                        buyGiftText.setText(gftDialogBeans.get(0).getShopName() + "已加入购物车");
                                                        // new Handler() binds to the looper of the thread
                                                        // running this callback. The slide-out starts 300 ms
                                                        // later.
                                                        new Handler().postDelayed(new Runnable() {//使用延迟函数，给上面一个提示语句
                                                            @Override
                                                            public void run() {
                                                                myAnimation_Translate = new TranslateAnimation(
                                                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
                                                                myAnimation_Translate.setDuration(1000);      //执行时间
                                                                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));

                                                                giftBox.startAnimation(myAnimation_Translate);
                                                                myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {
                                                                        giftBox.setVisibility(View.GONE);
                                                                        // The cart reloads only after the slide-out ends, so
                                                                        // the rebuild happens after the box is gone.
                                                                        closeCollectOrder();
                                                                        loadCartProd();
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {
                                                                    }
                                                                });
                                                            }
                                                        }, 300);
                                                    }else if (code == -666){
                                                        // -666: the gift ran out. The panel asks whether to
                                                        // buy it instead, with a product-dialog button and a
                                                        // close button.
                                                        askBox.setVisibility(View.GONE);
                                                        giftStockBox.setVisibility(View.VISIBLE);
                                                        giftStockText.setText("今日赠品" + "{" + gftDialogBeans.get(0).getShopName() + "}" + "已送完，是否前往购买？");
                                                        noStockBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Opens the product dialog with the offer's shop id,
                                                                // not the gift id used for adding it.
                                                                new ProductDialog(String.valueOf(gftDialogBeans.get(0).getShopId()), "0").show(getFragmentManager(), "dialog");
                                                            }
                                                        });
                                                        // Close from the out-of-stock panel slides out, and
                                                        // only when the animation ends does it store false
                                                        // and update isOpen.
                                                        closeStockBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                myAnimation_Translate = new TranslateAnimation(
                                                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
                                                                myAnimation_Translate.setDuration(1000);      //执行时间
                                                                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));

                                                                giftBox.startAnimation(myAnimation_Translate);
                                                                myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {
                                                                        giftBox.setVisibility(View.GONE);
                                                                        SPUtils.getInstance().put("isOpenCartGiftDialog", false);
                                                                        isOpen = (boolean) SPUtils.getInstance().get("isOpenCartGiftDialog", false);
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }else if (code == 10) {
                                                        CartSoonFullDialog cartSoonFullDialog = new CartSoonFullDialog(getContext());
                                                        cartSoonFullDialog.show();
                                                    } else if (code == -10) {
                                                        CartFullDialog cartFullDialog = new CartFullDialog(getContext());
                                                        cartFullDialog.show();
                                                    }else {
                                                        T.showToast(msg);
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) throws IOException, JSONException {

                                                }
                                            }
                                    );
                                }
                            });
                        }
                        //凑单提示
                        CartBean.DataBean.CollectOrdersBean feetips = cart.getData().getFeetips();
                        // A display flag of 1 shows the add-on panel with its tip text, product
                        // grid and HTML-formatted amount tip. Any other value hides the panel. A
                        // missing feetips object would throw here.
                        if (feetips.getIsDisPlay() == 1) {
                            collect_order_view.setVisibility(View.VISIBLE);
                            String tip = feetips.getTips();

                            collect_order_tag_view.setText(tip);
                            plateItemModels = feetips.getProductlist();
                            initCollectOrderProducts();
                            collect_order_amount.setText((Html.fromHtml(feetips.getRequireAmountTips())));

                            // Tapping the panel toggles it by the grid's visibility: GONE opens
                            // it, and anything else closes it.
                            collect_order_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (gridView.getVisibility() == View.GONE) {
                                        openCollectOrder();
                                    } else {
                                        closeCollectOrder();
                                    }
                                }
                            });
                        } else {
                            collect_order_view.setVisibility(View.GONE);
                        }

                        // A new section adapter and layout manager are built on every code 0 load
                        // with items, replacing the old ones. Nested scrolling is turned off on
                        // the list.
                        mMyCartSectionAdataper = new MyCartSectionApter(getActivity(), sectionsBeanList);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                        iRecyclerView.setLayoutManager(linearLayoutManager);
                        iRecyclerView.setHasFixedSize(true);
                        iRecyclerView.setNestedScrollingEnabled(false);
                        iRecyclerView.setAdapter(mMyCartSectionAdataper);
                    }
                } else {
                    T.showToast(msg);
                }
            }
        });
    }

    /**
     * Opens the add-on panel: shows the grid, sets the label to "收起", switches to the down icon,
     * and slides the panel up from 0.89 of its own height below to its place over 400 ms. A 300 px
     * panel starts 267 px lower.
     */
    private void openCollectOrder() {
        gridView.setVisibility(View.VISIBLE);
        collect_order_text_view.setText("收起");
        collect_order_icon_view.setImageResource(R.drawable.collect_order_icon_down);
        myAnimation_Translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.89f, Animation.RELATIVE_TO_SELF, 0f);
        myAnimation_Translate.setDuration(400);      //执行时间
        myAnimation_Translate.setRepeatCount(0);
        collect_order_view.startAnimation(myAnimation_Translate);
    }

    /**
     * Closes the add-on panel. It does nothing when the grid is null or already GONE, so the
     * reload paths can call it every time. The panel slides down 0.89 of its own height over 400
     * ms, and the grid stays visible until the animation ends.
     */
    private void closeCollectOrder() {
        if (gridView != null && gridView.getVisibility() != View.GONE) {
            myAnimation_Translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.89f);
            myAnimation_Translate.setDuration(400);      //执行时间
            myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the animation ends, it clears the animation from the panel, hides the
                    // grid, and restores the "去凑单" label and up icon.
                    collect_order_view.clearAnimation();
                    gridView.setVisibility(View.GONE);
                    collect_order_text_view.setText("去凑单");
                    collect_order_icon_view.setImageResource(R.drawable.collect_order_icon_up);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            collect_order_view.startAnimation(myAnimation_Translate);
        }
    }

    /**
     * Builds the add-on grid adapter over plateItemModels. Rows use the same layout as the
     * often-bought list but hide the buy-count field. Unlike the often-bought rows, the add button
     * sends the request without checking the login preference first.
     */
    private void initCollectOrderProducts() {

        collectOrderAdapter = new CommonAdapter<PlateItemModel>(getContext(), R.layout.rank_item, plateItemModels) {

            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, final PlateItemModel item, final int item_index) {
                RoundedImageView roundedImageView = holder.getView(R.id.roundedImageView);
                if (!item.getCoverUrl().equals("")) {
                    Picasso.with(getContext()).load(item.getCoverUrl()).into(roundedImageView);
                }
                holder.setVisible(R.id.icon, false);
                holder.setVisible(R.id.member, false);
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ProductDialog(String.valueOf(item.getId()), "0").show(getFragmentManager(), "dialog");
                    }
                });
                holder.setText(R.id.title, item.getName());
                holder.setText(R.id.price, "" + df.format(item.getPrice()));
                // Exact double comparison. When price and original differ, the original is shown
                // struck through with the strike flag ORed into the existing paint flags.
                if (item.getPrice() != item.getOriginalPrice()) {
                    TextView textView = (TextView) holder.getView(R.id.oPrice);
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.setText(R.id.oPrice, "¥" + df.format(item.getOriginalPrice()));
                }

                holder.setOnClickListener(R.id.cart, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int id = item.getId();
                        // Products with no ps entries are added directly with quantity "1" and
                        // follow the same result codes as the often-bought add. Others open the
                        // buy-detail dialog.
                        if (item.getPs().size() == 0) {
                            Request.getInstance().addShoppingCart(mContext, id, "1", new CommonCallback() {
                                @Override
                                public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    if (code == 0) {
                                        int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                        count++;
                                        SPUtils.getInstance().put("shoppingcart_count", count);
                                        RxBus.Companion.getDefault().post(new CartCountEvent(count, false, -1));
                                        RxBus.Companion.getDefault().post(new CartRefresh(true));
                                    } else if (code == 10) {
                                        CartSoonFullDialog cartSoonFullDialog = new CartSoonFullDialog(mContext);
                                        cartSoonFullDialog.show();
                                    } else if (code == -10) {
                                        CartFullDialog cartFullDialog = new CartFullDialog(mContext);
                                        cartFullDialog.show();
                                    } else if (code == -99) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, Login.class);
                                        ((Activity) mContext).startActivityForResult(intent, 2);
                                    }
                                }

                                @Override
                                public void onError(Exception e) throws IOException, JSONException {

                                }
                            });

                        } else {
                            BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(
                                    item.getId(),
                                    item.getQuantity(),
                                    item.getMaxWeight(),
                                    item.getPrice(),
                                    item.getCoverUrl(),
                                    item.getUnit(),
                                    item.getSpecification(),
                                    item.getMachiningTags(),
                                    item.getIsStepByMaxWeight(),
                                    item.getDefaultMachiningTag(),
                                    0,
                                    item.getPs());
                            BuyDetailDg.INSTANCE.showBuyDetailDialog(mContext, commonData);
                        }
                    }
                });
            }
        };
        gridView.setAdapter(collectOrderAdapter);
    }

    /**
     * Fills the bottom bar from dataBean and rewires the delete, select-all and checkout buttons,
     * which capture these parameters rather than the fields. The discount line shows only when
     * cheap > 0 and realAmount != 0. With amount 100, cheap 15 and realAmount 85, it shows
     * "总额¥100.00", "立减15.00" and "¥85.00".
     */
    private void fillinPrice(final CartBean.DataBean dataBean, final List<CartBean.DataBean.SectionsBean> sectionsBeanList) {
        if (dataBean.getCheap() > 0 && dataBean.getRealAmount() != 0) {
            cheap_box.setVisibility(View.VISIBLE);
            cart_prod_all.setText("总额¥" + df.format(dataBean.getAmount()));
            cart_prod_all_cheap.setText("立减" + df.format(dataBean.getCheap()));
        } else {
            cheap_box.setVisibility(View.GONE);
        }
        cart_all_total.setText("¥" + df.format(dataBean.getRealAmount()));
        // The checkout label uses getQuantity, while the stored badge count below uses
        // getTotalQuantity.
        cart_check_btn.setText("去结算(" + dataBean.getQuantity() + ")");
        if (dataBean.isAllSelected()) {
            cart_all_select.setImageResource(R.drawable.default_icon_ychoose);
            onOff = true;
        } else {
            cart_all_select.setImageResource(R.drawable.default_icon_choose);
            onOff = false;
        }
        // Checkout is enabled only when realAmount is above 0. A total of 0.00 greys out and
        // disables the button.
        if (dataBean.getRealAmount() > 0) {
            cart_check_btn.setEnabled(true);
            cart_check_btn.setBackgroundColor(Color.parseColor("#008FD7"));
        } else {
            cart_check_btn.setEnabled(false);
            cart_check_btn.setBackgroundColor(Color.parseColor("#999999"));
        }
        // 失效商品区默认只展开第一个
        for (int i = 0; i < sectionsBeanList.size(); i++) {
            // Only the first section with id -1 is affected, and its first item is marked shown.
            // That section must have at least one item, since get(0) on an empty list throws.
            if (sectionsBeanList.get(i).getId() == -1) {
                sectionsBeanList.get(i).getItems().get(0).setShow(true);
                break;
            }
        }
        // Stores the server's total quantity as the badge count and posts it. This overwrites the
        // local +1 or -1 adjustments made by the quantity buttons before they reloaded.
        SPUtils.getInstance().put("shoppingcart_count", dataBean.getTotalQuantity());
        RxBus.Companion.getDefault().post(new CartCountEvent(dataBean.getTotalQuantity(), false, -1));
        // Delete-selected: does nothing when amount is 0. Otherwise it collects the scid of every
        // selected item in every section, including id -1, joins them with commas and asks for
        // confirmation before batchDeletion.
        cart_prod_remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean.getAmount() == 0) {
                    return;
                }
                List<String> scidList = new ArrayList<>();
                for (int i = 0; i < sectionsBeanList.size(); i++) {
                    for (int p = 0; p < sectionsBeanList.get(i).getItems().size(); p++) {
                        if (sectionsBeanList.get(i).getItems().get(p).isSelected()) {
                            scidList.add(String.valueOf(sectionsBeanList.get(i).getItems().get(p).getScid()));
                        }
                    }
                }
                final String sidArr = listToString(scidList);
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("提示");
                alert.setMessage("删除该商品吗?");
                alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        batchDeletion(sidArr);
                    }
                });
                alert.setNegativeButton("取消", null);
                AlertDialog dialog = alert.show();
                // getButton returns the buttons only after the dialog has been created, so the
                // colours are set after show().
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
            }
        });
        cart_all_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one select-all request runs at a time. onOff is sent as it is, and on code
                // 0 the panel closes, the cart reloads and onOff flips. The next cart response
                // resets onOff through fillinPrice anyway.
                if (Loding) {
                    Loding = !Loding;
                    Request.getInstance().cartIsSelectForAll(getContext(), onOff, new CommonCallback() {
                        @Override
                        public void onError(Exception e) throws IOException, JSONException {
                            Loding = !Loding;
                        }

                        @Override
                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                            Log.e("购物车全选response:", response + "");
                            Loding = !Loding;
                            if (code == 0) {
                                closeCollectOrder();
                                loadCartProd();
                                onOff = !onOff;
                            } else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        // Checkout collects the selected items of every section except id -1 into settlementsList.
        // It then starts ComfirmOrder from mContext with only realAmount in the extras, under the
        // key "total".
        cart_check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settlementsList != null) {
                    settlementsList.clear();
                } else {
                    settlementsList = new ArrayList<>();
                }
                for (int i = 0; i < sectionsBeanList.size(); i++) {
                    if (sectionsBeanList.get(i).getId() != -1) {
                        for (int p = 0; p < sectionsBeanList.get(i).getItems().size(); p++) {
                            if (sectionsBeanList.get(i).getItems().get(p).isSelected()) {
                                settlementsList.add(sectionsBeanList.get(i).getItems().get(p));
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putDouble("total", dataBean.getRealAmount());
                intent.putExtras(bundle);
                intent.setClass(mContext, ComfirmOrder.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Removes the items whose scids are given as one comma-separated string. Code 0 reloads the
     * cart, other codes show msg, and errors are ignored.
     */
    private void batchDeletion(String scids) {
        Request.getInstance().removeCart(getContext(), scids, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    closeCollectOrder();
                    loadCartProd();
                } else {
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * Loads one recommendation page at the current start and limit, with the first argument passed
     * through to Request. isLoding stays true until a callback arrives. A non-empty page creates
     * the grid on first use or appends to it, and sets the bottom-of-scroll listener again. An
     * empty page sets isHasMore to false, which stops further loads until a refresh.
     */
    private void initRecommend() {
        isLoding = true;
        Request.getInstance().getProductRecommendListV2(getContext(), 14, start, limit, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                isLoding = false;
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                isLoding = false;
                Log.e("推荐商品", response);
                if (code == 0) {
                    HttpResponse.RecommendsResponse recommendsResponse =
                            GsonUtil.getGson().fromJson(response, HttpResponse.RecommendsResponse.class);
                    mList = recommendsResponse.data.getItems();
                    if (!mList.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (mAdapter == null) {
                            // The grid has two columns. Focus is turned off after the adapter is
                            // set.
                            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            recyclerView.setNestedScrollingEnabled(false);
                            mAdapter = new RecommendAdapter(mList, getActivity(), true, true, getFragmentManager());
                            recyclerView.setAdapter(mAdapter);
                            recyclerView.setFocusable(false);
                        } else {
                            mAdapter.addData(mList);
                        }
                        scrollView.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                Log.e("到底了", "到底了");
                                // Loads the next page only when no request is running and more
                                // pages remain. start advances by limit: 1 becomes 21, then 41.
                                if (!isLoding && isHasMore) {
                                    start = limit + start;
                                    initRecommend();
                                }
                            }

                            @Override
                            public void onScrolledToTop() {
                            }
                        });
                    } else {
                        isHasMore = false;
                    }
                } else {
                    T.showToast(msg);
                }
            }
        });
    }

    /**
     * Joins the strings with commas and no spaces. A null list returns null and an empty list
     * returns "". ["12","34","56"] becomes "12,34,56". The first flag keeps a comma from appearing
     * before the first element.
     */
    public String listToString(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String string : list) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(string);
        }
        return sb.toString();
    }

    /**
     * Same-origin test used to filter WebView links. Scheme and host are compared ignoring case,
     * and the port must match exactly. Uri.getPort gives -1 when no port is written, so an address
     * with an explicit default port does not match one without a port. A null argument or a
     * relative link with no scheme returns false.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /**
     * Section adapter. Sections with id -1 use the collapsible layout for items that cannot be
     * bought; all others use the discount-section layout. Each bind builds a new item adapter for
     * the section's items, with type 0 for normal sections and type 1 for the -1 section.
     */
    class MyCartSectionApter extends RecyclerView.Adapter<MyCartSectionApter.ViewHolder> {

        private static final int TYPE_UNACITVE = 0;
        private static final int TYPE_ACITVE = 1;
        private Context context;
        private List<CartBean.DataBean.SectionsBean> sectionsBeanList;
        /**
         * Expand state for the -1 section, shared by the whole adapter. True means collapsed, so
         * the next tap expands. A new adapter on each cart load starts it collapsed again.
         */
        private boolean flag = true;

        public MyCartSectionApter(Context context, List<CartBean.DataBean.SectionsBean> sectionsBeanList) {
            this.context = context;
            this.sectionsBeanList = sectionsBeanList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns only these two values, so the final null return is never
            // reached.
            if (viewType == TYPE_ACITVE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_prod, null, false);
                return new ViewHolder(view);
            } else if (viewType == TYPE_UNACITVE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_prod_item_undistributionrange, null, false);
                return new ViewHolder(view);
            }

            return null;
        }

        @Override
        public int getItemViewType(int position) {
            if (sectionsBeanList.get(position).getId() != -1) {
                return TYPE_ACITVE;
            }
            return TYPE_UNACITVE;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final CartBean.DataBean.SectionsBean senctionBean = sectionsBeanList.get(position);

            /**
             *
             * 活动区域
             * */
            if (senctionBean.getId() != -1) {
                holder.cart_prod_tag.setText(senctionBean.getTag());
                // Id 0 hides the discount header and its divider line. Any other id shows them.
                if (senctionBean.getId() == 0) {
                    holder.cart_prod_discount_title.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.cart_prod_discount_title.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                }

                holder.section_word.setText(senctionBean.getGoButtonText());
                holder.all_discount_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty button text makes the header tap do nothing. Discount keys
                        // containing "HG" or "MZS" open ChangePurchase for result 81 when the
                        // section is accord, and the discount search otherwise. Every other key
                        // opens the discount search directly.
                        if (!senctionBean.getGoButtonText().equals("")) {
                            Intent intent = new Intent();
                            if (senctionBean.getDiscountKey().contains("HG") || senctionBean.getDiscountKey().contains("MZS")) {
                                if (senctionBean.isAccord()) {
                                    intent.putExtra("id", senctionBean.getId());
                                    intent.putExtra("dcid", senctionBean.getDcid());
                                    intent.putExtra("isAccord", senctionBean.isAccord());
                                    intent.putExtra("name", senctionBean.getName());
                                    intent.putExtra("type", senctionBean.getDiscountKey());
                                    intent.putExtra("limitedNumber", senctionBean.getLimitedNumber());
                                    intent.putExtra("requireAmountTips", senctionBean.getRequireAmountTips());
                                    // The context is the activity passed in from loadCartProd,
                                    // which is why the cast to Activity for startActivityForResult
                                    // is needed here.
                                    intent.setClass(context, ChangePurchase.class);
                                    ((Activity) context).startActivityForResult(intent, 81);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", senctionBean.getName());
                                    bundle.putBoolean("isCoupon", false);
                                    bundle.putString("discountId", String.valueOf(senctionBean.getId()));
                                    intent.putExtras(bundle);
                                    intent.setClass(context, SearchResultActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("name", senctionBean.getName());
                                bundle.putBoolean("isCoupon", false);
                                bundle.putString("discountId", String.valueOf(senctionBean.getId()));
                                intent.putExtras(bundle);
                                intent.setClass(context, SearchResultActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
                /**
                 * 字体大小调整部分
                 * */
                if (fontSize > -1) {
                    // Discount header texts use the 12 base plus the offset, and are left
                    // unchanged while the offset is -1.
                    holder.cart_prod_discount_title_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
                    holder.section_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
                    holder.change.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
                }

                // Sections that cover all products get a tinted header with an HTML-styled name.
                // When they hold more than one sub-section, a chooser opens AllDiscountDialog with
                // the sub-sections and the section id.
                if (senctionBean.isSupportAllProducts()) {
                    holder.cart_prod_discount_title.setBackgroundColor(Color.parseColor("#FDF5E6"));
                    holder.cart_prod_discount_title_name.setText(Html.fromHtml(senctionBean.getStyleName()));
                    if (senctionBean.getSections().size() > 1) {
                        holder.set_text.setText(senctionBean.getDiscountName());
                        holder.all_discount_set_box.setVisibility(View.VISIBLE);
                        holder.all_discount_set_box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AllDiscountDialog(context, senctionBean.getSections(), String.valueOf(senctionBean.getId())).show();
                            }
                        });
                    } else {
                        holder.all_discount_set_box.setVisibility(View.GONE);
                    }
                } else {
                    holder.cart_prod_discount_title_name.setText(senctionBean.getName());
                    holder.cart_prod_discount_title.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.all_discount_set_box.setVisibility(View.GONE);
                }
                // A section with no items hides its inner list. Otherwise a new type 0 item
                // adapter is attached on every bind.
                if (senctionBean.getItems().size() == 0) {
                    holder.mRec.setVisibility(View.GONE);
                } else {
                    holder.mRec.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    holder.mRec.setLayoutManager(linearLayoutManager);
                    holder.mRec.setNestedScrollingEnabled(false);
                    holder.mRec.setHasFixedSize(true);
                    holder.mRec.setAdapter(new MyCartAdataper(context, senctionBean.getItems(), 0, senctionBean.getName()));
                }
            } else {
                /**
                 * 未满足区域
                 * */
                if (senctionBean.getItems().size() < 2 && senctionBean.getItems().size() > 0) {
                    holder.show.setVisibility(View.GONE);
                } else {
                    holder.show.setVisibility(View.VISIBLE);
                }
                if (senctionBean.getItems().size() == 0) {
                    holder.clear_box.setVisibility(View.GONE);
                } else {
                    holder.clear_box.setVisibility(View.VISIBLE);
                }
                // Clear removes every item that cannot be bought, after confirmation. Code 0
                // reloads, other codes show msg, and errors are ignored.
                holder.clear_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("提示");
                        alert.setMessage("删除失效商品吗?");
                        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Request.getInstance().removeInvalidProd(context, new CommonCallback() {
                                    @Override
                                    public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                        loading.dismiss();
                                        if (code == 0) {
                                            closeCollectOrder();
                                            loadCartProd();
                                        } else {
                                            T.showToast(msg);
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) throws IOException, JSONException {

                                    }
                                });
                            }
                        });
                        alert.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show();

                    }
                });
                // Expanding marks every item whose id is not 0, across all sections, as shown.
                // Collapsing hides them again and marks the first item of each such section as
                // shown. A section of 4 collapsed shows 1 row and expanded shows all 4. A new type
                // 1 adapter is then attached so the rows rebind with the new flags.
                holder.show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            for (int i = 0; i < sectionsBeanList.size(); i++) {
                                for (int p = 0; p < sectionsBeanList.get(i).getItems().size(); p++) {
                                    if (sectionsBeanList.get(i).getItems().get(p).getId() != 0) {
                                        sectionsBeanList.get(i).getItems().get(p).setShow(true);
                                    }
                                }
                            }
                            holder.open_icon.setImageResource(R.drawable.icon_up);
                            holder.open_content.setText("收起");
                            flag = false;
                        } else {
                            for (int i = 0; i < sectionsBeanList.size(); i++) {
                                for (int p = 0; p < sectionsBeanList.get(i).getItems().size(); p++) {
                                    if (sectionsBeanList.get(i).getItems().get(p).getId() != 0) {
                                        sectionsBeanList.get(i).getItems().get(p).setShow(false);
                                        sectionsBeanList.get(i).getItems().get(0).setShow(true);
                                    }
                                }
                            }
                            holder.open_icon.setImageResource(R.drawable.icon_down);
                            holder.open_content.setText("展开");
                            flag = true;
                        }

                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        holder.iRec.setLayoutManager(layoutManager);
                        holder.iRec.setNestedScrollingEnabled(false);
                        holder.iRec.setHasFixedSize(true);
                        holder.iRec.setAdapter(new MyCartAdataper(context, senctionBean.getItems(), 1, senctionBean.getName()));
                    }
                });

                // Initial bind of the -1 section's rows. Only items flagged as shown are visible;
                // fillinPrice flags the first one.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                holder.iRec.setLayoutManager(layoutManager);
                holder.iRec.setNestedScrollingEnabled(false);
                holder.iRec.setHasFixedSize(true);
                holder.iRec.setAdapter(new MyCartAdataper(context, senctionBean.getItems(), 1, senctionBean.getName()));
            }
        }

        @Override
        public int getItemCount() {
            return sectionsBeanList.size();
        }


        /**
         * One holder serves both section layouts. findViewById returns null for ids missing from
         * the inflated layout, so only the fields of the matching layout can be used.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout show;
            public ImageView open_icon;
            public TextView open_content;
            public TextView clear_btn;
            public TextView set_text;
            public TextView section_word;
            public TextView change;
            public TextView cart_prod_tag;
            public TextView cart_prod_discount_title_name;
            public LinearLayout cart_prod_discount_title;
            public RecyclerView iRec;
            public CartRecyclerView mRec;
            public RelativeLayout clear_box;
            public RelativeLayout all_discount_set_box;
            public LinearLayout all_discount_box;
            View line;


            public ViewHolder(View itemView) {
                super(itemView);
                line = itemView.findViewById(R.id.line);
                all_discount_box = (LinearLayout) itemView.findViewById(R.id.all_discount_box);
                set_text = (TextView) itemView.findViewById(R.id.set_text);
                all_discount_set_box = (RelativeLayout) itemView.findViewById(R.id.all_discount_set_box);
                cart_prod_discount_title = (LinearLayout) itemView.findViewById(R.id.cart_prod_discount_title);
                mRec = (CartRecyclerView) itemView.findViewById(R.id.cart_prod_recyclerView);
                cart_prod_tag = (TextView) itemView.findViewById(R.id.cart_prod_tag);
                cart_prod_discount_title_name = (TextView) itemView.findViewById(R.id.cart_prod_discount_title_name);
                iRec = (RecyclerView) itemView.findViewById(R.id.cart_prod_not_recyclerView);
                clear_box = (RelativeLayout) itemView.findViewById(R.id.clear_box);
                show = (LinearLayout) itemView.findViewById(R.id.show);
                open_icon = (ImageView) itemView.findViewById(R.id.open_icon);
                open_content = (TextView) itemView.findViewById(R.id.open_content);
                clear_btn = (TextView) itemView.findViewById(R.id.clear_btn);
                section_word = (TextView) itemView.findViewById(R.id.section_word);
                change = (TextView) itemView.findViewById(R.id.change);
            }
        }
    }

    /**
     * Item row adapter. Type 0 inflates the full row with selection, quantity buttons, swipe
     * actions and gifts. Type 1 inflates the compact row used in the -1 section. getItemViewType
     * maps type 0 to TYPE_UNACITVE, which inflates cart_prod_item.
     */
    class MyCartAdataper extends RecyclerView.Adapter<MyCartAdataper.ViewHolder> {
        static final int TYPE_ACITVE_1 = 1;
        static final int TYPE_ACITVE_2 = 2;
        static final int TYPE_UNACITVE = 0;

        private Context context;
        private List<CartBean.DataBean.SectionsBean.ItemsBean> cartProdModleList;
        private RefundDialog refundDialog;
        private int type;
        private String name;
        private String token = (String) SPUtils.getInstance().get("token", "");

        public MyCartAdataper(Context context, List<CartBean.DataBean.SectionsBean.ItemsBean> cartProdModleList, int type, String name) {
            this.context = context;
            this.cartProdModleList = cartProdModleList;
            this.type = type;
            this.name = name;
        }

        @Override
        public int getItemViewType(int position) {
            if (type == 0) {
                return TYPE_UNACITVE;
            }
            return TYPE_ACITVE_1;
        }

        @Override
        public MyCartAdataper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_UNACITVE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_prod_item, null, false);
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_prod_not, null, false);
                return new ViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(final MyCartAdataper.ViewHolder holder, final int position) {
            // Each action in the row sends one request and, on success, reloads the whole cart
            // instead of changing this item in place.
            final CartBean.DataBean.SectionsBean.ItemsBean cartProdModle = cartProdModleList.get(position);
            // Local format with the same two-decimal pattern as the fragment's field, used by this
            // bind.
            DecimalFormat df = new DecimalFormat("######0.00");
            // Compact row: the image is resized to a 120-based square, centre-cropped and decoded
            // as RGB_565, with a placeholder for empty URLs. The row is visible only when the
            // item's show flag is set. Taps open the product dialog only when the item is
            // clickable.
            if (type == 1) {
                if (!cartProdModle.getCoverUrl().equals("")) {
                    Picasso.with(context).load(cartProdModle.getCoverUrl()).placeholder(R.drawable.placeholder_pic).resize(Common.dip2px(context, 120), Common.dip2px(context, 120)).centerCrop().config(Bitmap.Config.RGB_565).into(holder.cart_prod_not_img);
                } else {
                    holder.cart_prod_not_img.setImageResource(R.drawable.placeholder_pic);
                }
                holder.cart_prod_not_name.setText(cartProdModle.getName());
                holder.cart_prod_not_specification.setText(cartProdModle.getSpecification());
                holder.cart_prod_not_unit.setText(cartProdModle.getUnit());
                if (cartProdModle.isShow()) {
                    holder.prod_not_box.setVisibility(View.VISIBLE);
                } else {
                    holder.prod_not_box.setVisibility(View.GONE);
                }
                holder.prod_not_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!cartProdModle.isCanclick()) {
                            return;
                        }
                        new ProductDialog(String.valueOf(cartProdModle.getId()), "0").show(getFragmentManager(), "dialog");
                    }
                });
            } else {
                if (cartProdModle.isSelected()) {
                    holder.cart_select_icon.setImageResource(R.drawable.default_icon_ychoose);
                } else {
                    holder.cart_select_icon.setImageResource(R.drawable.default_icon_choose);
                }

                // Zero stock greys the price, unit and name, hides the quantity controls and shows
                // the sold-out title. With stock, the tag hides, but these colours are not set
                // back in this bind.
                if (cartProdModle.getStockquantity() == 0) {
                    holder.cart_prod_price_b.setTextColor(Color.parseColor("#999999"));
                    holder.cart_prod_unit.setTextColor(Color.parseColor("#999999"));
                    holder.cart_prod_name.setTextColor(Color.parseColor("#999999"));
                    holder.num_control_box.setVisibility(View.INVISIBLE);
                    holder.prod_status_tag.setVisibility(View.VISIBLE);
                    holder.prod_status_tag.setText(cartProdModle.getDaySoldOutTitle());
                } else {
                    holder.prod_status_tag.setVisibility(View.GONE);
                }
                /**
                 * 字体大小调整部分
                 * */
                if (fontSize > -1) {
                    holder.cart_prod_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
                }
                // Optional items show the select icon. Their quantity controls stay invisible
                // while stock is 0, so this line does not undo the sold-out rule above.
                if (cartProdModle.isOptional()) {
                    holder.cart_select_icon.setVisibility(View.VISIBLE);
                    holder.num_control_box.setVisibility(cartProdModle.getStockquantity() == 0 ? View.INVISIBLE : View.VISIBLE);
                } else {
                    holder.cart_select_icon.setVisibility(View.GONE);
                    holder.num_control_box.setVisibility(View.INVISIBLE);
                }
                // Checked after the optional block, so an offline item ends with hidden controls
                // and the "已下架" tag even when it is optional and in stock.
                if (cartProdModle.isIsoffline()) {
                    holder.cart_prod_price_b.setTextColor(Color.parseColor("#999999"));
                    holder.cart_prod_unit.setTextColor(Color.parseColor("#999999"));
                    holder.cart_prod_name.setTextColor(Color.parseColor("#999999"));
                    holder.num_control_box.setVisibility(View.INVISIBLE);
                    holder.prod_status_tag.setVisibility(View.VISIBLE);
                    holder.prod_status_tag.setText("已下架");
                }
                if (cartProdModle.getMaxWeight() != 0) {
                    holder.weight_instruct.setVisibility(View.VISIBLE);
                } else {
                    holder.weight_instruct.setVisibility(View.GONE);
                }
                // Weighed items show grams: maxWeight 250 and quantity 3 give "750g", with
                // newPrice per "/500g". Other items show the count and price per unit: quantity 2
                // at 3.5 gives "2" and "¥3.50".
                if (cartProdModle.getIsStepByMaxWeight() == 1) {
                    holder.cart_prod_item_num.setText(decimalFormat.format(cartProdModle.getMaxWeight() * cartProdModle.getQuantity()) + "g");
                    holder.cart_prod_price_b.setText("¥" + cartProdModle.getNewPrice());
                    holder.cart_prod_unit.setText("/" + 500 + "g");
                } else {
                    holder.cart_prod_item_num.setText("" + cartProdModle.getQuantity());
                    holder.cart_prod_price_b.setText("¥" + df.format(cartProdModle.getPrice()));
                    holder.cart_prod_unit.setText("/" + cartProdModle.getUnit());
                }
                // An empty listener makes the number clickable, so taps on it are consumed here
                // instead of reaching a parent view.
                holder.cart_prod_item_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // The discount chooser appears only with more than one discount. It opens
                // DiscountSelectDialog with the list, the current discount id and the row's scid.
                if (cartProdModle.getDiscounts().size() > 1) {
                    holder.discount_box.setVisibility(View.VISIBLE);
                    holder.discountName.setText(cartProdModle.getDiscountName());
                    holder.editDiscount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DiscountSelectDialog(context, cartProdModle.getDiscounts(), String.valueOf(cartProdModle.getDiscountId()), String.valueOf(cartProdModle.getScid())).show();
                        }
                    });
                } else {
                    holder.discount_box.setVisibility(View.GONE);
                }

                /*-------绑定赠品-------*/
                if (cartProdModle.getAdditionals().size() == 0) {
                    // No additionals hides the gift list. Otherwise a new GiftAdapter is attached
                    // on each bind.
                    holder.sRecyclerView.setVisibility(View.GONE);
                } else {
                    holder.sRecyclerView.setVisibility(View.VISIBLE);
                    holder.sRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    GiftAdapter giftAdapter = new GiftAdapter(context, cartProdModle.getAdditionals());
                    holder.sRecyclerView.setNestedScrollingEnabled(false);
                    holder.sRecyclerView.setHasFixedSize(true);
                    holder.sRecyclerView.setAdapter(giftAdapter);
                }

                /**
                 * 配送时间和提示
                 **/
                String deliverTimeDateStr = cartProdModle.getDeliverTimeDateStr();
                // A null delivery date is treated as "", so a single equals check hides the time
                // label in both cases.
                if (deliverTimeDateStr == null) {
                    deliverTimeDateStr = "";
                }
                if (deliverTimeDateStr.equals("")) {
                    holder.time.setVisibility(View.GONE);
                } else {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(cartProdModle.getDeliverTimeDateStr());
                }

                // A non-empty error tip shows the error strip with that text.
                if (!cartProdModle.getErrorTips().equals("")) {
                    holder.error_tip.setVisibility(View.VISIBLE);
                    holder.error_tip_text.setText(cartProdModle.getErrorTips());
                } else {
                    holder.error_tip.setVisibility(View.GONE);
                }

                // Machining tags that are empty or the literal string "null" hide the tag line.
                if (cartProdModle.getMachiningTags().equals("") || cartProdModle.getMachiningTags().equals("null")) {
                    holder.machiningTagsBox.setVisibility(View.GONE);
                } else {
                    holder.machiningTagsBox.setVisibility(View.VISIBLE);
                    holder.machiningTagsBox.setText("虾笨加工服务:" + cartProdModle.getMachiningTags());
                }

                // Non-empty cover URLs load at a 120-based square with centre crop and RGB_565
                // decoding. An empty URL leaves the image view unchanged.
                if (!cartProdModle.getCoverUrl().equals("")) {
                    Picasso.with(context).load(cartProdModle.getCoverUrl()).resize(Common.dip2px(context, 120), Common.dip2px(context, 120)).centerCrop().config(Bitmap.Config.RGB_565).into(holder.cart_prod_img);
                }


                // Items with labels use TagTextView to draw the tags with the name. Otherwise only
                // the name is set.
                if (cartProdModle.getLabels().size() > 0) {
                    holder.cart_prod_name.setContentAndTag(cartProdModle.getName(), cartProdModle.getLabels());
                } else {
                    holder.cart_prod_name.setText(cartProdModle.getName());
                }
                holder.cart_prod_properties.setText("规格：" + cartProdModle.getSpecification());
                // When price differs from the original, the original shows struck through.
                // setFlags replaces the paint's flags with strike-through alone, whereas the other
                // price rows OR it in.
                if (cartProdModle.getPrice() != cartProdModle.getOriginalPrice()) {
                    holder.cart_prod_originalPrice.setVisibility(View.VISIBLE);
                    holder.cart_prod_originalPrice.setText("¥" + df.format(cartProdModle.getOriginalPrice()));
                    holder.cart_prod_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.cart_prod_originalPrice.setVisibility(View.GONE);
                }

                // An empty listener makes the content area clickable so its taps are consumed
                // there.
                holder.content_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.cart_item_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ProductDialog(String.valueOf(cartProdModle.getId()), "0").show(getFragmentManager(), "dialog");
                    }
                });
                holder.weight_instruct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BottomStyleDialog.getInstance(context).show();
                    }
                });
                // The swipe menu's remove deletes the row's scid straight away, with no
                // confirmation.
                holder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String scid = String.valueOf(cartProdModle.getScid());
                        removeSingProd(scid);
                    }
                });
                // Follow sends shop id, price and scid. It shows msg and reloads for any result
                // code; errors are ignored.
                holder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Request.getInstance().addProdFollow(context, String.valueOf(cartProdModle.getShopId()), cartProdModle.getPrice(), String.valueOf(cartProdModle.getScid()), new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                T.showToast(msg);
                                closeCollectOrder();
                                loadCartProd();
                            }

                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }
                        });
                    }
                });
                // Closes the swipe menu first, then opens SimilarActivity with the item as the
                // extra "similarProd", so the item class must be a type an Intent can carry.
                holder.similar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.swipe_layout.smoothCloseRightMenu();
                        Intent intent = new Intent(context, SimilarActivity.class);
                        intent.putExtra("similarProd", cartProdModle);
                        startActivity(intent);
                    }
                });
                // Sends the item's current selected state with its scid. The reply is applied by
                // reloading the whole cart on code 0.
                holder.cart_select_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final boolean isSelected = cartProdModle.isSelected();
                        final String thisScid = String.valueOf(cartProdModle.getScid());
                        Request.getInstance().cartIsSelectForSingleProd(context, isSelected, thisScid, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                if (code == 0) {
                                    closeCollectOrder();
                                    loadCartProd();
                                }
                            }

                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }
                        });
                    }
                });
                // Plus sends a change of +1 for this scid. On code 0 the stored count goes up by 1
                // before the reload, and fillinPrice then replaces it with the server total. Other
                // codes show msg.
                holder.cart_prod_plus_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int pid = cartProdModle.getId();
                        final int thisNum = cartProdModle.getQuantity();
                        final String thisScid = String.valueOf(cartProdModle.getScid());
                        final boolean isSelected = cartProdModle.isSelected();

                        Request.getInstance().updateCart(context, thisScid, 1, new CommonCallback() {

                            @Override
                            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                Log.e("加号response:", response + "");
                                if (code == 0) {
                                    int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                    count++;
                                    SPUtils.getInstance().put("shoppingcart_count", count);
                                    closeCollectOrder();
                                    loadCartProd();
                                } else {
                                    T.showToast(msg);
                                }
                            }

                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }
                        });
                    }
                });

                // Minus on an item flagged for confirmation asks before removing the whole row.
                // Otherwise it sends -1, lowers the stored count by 1 on code 0 and reloads, or
                // shows msg for other codes.
                holder.cart_prod_minus_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cartProdModle.isRemoveConfirm()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle("提示");
                            alert.setMessage("删除该商品吗?");
                            alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String scid = String.valueOf(cartProdModle.getScid());
                                    removeSingProd(scid);

                                }
                            });
                            alert.setNegativeButton("取消", null);
                            AlertDialog dialog = alert.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                        } else {
                            final String thisScid = String.valueOf(cartProdModle.getScid());
                            Request.getInstance().updateCart(context, thisScid, -1, new CommonCallback() {
                                @Override
                                public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                                    Log.e("减response", response);
                                    if (code == 0) {
                                        int count = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                        count--;
                                        SPUtils.getInstance().put("shoppingcart_count", count);
                                        closeCollectOrder();
                                        loadCartProd();
                                    } else {
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Exception e) throws IOException, JSONException {

                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * Deletes one row by scid and reloads on code 0. Other codes and errors leave the screen
         * unchanged, with no message.
         */
        private void removeSingProd(String scid) {
            Request.getInstance().removeCart(context, scid, new CommonCallback() {
                @Override
                public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                    if (code == 0) {
                        closeCollectOrder();
                        loadCartProd();
                    }
                }

                @Override
                public void onError(Exception e) throws IOException, JSONException {

                }
            });
        }

        @Override
        public int getItemCount() {
            return cartProdModleList.size();
        }

        /**
         * Shared by both item layouts. Fields whose ids are not in the inflated layout stay null,
         * so type 1 binds touch only the compact-row fields.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View line;
            public TextView limit_count;
            public LinearLayout content_view;
            public TextView cart_prod_not_name;
            public TextView cart_prod_not_specification;
            public TextView cart_prod_not_unit;
            public TextView cart_prod_not_title;
            public TextView cart_prod_tag;
            public ImageView cart_prod_not_img;
            public LinearLayout cart_prod_discount_title;
            public TextView cart_prod_discount_title_name;
            public LinearLayout prod_not_box;
            public RelativeLayout discount_box;
            public TextView discountName;
            public Button follow;
            public Button similar;
            public Button remove;
            public ImageView cart_select_icon;
            public ImageView weight_instruct;
            public TextView prod_status_tag;
            public TextView editDiscount;
            public TextView time;
            RecyclerView tRecyclerView;
            RecyclerView sRecyclerView;
            public LinearLayout error_tip;
            public TextView error_tip_text;
            public TextView machiningTagsBox;

            public RelativeLayout select_pro_num_box;
            public LinearLayout num_control_box;
            public TextView cart_prod_properties;
            TagTextView cart_prod_name;
            public ImageView cart_special_prod_img;
            public ImageView cart_prod_img;
            public TextView cart_prod_minus_btn;
            public TextView cart_prod_plus_btn;
            public LinearLayout cart_item_box;
            public LinearLayout cart_special_item_box;
            public TextView cart_special_item_count;
            public TextView cart_prod_price;
            public TextView cart_prod_price_b;
            public TextView cart_special_prod_price_b;
            public TextView cart_prod_unit;
            public TextView cart_special_prod_properties_count;
            public TextView cart_special_prod_properties;
            public TextView cart_special_prod_unit;
            public TextView cart_special_prod_oprice;
            public TextView cart_special_prod_name;
            public TextView cart_prod_originalPrice;

            LinearLayout right_view;
            SwipeMenuLayout swipe_layout;
            TextView oTag;
            public SingleLineZoomTextView cart_prod_item_num;

            public ViewHolder(View itemView) {
                super(itemView);
                discount_box = (RelativeLayout) itemView.findViewById(R.id.discount_box);
                discountName = (TextView) itemView.findViewById(R.id.discountName);
                time = (TextView) itemView.findViewById(R.id.time);
                remove = (Button) itemView.findViewById(R.id.remove);
                follow = (Button) itemView.findViewById(R.id.follow);
                similar = (Button) itemView.findViewById(R.id.similar);
                swipe_layout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_layout);
                error_tip = (LinearLayout) itemView.findViewById(R.id.error_tip);
                error_tip_text = (TextView) itemView.findViewById(R.id.error_tip_text);
                editDiscount = (TextView) itemView.findViewById(R.id.editDiscount);
                sRecyclerView = (RecyclerView) itemView.findViewById(R.id.sRecyclerView);
                tRecyclerView = (RecyclerView) itemView.findViewById(R.id.tRecyclerView);
                cart_select_icon = (ImageView) itemView.findViewById(R.id.cart_select_icon);
                weight_instruct = (ImageView) itemView.findViewById(R.id.weight_instruct);
                cart_special_prod_img = (ImageView) itemView.findViewById(R.id.cart_special_prod_img);
                prod_not_box = (LinearLayout) itemView.findViewById(R.id.prod_not_box);
                cart_prod_img = (ImageView) itemView.findViewById(R.id.cart_prod_img);
                cart_special_prod_name = (TextView) itemView.findViewById(R.id.cart_special_prod_name);
                oTag = (TextView) itemView.findViewById(R.id.oTag);
                cart_prod_name = (TagTextView) itemView.findViewById(R.id.cart_prod_name);
                select_pro_num_box = (RelativeLayout) itemView.findViewById(R.id.select_pro_num_box);

                cart_special_prod_properties_count = (TextView) itemView.findViewById(R.id.cart_special_prod_properties_count);
                cart_prod_properties = (TextView) itemView.findViewById(R.id.cart_prod_properties);
                cart_special_item_count = (TextView) itemView.findViewById(R.id.cart_special_item_count);
                cart_special_prod_properties = (TextView) itemView.findViewById(R.id.cart_special_prod_properties);

                cart_special_prod_unit = (TextView) itemView.findViewById(R.id.cart_special_prod_unit);
                cart_special_prod_price_b = (TextView) itemView.findViewById(R.id.cart_special_prod_price_b);
                cart_special_prod_oprice = (TextView) itemView.findViewById(R.id.cart_special_prod_oprice);

                limit_count = (TextView) itemView.findViewById(R.id.limit_count);

                cart_prod_item_num = (SingleLineZoomTextView) itemView.findViewById(R.id.cart_prod_item_num);

                cart_prod_minus_btn = (TextView) itemView.findViewById(R.id.cart_prod_minus_btn);

                cart_prod_plus_btn = (TextView) itemView.findViewById(R.id.cart_prod_plus_btn);

                cart_prod_price_b = (TextView) itemView.findViewById(R.id.cart_prod_price_b);

                cart_prod_unit = (TextView) itemView.findViewById(R.id.cart_prod_unit);

                cart_prod_price = (TextView) itemView.findViewById(R.id.cart_prod_price);

                cart_prod_originalPrice = (TextView) itemView.findViewById(R.id.cart_prod_originalPrice);

                cart_item_box = (LinearLayout) itemView.findViewById(R.id.cart_item_box);
                cart_special_item_box = (LinearLayout) itemView.findViewById(R.id.cart_special_item_box);
                right_view = (LinearLayout) itemView.findViewById(R.id.right_view);

                // 操作商品数量的控制器box
                prod_status_tag = (TextView) itemView.findViewById(R.id.prod_status_tag);
                num_control_box = (LinearLayout) itemView.findViewById(R.id.num_control_box);


                content_view = (LinearLayout) itemView.findViewById(R.id.content_view);
                // 商品已不在配送范围的商品item布局：
                cart_prod_not_name = (TextView) itemView.findViewById(R.id.cart_prod_not_name);
                cart_prod_not_specification = (TextView) itemView.findViewById(R.id.cart_prod_not_specification);
                cart_prod_not_unit = (TextView) itemView.findViewById(R.id.cart_prod_not_unit);
                cart_prod_not_img = (ImageView) itemView.findViewById(R.id.cart_prod_not_img);
                cart_prod_not_title = (TextView) itemView.findViewById(R.id.cart_prod_not_title);
                cart_prod_tag = (TextView) itemView.findViewById(R.id.cart_prod_tag);
                machiningTagsBox = (TextView) itemView.findViewById(R.id.machiningTagsBox);
                cart_prod_discount_title_name = (TextView) itemView.findViewById(R.id.cart_prod_discount_title_name);
                cart_prod_discount_title = (LinearLayout) itemView.findViewById(R.id.cart_prod_discount_title);
            }
        }


        /**
         * Lists the additionals under an item. Entries with a price use the detailed layout with
         * image, specification, prices and count. Entries with price 0 use a one-line layout that
         * can offer deletion when sold out.
         */
        class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {

            Context context;
            List<CartBean.DataBean.SectionsBean.ItemsBean.GiftBean> additionals;

            public GiftAdapter(Context context, List<CartBean.DataBean.SectionsBean.ItemsBean.GiftBean> additionals) {
                this.context = context;
                this.additionals = additionals;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_spe_prod_item, null, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final CartBean.DataBean.SectionsBean.ItemsBean.GiftBean aBean = additionals.get(position);
                // When the first entry has a price, the entry at position 1 shows its tag here. In
                // the free layout below, only position 0 sets its tag.
                if (additionals.get(0).getPrice() != 0 && position == 1) {
                    holder.tag.setText(aBean.getTagString());
                }
                if (aBean.getPrice() != 0) {
                    holder.complex_box.setVisibility(View.VISIBLE);
                    holder.simple_box.setVisibility(View.GONE);
                    if (!aBean.getCoverUrl().equals("")) {
                        Picasso.with(context).load(aBean.getCoverUrl()).resize(Common.dip2px(context, 120), Common.dip2px(context, 120)).centerCrop().config(Bitmap.Config.RGB_565).into(holder.cart_special_prod_img);
                    } else {
                        holder.cart_special_prod_img.setImageResource(R.drawable.placeholder_pic);
                    }

                    holder.oTag.setText(aBean.getTagString());
                    holder.cart_special_prod_name.setText(aBean.getName());
                    holder.cart_special_prod_properties.setText("规格：" + aBean.getSpecification());

                    // A price different from the original shows the original struck through.
                    // Otherwise the original turns INVISIBLE, keeping its space in the layout.
                    if (aBean.getPrice() != aBean.getOriginalPrice()) {
                        holder.cart_special_prod_oprice.setText("¥" + df.format(aBean.getOriginalPrice()));
                        holder.cart_special_prod_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.cart_special_prod_oprice.setVisibility(View.INVISIBLE);
                    }
                    // Step-by-weight 1 shows "/500g" and 0 shows the unit. Any other value leaves
                    // the unit text as it was.
                    if (aBean.getIsStepByMaxWeight() == 1) {
                        holder.cart_special_prod_unit.setText("/" + 500 + "g");
                    } else if (aBean.getIsStepByMaxWeight() == 0) {
                        holder.cart_special_prod_unit.setText("/" + aBean.getUnit());
                    }
                    holder.cart_special_prod_price_b.setText("¥" + df.format(aBean.getPrice()));
                    holder.cart_special_item_count.setText("×" + aBean.getQuantity());
                    // Entries whose discount key contains "MZS" hide count, price and unit. All
                    // others show them.
                    if (aBean.getDiscountKey().contains("MZS")) {
                        holder.cart_special_item_count.setVisibility(View.GONE);
                        holder.cart_special_prod_price_b.setVisibility(View.GONE);
                        holder.cart_special_prod_unit.setVisibility(View.GONE);
                    } else {
                        holder.cart_special_item_count.setVisibility(View.VISIBLE);
                        holder.cart_special_prod_price_b.setVisibility(View.VISIBLE);
                        holder.cart_special_prod_unit.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.complex_box.setVisibility(View.GONE);
                    holder.simple_box.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        holder.tag.setText(aBean.getTagString());
                    }
                    holder.spc_name.setText(aBean.getName());
                    // A non-empty sold-out title greys the name, shows "无货" and turns the count
                    // into a "删除" button. Confirming calls the enclosing item adapter's
                    // removeSingProd with this entry's scid.
                    if (!aBean.getDaySoldOutTitle().equals("")) {
                        holder.spc_name.setTextColor(Color.parseColor("#999999"));
                        holder.noProdText.setText("无货");
                        holder.spc_num.setText("删除");
                        holder.sline.setVisibility(View.VISIBLE);
                        holder.spc_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle("提示");
                                alert.setMessage("删除该商品吗?");
                                alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String scid = String.valueOf(aBean.getScid());
                                        removeSingProd(scid);
                                    }
                                });
                                alert.setNegativeButton("取消", null);
                                AlertDialog dialog = alert.show();
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                            }
                        });
                    } else {
                        // An available free entry shows its quantity as "×n".
                        holder.spc_num.setText("×" + aBean.getQuantity());

                    }
                }

            }

            @Override
            public int getItemCount() {
                return additionals.size();
            }


            /**
             * Holder covering both gift layouts. The ids that exist decide which fields can be
             * used.
             */
            public class ViewHolder extends RecyclerView.ViewHolder {
                View sline;
                public TextView tag;
                public TextView spc_name;
                public TextView noProdText;
                public TextView spc_num;
                TextView cart_special_prod_name;
                RelativeLayout simple_box;
                LinearLayout complex_box;
                TextView oTag;
                TextView cart_special_prod_properties;
                TextView cart_special_prod_unit;
                TextView cart_special_prod_oprice;
                TextView cart_special_prod_price_b;
                TextView cart_special_item_count;
                ImageView cart_special_prod_img;

                public ViewHolder(View itemView) {
                    super(itemView);
                    sline = itemView.findViewById(R.id.sline);
                    oTag = (TextView) itemView.findViewById(R.id.oTag);
                    noProdText = (TextView) itemView.findViewById(R.id.noProdText);
                    cart_special_prod_name = (TextView) itemView.findViewById(R.id.cart_special_prod_name);
                    complex_box = (LinearLayout) itemView.findViewById(R.id.complex_box);
                    simple_box = (RelativeLayout) itemView.findViewById(R.id.simple_box);
                    cart_special_prod_properties = (TextView) itemView.findViewById(R.id.cart_special_prod_properties);

                    cart_special_prod_oprice = (TextView) itemView.findViewById(R.id.cart_special_prod_oprice);

                    cart_special_prod_price_b = (TextView) itemView.findViewById(R.id.cart_special_prod_price_b);
                    cart_special_prod_unit = (TextView) itemView.findViewById(R.id.cart_special_prod_unit);
                    cart_special_item_count = (TextView) itemView.findViewById(R.id.cart_special_item_count);
                    cart_special_prod_img = (ImageView) itemView.findViewById(R.id.cart_special_prod_img);
                    tag = (TextView) itemView.findViewById(R.id.tag);
                    spc_name = (TextView) itemView.findViewById(R.id.spc_name);
                    spc_num = (TextView) itemView.findViewById(R.id.spc_num);

                }
            }
        }
    }


    /**
     * Dialog with a fixed title, icon and message. The layout is set in onCreate, so the views
     * exist only once the dialog is first shown, and the confirm button just dismisses it.
     */
    class RefundDialog extends Dialog {
        TextView confirm_btn;
        TextView title;
        ImageView instruction_icon;
        TextView content;
        Context context;

        public RefundDialog(Context context, int themeResId, View view) {
            super(context, themeResId);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The content view must be set before initView, because findViewById searches that
            // content.
            this.setContentView(R.layout.refund_dialog);
            initView();
        }

        private void initView() {
            confirm_btn = (TextView) findViewById(R.id.confirm_btn);
            title = (TextView) findViewById(R.id.title);
            instruction_icon = (ImageView) findViewById(R.id.instruction_icon);
            content = (TextView) findViewById(R.id.content);
            title.setText("原价说明");
            instruction_icon.setImageResource(R.drawable.yuanjia);
            content.setText("活动期间限购商品超出限购数量，将恢复原价");
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
