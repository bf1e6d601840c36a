/*
 * Runs a product detail screen as an Android activity. onCreate binds views, reads pid and shopid
 * from the intent and starts separate requests for details, recipes and claimable coupons.
 * loadProdData turns the detail JSON into a ProductModel kept in model and rewires buttons, spec
 * tags, discounts, stock state and the photo/video pager; a spec-tag tap calls it again with that
 * tag's id. Cart adds go through addCard, whose animation end raises the stored
 * shoppingcart_count. Follow, price-drop, reminder, red-packet and share flows send their own
 * requests, and after a login detour onActivityResult resumes the interrupted action by request
 * code.
 */
package com.torlador.app.view.product;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mapapi.model.LatLng;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.loveplusplus.update.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.CountDownProgress;
import com.torlador.app.customView.CountDownView;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.customView.dialog.CouponDialog;
import com.torlador.app.customView.dialog.ProdDiscountDialog;
import com.torlador.app.customView.dialog.RedBagShareDialog;
import com.torlador.app.event.AddCartCount;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.ShareCodeService;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.RecyclableImageView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.SpaceItemDecoration;
import com.torlador.app.utils.ToastUtil;
import com.torlador.app.utils.Tt;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.bean.DiscountModel;
import com.torlador.app.view.product.bean.GetCouponBean;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.product.bean.ProductModel;
import com.torlador.app.view.product.bean.RecipesBean;
import com.torlador.app.view.search.SearchResultActivity;
import com.torlador.app.view.user.PriceDown;
import com.torlador.app.view.user.VipActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.panpf.sketch.SketchImageView;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Product extends RxAppCompatActivity implements View.OnClickListener {
    /**
     * share passes this value to both WXAPIFactory.createWXAPI and registerApp, so the two calls
     * always use the same id.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Prefix of the link that share sends: the product id follows /Shop/Shared/, so a product with
     * id 42 is shared as WX_URL + "/Shop/Shared/42".
     */
    private static final String WX_URL = "https://m.freshmart.example";
    /**
     * Product id as text. It starts as "0", may be replaced from the intent bundle (null falls
     * back to "0"), and after each successful detail response becomes the id the server returned,
     * so a spec switch changes it. Cart handlers pass it through Integer.parseInt, so it has to
     * stay numeric.
     */
    private String pid = "0";//商品id
    private String prodId;
    /**
     * Shop id sent with the detail and red-packet requests. A missing intent extra gives "0"; each
     * detail response overwrites it with the returned shopId, and spec switches reload with the
     * current value.
     */
    private String shopid = "0";
    /**
     * Holds the same returned shopId, but stays null until the first detail response succeeds.
     * Follow, evaluate and price-drop use it; the prod_price_down case checks for null before
     * parsing it as an int.
     */
    private String shopids;
    /**
     * Product from the latest successful detail response. Spec-panel reset runnables, the add
     * buttons' stock checks and the share code read it at click time, so they see whichever load
     * finished last.
     */
    private ProductModel model;
    /**
     * Cover image of the video page, reassigned by handlerProdImg on every load; the play and exit
     * handlers toggle its visibility against the player's.
     */
    RecyclableImageView recyclableImageView;//默认封面图
    ImageView playerBtn;//播放按钮
    private ImageView defaut_img;
    private LinearLayout prod_follow;//关注商品
    private ImageView follow_icon;
    private LinearLayout prod_price_down;//降价通知
    private RelativeLayout vip_box;
    private LinearLayout bag_amount;
    private TextView bag_price;//红包金额(元)
    private RoundedImageView me_header_img;//头像
    private TextView find_bag_record;//活动记录
    private SketchImageView bag_share;//领取\分享
    private String btnImgUrl;
    private LinearLayout tip_icon_box;//标签容器
    private ImageView smallAd;
    private RelativeLayout bigRedBagBox, mask3, redBagBox;//红包舞台
    private ViewFlipper filpper;//翻转
    private LinearLayout bagRedContent;//红包内容
    private ImageView close_red_bag;//关闭详情
    private ImageView share_active, share_active_grey;//分享
    private TagTextView prod_name;//名称
    private TextView prod_old_price;//原价
    private TextView prod_summary;//摘要
    private TextView prod_specification;//规格
    private TextView prod_price;//售价
    private TextView prod_unit;//规格单位
    private LinearLayout prod_price_box;
    private TextView prod_send_time;
    private Context context;
    private TextView tv_select_input;
    private CountDownProgress countDownProgress;//倒计时进度条
    private CountDownView countDownView;
    private LinearLayout countDownBox;
    private int progress;
    private String nowTime;
    private boolean isCountDown;
    /**
     * Delay in seconds before the packet appears, copied from redPackagesSecond; openCountDown
     * receives it both from the detail response and after login return code 97.
     */
    private int redBagSeconds;//多少秒后出现红包
    /**
     * Slot index from RedPosition; showRedBag maps 0 to 8 onto the nine redbag image views.
     */
    private int redBagPosition;//红包出现的位置
    private String redBagImgUrl = "";//红包gif
    /**
     * Sent back unchanged with getProdRedBagData; it stays 0 until a detail response supplies
     * redPackagesTimeStamp.
     */
    private long redPackagesTimeStamp = 0;//时间戳，领取红包时回传
    private RelativeLayout redbagcontainer;
    private TextView redBagNotice;
    private SketchImageView redbag_lt_tp, redbag_md_tp, redbag_rt_tp;
    private SketchImageView redbag_lt_md, redbag_md_md, redbag_rt_md;
    private SketchImageView redbag_lt_bt, redbag_md_bt, redbag_rt_bt;
    private RedBagShareDialog redBagShareDialog;
    GifDrawable gifDrawable;
    Button net_break_re_try_btn;
    RelativeLayout net_break_view;
    private ImageView prod_break_close;
    private TextView prod_cart_num;
    private TextView prod_cart_num2;
    private LinearLayout machining_llt;
    /**
     * Packet view last chosen by showRedBag, which hands it to onClickRedBag for its click
     * listener.
     */
    SketchImageView sketchImageView;
    private View blank4;
    private View blank5;
    private View line0;
    private Button arrival_btn;//到货提醒
    private TextView warn_btn;
    /**
     * Value setProdRemind will send next: 1 when the server reports no reminder (isSetProdRemind
     * data 0), 0 when one exists. Each successful setProdArrive flips it from the returned data,
     * so repeated taps alternate between setting and clearing.
     */
    private int isRemind;
    private boolean isArrival = true;
    private LinearLayout recipesBox;//菜谱容器
    private List<RecipesBean.DataBean> dataBeanList;
    //加工标签
    private List<ProcessingLabelBean> processingLabelBeanList = new ArrayList();
    /**
     * Id of the processing option picked through MachiningAdapter's check callback, with 0 meaning
     * none. Every load clears processingLabelBeanList and resets this to 0; while options exist
     * and this is 0, both cart buttons withhold the add. addCard sends it with each request.
     */
    private int processingLabelId = 0;
    /**
     * Text of the chosen processing option; the check callback appends it after the specification
     * in prod_specification, and each load clears it.
     */
    private String machiningTags = "";
    private String defaultMachiningTag = "";
    private Map<String, Boolean> machinmap = new HashMap<>();

    //优惠券
    private RelativeLayout get_coupon_box;//领取优惠券容器
    private TextView left;
    /**
     * item1 of the coupon response; handed together with getCouponList to every CouponDialog that
     * is built.
     */
    private List<GetCouponBean.DataBean.Item1Bean> unGetCouponList = new ArrayList<>();
    private List<GetCouponBean.DataBean.Item2Bean> getCouponList = new ArrayList<>();
    /**
     * Strings from data.item.coupons split on commas, one chip each in coupon_recview; "A,B" gives
     * two chips. Arrays.asList wraps the split array, so the list is fixed-size.
     */
    private List<String> couponOutList = new ArrayList<>();
    private RecyclerView coupon_recview;
    CouponDialog couponDialog;
    private RecyclerView recipesRecView;//菜谱RcRecView

    //加工方式============
    private RecyclerView recyelerview;
    private LinearLayout weigh_instruct;
    private ImageView weight_instruct;
    private TextView t_send_notice;
    private TextView title_line1;
    private ImageView tagImg;
    private TextView storeStyle;
    private View storeStyle_line;
    private LinearLayout storeStyle_lt;
    private TextView brand;
    private View brand_line;
    private LinearLayout brand_lt;
    private TextView packageStyle;
    private View packageStyle_line;
    private LinearLayout packageStyle_lt;
    private TextView weight_btn;
    private TextView placeOfProduction;
    private TextView prod_Specifications;
    private TextView evaluateCount;
    private TextView evaluateName;
    private TextView evaluate;
    private TextView evaluateWord;
    private TextView evaluateDate;
    private RoundedImageView evaluateImg;
    private ImageView evaluateIcon;
    private Button evaluateBtn;
    private LinearLayout evaluateBox;
    MyListView dicount_listview;
    DiscountAdapter discountAdapter;
    ProdDiscountDialog prodDiscountDialog;
    private LinearLayout other_discount_box;
    private LinearLayout prod_discount_box;
    /**
     * Raw discount objects from the latest detail response, replaced when a load starts and again
     * in its success callback. ProdDiscountDialog receives the whole list, while the inline list
     * shows a copy of at most three entries.
     */
    List<JSONObject> discountModelList = new ArrayList<>();
    private MachiningAdapter adapter;
    //==================
    private TextView pagerCount;
    private TextView pagerTotal;
    private LinearLayout prod_more_btn;
    private RelativeLayout mask;
    private RelativeLayout mask2;
    private RecyclerView rec_recView;//无货推荐商品
    private RecyclerView mRecyclerView;//RecyclerView
    private MyAdapter mAdapter;
    private MyAdapter noStrockAdapter;
    private List<ProductModel> productModelList = new ArrayList<>();
    private String cateid;
    private ImageView prod_right_float;
    private ImageView close_noStock;
    private RelativeLayout noStock_box;

    private LinearLayout category_detail_close;
    private RelativeLayout category_detail_title;
    private ImageView nervers;//售罄
    private LinearLayout reminder;
    private TextView reminderContent;
    //购物车、选择规格弹窗
    private TextView prod_add_cart_a;
    private Button prod_add_cart_btn;
    private RelativeLayout prod_top_cart;
    private RelativeLayout prod_cart_below_btn;
    private TextView footer_bar_cart;
    private TextView footer_bar_cart2;
    private ImageView prod_close;
    private ImageView product_close;
    private ImageView product_pop_close;
    private RelativeLayout tv;
    private RelativeLayout prod_select_btn;
    private TextView plus_btn;
    private TextView minus_btn;
    private SingleLineZoomTextView prod_buy_num;
    private TextView select_prod_price;
    private ImageView select_prod_img;
    private TextView select_prod_stock;
    private TextView select_pro_num;
    private TextView select_prod_unit3;
    private TextView select_prod_unit;
    private TextView select_prod_unit_b;
    private GridView selectListView;
    private LinearLayout select_box;
    /**
     * Units chosen in the spec panel. Loads and panel closes reset it to 1; plus caps it at
     * quantity and minus floors it at 1. For weight-stepped products the labels show num times
     * maxWeight in grams, so num 3 with maxWeight 250 reads 750g. The add button sends it to
     * addCard as text.
     */
    private int num;
    //顶部tab、滚动
    private LinearLayout tab;
    private TextView prod_a_tab;
    private TextView prod_b_tab;
    private TextView prod_c_tab;
    private TextView prod_d_tab;
    private NestedScrollView scrollView_container;
    private LinearLayout top_container;
    private LinearLayout recommend_prod_box;
    private LinearLayout prod_details_box;
    private WebView prod_details;
    private WebSettings mWebSettings;
    private String descriptionUrl;
    //视频、轮播图
    private ViewPager details_autoPlay;
    private ViewGroup dot_Box;
    private String videoUrl;
    /**
     * True when the returned videoUrl is non-empty; handlerProdImg then turns photo 0 into a video
     * page, and every page change pauses playback.
     */
    private boolean isVideo;
    private StandardGSYVideoPlayer standardGSYVideoPlayer;
    private OrientationUtils orientationUtils;
    /**
     * Gate for releasing the player in onDestroy and for forwarding rotation; it starts true and
     * onPrepared sets it true again.
     */
    boolean isPlay = true;
    /**
     * Set when onPause or a page change pauses the player, so onConfigurationChanged leaves the
     * player alone; onResume clears it.
     */
    boolean isPause = false;
    boolean isDoubleClick = false;
    //红包分享
    private String h5Url = "";
    private String kl = "";
    private String xUrl = "";
    private String bannerUrl = "";
    private String amoutUrl = "";
    private String imgUrl = "";
    private String title = "";
    private String desc = "";
    private List<String> prizeList = new ArrayList<>();
    //===============
    private WeighDialog weighDialog;
    //===============指示点
    private int[] index_dot = {R.drawable.white_pt, R.drawable.blue_pt};
    //===============

    private TextView reserve;
    private LinearLayout offline;
    private List<LabelBean> tags;
    private String searchTag;
    /**
     * addCard animates toward footer_bar_cart when this is positive and toward footer_bar_cart2
     * otherwise; it starts at 0.
     */
    private int ttt = 0;
    private boolean isBack = false;
    /**
     * Cleared by a spec-tag tap so the reload it triggers does not reopen noStock_box and mask2
     * for an offline or out-of-stock spec; in-stock loads hide both regardless of this flag.
     */
    private boolean canUpdateOutside = true;
    /**
     * Price of the last loaded product as a double, used by the follow retry after login, the
     * PriceDown extra and the Common.isHasEnjoyProd check after a cart add.
     */
    private double prodPrice = 0.0;
    /**
     * Read from isVIP in the detail response; together with hasVipPrice it decides whether vip_box
     * offers VipActivity.
     */
    private boolean isVip = false;
    private boolean hasVipPrice = false;
    private Handler handler = new Handler();

    /**
     * Order matters here: views are looked up, then initView and eventBind run before any request
     * so the callbacks find their views; the intent is read next and the three loads start. The
     * intent's price and image show at once and are replaced when details arrive. The AddCartCount
     * subscription is bound to DESTROY so it stops with the activity.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product2);
        StatusBarCompat.setStatusBarColor(Product.this, Color.parseColor("#ffffff"), true);
        countDownView = findViewById(R.id.countdownProgress);
        prod_follow = findViewById(R.id.prod_follow);
        bigRedBagBox = findViewById(R.id.bigRedBagBox);
        filpper = findViewById(R.id.filpper);
        mask3 = findViewById(R.id.mask3);
        smallAd = findViewById(R.id.smallAd);
        share_active_grey = findViewById(R.id.share_active_grey);
        prod_price_down = findViewById(R.id.prod_price_down);
        follow_icon = findViewById(R.id.follow_icon);
        redBagBox = findViewById(R.id.redBagBox);
        close_red_bag = findViewById(R.id.close_red_bag);
        countDownBox = findViewById(R.id.countDownBox);
        defaut_img = findViewById(R.id.defaut_img);
        prod_name = findViewById(R.id.prod_name);
        bag_amount = findViewById(R.id.bag_amount);
        bag_share = findViewById(R.id.bag_share);
        me_header_img = findViewById(R.id.me_header_img);
        find_bag_record = findViewById(R.id.find_bag_record);
        bag_price = findViewById(R.id.bag_price);
        prod_price = findViewById(R.id.prod_price);
        net_break_re_try_btn = findViewById(R.id.net_break_re_try_btn);
        net_break_view = findViewById(R.id.net_break_view);
        prod_break_close = findViewById(R.id.prod_break_close);
        get_coupon_box = findViewById(R.id.get_coupon_box);
        // A clickable mask3 consumes taps, so touches on the red-packet overlay do not fall
        // through to the page underneath.
        mask3.setClickable(true);
        //============替换显示的图片
        String img = getIntent().getStringExtra("img");
        String price = getIntent().getStringExtra("price");
        // Optional img and price extras give the page something to show before the response;
        // onSuccess later hides defaut_img and rewrites prod_price.
        if (img != null && !img.equals("")) {
            Picasso.with(Product.this).load(img).into(defaut_img);
        }
        if (price != null) {
            prod_price.setText(price);
        }
        //============
        ActivityManager.getScreenManager().pushActivity(this);
        // These calls register the screen with the shared ActivityManager; onDestroy pops it
        // again, and onPause may pop every activity when thisActivityOn is true.
        ActivityManager.getScreenManager().checkMemoryWithClass(Product.class);
        initView();
        eventBind();
        // shopid comes from a plain extra, while pid, isSearchPage and keyword come from the
        // extras bundle; keyword is kept only for search visits and later sent with cart adds.
        // Null ids become "0" so the request always carries text.
        shopid = getIntent().getStringExtra("shopid");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pid = bundle.getString("pid");
            isSearchPage = bundle.getBoolean("isSearchPage");
            if (isSearchPage) {
                word = bundle.getString("keyword");
            }
            if (pid == null) pid = "0";
        }
        if (shopid == null) shopid = "0";
        // These three requests are independent, and their callbacks may arrive in any order.
        loadProdData(pid, shopid);
        shopCartNum();//购物车数量
        getRecipesList(pid);//获取菜谱列表
        getCanGetCoupon(pid);
        // Retry reloads with the current pid and shopid, which an earlier successful load may
        // already have replaced with the server's values.
        net_break_re_try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProdData(pid, shopid);
            }
        });
        prod_break_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //=======
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates product_select on its own without attaching it; view_pop and pop_img keep
        // references. The screenWidth read below sets how far animSmaller and animBiger move
        // noStock_box.
        view_pop = inflater.inflate(R.layout.product_select, null);
        pop_img = view_pop.findViewById(R.id.select_prod_img);
        // 获取屏幕分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        // Receives AddCartCount events, such as those MyAdapter posts for recommended items, and
        // forwards count, pid and source view to addCard. The pid string goes through
        // Integer.parseInt, so it must be numeric. bindUntilEvent(DESTROY) ends the subscription
        // when the activity is destroyed.
        RxBus.Companion.getDefault().
                toObservable(AddCartCount.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        AddCartCount addCartCount = (AddCartCount) o;
                        String s = addCartCount.getCount();
                        String pid = addCartCount.getPid();
                        View view = addCartCount.getView();
                        addCard(view, s, Integer.parseInt(pid));
                    }
                });
    }

    /**
     * 菜谱列表
     *
     * @param adapter
     */
    void initRecipesAdapter(List<RecipesBean.DataBean> adapter) {
        // Builds the horizontal recipe strip from the given list; the parameter holds data items,
        // not an adapter. Each row shows cover, cooking time, title, look count with a suffix,
        // rating and description, and tapping the cover passes the item's url and title to
        // Common.Link.
        LinearLayoutManager rec_linear_manager = new LinearLayoutManager(Product.this);
        rec_linear_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recipesRecView.setLayoutManager(rec_linear_manager);
        recipesRecView.setAdapter(new CommonAdapter<RecipesBean.DataBean>(Product.this, R.layout.recipes_item, adapter) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final RecipesBean.DataBean recipesCategoryModel, int position) {
                Picasso.with(Product.this).load(recipesCategoryModel.getCoverImgUrl()).into((ImageView) holder.getView(R.id.img));
                holder.setText(R.id.time, recipesCategoryModel.getCookingTime());
                holder.setText(R.id.title, recipesCategoryModel.getTitle());
                holder.setText(R.id.num, recipesCategoryModel.getLookNum() + "人做过");
                holder.setRating(R.id.level, recipesCategoryModel.getRecommendationNum());
                holder.setText(R.id.dec, recipesCategoryModel.getDescription());
                holder.setOnClickListener(R.id.img, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = recipesCategoryModel.getUrl();
                        String title = recipesCategoryModel.getTitle();
                        Common.Link(Product.this, url, title);
                    }
                });

            }
        });
    }

    /**
     * 获取可以领取的优惠券
     */
    private void getCanGetCoupon(String pid) {
        // Requests coupons for pid. On resCode 0, item1 becomes unGetCouponList, item2 becomes
        // getCouponList, and item.coupons split on commas becomes couponOutList. If both item
        // lists are empty it returns before showing get_coupon_box or building chips; otherwise
        // left shows item.isReceive and the chips are built. An empty coupons string still splits
        // into one element, so one empty chip appears. Network errors are ignored.
        Request.getInstance().getCanuseCoupon(this, pid, new CommonCallback() {
            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException, IOException {
                Log.e("优惠券", response);
                if (resCode == 0) {
                    GetCouponBean getCouponBean = new Gson().fromJson(response, GetCouponBean.class);
                    unGetCouponList = getCouponBean.getData().getItem1();
                    getCouponList = getCouponBean.getData().getItem2();
                    couponOutList = Arrays.asList(getCouponBean.getData().getItem().getCoupons().split(","));
                    if (getCouponList.size() == 0 && unGetCouponList.size() == 0) {
                        return;
                    } else {
                        left.setText(getCouponBean.getData().getItem().getIsReceive());
                        get_coupon_box.setVisibility(View.VISIBLE);
                    }
                    setCouponAdapter(couponOutList);
                } else {
                    com.torlador.app.utils.T.showToast(msg);
                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * 优惠券列表
     *
     * @param list
     */
    private void setCouponAdapter(List<String> list) {
        // Each chip tap builds a new CouponDialog from the lists as they are at tap time, as
        // get_coupon_box does in onClick; couponDialog keeps the latest one so onRestart can
        // dismiss it.
        Log.e("couponOutList", list.size() + "");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Product.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        coupon_recview.setLayoutManager(linearLayoutManager);
        coupon_recview.setAdapter(new CommonAdapter<String>(Product.this, R.layout.prod_coupon_out_item, list) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, String couponContent, int position) {
                holder.setText(R.id.coupon_content, couponContent);
                holder.setOnClickListener(R.id.coupon_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        couponDialog = new CouponDialog(Product.this, getCouponList, unGetCouponList);
                        couponDialog.show();
                    }
                });
            }

        });

    }

    /**
     * 获取子商品菜谱
     *
     * @param pid
     */
    private void getRecipesList(String pid) {
        // Requests recipes for pid. An empty data list hides recipesBox and its spacer blank5, and
        // a non-empty one builds the strip. A non-zero resCode leaves the box as laid out, and
        // network errors are ignored.
        Request.getInstance().getRecipesList(this, pid, new CommonCallback() {
            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException, IOException {
                Log.e("菜谱", response);
                if (resCode == 0) {
                    RecipesBean recipesBean = new Gson().fromJson(response, RecipesBean.class);
                    dataBeanList = recipesBean.getData();
                    if (dataBeanList.size() == 0) {
                        blank5.setVisibility(View.GONE);
                        recipesBox.setVisibility(View.GONE);
                    } else {
                        initRecipesAdapter(dataBeanList);
                    }
                } else {
                    com.torlador.app.utils.T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });


    }

    /**
     * Calls super first, then finishes again: from Lollipop on with finishAfterTransition, which
     * plays any return transition, otherwise with finish. Afterwards the player's orientation
     * helper, if one was built, returns video to portrait. The close buttons and the back key all
     * set result 49 before coming here.
     */
    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        super.onBackPressed();
        isBack = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {

        }
    }

    /**
     * Pops this screen from ActivityManager and, while isPlay holds and a player exists, releases
     * its current player. The orientation listener is released whenever orientationUtils was
     * created, which happens only for products with a video.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getScreenManager().popActivity(this);
        if (isPlay) {
            if (standardGSYVideoPlayer != null) {
                standardGSYVideoPlayer.getCurrentPlayer().release();
            }
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    /**
     * Passes rotation to the video player only when a player exists, isPlay holds and playback is
     * not paused, letting it switch to or from full screen with the device; otherwise the change
     * is ignored here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause && standardGSYVideoPlayer != null) {
            standardGSYVideoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    /**
     * Opens the page-stat and session-duration pair that onPause closes, and clears isPause so
     * rotation reaches the player again.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Product"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        isPause = false;
    }

    /**
     * Pauses the player and sets isPause if one exists, then closes the stats opened in onResume.
     * With thisActivityOn true it pops every activity ActivityManager tracks; each navigation
     * started from this class sets the flag false first, so moving to another screen from here
     * leaves the stack intact.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (standardGSYVideoPlayer != null) {
            standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
            isPause = true;
        }
        MobclickAgent.onPageEnd("Product");
        MobclickAgent.onPause(this);
        if (thisActivityOn) {
            ActivityManager.getScreenManager().popAllActivity();
        }

    }

    /**
     * 设置购物车数字
     */
    private void shopCartNum() {
        // Shows both badge views with shoppingcart_count only when the LOGIN key exists, its value
        // is true and the count is positive; every other combination hides both. With LOGIN true
        // and count 3 each badge reads "3"; with count 0 both are hidden.
        if (SPUtils.getInstance().contains("LOGIN")) {
            Boolean isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
            Log.e("shopCartNum:", isLogin + "");
            if (isLogin) {
                int num = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                if (num > 0) {
                    prod_cart_num2.setVisibility(View.VISIBLE);
                    prod_cart_num2.setText(num + "");
                    prod_cart_num.setVisibility(View.VISIBLE);
                    prod_cart_num.setText(num + "");
                } else {
                    prod_cart_num2.setVisibility(View.GONE);
                    prod_cart_num.setVisibility(View.GONE);
                }
            } else {
                prod_cart_num2.setVisibility(View.GONE);
                prod_cart_num.setVisibility(View.GONE);
            }

        } else {
            prod_cart_num2.setVisibility(View.GONE);
            prod_cart_num.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when returning from another screen: refreshes the badge and the follow icon, whose
     * state may have changed there, and dismisses the last coupon dialog created. prodIsFollow
     * receives shopids, which is still null if no detail load has succeeded.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        shopCartNum();//更新购物车数量
        prodIsFollow(shopids);//检查用户是否已关注该商品
        if (couponDialog != null) {
            couponDialog.dismiss();
        }


    }

    /**
     * site url
     *
     * @param url
     */
    private void initWebView(String url) {
        // Configures prod_details and loads url with JavaScript on and network images allowed;
        // from Lollipop on, mixed content uses compatibility mode so some http resources still
        // load inside https pages. The client loads every link inside this WebView and returns
        // true, so no browser opens. It runs on each detail load, so a spec switch reloads the
        // description too.
        mWebSettings = prod_details.getSettings();
        mWebSettings.setJavaScriptEnabled(true);      //支持与JS交互
        mWebSettings.setBlockNetworkImage(false);            //解决图片不显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        prod_details.loadUrl(url);
        prod_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击网页里面的链接在当前的webview里跳转，不跳到浏览器
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });


    }

    /**
     * Converts dp to whole pixels with the display density and truncates the fraction: 10dp at
     * density 2.75 is 27.5 and becomes 27.
     */
    private int dp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Spec options parsed from specTags, rebuilt on each load; the entry whose id matches pid is
     * flagged selected, and SelectAdapter colours it.
     */
    private List<ProductModel.TagModel> tagModels = new ArrayList<>();
    private SelectAdapter selectAdapter;
    /**
     * Location strings sent with the detail request; loadProdData reads each from SPUtils with a
     * fallback key.
     */
    private String userLocationLat;
    private String userLocationLng;
    private List<LatLng> jiangbeiPts = new ArrayList();
    /**
     * Pager pages built by handlerProdImg and handed to DetailPageViewAdapter, which attaches and
     * detaches these same views.
     */
    private List<View> views;
    private List<ImageView> dot_list = new ArrayList<>();
    /**
     * Index of the selected entry in tagModels, -1 when none; a tag tap unflags this index before
     * flagging the new one.
     */
    int lastPositon = -1;//规格默认选中位置


    /**
     * 商品详情
     *
     * @param productId
     * @param shopId
     */

    private void loadProdData(String productId, String shopId) {
        // Requests details for productId and shopId and rebuilds most of the page. List fields are
        // reset before sending. The success path reads each key with a getX call, so a missing key
        // throws JSONException out of onSuccess and the views after that point keep their old
        // content. Callers are onCreate, the retry button, spec-tag taps and login return code 88;
        // each run re-creates adapters and re-sets listeners, replacing the previous ones.
        tagModels = new ArrayList<>();
        discountModelList = new ArrayList<>();
        machinmap = new ArrayMap<>();
        machiningTags = "";
        // Longitude and latitude each prefer userLocationLng/userLocationLat and fall back to
        // longitude/latitude when the first is empty; with userLocationLng "" and longitude
        // "106.55" the request sends "106.55".
        userLocationLng = (String) SPUtils.getInstance().get("userLocationLng", "");
        userLocationLat = (String) SPUtils.getInstance().get("userLocationLat", "");
        if (userLocationLng.equals("")) {
            userLocationLng = (String) SPUtils.getInstance().get("longitude", "");
        } else {
            userLocationLng = (String) SPUtils.getInstance().get("userLocationLng", "");
        }
        if (userLocationLat.equals("")) {
            userLocationLat = (String) SPUtils.getInstance().get("latitude", "");
        } else {
            userLocationLat = (String) SPUtils.getInstance().get("userLocationLat", "");
        }
        Request.getInstance().getProdDetails(this, productId, shopId, userLocationLng, userLocationLat, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // A failed request shows Constant.NET_BREAK and reveals net_break_view, whose
                // retry button calls this method again with the current ids.
                com.torlador.app.utils.T.showToast(Constant.NET_BREAK);
                net_break_view.setVisibility(View.VISIBLE);

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException, IOException {
                // These run before resCode is checked, so any response, even one with an error
                // code, removes the intent placeholder image and the network-error view.
                defaut_img.setVisibility(View.GONE);//首页传来临时图片后，取消临时图片显示
                Log.e("商品详情response:", response + "");
                net_break_view.setVisibility(View.GONE);
                discountModelList = new ArrayList<>();
                List<String> productImgList = new ArrayList<>();
                if (resCode == 0) {
                    // model is set before any listener is wired; the listeners below read stock
                    // either through model, which tracks the latest load, or through the captured
                    // productModel, which stays this load's product.
                    JSONObject ProdDetails = new JSONObject(response).getJSONObject("data");
                    final ProductModel productModel = new ProductModel();
                    model = productModel;
                    isVip = ProdDetails.getBoolean("isVIP");
                    hasVipPrice = ProdDetails.getBoolean("hasVipPrice");
                    productModel.setId(ProdDetails.getInt("id"));
                    productModel.setMachiningTags(ProdDetails.getString("machiningTags"));
                    productModel.setDefaultMachiningTag(ProdDetails.getString("defaultMachiningTag"));

                    productModel.setName(ProdDetails.getString("name"));
                    productModel.setShopId(ProdDetails.getString("shopId"));
                    productModel.setCoverUrl(ProdDetails.getString("coverUrl"));
                    productModel.setBrand(ProdDetails.getJSONObject("properties").getString("brand"));
                    productModel.setStoreStyle(ProdDetails.getJSONObject("properties").getString("storeStyle"));
                    productModel.setPackageStyle(ProdDetails.getJSONObject("properties").getString("packageStyle"));
                    productModel.setTagImgUrl(ProdDetails.getString("tagImgUrl"));
                    productModel.setDisClashTips(ProdDetails.getString("disClashTips"));
                    productModel.setPrice((float) ProdDetails.getDouble("price"));
                    productModel.setMaxWeight(ProdDetails.getDouble("maxWeight"));
                    productModel.setNameUnit(ProdDetails.getString("nameUnit"));
                    productModel.setOriginalPrice((float) ProdDetails.getDouble("originalPrice"));
                    productModel.setOriginalPriceMax(ProdDetails.getDouble("originalPriceMax"));
                    productModel.setUnit(ProdDetails.getString("unit"));
                    productModel.setSummary(ProdDetails.getString("summary"));
                    productModel.setPriceMax(ProdDetails.getString("priceMax"));
                    productModel.setQuantity(ProdDetails.getInt("quantity"));
                    productModel.setDescriptionUrl(ProdDetails.getString("descriptionUrl"));
                    productModel.setWarmthTips(ProdDetails.getString("warmthTips"));
                    productModel.setIsStepByMaxWeight(ProdDetails.getInt("isStepByMaxWeight"));
                    productModel.setProperties(ProdDetails.getJSONObject("properties"));
                    productModel.setVideoUrl(ProdDetails.getString("videoUrl"));
                    productModel.setSpecification(ProdDetails.getJSONObject("properties").getString("specification"));
                    productModel.setIsoffline(ProdDetails.getBoolean("isoffline"));
                    productModel.setCutTime(ProdDetails.getString("CutTime"));
                    productModel.setReceiveTime(ProdDetails.getString("ReceiveTime"));
                    productModel.setOpenRedPackages(ProdDetails.getBoolean("isOpenRedPackages"));
                    productModel.setRedPackagesSecond(ProdDetails.getInt("redPackagesSecond"));
                    productModel.setAdImageUrl(ProdDetails.getString("adImageUrl"));
                    productModel.setReceiveRedPackages(ProdDetails.getBoolean("isReceiveRedPackages"));
                    productModel.setAdContent(ProdDetails.getString("adContent"));
                    //加工标签
                    processingLabelBeanList.clear();
                    // Clearing here drops the previous spec's processing options and choice, so
                    // after a spec switch the user has to pick an option again before adding.
                    processingLabelId = 0;
                    if (ProdDetails.getJSONArray("ps").length() > 0) {
                        if (processingLabelBeanList.size() > 0)
                            processingLabelBeanList.clear();
                        for (int i = 0; i < ProdDetails.getJSONArray("ps").length(); i++) {
                            JSONObject ProTag = ProdDetails.getJSONArray("ps").getJSONObject(i);
                            ProcessingLabelBean labelBean = new ProcessingLabelBean();
                            labelBean.setId(ProTag.getInt("id"));
                            labelBean.setName(ProTag.getString("name"));
                            labelBean.setUnit(ProTag.getString("unit"));
                            labelBean.setPrice(ProTag.getString("price"));
                            labelBean.setQuantity(ProTag.getInt("quantity"));
                            labelBean.setCoverUrl(ProTag.getString("coverUrl"));
                            labelBean.setIs_default(ProTag.getBoolean("is_default"));
                            processingLabelBeanList.add(labelBean);
                        }
                    }


                    descriptionUrl = ProdDetails.getString("descriptionUrl");
                    videoUrl = ProdDetails.getString("videoUrl");//视频播放源
                    // The packet button GIF is loaded now into bag_share, which upRedBagAnimation
                    // later reveals.
                    btnImgUrl = ProdDetails.getString("RedBtnUrl");//gif
                    bag_share.getOptions().setDecodeGifImage(true);
                    bag_share.displayImage(btnImgUrl);
                    // A non-empty videoUrl makes handlerProdImg, called later in this callback,
                    // build a video page first.
                    isVideo = !videoUrl.equals("");
                    redBagSeconds = productModel.getRedPackagesSecond();
                    // A non-empty adImageUrl shows smallAd, whose tap passes adContent to
                    // Common.Link with an empty title; an empty one hides it.
                    if (!productModel.getAdImageUrl().equals("")) {
                        smallAd.setVisibility(View.VISIBLE);
                        Picasso.with(Product.this).load(productModel.getAdImageUrl()).into(smallAd);
                        smallAd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Common.Link(Product.this, productModel.getAdContent(), "");
                            }
                        });
                    } else {
                        smallAd.setVisibility(View.GONE);
                    }
                    // VIP users never see vip_box; non-VIP users see it, linked to VipActivity,
                    // only when the product has a VIP price. A non-VIP user without a VIP price
                    // leaves vip_box as it was.
                    if (isVip) {
                        vip_box.setVisibility(View.GONE);
                    } else {
                        if (!isVip && hasVipPrice) {
                            vip_box.setVisibility(View.VISIBLE);
                            vip_box.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Product.this, VipActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                    //评论
                    if (!ProdDetails.isNull("commentModelView")) {
                        // Shows one sample review when commentModelView is non-null: the avatar
                        // loads only for a non-empty AvatarUrl, Score 1 picks laughicon and any
                        // other score cryicon. evaluateBtn opens EvaluateProdActivty with shopids,
                        // cover url and name.
                        JSONObject jsonEvaluate = ProdDetails.getJSONObject("commentModelView");
                        evaluateCount.setText("评价(" + ProdDetails.getInt("commentCount") + ")");
                        evaluateBox.setVisibility(View.VISIBLE);
                        if (!jsonEvaluate.getString("AvatarUrl").equals("")) {
                            Picasso.with(Product.this).load(jsonEvaluate.getString("AvatarUrl")).into(evaluateImg);
                        }
                        evaluateName.setText(jsonEvaluate.getString("Nickname"));
                        if (jsonEvaluate.getInt("Score") == 1) {//1为好评
                            evaluateIcon.setBackgroundResource(R.drawable.laughicon);
                        } else {
                            evaluateIcon.setBackgroundResource(R.drawable.cryicon);
                        }
                        evaluate.setText(jsonEvaluate.getString("ScoreContent"));
                        evaluateWord.setText(jsonEvaluate.getString("Content"));
                        evaluateDate.setText(jsonEvaluate.getString("DateCreated"));
                        evaluateBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Product.this, EvaluateProdActivty.class);
                                intent.putExtra("shopid", shopids);
                                intent.putExtra("prodimg", productModel.getCoverUrl());
                                intent.putExtra("prodname", productModel.getName());
                                startActivity(intent);

                            }
                        });
                    } else {
                        evaluateBox.setVisibility(View.GONE);
                    }
                    prod_send_time.setText(productModel.getReceiveTime());
                    // A CutTime of "" or the text "null" leaves reserve untouched; any other value
                    // shows it with the deadline.
                    if (!(productModel.getCutTime()).equals("") && !(productModel.getCutTime()).equals("null")) {
                        reserve.setVisibility(View.VISIBLE);
                        reserve.setText("预定截止    " + productModel.getCutTime());
                    }
                    // isReceiveRedPackages decides openCountDown's path: false waits
                    // redPackagesSecond seconds, true shows the packet at once. Both need
                    // isOpenRedPackages; when it is false the container is hidden and no countdown
                    // starts.
                    isCountDown = productModel.isReceiveRedPackages();
                    redPackagesTimeStamp = ProdDetails.getLong("redPackagesTimeStamp");//领取红包时回传
                    redBagPosition = ProdDetails.getInt("RedPosition");//红包出现的位置
                    redBagImgUrl = ProdDetails.getString("RedImgUrl");//红包图片
                    if (productModel.isOpenRedPackages() == true) {
                        redbagcontainer.setVisibility(View.VISIBLE);
                        redBagNotice.setVisibility(View.VISIBLE);
                        openCountDown(redBagSeconds, isCountDown);
                    } else {
                        redbagcontainer.setVisibility(View.GONE);
                    }

                    // nervers shows only when quantity equals exactly 1; 0, negative or larger
                    // quantities hide it.
                    if (productModel.getQuantity() == 1) {
                        nervers.setVisibility(View.VISIBLE);
                    } else {
                        nervers.setVisibility(View.GONE);
                    }
                    // The follow icon is checked with the returned shopId before shopids is
                    // assigned a few lines further down.
                    prodIsFollow(productModel.getShopId());
                    // From here the ids come from the response, so the recommendation request,
                    // cart adds, follow and reminders use what the server returned; pid becomes
                    // the numeric id as text and prodId copies it.
                    cateid = ProdDetails.getString("cateId");
                    shopids = productModel.getShopId();
                    shopid = productModel.getShopId();
                    pid = String.valueOf(productModel.getId());
                    // Replaces the listener eventBind set; onClick has no case for prod_follow, so
                    // this one does the work, sending the price from this load.
                    prod_follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            prodFollow(shopids, productModel.getPrice());
                        }
                    });
                    prodId = pid;
                    // Recommendations are requested with the new pid and cateId, and each load
                    // replaces both recommendation adapters.
                    loadRecommendProd(pid, cateid);
                    // Replaces eventBind's listener. When no processing option is required, or one
                    // is already chosen, it adds one unit at once. Otherwise it makes tv visible,
                    // slides it from one parent height below into place over 400 ms, shows mask
                    // and swaps clickability so only prod_add_cart_btn responds.
                    prod_add_cart_a.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("111", "111");
                            // True unless options exist and none is chosen: with two options and
                            // processingLabelId 0 the panel slides in instead of adding.
                            if (!(processingLabelBeanList.size() > 0 && processingLabelId == 0)) {
                                addCard(prod_add_cart_a, "1", Integer.parseInt(pid));
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                myAnimation_Translate = new TranslateAnimation(
                                        Animation.RELATIVE_TO_PARENT, 0.0f,
                                        Animation.RELATIVE_TO_PARENT, 0.0f,
                                        Animation.RELATIVE_TO_PARENT, 1.0f,
                                        Animation.RELATIVE_TO_PARENT, 0f);
                                myAnimation_Translate.setDuration(400);
                                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(Product.this,
                                        android.R.anim.accelerate_decelerate_interpolator));
                                tv.startAnimation(myAnimation_Translate);
                                mask.setVisibility(View.VISIBLE);
                                prod_add_cart_a.setClickable(false);
                                prod_add_cart_btn.setClickable(true);
                            }
                        }
                    });
                    // Adds num units after two checks, stock above 0 and an option chosen when
                    // options exist, then hides tv, slides it down over 1000 ms and makes
                    // prod_add_cart_a clickable again. For online products this listener is
                    // replaced further down: by an equivalent add handler when in stock, or by the
                    // reminder toggle once isSetProdRemind succeeds when out of stock. Offline
                    // products keep it.
                    prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!(model.getQuantity() > 0)) {
                                Toast.makeText(Product.this, "库存不足", Toast.LENGTH_SHORT).show();
                            } else {
                                if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                    Toast.makeText(Product.this, "请选择加工标签", Toast.LENGTH_SHORT).show();
                                } else {
                                    addCard(prod_add_cart_a, num + "", Integer.parseInt(pid));
                                    tv.setVisibility(View.GONE);
                                    myAnimation_Translate = new TranslateAnimation(
                                            Animation.RELATIVE_TO_PARENT, 0.0f,
                                            Animation.RELATIVE_TO_PARENT, 0.0f,
                                            Animation.RELATIVE_TO_PARENT, 0f,
                                            Animation.RELATIVE_TO_PARENT, 1.0f);
                                    myAnimation_Translate.setDuration(1000);
                                    myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(Product.this,
                                            android.R.anim.accelerate_decelerate_interpolator));
                                    tv.startAnimation(myAnimation_Translate);
                                    tv.setVisibility(View.INVISIBLE);
                                    prod_add_cart_a.setClickable(true);
                                    prod_add_cart_btn.setClickable(false);
                                    // After 300 ms hides mask and resets num to 1 with matching
                                    // labels. Weight-stepped example: quantity 4 and maxWeight 250
                                    // give stock "1000.0g", since int times double prints a
                                    // decimal, and a selection of 250g; with quantity 0 both
                                    // amounts read 0.
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    mask.setVisibility(View.GONE);
                                                    num = 1;
                                                    if (model.getIsStepByMaxWeight() == 1) {
                                                        select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                                                        select_prod_unit_b.setText("购买数量：(g)");
                                                        if (model.getQuantity() > 0) {
                                                            prod_buy_num.setText((int) (num * model.getMaxWeight()) * 1 + "g");
                                                            select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1.0) + "g");
                                                        } else {
                                                            select_pro_num.setText("已选：0 g");
                                                            prod_buy_num.setText((int) (num * model.getMaxWeight()) * 0 + "g");
                                                        }
                                                    } else {
                                                        select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                                                        select_prod_unit_b.setText("购买数量：(" + model.getUnit() + ")");
                                                        if (model.getQuantity() > 0) {
                                                            select_pro_num.setText("已选：1" + model.getUnit());
                                                            prod_buy_num.setText("1");
                                                        } else {
                                                            select_pro_num.setText("已选：0" + model.getUnit());
                                                            prod_buy_num.setText("0");
                                                        }
                                                    }

                                                }
                                            },
                                            300);
                                }
                            }
                        }


                    });
                    // The brand row and its divider hide when brand is the text "null", which is
                    // what JSONObject.getString returns for a JSON null; other values are shown.
                    if (productModel.getBrand().equals("null") || productModel.getBrand() == null) {
                        brand_lt.setVisibility(View.GONE);
                        brand_line.setVisibility(View.GONE);
                    } else {
                        brand_lt.setVisibility(View.VISIBLE);
                        brand_line.setVisibility(View.VISIBLE);
                        brand.setText(productModel.getBrand());
                    }
                    //折扣
                    for (int i = 0; i < ProdDetails.getJSONArray("discounts").length(); i++) {
                        // Each discount object joins discountModelList; setDiscountsName runs for
                        // every entry, so the model ends up with the last entry's name.
                        JSONObject discountModel = ProdDetails.getJSONArray("discounts").getJSONObject(i);
                        discountModelList.add(ProdDetails.getJSONArray("discounts").getJSONObject(i));
                        productModel.setDiscountsName(discountModel.getString("name"));
                    }
                    for (int i = 0; i < ProdDetails.getJSONArray("photos").length(); i++) {
                        productImgList.add((String) ProdDetails.getJSONArray("photos").get(i));
                    }
                    // With specTags present the grid adapter is set even for an empty array, but
                    // select_box only appears for a non-empty one. The entry whose id equals pid
                    // is preselected and remembered in lastPositon; pid "57" with tags 56 and 57
                    // selects index 1.
                    if (!ProdDetails.isNull("specTags")) {
                        if (ProdDetails.getJSONArray("specTags").length() != 0) {
                            for (int i = 0; i < ProdDetails.getJSONArray("specTags").length(); i++) {
                                JSONObject specTags = ProdDetails.getJSONArray("specTags").getJSONObject(i);
                                ProductModel.TagModel tagModel = productModel.new TagModel();
                                tagModel.setId(specTags.getInt("id"));
                                tagModel.setTitle(specTags.getString("title"));
                                tagModels.add(tagModel);
                            }
                            select_box.setVisibility(View.VISIBLE);
                            for (int i = 0; i < tagModels.size(); i++) {
                                if (String.valueOf(tagModels.get(i).getId()).equals(pid)) {
                                    lastPositon = i;
                                    tagModels.get(i).setSelected(true);
                                    break;
                                }
                            }
                        }
                        selectAdapter = new SelectAdapter(Product.this, tagModels);
                        selectListView.setSelector(new ColorDrawable(0));
                        selectListView.setAdapter(selectAdapter);
                        // Tapping an unselected tag moves the flag, sets isChangeRule so the
                        // reload adds no second item decoration, clears canUpdateOutside so
                        // noStock_box stays closed, and reloads with that tag's id and the current
                        // shopid. Tapping the already selected tag does nothing.
                        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (!tagModels.get(i).isSelected()) {
                                    if (lastPositon != -1) {
                                        tagModels.get(lastPositon).setSelected(false);
                                    }
                                    lastPositon = i;
                                    tagModels.get(i).setSelected(true);
                                    selectAdapter.notifyDataSetChanged();
                                    isChangeRule = true;
                                    canUpdateOutside = false;
                                    String thisId = String.valueOf(tagModels.get(i).getId());
                                    Log.e("thisId", thisId);
                                    loadProdData(thisId, shopid);
                                }
                            }
                        });

                    }


                    //==========
                    initWebView(descriptionUrl);//商品介绍
                    // cateId is also stored on the model as an int; the recommendation call above
                    // used the string form kept in cateid.
                    productModel.setCateId(ProdDetails.getInt("cateId"));
                    // A warmthTips of "" or "null" hides the reminder block and its blank4 spacer;
                    // any other text fills reminderContent and shows both.
                    if (productModel.getWarmthTips().equals("") || productModel.getWarmthTips().equals("null")) {
                        reminder.setVisibility(View.GONE);
                        blank4.setVisibility(View.GONE);
                    } else {
                        reminder.setVisibility(View.VISIBLE);
                        reminderContent.setText(productModel.getWarmthTips());
                        blank4.setVisibility(View.VISIBLE);
                    }
                    // When options exist the row is shown and a new MachiningAdapter is built. The
                    // spacing decoration is added only while isChangeRule is false, because
                    // addItemDecoration stacks another decoration on the same RecyclerView with
                    // every call. Without options the row and line0 are hidden.
                    if (processingLabelBeanList.size() > 0) {
                        //加工标签
                        machining_llt.setVisibility(View.VISIBLE);
                        line0.setVisibility(View.VISIBLE);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Product.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyelerview.setLayoutManager(linearLayoutManager);
                        if (!isChangeRule) {
                            recyelerview.addItemDecoration(new SpaceItemDecoration(0, 0, dp2px(10), dp2px(10)));
                        }
                        adapter = new MachiningAdapter(processingLabelBeanList, Product.this);
                        adapter.setOnMachiningAddCountListener(new MachiningAdapter.OnMachiningAddCountListener() {
                            @Override
                            public void buy() {

                            }

                            // check records the chosen option's text and id; prod_specification
                            // shows the specification plus that text, and the nonzero id unblocks
                            // both add buttons.
                            @Override
                            public void check(@NotNull String tag, int id) {
                                machiningTags = tag;
                                prod_specification.setText("已选择：" + productModel.getSpecification() + "  " + machiningTags);
                                processingLabelId = id;
                            }
                        });
                        recyelerview.setAdapter(adapter);
                    } else {
                        machining_llt.setVisibility(View.GONE);
                        line0.setVisibility(View.GONE);
                    }
                    //优惠活动
                    List<JSONObject> dicountCopy = new ArrayList<>();
                    // Inline list: with 1 to 3 discounts every entry is copied. With more than
                    // three the copy is still empty when handed to DiscountAdapter, which keeps
                    // that same list object, and then receives the first two; entries from index 2
                    // on also become chips in other_discount_box. Five discounts give inline
                    // entries 0 and 1 and chips for 2, 3 and 4.
                    if (discountModelList.size() > 0) {
                        other_discount_box.removeAllViews();
                        prod_discount_box.setVisibility(View.VISIBLE);
                        // Both taps show ProdDiscountDialog, which is created once on the first
                        // tap with that moment's list and clash tips and reused afterwards,
                        // reloads included.
                        prod_discount_box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (prodDiscountDialog == null) {
                                    prodDiscountDialog = new ProdDiscountDialog(Product.this, discountModelList, productModel.getDisClashTips());
                                }
                                prodDiscountDialog.show();
                            }
                        });
                        dicount_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (prodDiscountDialog == null) {
                                    prodDiscountDialog = new ProdDiscountDialog(Product.this, discountModelList, productModel.getDisClashTips());
                                }
                                prodDiscountDialog.show();
                            }
                        });
                        if (discountModelList.size() == 1) {
                            dicountCopy.add(discountModelList.get(0));
                        } else if (discountModelList.size() == 2) {
                            for (int i = 0; i < 2; i++) {
                                if (discountModelList.get(i) != null) {
                                    dicountCopy.add(discountModelList.get(i));
                                }

                            }
                        } else if (discountModelList.size() == 3) {
                            for (int i = 0; i < 3; i++) {
                                if (discountModelList.get(i) != null) {
                                    dicountCopy.add(discountModelList.get(i));
                                }
                            }
                        }
                        discountAdapter = new DiscountAdapter(Product.this, dicountCopy);
                        dicount_listview.setAdapter(discountAdapter);
                        if (discountModelList.size() > 3) {
                            for (int i = 0; i < 2; i++) {
                                if (discountModelList.get(i) != null) {
                                    dicountCopy.add(discountModelList.get(i));
                                }
                            }
                            other_discount_box.setVisibility(View.VISIBLE);
                            for (int i = 2; i < discountModelList.size(); i++) {
                                // One chip per discount from index 2 on, built in code with the
                                // limit_tag background and the discount's discounttypename as
                                // text.
                                TextView textView = new TextView(Product.this);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                                // Margins and padding here are raw pixels, while the text size of
                                // 10 is in sp, TextView's default unit.
                                lp.setMargins(0, 0, 20, 0);
                                textView.setLayoutParams(lp);
                                textView.setPadding(9, 2, 9, 2);
                                textView.setTextSize(10);
                                textView.setBackgroundResource(R.drawable.limit_tag);
                                textView.setTextColor(Color.parseColor("#f74100"));
                                textView.setGravity(Gravity.CENTER);
                                textView.setText(discountModelList.get(i).getString("discounttypename"));
                                other_discount_box.addView(textView);
                            }

                        } else {
                            other_discount_box.setVisibility(View.GONE);
                        }
                    } else {
                        prod_discount_box.setVisibility(View.GONE);
                    }
                    //下架、无货、正常状态
                    if (productModel.isIsoffline()) {
                        // Offline: the outer button is disabled and relabelled, the spec selector
                        // disabled, the price box hidden and the offline notice shown. noStock_box
                        // and mask2 open only while canUpdateOutside holds, which a spec-tag tap
                        // clears.
                        prod_add_cart_a.setClickable(false);
                        prod_add_cart_a.setText("该商品已下架,非常抱歉!");
                        prod_add_cart_a.setTextColor(getResources().getColor(R.color.blue));
                        prod_add_cart_a.setBackgroundColor(getResources().getColor(R.color.blue_s));
                        prod_select_btn.setClickable(false);
                        prod_price_box.setVisibility(View.GONE);
                        offline.setVisibility(View.VISIBLE);
                        if (canUpdateOutside) {
                            noStock_box.setVisibility(View.VISIBLE);
                            mask2.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Out of stock means quantity 0 or below: the outer button is disabled and
                        // relabelled, warn_btn and prod_right_float appear, prod_add_cart_btn
                        // turns orange, and the server is asked whether a reminder is already set.
                        if (!(productModel.getQuantity() > 0)) {
                            prod_add_cart_a.setClickable(false);
                            prod_add_cart_a.setText("所选地区暂时无货,非常抱歉!");
                            prod_add_cart_a.setTextColor(getResources().getColor(R.color.blue));
                            warn_btn.setVisibility(View.VISIBLE);
                            prod_add_cart_btn.setTextColor(Color.parseColor("#ffffff"));
                            prod_add_cart_btn.setBackgroundColor(Color.parseColor("#f1a252"));
                            prod_add_cart_a.setBackgroundColor(getResources().getColor(R.color.blue_s));
                            prod_right_float.setVisibility(View.VISIBLE);
                            if (canUpdateOutside) {
                                noStock_box.setVisibility(View.VISIBLE);
                                mask2.setVisibility(View.VISIBLE);
                            }

                            //检查商品是否已设置到货提醒
                            Request.getInstance().isSetProdRemind(Product.this, pid, new CommonCallback() {
                                @Override
                                public void onSuccess(String response, int resCode, String msg) throws JSONException, IOException {
                                    Log.e("到货提醒", response);
                                    if (resCode == 0) {
                                        JSONObject obj = new JSONObject(response);
                                        int data = obj.getInt("data");
                                        // data 0 means no reminder yet, so the next request sends
                                        // 1 and both buttons offer to set one; any other value
                                        // means one exists. Only a successful reply replaces
                                        // prod_add_cart_btn's add listener with the setProdArrive
                                        // toggle.
                                        if (data == 0) {
                                            isRemind = 1;
                                            warn_btn.setText("到货提醒");
                                            prod_add_cart_btn.setText("到货提醒");
                                        } else {
                                            isRemind = 0;
                                            prod_add_cart_btn.setText("已设置到货提醒");
                                            warn_btn.setText("已设置到货提醒");
                                        }
                                        //点击切换提醒状态
                                        prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                setProdArrive();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(Exception e) throws IOException, JSONException {

                                }
                            });

                        } else {
                            // In stock: both buttons become clickable, the add labels and blue
                            // backgrounds return and the out-of-stock extras hide, undoing what an
                            // earlier out-of-stock spec may have set.
                            prod_add_cart_a.setClickable(true);
                            prod_add_cart_btn.setClickable(true);
                            prod_add_cart_a.setText("加入购物车");
                            prod_add_cart_a.setTextColor(Color.parseColor("#ffffff"));
                            prod_add_cart_btn.setText("加入购物车");
                            warn_btn.setVisibility(View.GONE);
                            prod_add_cart_btn.setTextColor(Color.parseColor("#ffffff"));
                            prod_add_cart_a.setBackgroundColor(Color.parseColor("#008FD7"));
                            prod_add_cart_btn.setBackgroundColor(Color.parseColor("#008FD7"));
                            mask2.setVisibility(View.GONE);
                            prod_right_float.setVisibility(View.GONE);
                            noStock_box.setVisibility(View.GONE);
                            // Same checks, add and panel reset as the listener set earlier in this
                            // callback; it is set again so it replaces any reminder toggle left by
                            // a previous load.
                            prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.e("222", "222");
                                    if (!(model.getQuantity() > 0)) {
                                        Toast.makeText(Product.this, "库存不足", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                            Toast.makeText(Product.this, "请选择加工标签", Toast.LENGTH_SHORT).show();
                                        } else {
                                            addCard(prod_add_cart_a, num + "", Integer.parseInt(pid));
                                            tv.setVisibility(View.GONE);
                                            myAnimation_Translate = new TranslateAnimation(
                                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                                    Animation.RELATIVE_TO_PARENT, 0f,
                                                    Animation.RELATIVE_TO_PARENT, 1.0f);
                                            myAnimation_Translate.setDuration(1000);
                                            myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(Product.this,
                                                    android.R.anim.accelerate_decelerate_interpolator));
                                            tv.startAnimation(myAnimation_Translate);
                                            tv.setVisibility(View.INVISIBLE);
                                            prod_add_cart_a.setClickable(true);
                                            prod_add_cart_btn.setClickable(false);
                                            new android.os.Handler().postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            mask.setVisibility(View.GONE);
                                                            num = 1;
                                                            if (model.getIsStepByMaxWeight() == 1) {
                                                                select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                                                                select_prod_unit_b.setText("购买数量：(g)");
                                                                if (model.getQuantity() > 0) {
                                                                    prod_buy_num.setText((int) (num * model.getMaxWeight()) * 1 + "g");
                                                                    select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1.0) + "g");
                                                                } else {
                                                                    select_pro_num.setText("已选：0 g");
                                                                    prod_buy_num.setText((int) (num * model.getMaxWeight()) * 0 + "g");
                                                                }
                                                            } else {
                                                                select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                                                                select_prod_unit_b.setText("购买数量：(" + model.getUnit() + ")");
                                                                if (model.getQuantity() > 0) {
                                                                    select_pro_num.setText("已选：1" + model.getUnit());
                                                                    prod_buy_num.setText("1");
                                                                } else {
                                                                    select_pro_num.setText("已选：0" + model.getUnit());
                                                                    prod_buy_num.setText("0");
                                                                }
                                                            }

                                                        }
                                                    },
                                                    300);
                                        }
                                    }

                                }


                            });

                        }

                    }

                    //称重
                    if (productModel.getMaxWeight() > 0) {
                        // Weighed products, those with maxWeight above 0, show weigh_instruct,
                        // which opens BottomStyleDialog; others hide it.
                        weigh_instruct.setVisibility(View.VISIBLE);
                        weigh_instruct.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BottomStyleDialog.getInstance(Product.this).show();
                            }
                        });
                    } else {
                        weigh_instruct.setVisibility(View.GONE);
                    }
                    // Builds the pager from the photo list; it depends on isVideo and videoUrl
                    // being set earlier in this callback.
                    handlerProdImg(productImgList);
                    // The pattern prints at least one integer digit and exactly two decimals,
                    // without grouping: 12.5 becomes 12.50 and 3 becomes 3.00.
                    DecimalFormat df = new DecimalFormat("######0.00");
                    prod_summary.setText(productModel.getSummary());
                    prod_unit.setText("/" + productModel.getNameUnit());//设置卖的单位
                    prod_price.setText("¥" + df.format(productModel.getPrice()));//当前单价，需要判断最大最小价
                    prodPrice = productModel.getPrice();
                    // Weighed products whose priceMax is below price show priceMax per maxWeight
                    // grams and originalPriceMax: price 30, priceMax "7.5" and maxWeight 250 show
                    // "¥7.5" and "/250g". priceMax is text, parsed with Double.parseDouble for the
                    // test and shown unformatted. Otherwise the formatted price per nameUnit and
                    // originalPrice are shown.
                    if (productModel.getMaxWeight() > 0 && Double.parseDouble(productModel.getPriceMax()) < productModel.getPrice()) {
                        prod_price.setText("¥" + productModel.getPriceMax());
                        prod_unit.setText("/" + (int) productModel.getMaxWeight() + "g");
                        prod_old_price.setText("¥" + df.format(productModel.getOriginalPriceMax()));//原价

                    } else {
                        prod_price.setText("¥" + df.format(productModel.getPrice()));
                        prod_unit.setText("/" + productModel.getNameUnit());
                        prod_old_price.setText("¥" + df.format(productModel.getOriginalPrice()));//原价

                    }
                    tv_select_input.setText(productModel.getName());
                    prod_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // The struck-through price hides when originalPrice, cast to float, equals
                    // price, and shows otherwise.
                    if ((float) productModel.getOriginalPrice() == productModel.getPrice()) {
                        prod_old_price.setVisibility(View.GONE);
                    } else {
                        prod_old_price.setVisibility(View.VISIBLE);
                    }
                    prod_specification.setText("已选择：" + ProdDetails.getJSONObject("properties").getString("specification"));//规格
                    placeOfProduction.setText(ProdDetails.getJSONObject("properties").getString("placeOfProduction"));//产地
                    prod_Specifications.setText(ProdDetails.getJSONObject("properties").getString("specification"));//规格
                    if (productImgList.size() != 0) {
                        // Loads the first photo into the panel thumbnail without memory-cache
                        // reads or writes, decoded as RGB_565, which uses two bytes per pixel
                        // instead of four.
                        Picasso.with(Product.this).load(productImgList.get(0)).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(select_prod_img);

                    }
                    select_prod_price.setText("¥" + df.format(productModel.getPrice()));
                    // Any nonzero maxWeight labels the panel price per 500g; otherwise it is per
                    // unit.
                    if (productModel.getMaxWeight() != 0) {
                        select_prod_unit3.setText("/500g");
                    } else {
                        select_prod_unit3.setText("/" + productModel.getUnit());
                    }
                    select_prod_unit.setText("规格：" + ProdDetails.getJSONObject("properties").getString("specification"));
                    // Resets the panel to one unit for the new product; the labels follow the same
                    // weight or unit split as the reset runnables.
                    num = 1;
                    if (productModel.getIsStepByMaxWeight() == 1) {
                        select_prod_stock.setText("库存：" + productModel.getQuantity() * productModel.getMaxWeight() + "g");
                        select_prod_unit_b.setText("购买数量：(g)");
                        if (productModel.getQuantity() > 0) {
                            select_pro_num.setText("已选：" + (int) (1 * productModel.getMaxWeight()) + "g");
                            prod_buy_num.setText((int) (num * productModel.getMaxWeight()) * 1 + "g");
                        } else {
                            select_pro_num.setText("已选：0 g");
                            prod_buy_num.setText((int) (num * productModel.getMaxWeight()) * 0 + "g");
                        }
                    } else {
                        select_prod_stock.setText("库存：" + productModel.getQuantity() + productModel.getUnit());
                        select_prod_unit_b.setText("购买数量：(" + productModel.getUnit() + ")");
                        if (productModel.getQuantity() > 0) {
                            select_pro_num.setText("已选：1" + productModel.getUnit());
                            prod_buy_num.setText("1");
                        } else {
                            select_pro_num.setText("已选：0" + productModel.getUnit());
                            prod_buy_num.setText("0");
                        }
                    }
                    if (productModel.getMaxWeight() != 0) {
                        weight_btn.setVisibility(View.VISIBLE);
                        weight_instruct.setVisibility(View.VISIBLE);
                    }


                    weight_instruct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BottomStyleDialog.getInstance(Product.this).show();
                        }
                    });
                    weight_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BottomStyleDialog.getInstance(Product.this).show();
                        }
                    });
                    // Increments num and clamps it to quantity with a toast: with quantity 3 and
                    // num 3, num becomes 4, exceeds 3, a toast shows and num returns to 3. Weighed
                    // products show num times maxWeight truncated to whole grams, others num with
                    // the unit. With no stock it only shows a toast.
                    plus_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!(productModel.getQuantity() > 0)) {
                                Toast.makeText(Product.this, "库存不足", Toast.LENGTH_SHORT).show();
                            } else {
                                num++;
                                if (num > productModel.getQuantity()) {
                                    Toast.makeText(Product.this, "数量不能大于库存", Toast.LENGTH_SHORT).show();
                                    num = productModel.getQuantity();
                                }
                                if (productModel.getIsStepByMaxWeight() == 1) {
                                    prod_buy_num.setText((int) (num * productModel.getMaxWeight()) + "g");
                                    select_pro_num.setText("已选：" + (int) (num * productModel.getMaxWeight()) + "g");
                                } else {
                                    prod_buy_num.setText(num + "");
                                    select_pro_num.setText("已选：" + num + productModel.getUnit());
                                }
                            }
                        }
                    });
                    // labels become LabelBean tags that prod_name.setContentAndTag renders with
                    // the name; the solid flag is passed through as read.
                    tags = new ArrayList<>();
                    for (int i = 0; i < ProdDetails.getJSONArray("labels").length(); i++) {
                        JSONObject labels = ProdDetails.getJSONArray("labels").getJSONObject(i);
                        LabelBean tag = new LabelBean();
                        tag.setColor(labels.getString("color"));
                        tag.setName(labels.getString("name"));
                        tag.setFaceColor(labels.getString("faceColor"));
                        tag.setSolid(labels.getBoolean("solid"));//实心标签
                        tags.add(tag);
                    }
                    prod_name.setContentAndTag(productModel.getName(), tags);
                    // Decrements num but never below 1, so num 1 stays 1; labels update the same
                    // way as for plus.
                    minus_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!(productModel.getQuantity() > 0)) {
                                Toast.makeText(Product.this, "库存不足", Toast.LENGTH_SHORT).show();
                            } else {
                                num--;
                                if (num <= 1) {
                                    num = 1;
                                }
                                if (productModel.getIsStepByMaxWeight() == 1) {
                                    prod_buy_num.setText((int) (num * productModel.getMaxWeight()) + "g");
                                    select_pro_num.setText("已选：" + (int) (num * productModel.getMaxWeight()) + "g");
                                } else {
                                    prod_buy_num.setText(num + "");
                                    select_pro_num.setText("已选：" + num + productModel.getUnit());
                                }
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 红包倒计时
     *
     * @param sec
     */
    private void openCountDown(int sec, boolean isReceived) {
        // Not yet received: a CountDownTimer over sec seconds ticks each second and shows the
        // remaining whole seconds plus one, so 4200 ms left reads 5; redBagNotice stays untappable
        // until onFinish places the packet and makes it tappable. Already received: the packet and
        // a tappable notice appear at once.
        if (!isReceived) {
            new CountDownTimer(sec * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    redBagNotice.setClickable(false);
                    redBagNotice.setText(millisUntilFinished / 1000 + 1 + "秒后出现红包");
                }

                public void onFinish() {
                    showRedBag(redBagPosition);
                    redBagNotice.setText("点击领取红包");
                    redBagNotice.setClickable(true);
                }
            }.start();
        } else {
            showRedBag(redBagPosition);
            redBagNotice.setText("点击领取红包");
            redBagNotice.setClickable(true);
        }
    }

    /**
     * 控制红包显示位置
     *
     * @param position
     */
    private void showRedBag(int position) {
        // Positions 0 to 8 pick redbag_lt_tp, redbag_md_tp, redbag_rt_tp, then the three _md views
        // and the three _bt views in the same lt, md, rt order, so 4 is redbag_md_md and 8 is
        // redbag_rt_bt. The chosen view shows redBagImgUrl with GIF decoding and is stored in
        // sketchImageView. Any other value changes nothing, and onClickRedBag then receives
        // whatever sketchImageView already held.
        switch (position) {
            case 0:
                redbag_lt_tp.setVisibility(View.VISIBLE);
                redbag_lt_tp.getOptions().setDecodeGifImage(true);
                redbag_lt_tp.displayImage(redBagImgUrl);
                sketchImageView = redbag_lt_tp;
                break;
            case 1:
                redbag_md_tp.setVisibility(View.VISIBLE);
                redbag_md_tp.getOptions().setDecodeGifImage(true);
                redbag_md_tp.displayImage(redBagImgUrl);
                sketchImageView = redbag_md_tp;
                break;
            case 2:
                redbag_rt_tp.setVisibility(View.VISIBLE);
                redbag_rt_tp.getOptions().setDecodeGifImage(true);
                redbag_rt_tp.displayImage(redBagImgUrl);
                sketchImageView = redbag_rt_tp;
                break;
            case 3:
                redbag_lt_md.setVisibility(View.VISIBLE);
                redbag_lt_md.getOptions().setDecodeGifImage(true);
                redbag_lt_md.displayImage(redBagImgUrl);
                sketchImageView = redbag_lt_md;
                break;
            case 4:
                redbag_md_md.setVisibility(View.VISIBLE);
                redbag_md_md.getOptions().setDecodeGifImage(true);
                redbag_md_md.displayImage(redBagImgUrl);
                sketchImageView = redbag_md_md;
                break;
            case 5:
                redbag_rt_md.setVisibility(View.VISIBLE);
                redbag_rt_md.getOptions().setDecodeGifImage(true);
                redbag_rt_md.displayImage(redBagImgUrl);
                sketchImageView = redbag_rt_md;
                break;
            case 6:
                redbag_lt_bt.setVisibility(View.VISIBLE);
                redbag_lt_bt.getOptions().setDecodeGifImage(true);
                redbag_lt_bt.displayImage(redBagImgUrl);
                sketchImageView = redbag_lt_bt;
                break;

            case 7:
                redbag_md_bt.setVisibility(View.VISIBLE);
                redbag_md_bt.getOptions().setDecodeGifImage(true);
                redbag_md_bt.displayImage(redBagImgUrl);
                sketchImageView = redbag_md_bt;
                break;

            case 8:
                redbag_rt_bt.setVisibility(View.VISIBLE);
                redbag_rt_bt.getOptions().setDecodeGifImage(true);
                redbag_rt_bt.displayImage(redBagImgUrl);
                sketchImageView = redbag_rt_bt;
                break;
            default:
                break;
        }
        onClickRedBag(sketchImageView);
    }

    /**
     * 绑定点击事件
     *
     * @param sketchImageView
     */
    private void onClickRedBag(SketchImageView sketchImageView) {
        // Both the packet image and redBagNotice call getRedBagData(true), the opening path,
        // rather than the share-only path.
        sketchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRedBagData(true);
            }
        });
        redBagNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRedBagData(true);
            }
        });
    }

    /**
     * 拿红包信息
     *
     * @param isRedBag true=点击红包，false=分享
     */
    private void getRedBagData(final boolean isRedBag) {
        // Fetches packet data for shopid with redPackagesTimeStamp. Success stores the share
        // fields and shows amout with two decimals. With isRedBag false it only shows
        // RedBagShareDialog, built once from the first response and reused. With true it plays
        // upRedBagAnimation, arms bag_share, refills filpper and loads the avatar.
        Request.getInstance().getProdRedBagData(Product.this, shopid, redPackagesTimeStamp, new CommonCallback() {
            @Override
            public void onError(Exception e) {
                com.torlador.app.utils.T.showToast("网络异常");
            }

            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException {
                Log.e("红包信息", response + "");
                if (resCode == 0) {
                    JSONObject obj = new JSONObject(response);
                    JSONObject data = obj.getJSONObject("data");
                    bannerUrl = data.getString("posterShareUrl");
                    h5Url = data.getString("h5ShareUrl");
                    title = data.getString("title");
                    desc = data.getString("desc");
                    amoutUrl = data.getString("redPackagesUrl");
                    find_bag_record.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    find_bag_record.getPaint().setAntiAlias(true);
                    xUrl = data.getString("smallShareUrl");
                    kl = data.getString("shareCode");
                    imgUrl = data.getString("imgUrl");
                    DecimalFormat df = new DecimalFormat("######0.00");
                    bag_price.setText(df.format(data.getDouble("amout")) + "");
                    if (!isRedBag) {//判断是否为点击红包
                        if (redBagShareDialog == null)
                            redBagShareDialog = new RedBagShareDialog(Product.this, h5Url, xUrl, bannerUrl,
                                    imgUrl, title, desc, kl, pid);
                        redBagShareDialog.show();
                    } else {
                        upRedBagAnimation();
                        redBagShare();
                        filpper.removeAllViews();
                        // One flipper view per scrollUserlist string; flipping starts only with
                        // two or more entries and stops otherwise.
                        for (int i = 0; i < data.getJSONArray("scrollUserlist").length(); i++) {
                            View view = LayoutInflater.from(Product.this).inflate(R.layout.redbag_filpper, null);
                            TextView content = view.findViewById(R.id.content);
                            content.setText((String) data.getJSONArray("scrollUserlist").get(i));
                            filpper.addView(view);
                        }
                        if (data.getJSONArray("scrollUserlist").length() > 1) {
                            filpper.startFlipping();
                        } else {
                            filpper.stopFlipping();
                        }

                        Picasso.with(Product.this).load(data.getString("avatarUrl")).into(me_header_img);
                        //活动记录
                        find_bag_record.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("activeUrl", amoutUrl);
                                intent.putExtras(bundle);
                                intent.setClass(Product.this, ActiveActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                } else if (resCode == -99) {//未登录
                    // Not logged in: Login opens with request code 97, and after a successful
                    // login onActivityResult restarts the countdown rather than reopening the
                    // packet.
                    Intent intent = new Intent();
                    intent.setClass(Product.this, Login.class);
                    startActivityForResult(intent, 97);
                    com.torlador.app.utils.T.showToast(msg);
                } else if (resCode == -1) {
                    com.torlador.app.utils.T.showToast(msg);
                }

            }
        });
    }

    /**
     * 红包展开的动画
     */
    private void upRedBagAnimation() {
        // Chained animations: mask3 and bigRedBagBox appear and enlarge runs; at its end
        // bagRedContent appears and fades in; at that end bag_share appears and fades in. The
        // close_red_bag case in onClick hides all four views again.
        mask3.setVisibility(View.VISIBLE);
        bigRedBagBox.setVisibility(View.VISIBLE);
        Animation animSet = AnimationUtils.loadAnimation(this, R.anim.enlarge);
        animSet.setFillAfter(false);
        bigRedBagBox.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bagRedContent.setVisibility(View.VISIBLE);
                Animation cardShowAnimation = AnimationUtils.loadAnimation(Product.this, R.anim.fade_in);
                animation.setFillAfter(false);
                bagRedContent.startAnimation(cardShowAnimation);
                cardShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bag_share.setVisibility(View.VISIBLE);
                        Animation cardShowAnimation2 = AnimationUtils.loadAnimation(Product.this, R.anim.fade_in);
                        cardShowAnimation2.setFillAfter(false);
                        bag_share.startAnimation(cardShowAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * 领到红包则分享活动
     */
    private void redBagShare() {
        // The share button opens RedBagShareDialog, created on first use with the stored share
        // fields and reused afterwards, so values from later responses do not reach a dialog that
        // already exists.
        bag_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (redBagShareDialog == null)
                    redBagShareDialog = new RedBagShareDialog(Product.this, h5Url, xUrl, bannerUrl,
                            imgUrl, title, desc, kl, pid);
                redBagShareDialog.show();
            }
        });
    }

    /**
     * 检查用户是否已关注当前商品
     *
     * @param shopid
     */
    private void prodIsFollow(String shopid) {
        // status true sets the followed icon and false the unfollowed one; other codes and errors
        // leave the icon unchanged.
        Request.getInstance().isFollow(Product.this, shopid, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException, IOException {
                Log.e("商品是否被关注", response);
                if (resCode == 0) {
                    JSONObject obj = new JSONObject(response);
                    JSONObject data = obj.getJSONObject("data");
                    boolean status = data.getBoolean("status");
                    if (status == false) {
                        follow_icon.setImageResource(R.drawable.follow_prod_un);

                    } else {
                        follow_icon.setImageResource(R.drawable.follow_prod_on);

                    }

                }

            }
        });
    }

    /**
     * 推荐商品
     *
     * @param pid
     * @param cateid
     */
    private void loadRecommendProd(String pid, String cateid) {
        // Parses the recommended items, each with its discount list, into a new productModelList.
        // Two MyAdapter instances share that list: one for the 2-column grid, whose layout manager
        // refuses vertical scrolling so the outer NestedScrollView does it, and one for the
        // horizontal rec_recView. Non-zero codes show msg, and errors are ignored.
        Request.getInstance().loadRecommendProd(this, pid, cateid, new CommonCallback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException {

                Log.e("推荐商品", response);
                if (resCode == 0) {
                    JSONArray array = new JSONObject(response).getJSONArray("data");
                    productModelList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        List<DiscountModel> list = new ArrayList<>();
                        ProductModel productModel = new ProductModel();
                        JSONObject prod = array.getJSONObject(i);
                        productModel.setId(prod.getInt("id"));
                        productModel.setQuantity(prod.getInt("quantity"));
                        productModel.setName(prod.getString("name"));
                        productModel.setCoverUrl(prod.getString("coverUrl"));
                        productModel.setPrice((float) prod.getDouble("price"));
                        productModel.setOriginalPrice((float) prod.getDouble("originalPrice"));
                        productModel.setUnit(prod.getString("unit"));
                        productModel.setNameUnit(prod.getString("nameUnit"));
                        productModel.setMachiningTags(prod.getString("machiningTags"));
                        productModel.setDefaultMachiningTag(prod.getString("defaultMachiningTag"));
                        productModel.setMaxWeight(prod.getDouble("maxWeight"));
                        productModel.setSpecification(prod.getJSONObject("properties").getString("specification"));
                        productModel.setSummary(prod.getString("summary"));
                        productModel.setTagFloatImgUrl(prod.getString("tagFloatImgUrl"));
                        for (int j = 0; j < prod.getJSONArray("discounts").length(); j++) {
                            DiscountModel discountModel = new DiscountModel();
                            JSONObject prodDis = prod.getJSONArray("discounts").getJSONObject(j);
                            discountModel.setName(prodDis.getString("name"));
                            discountModel.setDiscounttypename(prodDis.getString("discounttypename"));
                            list.add(discountModel);
                        }
                        productModel.setDiscounts(list);
                        productModelList.add(productModel);
                    }

                    mRecyclerView.setLayoutManager(new GridLayoutManager(Product.this, 2) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    mRecyclerView.setHasFixedSize(true);// 如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
                    LinearLayoutManager rec_linear_manager = new LinearLayoutManager(Product.this);
                    rec_linear_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rec_recView.setLayoutManager(rec_linear_manager);
                    mAdapter = new MyAdapter(Product.this, productModelList);
                    noStrockAdapter = new MyAdapter(Product.this, productModelList);
                    mRecyclerView.setAdapter(mAdapter);
                    rec_recView.setAdapter(noStrockAdapter);
                } else {
                    Toast.makeText(Product.this, msg, Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * 处理商品图
     *
     * @param productImgList
     */
    private void handlerProdImg(List<String> productImgList) {
        //在for循环前设置显示张数
        pagerCount.setText("1");
        // Builds one pager page per photo. With a video, page 0 is a container stacking the
        // player, an exit label, photo 0 as the cover and a centred play button, so the first
        // photo doubles as the cover. The counter starts at 1 over the photo count, so four photos
        // read 1 and /4. Each call sets a new adapter and adds another page listener.
        pagerTotal.setText("/" + productImgList.size());
        views = new ArrayList<>();
        dot_list = new ArrayList<>();
        for (int i = 0; i < productImgList.size(); i++) {
            // Only index 0 with a video becomes a video page; every other index is a plain image
            // view.
            if (isVideo && i == 0) {
                RelativeLayout videoBox = new RelativeLayout(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT
                );
                videoBox.setGravity(Gravity.CENTER);
                videoBox.setLayoutParams(lp);
                standardGSYVideoPlayer = new StandardGSYVideoPlayer(this);
                RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT
                );
                standardGSYVideoPlayer.setLayoutParams(slp);
                // The orientation helper starts disabled and is enabled in onPrepared, so rotation
                // cannot switch to full screen before playback has started.
                orientationUtils = new OrientationUtils(this,  standardGSYVideoPlayer);
                orientationUtils.setEnable(false);
                GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
                TextView exit_fullscreen = new TextView(this);
                // Touch gestures on, auto-rotation and landscape lock off, controls hidden after
                // 2500 ms, full-screen lock available and no caching while playing; fullicon is
                // the enlarge image.
                gsyVideoOption.setIsTouchWiget(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setAutoFullWithSize(true)
                        .setThumbPlay(false)
                        .setDismissControlTime(2500)
                        .setShowFullAnimation(false)
                        .setEnlargeImageRes(R.drawable.fullicon)
                        .setNeedLockFull(true)
                        .setUrl(videoUrl)
                        .setCacheWithPlay(false)
                        .setVideoAllCallBack(new GSYSampleCallBack() {
                            @Override
                            public void onPrepared(String url, Object... objects) {
                                super.onPrepared(url, objects);
                                //开始播放了才能旋转和全屏
                                orientationUtils.setEnable(true);
                                // isPlay marks a prepared player for the release in onDestroy and
                                // the rotation forwarding.
                                isPlay = true;
                            }

                            @Override
                            public void onQuitFullscreen(String url, Object... objects) {
                                super.onQuitFullscreen(url, objects);
                                Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);//title
                                Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);//当前非全屏player
                                // Leaving full screen returns the orientation to portrait when a
                                // helper exists.
                                if (orientationUtils != null) {
                                    orientationUtils.backToProtVideo();
                                }
                            }
                        }).setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        // Locking the player disables orientation handling and unlocking
                        // re-enables it, which is what onConfigurationChanged relies on.
                        if (orientationUtils != null) {
                            //配合下方的onConfigurationChanged
                            orientationUtils.setEnable(!lock);
                        }
                    }
                }).build(standardGSYVideoPlayer);
                {
                    standardGSYVideoPlayer.setBackgroundResource(R.color.heise);
                    standardGSYVideoPlayer.getBackButton().setVisibility(View.GONE);
                    standardGSYVideoPlayer.getCurrentPlayer().setBackgroundResource(R.color.heise);
                    standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                        // The full-screen button rotates through orientationUtils first, then
                        // opens window full screen with action bar and status bar hidden.
                        @Override
                        public void onClick(View v) {
                            //直接横屏
                            orientationUtils.resolveByClick();
                            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                            standardGSYVideoPlayer.startWindowFullscreen(Product.this, true, true);

                        }
                    });

                }
                videoBox.addView(standardGSYVideoPlayer);
                RelativeLayout.LayoutParams elp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                elp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                elp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Margins are pixels: 20 from the right and 100 from the bottom.
                elp.setMargins(0, 0, 20, 100);//左,上,右,下
                exit_fullscreen.setLayoutParams(elp);

                exit_fullscreen.setPadding(8, 4, 8, 4);
                exit_fullscreen.setText("退出视频");
                exit_fullscreen.setTextSize(12);
                exit_fullscreen.setTextColor(Color.parseColor("#ffffff"));
                exit_fullscreen.setBackgroundResource(R.drawable.radius_10_white);
                exit_fullscreen.setGravity(Gravity.CENTER);
                // Exit hides and pauses the player and brings back the cover and play button,
                // restoring the dark back icon and the inactive cart background.
                exit_fullscreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        standardGSYVideoPlayer.setVisibility(View.GONE);
                        standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
                        recyclableImageView.setVisibility(View.VISIBLE);//重新显示封面图
                        playerBtn.setVisibility(View.VISIBLE);
                        prod_close.setImageResource(R.drawable.back_black_icon);

                        footer_bar_cart2.setBackgroundResource(R.drawable.cart_unactive);
                    }
                });

                videoBox.addView(exit_fullscreen);
                // recyclableImageView and playerBtn are fields so the exit and play handlers can
                // toggle them; the cover reuses lp to fill the container and is added after the
                // player, so it draws on top of it.
                recyclableImageView = new RecyclableImageView(this);
                recyclableImageView.setBackgroundResource(R.color.white);
                recyclableImageView.setLayoutParams(lp);
                Picasso.with(this).load(productImgList.get(i)).into(recyclableImageView);
                videoBox.addView(recyclableImageView);
                //播放按钮
                playerBtn = new ImageView(this);
                // The play button is 160 by 160 pixels, centred, and added last so it stays above
                // the cover.
                RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(160, 160);
                blp.addRule(RelativeLayout.CENTER_IN_PARENT);
                playerBtn.setLayoutParams(blp);
                playerBtn.setImageResource(R.drawable.playerbtn_icon);
                videoBox.addView(playerBtn);
                // Play starts the player, hides the button and cover and switches to white icons
                // over the video.
                playerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        standardGSYVideoPlayer.getCurrentPlayer().startPlayLogic();
                        playerBtn.setVisibility(View.GONE);
                        standardGSYVideoPlayer.setVisibility(View.VISIBLE);
                        recyclableImageView.setVisibility(View.GONE);
                        prod_close.setImageResource(R.drawable.back_white_icon);
                        footer_bar_cart2.setBackgroundResource(R.drawable.cart_white);
                    }
                });//播放
                views.add(videoBox);
            } else {
                RecyclableImageView recyclableImageView = new RecyclableImageView(this);
                Picasso.with(this).load(productImgList.get(i)).into(recyclableImageView);
                views.add(recyclableImageView);

            }
        }
        // 初始化显示的位置，不能超过viewpager中界面的数量
        details_autoPlay.setOffscreenPageLimit(2);
        // Keeps two pages on each side alive, so the video page survives moving up to two pages
        // away; pages further away go through destroyItem.
        details_autoPlay.setCurrentItem(0);
        if (dot_list.size() != 0)
            dot_list.get(0).setImageResource(index_dot[1]);
        // 创建Adapter
        details_autoPlay.setAdapter(new DetailPageViewAdapter(this, views, productImgList));
        // 页面发生改变之后，切换被选中的小圆点
        details_autoPlay.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // On each page change it recolours dots and hides defaut_img when dots exist, updates
            // the counter to position plus one and, for a video product, pauses playback and sets
            // isPause, even when returning to page 0.
            @Override
            public void onPageSelected(int position) {
                if (dot_list.size() != 0) {
                    for (int i = 0; i < dot_list.size(); i++) {
                        if (position == i) {
                            dot_list.get(i).setImageResource(index_dot[1]);
                        } else {
                            dot_list.get(i).setImageResource(index_dot[0]);
                        }
                    }
                    if (defaut_img.getVisibility() == View.VISIBLE) {

                        defaut_img.setVisibility(View.INVISIBLE);
                    }
                }
                pagerCount.setText((position + 1) + "");
                if (isVideo) {
                    standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
                    isPause = true;
                }
            }
        });


    }

    /**
     * Routes most tappable views to onClick; prod_follow, prod_add_cart_a and prod_add_cart_btn
     * have no case there, and loadProdData replaces their listeners. The rest sets the backgrounds
     * of header, tabs, close and share buttons, cart icon and badge to alpha 0 and makes tab,
     * title and badge text transparent; mutate keeps these alpha changes from reaching other views
     * that share the same drawables.
     */
    private void eventBind() {
        tab.setClickable(true);
        close_red_bag.setOnClickListener(this);
        prod_follow.setOnClickListener(this);
        prod_price_down.setOnClickListener(this);
        warn_btn.setOnClickListener(this);
        arrival_btn.setOnClickListener(this);
        prod_more_btn.setOnClickListener(this);
        mask2.setOnClickListener(this);
        prod_right_float.setOnClickListener(this);
        close_noStock.setOnClickListener(this);
        tv.setOnClickListener(this);
        noStock_box.setOnClickListener(this);
        category_detail_close.setOnClickListener(this);
        share_active.setOnClickListener(this);
        prod_add_cart_a.setOnClickListener(this);
        prod_add_cart_btn.setOnClickListener(this);
        prod_close.setOnClickListener(this);
        product_close.setOnClickListener(this);
        prod_a_tab.setOnClickListener(this);
        prod_b_tab.setOnClickListener(this);
        prod_c_tab.setOnClickListener(this);
        prod_d_tab.setOnClickListener(this);
        prod_top_cart.setOnClickListener(this);
        prod_cart_below_btn.setOnClickListener(this);
        get_coupon_box.setOnClickListener(this);
        coupon_recview.setOnClickListener(this);
        product_pop_close.setOnClickListener(this);
        mask.setOnClickListener(this);
        prod_select_btn.setOnClickListener(this);
        category_detail_title.getBackground().mutate().setAlpha(0);
        product_close.getBackground().mutate().setAlpha(0);
        prod_a_tab.getBackground().mutate().setAlpha(0);
        prod_b_tab.getBackground().mutate().setAlpha(0);
        prod_b_tab.setTextColor(Color.argb(0, 0, 255, 0));
        prod_c_tab.getBackground().mutate().setAlpha(0);
        prod_d_tab.getBackground().mutate().setAlpha(0);
        tab.getBackground().mutate().setAlpha(0);
        prod_c_tab.setTextColor(Color.argb(0, 0, 255, 0));
        prod_d_tab.setTextColor(Color.argb(0, 0, 255, 0));
        tv_select_input.setTextColor(Color.argb(0, 0, 255, 0));
        footer_bar_cart.getBackground().mutate().setAlpha(0);
        share_active.getBackground().mutate().setAlpha(0);
        prod_cart_num.getBackground().mutate().setAlpha(0);
        prod_cart_num.setTextColor(Color.argb(0, 0, 255, 0));

    }

    /**
     * Looks up view fields in activity_product2; onCreate calls it before eventBind and before any
     * request, and both use these views. mask's background gets alpha 100 out of 255, and tab a
     * starts selected. prod_cart_num is looked up twice with the same id.
     */
    private void initView() {
        vip_box = findViewById(R.id.vip_box);
        prod_d_tab = findViewById(R.id.prod_d_tab);
        bagRedContent = findViewById(R.id.bagRedContent);
        //==========红包
        redbagcontainer = findViewById(R.id.redbagcontainer);
        redBagNotice = findViewById(R.id.redBagNotice);
        redbag_lt_bt = findViewById(R.id.redbag_lt_bt);
        redbag_md_bt = findViewById(R.id.redbag_md_bt);
        redbag_rt_bt = findViewById(R.id.redbag_rt_bt);
        redbag_lt_tp = findViewById(R.id.redbag_lt_tp);
        redbag_md_tp = findViewById(R.id.redbag_md_tp);
        redbag_rt_tp = findViewById(R.id.redbag_rt_tp);
        redbag_lt_md = findViewById(R.id.redbag_lt_md);
        redbag_md_md = findViewById(R.id.redbag_md_md);
        redbag_rt_md = findViewById(R.id.redbag_rt_md);
        //==========评论
        evaluateBox = findViewById(R.id.evaluateBox);
        evaluateCount = findViewById(R.id.evaluateCount);
        evaluateName = findViewById(R.id.evaluateName);
        evaluate = findViewById(R.id.evaluate);
        evaluateWord = findViewById(R.id.evaluateWord);
        evaluateDate = findViewById(R.id.evaluateDate);
        evaluateImg = findViewById(R.id.evaluateImg);
        evaluateIcon = findViewById(R.id.evaluateIcon);
        evaluateBtn = findViewById(R.id.evaluateBtn);
        reserve = findViewById(R.id.reserve);
        tip_icon_box = findViewById(R.id.tip_icon_box);
        dicount_listview = findViewById(R.id.dicount_listview);
        other_discount_box = findViewById(R.id.other_discount_box);
        left = findViewById(R.id.left);
        coupon_recview = findViewById(R.id.coupon_recview);
        recipesBox = findViewById(R.id.recipesBox);
        recipesRecView = findViewById(R.id.recipesRecView);
        selectListView = findViewById(R.id.selectListView);
        select_box = findViewById(R.id.select_box);//没有多规格时候隐藏
        warn_btn = findViewById(R.id.warn_btn);
        arrival_btn = findViewById(R.id.arrival_btn);
        pagerCount = findViewById(R.id.pagerCount);
        pagerTotal = findViewById(R.id.pagerTotal);
        prod_more_btn = findViewById(R.id.prod_more_btn);
        mask2 = findViewById(R.id.mask2);
        blank5 = findViewById(R.id.blank5);
        prod_right_float = findViewById(R.id.prod_right_float);
        close_noStock = findViewById(R.id.close_noStock);
        nervers = findViewById(R.id.nervers);
        rec_recView = findViewById(R.id.rec_recView);
        noStock_box = findViewById(R.id.noStock_box);
        blank4 = findViewById(R.id.blank4);
        reminderContent = findViewById(R.id.reminderContent);
        reminder = findViewById(R.id.reminder);
        category_detail_close = findViewById(R.id.category_detail_close);
        weight_btn = findViewById(R.id.weight_btn);
        packageStyle = findViewById(R.id.packageStyle);
        storeStyle = findViewById(R.id.storeStyle);
        brand = findViewById(R.id.brand);
        weight_instruct = findViewById(R.id.weight_instruct);
        t_send_notice = findViewById(R.id.t_send_notice);
        line0 = findViewById(R.id.line0);
        storeStyle_line = findViewById(R.id.storeStyle_line);
        brand_line = findViewById(R.id.brand_line);
        packageStyle_line = findViewById(R.id.packageStyle_line);
        recyelerview = findViewById(R.id.recyelerview);
        weigh_instruct = findViewById(R.id.weigh_instruct);
        brand_lt = findViewById(R.id.brand_lt);
        storeStyle_lt = findViewById(R.id.storeStyle_lt);
        packageStyle_lt = findViewById(R.id.packageStyle_lt);
        machining_llt = findViewById(R.id.machining_llt);
        prod_discount_box = findViewById(R.id.prod_discount_box);
        offline = findViewById(R.id.offline);
        prod_price_box = findViewById(R.id.prod_price_box);
//========
        prod_add_cart_btn = findViewById(R.id.prod_add_cart_btn);
        prod_cart_num = findViewById(R.id.prod_cart_num);
        prod_cart_num2 = findViewById(R.id.prod_cart_num2);
        prod_top_cart = findViewById(R.id.prod_top_cart);
        prod_cart_below_btn = findViewById(R.id.prod_cart_below_btn);//购物车
        prod_close = findViewById(R.id.prod_close);
        product_close = findViewById(R.id.product_close);
        recommend_prod_box = findViewById(R.id.recommend_prod_box);
        mRecyclerView = findViewById(R.id.recommend_prod);
        prod_details_box = findViewById(R.id.prod_details_box);
        category_detail_title = findViewById(R.id.category_detail_title);
        prod_cart_num = findViewById(R.id.prod_cart_num);
        footer_bar_cart = findViewById(R.id.footer_bar_cart);
        footer_bar_cart2 = findViewById(R.id.footer_bar_cart2);
        share_active = findViewById(R.id.share_active);
        tv_select_input = findViewById(R.id.tv_select_input);
        tab = findViewById(R.id.tab);
        plus_btn = findViewById(R.id.plus_btn);
        minus_btn = findViewById(R.id.minus_btn);
        prod_buy_num = findViewById(R.id.prod_buy_num);
        select_prod_price = findViewById(R.id.select_prod_price);
        select_prod_img = findViewById(R.id.select_prod_img);
        select_prod_stock = findViewById(R.id.select_prod_stock);
        select_pro_num = findViewById(R.id.select_pro_num);
        select_prod_unit3 = findViewById(R.id.select_prod_unit3);
        select_prod_unit = findViewById(R.id.select_prod_unit);
        mask = findViewById(R.id.mask);
        product_pop_close = findViewById(R.id.product_pop_close);
        select_prod_unit_b = findViewById(R.id.select_prod_unit_b);
        prod_add_cart_a = findViewById(R.id.prod_add_cart_a);
        mask.getBackground().setAlpha(100);
        tv = findViewById(R.id.tv);
        prod_select_btn = findViewById(R.id.prod_select_btn);
        //==========================
        prod_details = findViewById(R.id.prod_details);
        placeOfProduction = findViewById(R.id.placeOfProduction);
        prod_Specifications = findViewById(R.id.prod_Specifications);
        prod_specification = findViewById(R.id.prod_specification);
        prod_send_time = findViewById(R.id.prod_send_time);
        prod_old_price = findViewById(R.id.prod_old_price);
        prod_unit = findViewById(R.id.prod_unit);
        prod_summary = findViewById(R.id.prod_summary);
        dot_Box = findViewById(R.id.index_dot_layout);
        prod_a_tab = findViewById(R.id.prod_a_tab);
        prod_b_tab = findViewById(R.id.prod_b_tab);
        prod_c_tab = findViewById(R.id.prod_c_tab);
        details_autoPlay = findViewById(R.id.details_autoPlay);
        scrollView_container = findViewById(R.id.scrollView_container);
        top_container = findViewById(R.id.top_container);
        prod_a_tab.setSelected(true);
        prod_b_tab.setSelected(false);
        prod_c_tab.setSelected(false);

    }

    /**
     * Continues an action that needed login when resultCode is 1: 17 opens CartActivity, 86
     * repeats follow with prodPrice, 88 reloads details, 97 restarts the packet countdown if it
     * was not received, showing countDownBox and making redBagBox unclickable. Other codes and
     * results do nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) {//购物车
            if (resultCode == 1) {
                thisActivityOn = false;
                Intent intent = new Intent();
                intent.setClass(Product.this, CartActivity.class);
                startActivity(intent);
            }
        }
        if (requestCode == 86) {//关注
            if (resultCode == 1) {
                prodFollow(shopids, prodPrice);
            }
        }
        if (requestCode == 88) {//重新加载
            if (resultCode == 1) {
                loadProdData(pid, shopid);
            }
        }
        if (requestCode == 97) {//红包
            if (resultCode == 1) {
                if (isCountDown == false) {
                    redBagBox.setClickable(false);
                    countDownBox.setVisibility(View.VISIBLE);
                    openCountDown(redBagSeconds, isCountDown);//秒后出现红包

                }
            }
        }
    }

    /**
     * Shrinks noStock_box to zero while moving it right by screenWidth / 2 - 100 and down by 180
     * pixels over 600 ms, then hides it at the end; screenWidth 1080 moves it 440 pixels. mask2
     * hides immediately, and animBiger uses the same offsets in reverse.
     */
    public void animSmaller() {
        ObjectAnimator translationX = new ObjectAnimator();
        translationX = ObjectAnimator.ofFloat(noStock_box, "translationX", 0, screenWidth / 2 - 100);
        ObjectAnimator translationY = new ObjectAnimator();
        translationY = ObjectAnimator.ofFloat(noStock_box, "translationY", 0, 180);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(noStock_box, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(noStock_box, "scaleY", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        animatorSet.setDuration(600);
        animatorSet.start();
        mask2.setVisibility(View.GONE);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                noStock_box.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Shows noStock_box and mask2 and grows the box from the same offset and zero scale back to
     * its place over 600 ms; it stays visible afterwards.
     */
    public void animBiger() {
        noStock_box.setVisibility(View.VISIBLE);
        ObjectAnimator translationX = new ObjectAnimator();
        translationX = ObjectAnimator.ofFloat(noStock_box, "translationX", screenWidth / 2 - 100, 0);
        ObjectAnimator translationY = new ObjectAnimator();
        translationY = ObjectAnimator.ofFloat(noStock_box, "translationY", 180, 0);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(noStock_box, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(noStock_box, "scaleY", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        animatorSet.setDuration(600);
        animatorSet.start();
        mask2.setVisibility(View.VISIBLE);
    }

    /**
     * 设置到货提醒
     */
    private void setProdArrive() {
        // Sends isRemind for pid. On resCode 0 it confirms with a toast; data 1 means a reminder
        // is now set, so isRemind becomes 0 and both buttons show the set label, while any other
        // data means it was cleared and isRemind becomes 1. Other codes and errors change nothing.
        Request.getInstance().setProdRemind(Product.this, pid, isRemind, new CommonCallback() {
            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException, IOException {
                if (resCode == 0) {
                    JSONObject obj = new JSONObject(response);
                    int data = obj.getInt("data");
                    com.torlador.app.utils.T.showToast("设置成功");
                    if (data == 1) {
                        isRemind = 0;
                        warn_btn.setText("已设置到货提醒");
                        prod_add_cart_btn.setText("已设置到货提醒");
                    } else {
                        isRemind = 1;
                        warn_btn.setText("到货提醒");
                        prod_add_cart_btn.setText("到货提醒");
                    }
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * 关注商品
     *
     * @param shopid
     */
    private void prodFollow(String shopid, double price) {
        // Toggles follow for shopid at the given price. Success shows msg and picks the icon from
        // status; -99 opens Login with 86, so onActivityResult repeats the call with prodPrice.
        // Errors are ignored.
        Request.getInstance().addFollowsForProd(Product.this, shopid, price, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int resCode, String msg) throws JSONException, IOException {
                Log.e("添加关注", response);
                if (resCode == 0) {
                    JSONObject obj = new JSONObject(response);
                    JSONObject data = obj.getJSONObject("data");
                    boolean status = data.getBoolean("status");
                    ToastUtil.showToast(Product.this, msg);
                    if (status == true) {
                        follow_icon.setImageResource(R.drawable.follow_prod_on);
                    } else {
                        follow_icon.setImageResource(R.drawable.follow_prod_un);
                    }
                } else if (resCode == -99) {
                    Intent intent = new Intent();
                    intent.setClass(Product.this, Login.class);
                    startActivityForResult(intent, 86);

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // One handler for the views registered in eventBind; ids without a case, such as
        // prod_follow, reach default and do nothing.
        switch (v.getId()) {
            // Result 49 is set before closing, as prod_close and the back key also do.
            case R.id.category_detail_close:
                setResult(49);
                onBackPressed();
                break;
            // Builds a new CouponDialog on each tap with the current lists; the last one is kept
            // so onRestart can dismiss it.
            case R.id.get_coupon_box:
                couponDialog = new CouponDialog(Product.this, getCouponList, unGetCouponList);
                couponDialog.show();
                break;
            // Closes the packet overlay by hiding the four views that upRedBagAnimation showed.
            case R.id.close_red_bag:
                bigRedBagBox.setVisibility(View.GONE);
                mask3.setVisibility(View.GONE);
                bagRedContent.setVisibility(View.GONE);
                bag_share.setVisibility(View.GONE);
                break;
            case R.id.close_noStock:
                animSmaller();
                break;
            // Needs a non-empty token, otherwise opens Login without expecting a result; then
            // needs shopids from a loaded product. PriceDown receives prodPrice and shopids parsed
            // as an int.
            case R.id.prod_price_down: {
                if (SPUtils.getInstance().get("token", "").equals("")) {
                    startActivity(new Intent(Product.this, Login.class));
                    break;
                }
                if (shopids == null) {
                    break;
                }
                Intent intent = new Intent(Product.this, PriceDown.class);
                intent.putExtra("price", prodPrice);
                intent.putExtra("shopid", Integer.parseInt(shopids));
                startActivity(intent);
                break;
            }
            // Opens SearchResultActivity with this product's cateid; clearing thisActivityOn first
            // keeps onPause from popping the activity stack.
            case R.id.prod_more_btn: {
                //跳转到搜索页
                thisActivityOn = false;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cateid", cateid);
                intent.putExtras(bundle);
                intent.setClass(Product.this, SearchResultActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.warn_btn:
                Log.e("isRemind", "avxc" + isRemind);
                setProdArrive();
                break;
            // Opens the spec panel like prod_add_cart_a's option path: tv slides up over 400 ms,
            // mask shows and only prod_add_cart_btn stays clickable.
            case R.id.prod_select_btn:
                tv.setVisibility(View.VISIBLE);
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                myAnimation_Translate.setDuration(400);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(this,
                        android.R.anim.accelerate_decelerate_interpolator));
                prod_add_cart_a.setClickable(false);
                prod_add_cart_btn.setClickable(true);
                tv.startAnimation(myAnimation_Translate);
                mask.setVisibility(View.VISIBLE);
                break;
            case R.id.mask2:
                animSmaller();
                break;
            case R.id.prod_right_float:
                animBiger();
                break;
            // Tapping mask slides tv down over 1000 ms, restores prod_add_cart_a and hides mask
            // after 300 ms; unlike product_pop_close it keeps num as chosen.
            case R.id.mask:
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f);
                myAnimation_Translate.setDuration(1000);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(this,
                        android.R.anim.accelerate_decelerate_interpolator));
                tv.startAnimation(myAnimation_Translate);
                tv.setVisibility(View.GONE);
                prod_add_cart_a.setClickable(true);
                prod_add_cart_btn.setClickable(false);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                mask.setVisibility(View.GONE);

                            }
                        },
                        300);

                break;
            // Cart icon: opens CartActivity only when the LOGIN key exists and is true; otherwise
            // Login opens with 17, so a successful login continues into the cart.
            case R.id.prod_top_cart: {
                thisActivityOn = false;
                if (SPUtils.getInstance().contains("LOGIN")) {
                    boolean isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
                    if (isLogin) {
                        Intent intent = new Intent();
                        intent.setClass(Product.this, CartActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(Product.this, Login.class);
                        startActivityForResult(intent, 17);
                    }

                } else {
                    Intent intent = new Intent();
                    intent.setClass(Product.this, Login.class);
                    startActivityForResult(intent, 17);
                }
                break;
            }
            // Both share buttons fetch packet data with isRedBag false, which shows only the share
            // dialog.
            case R.id.share_active:
                getRedBagData(false);
                break;
            case R.id.share_active_grey:
                getRedBagData(false);
                break;
            // Tab scrolls are posted so they run after pending layout. The first tab scrolls fully
            // up; the others scroll smoothly to 250 pixels above their section's top so the header
            // does not cover it.
            case R.id.prod_a_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.fullScroll(View.FOCUS_UP);
                    }
                });
                break;
            case R.id.prod_b_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.smoothScrollTo(0, prod_details_box.getTop() - 250);
                    }
                });
                break;
            case R.id.prod_c_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.smoothScrollTo(0, recommend_prod_box.getTop() - 250);
                    }
                });
                break;
            case R.id.prod_d_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.smoothScrollTo(0, evaluateBox.getTop() - 250);//减去顶部标题栏的高度
                    }
                });
                break;

            case R.id.prod_cart_below_btn: {
                thisActivityOn = false;
                if (SPUtils.getInstance().contains("LOGIN")) {
                    boolean isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
                    if (isLogin) {
                        Intent intent = new Intent();
                        intent.setClass(Product.this, CartActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(Product.this, Login.class);
                        startActivityForResult(intent, 17);
                    }

                } else {
                    Intent intent = new Intent();
                    intent.setClass(Product.this, Login.class);
                    startActivityForResult(intent, 17);
                }
                break;
            }
            // Closes the panel like mask, but after 300 ms also resets num to 1 and the panel
            // labels, using the same weight or unit split as the add handlers.
            case R.id.product_pop_close:
                tv.setVisibility(View.GONE);
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f);
                myAnimation_Translate.setDuration(1000);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(this,
                        android.R.anim.accelerate_decelerate_interpolator));
                tv.startAnimation(myAnimation_Translate);
                tv.setVisibility(View.GONE);
                prod_add_cart_a.setClickable(true);
                prod_add_cart_btn.setClickable(false);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                mask.setVisibility(View.GONE);
                                num = 1;
                                if (model.getIsStepByMaxWeight() == 1) {
                                    select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                                    select_prod_unit_b.setText("购买数量：(g)");
                                    if (model.getQuantity() > 0) {
                                        prod_buy_num.setText((int) (num * model.getMaxWeight()) * 1 + "g");
                                        select_pro_num.setText("已选：" + (int) (1 * model.getMaxWeight()) + "g");

                                    } else {
                                        select_pro_num.setText("已选：0 g");
                                        prod_buy_num.setText((int) (num * model.getMaxWeight()) * 0 + "g");
                                    }
                                } else {
                                    select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                                    select_prod_unit_b.setText("购买数量：(" + model.getUnit() + ")");
                                    if (model.getQuantity() > 0) {
                                        select_pro_num.setText("已选：1" + model.getUnit());
                                        prod_buy_num.setText("1");
                                    } else {
                                        select_pro_num.setText("已选：0" + model.getUnit());
                                        prod_buy_num.setText("0");
                                    }
                                }

                            }
                        },
                        300);

                break;
            case R.id.prod_close:
                setResult(49);
                onBackPressed();
                break;
            default:
                break;

        }
    }

    /**
     * 捕捉Back事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result 49 and runs onBackPressed here, returning false so
        // super.onKeyDown never sees it; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(49);
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 购物车数量
     */
    private void addCartNum() {
        // Unlike shopCartNum it shows both badges without checking login or count, writing the
        // stored shoppingcart_count; the add animation calls it right after raising that count.
        prod_cart_num2.setVisibility(View.VISIBLE);
        prod_cart_num.setVisibility(View.VISIBLE);
        prod_cart_num2.setText(SPUtils.getInstance().get("shoppingcart_count", 0) + "");
        prod_cart_num.setText(SPUtils.getInstance().get("shoppingcart_count", 0) + "");
    }

    /**
     * 分享设置
     */
    private void selectShare() {
        // Shows a bottom dialog that fills the width. Two rows call share with the session or the
        // timeline scene; the third, when LOGIN is true, requests a share code for model's id and
        // copies it to the clipboard, and without login opens Login with 17. model has to be
        // loaded before that row is tapped.
        final AlertDialog dialog = new AlertDialog.Builder(Product.this, R.style.DialogTheme).create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.select_share_dialog);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        View view = window.getDecorView();
        final LinearLayout wxhy = view.findViewById(R.id.wxhy);
        final LinearLayout wxpyq = view.findViewById(R.id.wxpyq);
        final LinearLayout kl = view.findViewById(R.id.kl);
        final TextView cancel = view.findViewById(R.id.cancel);
        wxhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        kl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) SPUtils.getInstance().get("LOGIN", false)) {
                    ShareCodeService.ID id = new ShareCodeService.ID();
                    id.setProductid(model.getId());

                    // The request runs on the io scheduler and its result is handled on the main
                    // thread, where the dialog and clipboard can be touched. Arguments are the
                    // product id, deliverSiteId, token, app version name and "0".
                    RetrofitProvider.getInstance().create(ShareCodeService.class)
                            .getShareCode(id, (String) SPUtils.getInstance().get("deliverSiteId", ""), (String) SPUtils.getInstance().get("token", ""), AppUtils.getVersionName(Product.this), "0")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ShareCodeService.GetShareCodeRes>() {
                                @Override
                                public void call(ShareCodeService.GetShareCodeRes getShareCodeRes) {
                                    dialog.dismiss();
                                    String shareCode = getShareCodeRes.getData().getShareCode();
                                    if (shareCode == null || shareCode.equals("")) {
                                        com.torlador.app.utils.T.showToast("复制口令失败");
                                    } else {
                                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        // The clip label is the stored memberid as text; a null or
                                        // empty code reports failure instead of copying.
                                        cm.setPrimaryClip(ClipData.newPlainText("" + (int) SPUtils.getInstance().get("memberid", 0), shareCode));
                                        com.torlador.app.utils.T.showToast("复制成功, 快去粘贴给其他小伙伴吧～");
                                        dialog.dismiss();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                    com.torlador.app.utils.T.showToast("复制口令失败");
                                }
                            });
                } else {
                    Intent intent = new Intent();
                    intent.setClass(Product.this, Login.class);
                    startActivityForResult(intent, 17);
                }
            }
        });
    }

    /**
     * Read from the intent bundle; when true addCard tags adds with s_viewadd and sends word.
     */
    private boolean isSearchPage = false;
    /**
     * Search keyword, read only when isSearchPage is true; otherwise "" is sent.
     */
    private String word = "";
    /**
     * Shared by every panel slide; each handler assigns a new TranslateAnimation here before
     * starting it.
     */
    private Animation myAnimation_Translate;
    private View view_pop;
    private ImageView pop_img;
    /**
     * Display width in pixels, read in onCreate, from which the noStock_box animations take their
     * horizontal offset.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 分享到微信
     *
     * @param flag 0=好友，其他=朋友圈
     */
    private void share(final int flag) {
        // Works off the main thread because Picasso's get() loads the cover synchronously and
        // refuses the main thread. When isWXAppInstalled is false it posts a runnable to the UI
        // thread and stops. Otherwise it sends a webpage message with a fixed title, the cover as
        // thumbnail and the current milliseconds as transaction; the scene is session when flag
        // equals WXSceneSession and timeline for any other value. Exceptions are printed and
        // dropped.
        thisActivityOn = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IWXAPI api = WXAPIFactory.createWXAPI(Product.this, APP_ID, false);
                    api.registerApp(APP_ID);
                    Log.d("HomeFragment", "api.isWXAppInstalled():" + api.isWXAppInstalled());

                    if (!api.isWXAppInstalled()) {
                        Product.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tt.INSTANCE.say("请安装最新版微信");
                            }
                        });
                        return;
                    }

                    Bitmap bmp = Picasso.with(Product.this).load(model.getCoverUrl()).get();
                    WXWebpageObject webpage = new WXWebpageObject();

                    Log.d("Product32131", WX_URL + "/Shop/Shared/" + model.getId());

                    webpage.webpageUrl = WX_URL + "/Shop/Shared/" + model.getId();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = "我在鲜集生鲜发现一个宝贝";
                    msg.setThumbImage(bmp);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = flag == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 加入购物车
     *
     * @param start
     * @param num
     */
    public void addCard(final View start, final String num, final int pid) {
        // Adds num units of pid to the server cart with processingLabelId; num must parse as an
        // int. A missing LOGIN key opens Login without result, while LOGIN false opens it with 88
        // so success reloads details. Search visits send s_viewadd and the keyword. resCode 0 may
        // post EnjoyEvent and animates from start to a cart icon; 10 shows CartSoonFullDialog, -10
        // CartFullDialog, -99 Login with 88, others a toast.
        MobclickAgent.onEvent(Product.this, "productAddCart");
        if (SPUtils.getInstance().contains("LOGIN")) {
            Boolean isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
            if (isLogin) {
                searchTag = "";
                if (isSearchPage) {
                    searchTag = "s_viewadd";//查看添加来自搜索页
                }
                Log.e("deliverSiteId",(String) SPUtils.getInstance().get("deliverSiteId", ""));
                Request.getInstance().newAddShoppingCartTag(Product.this, pid, Integer.parseInt(num), 0, searchTag, word,processingLabelId, new CommonCallback() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(String response, int resCode, String msg) {
                        Log.e("加入购物车", response);
                        if (resCode == 0) {
                            if (Common.isHasEnjoyProd(pid, prodPrice)) {
                                RxBus.Companion.getDefault().post(new EnjoyEvent());
                            }
                            AniManager aniManager;
                            if (ttt > 0) {
                                aniManager = CartAnim.INSTANCE.getAnim(Product.this, start, footer_bar_cart, new DecelerateInterpolator());
                            } else {
                                aniManager = CartAnim.INSTANCE.getAnim(Product.this, start, footer_bar_cart2, new DecelerateInterpolator());
                            }
                            aniManager.setOnAnimListener(new AniManager.AnimListener() {
                                @Override
                                public void setAnimBegin(AniManager aniManager) {
                                }

                                @Override
                                public void setAnimEnd(AniManager aniManager) {
                                    // At the animation's end the stored count rises by num, so 3
                                    // plus "2" gives 5; badges then update and CartRefresh(true)
                                    // is posted, so the count changes only after the animation
                                    // finishes.
                                    int carNum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                    Log.e("前carNum", carNum + "");
                                    carNum += Integer.parseInt(num);
                                    Log.e("num", num + "");
                                    Log.e("后carNum", carNum + "");
                                    SPUtils.getInstance().put("shoppingcart_count", carNum);
                                    addCartNum();//添加数字
                                    RxBus.Companion.getDefault().post(new CartRefresh(true));
                                }
                            });
                        } else if (resCode == 10) {
                            new CartSoonFullDialog(Product.this).show();
                        } else if (resCode == -10) {
                            new CartFullDialog(Product.this).show();

                        } else if (resCode == -99) {
                            thisActivityOn = false;
                            Toast.makeText(Product.this, msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(Product.this, Login.class);
                            startActivityForResult(intent, 88);
                        } else {
                            Toast.makeText(Product.this, msg, Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            } else {
                thisActivityOn = false;
                Intent intent = new Intent();
                intent.setClass(Product.this, Login.class);
                startActivityForResult(intent, 88);
            }
        } else {
            thisActivityOn = false;
            Intent intent = new Intent();
            intent.setClass(Product.this, Login.class);
            Product.this.startActivity(intent);
        }

    }


    /**
     * Pager adapter over views built beforehand by handlerProdImg, so a position always maps to
     * the same view; destroyItem only detaches it and instantiateItem attaches it again. A tap on
     * any page, the video page included, opens ViewPagerActivity with every photo url and the
     * tapped index through a scene transition.
     */
    class DetailPageViewAdapter extends PagerAdapter {
        private List<View> pic_item;
        private Context context;
        private List<String> picList;

        public DetailPageViewAdapter(Context context, List<View> pic_item, List<String> picList) {
            this.context = context;
            this.pic_item = pic_item;
            this.picList = picList;
        }

        @Override
        public int getCount() {
            return pic_item.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The click listener is set each time the page is attached, capturing position as the
            // viewer's start index.
            final View view = pic_item.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewPagerActivity.class);
                    thisActivityOn = false;
                    // picList is cast to ArrayList for the extra; handlerProdImg's caller builds
                    // it as an ArrayList.
                    intent.putStringArrayListExtra("urls", (ArrayList) picList);
                    intent.putExtra("position", position);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Product.this);
                    context.startActivity(intent, options.toBundle());
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pic_item.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Recommendation cards. A card tap opens another Product with the item's id and cateId in the
     * bundle. The add icon posts AddCartCount for one unit when this page's product has no
     * processing options, otherwise it opens BuyDetailDg with the item's data and this page's
     * option list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context context;
        private List<ProductModel> productModelList;

        public MyAdapter(Context context, List<ProductModel> productModels) {
            this.context = context;
            this.productModelList = productModels;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_recommend_item, null, true);
            MyAdapter.ViewHolder holder = new MyAdapter.ViewHolder(v);
            return holder;
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, int position) {
            // Binds the cover (RGB_565, skipping memory-cache reads), unit, formatted price, the
            // first discount's type name, name, optional float tag, and a struck-through original
            // price when it differs from the price.
            final ProductModel item = productModelList.get(position);
            DecimalFormat df = new DecimalFormat("######0.00");
            if (!item.getCoverUrl().equals("")) {
                Picasso.with(context).load(item.getCoverUrl()).config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE).into(holder.prod_item_img);
            }
            holder.prod_item_unit.setText("/" + item.getNameUnit());
            holder.prod_item_price.setText("¥" + df.format(item.getPrice()));
            if (item.getDiscounts().size() > 0) {
                holder.prod_item_dicount.setVisibility(View.VISIBLE);
                holder.prod_item_dicount.setText(item.getDiscounts().get(0).getDiscounttypename());
            }
            holder.prod_item_name.setText(item.getName());
            if (item.getTagFloatImgUrl() != null && !item.getTagFloatImgUrl().equals("") && !item.getTagFloatImgUrl().equals("null")) {
                holder.tagFloatImg.setVisibility(View.VISIBLE);
                Picasso.with(context).load(item.getTagFloatImgUrl()).placeholder(R.drawable.placeholder_pic).into(holder.tagFloatImg);
            } else {
                holder.tagFloatImg.setVisibility(View.GONE);
            }
            if ((float) item.getOriginalPrice() != item.getPrice()) {
                holder.oPrice.setVisibility(View.VISIBLE);
                holder.oPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.oPrice.setText("¥" + df.format(item.getOriginalPrice()));
            } else {
                holder.oPrice.setVisibility(View.GONE);

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisActivityOn = false;
                    MobclickAgent.onEvent(context, "recommendProdDetail");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // getLayoutPosition reads the item at tap time rather than the position
                    // captured when the row was bound.
                    bundle.putString("pid", String.valueOf(productModelList.get(holder.getLayoutPosition()).getId()));
                    bundle.putString("cateid", String.valueOf(productModelList.get(holder.getLayoutPosition()).getCateId()));
                    intent.putExtras(bundle);
                    intent.setClass(context, Product.class);
                    context.startActivity(intent);
                }
            });
            holder.prod_item_addCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The test looks at this page's processingLabelBeanList, not at the
                    // recommended item's own options.
                    if (processingLabelBeanList.size() == 0) {
                        RxBus.Companion.getDefault().post(new AddCartCount("1", String.valueOf(item.getId()), holder.prod_item_addCart));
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
                                processingLabelBeanList
                        );
                        BuyDetailDg.INSTANCE.showBuyDetailDialog(context, commonData);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return productModelList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rec_item_box;
            public ImageView prod_item_img;
            public TextView oPrice;
            public TextView prod_item_name;
            public TextView prod_item_dicount;
            public TextView prod_item_price;
            public TextView prod_item_unit;
            public ImageView prod_item_addCart;
            public ImageView tagFloatImg;

            public ViewHolder(View view) {
                super(view);
                oPrice = view.findViewById(R.id.oPrice);
                prod_item_img = view.findViewById(R.id.prod_item_img);
                tagFloatImg = view.findViewById(R.id.tagFloatImg);
                prod_item_addCart = view.findViewById(R.id.prod_item_addCart);
                prod_item_unit = view.findViewById(R.id.prod_item_unit);
                prod_item_price = view.findViewById(R.id.prod_item_price);
                prod_item_dicount = view.findViewById(R.id.prod_item_dicount);
                prod_item_name = view.findViewById(R.id.prod_item_name);
                rec_item_box = view.findViewById(R.id.rec_item_box);

            }
        }
    }

    /**
     * 称重说明弹窗
     */
    public class WeighDialog extends Dialog {
        /**
         * Dialog showing weighed-goods billing text with a close button; initView runs after
         * setContentView in onCreate so the lookups find the layout's views, and Html.fromHtml
         * turns each br tag into a line break.
         */
        Button closeDialogBtn;
        TextView instruct_content;
        Context context;

        public WeighDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.weighdialog);
            initView();
        }

        private void initView() {
            closeDialogBtn = findViewById(com.torlador.app.R.id.closeDialogBtn);
            instruct_content = findViewById(R.id.instruct_content);
            instruct_content.setText(Html.fromHtml(
                    "·该生鲜商品属于称重商品<br>" +
                            "·鲜集会按照商品最大规格扣款，若您收到的商品实际规格小于最大规格，鲜集会在您收到商品后，由系统退还差价给您"));
            closeDialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeighDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Grid adapter over the spec tags. It keeps the list it was given, the same object
     * loadProdData fills and the tag tap flags, so notifyDataSetChanged is enough to recolour:
     * selected items get #a1e0ff and others #f6f6f6. getItemId always returns 0.
     */
    class SelectAdapter extends BaseAdapter {
        Context context;
        List<ProductModel.TagModel> tagModelList;

        public SelectAdapter(Context context, List<ProductModel.TagModel> tagModels) {
            this.context = context;
            this.tagModelList = tagModels;
        }

        @Override
        public int getCount() {
            return tagModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return tagModelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Reuses a recycled row's holder from its tag; only the title and background are
            // rebound.
            if (view == null) {
                view = View.inflate(context, R.layout.prod_select_item, null);
                viewHolder = new ViewHolder();
                viewHolder.evaluate_content = view.findViewById(R.id.evaluate_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.evaluate_content.setText(tagModelList.get(i).getTitle());
            if (tagModelList.get(i).isSelected()) {
                viewHolder.evaluate_content.setBackgroundColor(Color.parseColor("#a1e0ff"));
            } else {
                viewHolder.evaluate_content.setBackgroundColor(Color.parseColor("#f6f6f6"));
            }
            return view;
        }


        public class ViewHolder {
            TextView evaluate_content;
        }
    }

    /**
     * Set true on the first spec-tag tap and not reset anywhere in this class, so only loads
     * before that tap add the processing list's spacing decoration.
     */
    private boolean isChangeRule = false;//是否改变规格

    /**
     * Lists the inline discounts with discounttypename as tag and name as title, keeping the list
     * object it is given. A missing key prints the JSONException and leaves that row's previous
     * text in place.
     */
    private class DiscountAdapter extends BaseAdapter {

        Context context;
        List<JSONObject> discountModelList;

        public DiscountAdapter(Context context, List<JSONObject> discountModelList) {
            this.context = context;
            this.discountModelList = discountModelList;
        }

        @Override
        public int getCount() {
            return discountModelList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null; the list's item click only opens the discount dialog and never reads
            // the item.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.prod_discount_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = view.findViewById(R.id.title);
                viewHolder.tag = view.findViewById(R.id.tag);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                viewHolder.tag.setText(discountModelList.get(i).getString("discounttypename"));
                viewHolder.title.setText(discountModelList.get(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }


        public class ViewHolder {
            TextView title;
            TextView tag;
        }
    }

    /**
     * Read in onPause: when true, leaving the screen pops every activity ActivityManager tracks.
     * Each navigation started from this class sets it false before starting the next screen.
     */
    private boolean thisActivityOn = false;
}
