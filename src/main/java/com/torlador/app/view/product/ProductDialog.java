/*
 * Shows one product's detail page inside a full-height bottom sheet. loadProdData fetches the
 * detail JSON, fills a ProductModel and almost every view, and wires the cart, spec-tag,
 * processing-label, discount, weight and red-packet controls. Its callback then starts side
 * requests for recipes, coupons, delivery time, follow state and recommendation pages, each of
 * which fills its own section. The listeners share pid, shopid, num, model and processingLabelId,
 * and every load rewrites these fields; picking another spec tag reloads through the same method.
 * The call order is show, onCreateView (bind views, eventBind, loadProdData, initFontSize), then
 * onStart, which stretches the sheet, and onDestroy, which disposes the font-size subscription.
 */
package com.torlador.app.view.product;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.torlador.app.R;
import com.torlador.app.customView.CountDownProgress;
import com.torlador.app.customView.CountDownView;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.CouponDialog;
import com.torlador.app.customView.dialog.ProdDiscountDialog;
import com.torlador.app.customView.dialog.RedBagShareDialog;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.MyNestedScrollView;
import com.torlador.app.utils.RecyclableImageView;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.view.home.bean.RecommendAdapter;
import com.torlador.app.view.home.bean.RecommondBean;
import com.torlador.app.view.product.bean.GetCouponBean;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.product.bean.ProductModel;
import com.torlador.app.view.product.bean.RecipesBean;
import io.reactivex.disposables.Disposable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.panpf.sketch.SketchImageView;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.webkit.WebViewClient;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.common.Common;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.RxB;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.io.IOException;
import java.util.Arrays;
import org.json.JSONException;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Toast;
import com.squareup.picasso.MemoryPolicy;
import com.torlador.app.constant.Constant;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.utils.SpaceItemDecoration;
import com.torlador.app.view.user.VipActivity;
import java.text.DecimalFormat;
import org.jetbrains.annotations.NotNull;
import android.os.CountDownTimer;
import android.support.v7.widget.GridLayoutManager;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.login.Login;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.torlador.app.utils.ToastUtil;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.search.SearchResultActivity;
import com.torlador.app.view.user.PriceDown;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.AddCartCount;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.Tt;

/**
 * 商品详情
 */
@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements
		View.OnClickListener {

	/**
	 * These view fields are bound once in onCreateView from R.layout.activity_product. Every later
	 * method and callback reads them, so none of them may be used before onCreateView has run.
	 */
	private ImageView product_close;
	private ImageView prod_close;
	private Context context;
	private RelativeLayout noStock_box;
	private ImageView pop_img;
	private ImageView close_noStock;
	private ImageView product_pop_close;
	private ImageView nervers;
	private TextView plus_btn;
	private TextView minus_btn;
	private TextView evaluate;//评价次数
	private TextView evaluateCount;//评论次数
	private ImageView evaluateIcon;

	private LinearLayout packageStyle_lt;

	private LinearLayout storeStyle_lt;
	
	private ImageView follow_icon;//关注按钮

	private TextView packageStyle;
	private TextView storeStyle;
	private TextView placeOfProduction;
	private TextView placeText;
    private RelativeLayout vip_box;

	private View packageStyle_line;
	private View storeStyle_line;
	private View brand_line;
	private View line0;

	private LinearLayout weigh_instruct;
	private ImageView weight_instruct;
	private TextView weight_btn;

	/**
	 * Behavior of the sheet's parent view. It is fetched in the runnable that onStart posts, once
	 * the content is attached, and stays null until that runnable has run.
	 */
	private BottomSheetBehavior mBottomSheetBehavior;

	private WebView prod_details;
	private LinearLayout prod_details_box;
	/**
	 * Address of the description page from the last successful detail load; initWebView loads it
	 * into prod_details.
	 */
	private String descriptionUrl;

	private LinearLayout category_detail_close;
	private RelativeLayout category_detail_title;
	private ImageView prod_right_float;
	private ImageView share_active;
	private ImageView share_active_grey;
	private ImageView prod_break_close;
	RelativeLayout net_break_view;
	Button net_break_re_try_btn;

	private WebSettings mWebSettings;

    /**
     * Set at the start of each successful detail load, before its fields are filled. The
     * cart-button handlers and the panel-reset runnables read it at tap time, so they see the
     * product of the latest load. It is null until the first load succeeds.
     */
    private ProductModel model;// 该页商品信息

	SketchImageView sketchImageView;
	RecyclableImageView recyclableImageView;

	private TextView left;

	private TagTextView prod_name;
	private TextView prod_summary;
	private TextView prod_old_price;
	private TextView prod_price;
	private TextView prod_add_cart_a;
	private TextView prod_unit;
	private LinearLayout prod_price_box;
	private TextView warn_btn;
	private LinearLayout prod_discount_box;
	private LinearLayout prod_price_down;
	private LinearLayout other_discount_box;
	private RelativeLayout get_coupon_box;

	private RelativeLayout mask;
	private RelativeLayout mask2;
	private RelativeLayout mask3;
	private ImageView defaut_img;
	private RecyclerView coupon_recview ;
	private LinearLayout select_box;

	private RelativeLayout tv;
	private TextView tv_select_input;// 搜索框的关键字
	private String btnImgUrl;
    /**
     * 搜索来源标记
     */
	private String searchTag;

	private TextView prod_specification;
	private TextView prod_Specifications;
	private TextView prod_send_time;
	private TextView title_line1;
	private TextView reserve;

	private TextView footer_bar_cart;
	private TextView footer_bar_cart2;

	private RecyclerView recyelerview;

	private TextView prod_a_tab;
	private TextView prod_b_tab;
	private TextView prod_c_tab;
	private TextView prod_d_tab;

	/**
	 * Screen size in pixels, taken in onCreateView. animSmaller and animBiger use half the width,
	 * minus 100, as the sideways offset the no-stock box shrinks toward and grows from.
	 */
	private int screenWidth;
	private int screenHeight;

	private ViewFlipper filpper;

	private Animation myAnimation_Translate;

	/**
	 * Copy of the product's isReceiveRedPackages flag. When true, openCountDown shows the red
	 * packet at once instead of counting down. onActivityResult for request 97 restarts the
	 * countdown only while this flag is false.
	 */
	private boolean isCountDown;
	private ViewGroup dot_Box;
	private TextView pagerCount;
	private TextView pagerTotal;

	private List<RecipesBean.DataBean> dataBeanList;
	private RecyclerView recipesRecView;
	private LinearLayout recipesBox;
	private RelativeLayout redBagBox;
	private LinearLayout countDownBox;
	private CountDownProgress countDownProgress;
	private CountDownView countDownView;

	/**
	 * Flag sent to setProdRemind. It becomes 1 after the server reports that no arrival reminder
	 * is set, so the next tap sets one, and 0 after it reports that one is set. setProdArrive sets
	 * it again from each server answer.
	 */
	private int isRemind;
	private boolean isArrival = true;

	private LinearLayout reminder;
	private TextView reminderContent;

	private TextView t_send_notice;
	private LinearLayout offline;//售罄

	/**
	 * Dialog window captured in onCreateDialog. onPause swaps its window animation style while it
	 * is non-null.
	 */
	Window win;
	
	private int progress = 0;

	/**
	 * Extra text size in pixels, read from the "fontSizeDy" preference; -1 when the preference is
	 * unset. setFontSize adds it to the base sizes below. Any value above -1, zero included, makes
	 * setFontSize overwrite the layout's sizes.
	 */
	private float fontSize ;
	/**
	 * Base text sizes, converted from 18, 16, 15, 14, 13 and 12 dp to pixels by initFontSize. This
	 * puts them in the same unit as the stored offset, so the two can simply be added.
	 */
	private float fontSize_18 ;
	private float fontSize_16 ;
	private float fontSize_15 ;
	private float fontSize_14 ;
	private float fontSize_13 ;
	private float fontSize_12 ;
	private RelativeLayout prod_top_cart;
	private TextView prod_cart_num;
	private TextView prod_cart_num2;
	private Product.MyAdapter mAdapter;
	private Product.MyAdapter noStrockAdapter;
	private LinearLayout prod_more_btn;
	private RecyclerView mRecyclerView;
	private TextView evaluateWord;//文字评论
	private TextView evaluateName;//评论人名
	private TextView evaluateDate;//评论时间
	private RoundedImageView evaluateImg;//评论人头像
	private LinearLayout evaluateBox;
	private Button evaluateBtn;
	private RoundedImageView me_header_img;

	//红包
	private RelativeLayout redbagcontainer;
	private RelativeLayout bigRedBagBox;
	private TextView redBagNotice;
	private SketchImageView redbag_lt_tp;
	private SketchImageView redbag_lt_md;
	private SketchImageView redbag_lt_bt;
	private SketchImageView redbag_md_tp;
	private SketchImageView redbag_md_md;
	private SketchImageView redbag_md_bt;
	private SketchImageView redbag_rt_tp;
	private SketchImageView redbag_rt_md;
	private SketchImageView redbag_rt_bt;
	private LinearLayout bagRedContent;
	private LinearLayout bag_amount;
	private TextView bag_price;
	private TextView find_bag_record;
	private SketchImageView bag_share;
	private ImageView close_red_bag;
	/**
	 * Cell index read from the "RedPosition" field. showRedBag maps 0 through 8 onto the nine
	 * red-packet image views.
	 */
	private int redBagPosition;

	/**
	 * Number of seconds the countdown runs before the red packet appears, copied from
	 * redPackagesSecond on each load.
	 */
	private int redBagSeconds;

	GifDrawable gifDrawable ;

	private LinearLayout tip_icon_box ;
	private ImageView tagImg ;
	List<LabelBean> tags;


	private View head_bg;
	private View view_pop;
	
	private TextView recommendMenuText;
	private LinearLayout recommend_prod_box;
	private TextView brandText;
	
	private TextView sRuleText;
	private TextView ruleDetailText;
	
	
	private Product.WeighDialog weighDialog;


	private LinearLayout prod_follow;
	private SingleLineZoomTextView prod_buy_num;
	private RecyclerView rec_recView;
	private RelativeLayout top_container;

	/**
	 * Category id string from the detail JSON. It is sent with every recommendation page and
	 * passed to the search screen by the "more" button.
	 */
	private String cateid;
	private String prodId;
	/**
	 * Delivery slot description chosen by initTime: the first slot whose time is later than now
	 * plus the pickup lead time. It stays null while no slot has qualified.
	 */
	private String nowTime;
	/**
	 * Purchase quantity in the selection panel. Each load and each panel reset sets it to 1, plus
	 * and minus keep it between 1 and the stock quantity, and the panel's confirm button sends it
	 * to addCard as text.
	 */
	private int num;
	/**
	 * Location strings read from preferences in loadProdData and sent with the detail request.
	 * They are empty when none of the keys holds a value.
	 */
	private String userLocationLat;
	private String userLocationLng;
	private ProductDialog productDialog;
	/**
	 * Fragment manager passed to show. It is kept so that RecommendAdapter can be given the same
	 * manager when the recommendation grid is built.
	 */
	private FragmentManager manager;
	private MyNestedScrollView scrollView_container ;
	private Button prod_add_cart_btn;
	private Button arrival_btn;
	private LinearLayout brand_lt;
	private TextView brand;
	private ImageView smallAd;
	private LinearLayout machining_llt;
	private MachiningAdapter adapter;
	private int lastScrollY = 0;
	/**
	 * When true, onPause asks ActivityManager to pop all activities. Most paths in this class that
	 * open another screen set it to false before leaving.
	 */
	private boolean thisActivityOn = false;
	private boolean isBack = false;

	/**
	 * Raw discount objects from the last load, in server order. The discount dialog, the short
	 * discount list and the extra tag row all read it.
	 */
	List<JSONObject> discountModelList = new ArrayList<>();
	/**
	 * Set to true when the user picks another spec tag; this class never sets it back. While true,
	 * loadProdData does not add another spacing decoration to the processing-label list.
	 */
	private boolean isChangeRule = false;
	/**
	 * Price of the loaded product as a double. It is sent with follow requests, passed to the
	 * price-drop screen, and given to Common.isHasEnjoyProd after a product is added to the cart.
	 */
	private double prodPrice = 0.00;
	/**
	 * Set by the four-argument constructor. When true, addCard tags the cart request with
	 * "s_viewadd" and sends the search word with it.
	 */
	private boolean isSearchPage = false;
	private String word = "";
	private String redBagImgUrl = "";
	boolean isPause = false;
	/**
	 * Timestamp read from the detail JSON and echoed back in the red-packet data request.
	 */
	private long redPackagesTimeStamp = 0l;
	/**
	 * The product's shop id string as the server returned it. Follow checks, the review screen and
	 * the price-drop screen use it. It is null until the first load succeeds, and onResume skips
	 * the follow check until then.
	 */
	private String shopids;
	/**
	 * 0 means no processing label has been chosen yet; the list next to it starts empty, never
	 * null.
	 */
    // 加工id
	private int processingLabelId = 0;
	private List<ProcessingLabelBean> processingLabelBeanList = new ArrayList<>();
	/**
	 * Starts true; other code can turn it off.
	 */
    // 能否更新外部数据（不在请求提中更新外部数据）
	private boolean canUpdateOutside = true;
	private boolean isVip = false;//是否享受会员价
	private boolean hasVipPrice = false;//是否有会员价
	/**
	 * Subscription to font-size events made in initFontSize. onDestroy disposes it so the callback
	 * stops writing to this fragment's views.
	 */
	private Disposable mRxBus ;
	/**
	 * Share data from the last red-packet response. RedBagShareDialog is built from these fields
	 * the first time it is needed.
	 */
	private String bannerUrl = "" ;
	private String h5Url = "" ;
    private String xUrl = "" ;
    private String amoutUrl = "";
    private String imgUrl = "";
    private String title = "";
    private String desc = "";
    private String kl = "";
    private List<String> prizeList = new ArrayList<>() ;

	//商品推荐
	private int start = 0;
	private int limit = 10;
	private RecommendAdapter recommendAdapter ;
	private List<RecommondBean> mList = new ArrayList<>();
	/**
	 * isLoding blocks a second page request while one is in flight. isHasMore turns false after an
	 * empty page, so later scrolls to the bottom request nothing.
	 */
	private boolean isLoding = false;
	private boolean isHasMore = true;
	//红包分享
	private RedBagShareDialog redBagShareDialog;

	//视频播放
	ImageView playerBtn ;
	private String videoUrl;
	/**
	 * True when the product has a nonempty video address. handlerProdImg then builds a player into
	 * the first gallery page, and each page change pauses it.
	 */
	private boolean isVideo ;
	/**
	 * Player built by handlerProdImg for the first gallery page. It stays null when the product
	 * has no video, which is why the lifecycle methods check it before use.
	 */
	private StandardGSYVideoPlayer standardGSYVideoPlayer;//视频播放控件
	/**
	 * Rotation helper tied to the player. It is enabled only once the video is prepared, and the
	 * lock button turns it off and on.
	 */
	private OrientationUtils orientationUtils;//旋转监听
	private ViewPager details_autoPlay;
	/**
	 * Together with isPause, gates onConfigurationChanged: the player handles a rotation only
	 * while this flag is true and the fragment is not paused.
	 */
	boolean isPlay = true;
	boolean isDoubleClick = false;

	private List<View> views;

	private GridView selectListView;//可选商品列表
	private SelectAdapter selectAdapter;
	private TextView select_pro_num;//选择的商品数量
	private ImageView select_prod_img;//选择的商品图片
	private TextView select_prod_price;//选择的商品价格
	private TextView select_prod_stock;//选择的商品库存
	private TextView select_prod_unit;// 已选 ： 单位
	private TextView select_prod_unit3;// 列表中选项的 ： 单位
	private TextView select_prod_unit_b;
	private RelativeLayout prod_select_btn;//底部选择商品按钮
	private RelativeLayout prod_cart_below_btn;
	private View blank4;
	private View blank5;


	/**
	 * Dot drawables for the gallery indicator: index 0 marks pages that are not selected, index 1
	 * the selected page.
	 */
	private int[] index_dot = {R.drawable.white_pt,R.drawable.blue_pt} ;
	/**
	 * Coupons from the last coupon response. The coupon dialog receives both lists, and
	 * couponOutList holds the short texts shown in the coupon strip.
	 */
	private List<GetCouponBean.DataBean.Item1Bean> unGetCouponList = new ArrayList<>() ;
	private List<GetCouponBean.DataBean.Item2Bean> getCouponList = new ArrayList<>() ;
	private List<String> couponOutList = new ArrayList<>();
	private List<ProductModel> productModelList = new ArrayList<>() ;
	private List<ProductModel.TagModel> tagModels = new ArrayList<>() ;
	private List<LatLng> jiangbeiPts = new ArrayList<>();

	private List<ImageView> dot_list = new ArrayList<>() ;
	/**
	 * Index in tagModels of the selected spec tag, or -1 when none is selected. The item click
	 * clears that entry before it selects the new one.
	 */
	int lastPositon = -1 ;
	private LinearLayout tab;

	CouponDialog couponDialog ;
	MyListView dicount_listview ;
	DiscountAdapter discountAdapter ;
	ProdDiscountDialog prodDiscountDialog;
	private String machiningTags = "" ;
	/**
	 * Shop id given to the constructor. After each successful load it is replaced with the
	 * product's shopId; the detail, red-packet and spec-change requests read it.
	 */
	private String shopid = "0";
	private String defaultMachiningTag = ""; //默认加工参数
	/**
	 * Replaced with an empty map at the start of every detail load.
	 */
	private Map<String,Boolean> machinmap = new HashMap<>();
	private Handler handler = new Handler();

	/**
	 * Constructor used outside search. pid and shopid seed the first loadProdData call made from
	 * onCreateView.
	 */
	public ProductDialog(String pid,String shopid) {
		this.pid = pid;
		this.shopid = shopid;
	}

	/**
	 * Constructor used from search results. Besides the ids, it records that the view came from
	 * search and keeps the search word; addCard sends both with the cart request.
	 */
	public ProductDialog(String pid,String shopid, boolean isSearchPage, String word) {
		this.pid = pid;
		this.shopid = shopid;
		this.isSearchPage = isSearchPage;
		this.word = word;
	}

	/**
	 * Replaces the framework's show. It resets two private DialogFragment flags, then adds itself
	 * in a transaction committed with commitAllowingStateLoss, so the commit does not throw when
	 * the host has already saved its state.
	 */
	@Override
	public void show(FragmentManager manager,String tag) {
		// A missing class or field throws into the catch, which only prints the trace, so the
		// transaction below still runs either way.
		try {
			// 通过反射把 DialogFragment 实例的 mDismissed 和 mShownByMe 字段设为 false
			this.manager = manager;
			// The fields are looked up by name on the support-library DialogFragment. They are set
			// on this dialog.
			Class<?> superClass = Class.forName("android.support.v4.app.DialogFragment");
			Field f1 = superClass.getDeclaredField("mDismissed");
			f1.setAccessible(true);
			f1.set(this, false);
			Field f2 = superClass.getDeclaredField("mShownByMe");
			f2.setAccessible(true);
			f2.set(this, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fragment is added with a tag but no container, which is how a dialog fragment is
		// attached; its view goes into the dialog.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		Log.e("ProductDialog" , "show") ;
		ft.commitAllowingStateLoss();
	}

	/**
	 * Product id as a string. It starts from the constructor, and each load overwrites it with the
	 * id the server returns. The cart, reminder, recipe and coupon requests read it.
	 */
	private String pid = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("ProductDialog" , "onCreate") ;
	}

	/**
	 * Builds the bottom-sheet dialog and keeps its window so the entry animation can be set here;
	 * onPause later switches the window to another animation style.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
		win = dialog.getWindow();
		win.setWindowAnimations(R.style.record_bottom_dialog_animation);
		Log.e("ProductDialog", "onCreateDialog");
		return dialog;
	}

    /**
     * Inflates the product layout and binds every view field, then calls eventBind and
     * loadProdData. The order matters, since both of those read the bound fields. The selection
     * popup layout is inflated separately, and only its image view is kept.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_product, container, false);
        Log.e("ProductDialog", "onCreateView");
        countDownView = (CountDownView) root.findViewById(R.id.countdownProgress);
        prod_follow = (LinearLayout) root.findViewById(R.id.prod_follow);
        bigRedBagBox = (RelativeLayout) root.findViewById(R.id.bigRedBagBox);

        filpper = (ViewFlipper) root.findViewById(R.id.filpper);
        mask3 = (RelativeLayout) root.findViewById(R.id.mask3);
        head_bg = root.findViewById(R.id.head_bg);
        smallAd = (ImageView) root.findViewById(R.id.smallAd);
        share_active_grey = (ImageView) root.findViewById(R.id.share_active_grey);
        prod_price_down = (LinearLayout) root.findViewById(R.id.prod_price_down);
        follow_icon = (ImageView) root.findViewById(R.id.follow_icon);
        redBagBox = (RelativeLayout) root.findViewById(R.id.redBagBox);
        close_red_bag = (ImageView) root.findViewById(R.id.close_red_bag);
        recommendMenuText = (TextView) root.findViewById(R.id.recommendMenuText);
        countDownBox = (LinearLayout) root.findViewById(R.id.countDownBox);
        defaut_img = (ImageView) root.findViewById(R.id.defaut_img);
        prod_name = (TagTextView) root.findViewById(R.id.prod_name);
        brandText = (TextView) root.findViewById(R.id.brandText);
        sRuleText = (TextView) root.findViewById(R.id.sRuleText);
        placeText = (TextView) root.findViewById(R.id.placeText);
        bag_amount = (LinearLayout) root.findViewById(R.id.bag_amount);
        bag_share = (SketchImageView) root.findViewById(R.id.bag_share);
        vip_box = (RelativeLayout) root.findViewById(R.id.vip_box);
        prod_d_tab = (TextView) root.findViewById(R.id.prod_d_tab);
        bagRedContent = (LinearLayout) root.findViewById(R.id.bagRedContent);
        redbagcontainer = (RelativeLayout) root.findViewById(R.id.redbagcontainer);
        redBagNotice = (TextView) root.findViewById(R.id.redBagNotice);
        redbag_lt_bt = (SketchImageView) root.findViewById(R.id.redbag_lt_bt);
        redbag_md_bt = (SketchImageView) root.findViewById(R.id.redbag_md_bt);
        redbag_rt_bt = (SketchImageView) root.findViewById(R.id.redbag_rt_bt);
        redbag_lt_tp = (SketchImageView) root.findViewById(R.id.redbag_lt_tp);
        redbag_md_tp = (SketchImageView) root.findViewById(R.id.redbag_md_tp);
        redbag_rt_tp = (SketchImageView) root.findViewById(R.id.redbag_rt_tp);
        redbag_lt_md = (SketchImageView) root.findViewById(R.id.redbag_lt_md);
        redbag_md_md = (SketchImageView) root.findViewById(R.id.redbag_md_md);
        redbag_rt_md = (SketchImageView) root.findViewById(R.id.redbag_rt_md);
        evaluateBox = (LinearLayout) root.findViewById(R.id.evaluateBox);
        evaluateCount = (TextView) root.findViewById(R.id.evaluateCount);
        evaluateName = (TextView) root.findViewById(R.id.evaluateName);
        evaluate = (TextView) root.findViewById(R.id.evaluate);
        evaluateWord = (TextView) root.findViewById(R.id.evaluateWord);
        evaluateDate = (TextView) root.findViewById(R.id.evaluateDate);
        evaluateImg = (RoundedImageView) root.findViewById(R.id.evaluateImg);
        evaluateIcon = (ImageView) root.findViewById(R.id.evaluateIcon);
        evaluateBtn = (Button) root.findViewById(R.id.evaluateBtn);
        reserve = (TextView) root.findViewById(R.id.reserve);
        tip_icon_box = (LinearLayout) root.findViewById(R.id.tip_icon_box);
        dicount_listview = (MyListView) root.findViewById(R.id.dicount_listview);
        other_discount_box = (LinearLayout) root.findViewById(R.id.other_discount_box);
        left = (TextView) root.findViewById(R.id.left);
        coupon_recview = (RecyclerView) root.findViewById(R.id.coupon_recview);
        recipesBox = (LinearLayout) root.findViewById(R.id.recipesBox);
        recipesRecView = (RecyclerView) root.findViewById(R.id.recipesRecView);
        selectListView = (GridView) root.findViewById(R.id.selectListView);
        select_box = (LinearLayout) root.findViewById(R.id.select_box);
        warn_btn = (TextView) root.findViewById(R.id.warn_btn);
        arrival_btn = (Button) root.findViewById(R.id.arrival_btn);
        pagerCount = (TextView) root.findViewById(R.id.pagerCount);
        pagerTotal = (TextView) root.findViewById(R.id.pagerTotal);
        prod_more_btn = (LinearLayout) root.findViewById(R.id.prod_more_btn);
        mask2 = (RelativeLayout) root.findViewById(R.id.mask2);
        blank5 = root.findViewById(R.id.blank5);
        prod_right_float = (ImageView) root.findViewById(R.id.prod_right_float);
        close_noStock = (ImageView) root.findViewById(R.id.close_noStock);
        nervers = (ImageView) root.findViewById(R.id.nervers);
        rec_recView = (RecyclerView) root.findViewById(R.id.rec_recView);
        noStock_box = (RelativeLayout) root.findViewById(R.id.noStock_box);
        blank4 = root.findViewById(R.id.blank4);
        reminderContent = (TextView) root.findViewById(R.id.reminderContent);
        reminder = (LinearLayout) root.findViewById(R.id.reminder);
        category_detail_close = (LinearLayout) root.findViewById(R.id.category_detail_close);
        weight_btn = (TextView) root.findViewById(R.id.weight_btn);
        packageStyle = (TextView) root.findViewById(R.id.packageStyle);
        storeStyle = (TextView) root.findViewById(R.id.storeStyle);
        brand = (TextView) root.findViewById(R.id.brand);
        weight_instruct = (ImageView) root.findViewById(R.id.weight_instruct);
        t_send_notice = (TextView) root.findViewById(R.id.t_send_notice);
        line0 = root.findViewById(R.id.line0);
        storeStyle_line = root.findViewById(R.id.storeStyle_line);
        brand_line = root.findViewById(R.id.brand_line);
        packageStyle_line = root.findViewById(R.id.packageStyle_line);
        recyelerview = (RecyclerView) root.findViewById(R.id.recyelerview);
        weigh_instruct = (LinearLayout) root.findViewById(R.id.weigh_instruct);
        brand_lt = (LinearLayout) root.findViewById(R.id.brand_lt);
        storeStyle_lt = (LinearLayout) root.findViewById(R.id.storeStyle_lt);
        packageStyle_lt = (LinearLayout) root.findViewById(R.id.packageStyle_lt);
        machining_llt = (LinearLayout) root.findViewById(R.id.machining_llt);
        prod_discount_box = (LinearLayout) root.findViewById(R.id.prod_discount_box);
        offline = (LinearLayout) root.findViewById(R.id.offline);
        prod_price_box = (LinearLayout) root.findViewById(R.id.prod_price_box);
        prod_add_cart_btn = (Button) root.findViewById(R.id.prod_add_cart_btn);
        prod_cart_num = (TextView) root.findViewById(R.id.prod_cart_num);
        prod_cart_num2 = (TextView) root.findViewById(R.id.prod_cart_num2);
        prod_top_cart = (RelativeLayout) root.findViewById(R.id.prod_top_cart);
        prod_cart_below_btn = (RelativeLayout) root.findViewById(R.id.prod_cart_below_btn);
        prod_close = (ImageView) root.findViewById(R.id.prod_close);
        product_close = (ImageView) root.findViewById(R.id.product_close);
        recommend_prod_box = (LinearLayout) root.findViewById(R.id.recommend_prod_box);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recommend_prod);
        prod_details_box = (LinearLayout) root.findViewById(R.id.prod_details_box);
        category_detail_title = (RelativeLayout) root.findViewById(R.id.category_detail_title);
        prod_cart_num = (TextView) root.findViewById(R.id.prod_cart_num);
        footer_bar_cart = (TextView) root.findViewById(R.id.footer_bar_cart);
        footer_bar_cart2 = (TextView) root.findViewById(R.id.footer_bar_cart2);
        share_active = (ImageView) root.findViewById(R.id.share_active);
        tv_select_input = (TextView) root.findViewById(R.id.tv_select_input);
        tab = (LinearLayout) root.findViewById(R.id.tab);
        plus_btn = (TextView) root.findViewById(R.id.pro_plus);
        minus_btn = (TextView) root.findViewById(R.id.pro_minus);
        prod_buy_num = (SingleLineZoomTextView) root.findViewById(R.id.pro_buy_num);
        select_prod_price = (TextView) root.findViewById(R.id.select_prod_price);
        select_prod_img = (ImageView) root.findViewById(R.id.select_prod_img);
        select_prod_stock = (TextView) root.findViewById(R.id.select_prod_stock);
        select_pro_num = (TextView) root.findViewById(R.id.select_pro_num);
        select_prod_unit3 = (TextView) root.findViewById(R.id.select_prod_unit3);
        select_prod_unit = (TextView) root.findViewById(R.id.select_prod_unit);
        mask = (RelativeLayout) root.findViewById(R.id.mask);
        product_pop_close = (ImageView) root.findViewById(R.id.product_pop_close);
        select_prod_unit_b = (TextView) root.findViewById(R.id.select_prod_unit_b);
        prod_add_cart_a = (TextView) root.findViewById(R.id.prod_add_cart_a);
        // Sets alpha 100 of 255 on the mask's background, so the overlay behind the selection
        // panel is about 39 percent opaque.
        mask.getBackground().setAlpha(100);
        tv = (RelativeLayout) root.findViewById(R.id.tv);
        prod_select_btn = (RelativeLayout) root.findViewById(R.id.prod_select_btn);
        prod_details = (WebView) root.findViewById(R.id.prod_details);
        placeOfProduction = (TextView) root.findViewById(R.id.placeOfProduction);
        prod_Specifications = (TextView) root.findViewById(R.id.prod_Specifications);
        prod_specification = (TextView) root.findViewById(R.id.prod_specification);
        prod_send_time = (TextView) root.findViewById(R.id.prod_send_time);
        prod_old_price = (TextView) root.findViewById(R.id.prod_old_price);
        prod_unit = (TextView) root.findViewById(R.id.prod_unit);
        prod_summary = (TextView) root.findViewById(R.id.prod_summary);
        dot_Box = (ViewGroup) root.findViewById(R.id.index_dot_layout);
        prod_a_tab = (TextView) root.findViewById(R.id.prod_a_tab);
        prod_b_tab = (TextView) root.findViewById(R.id.prod_b_tab);
        prod_c_tab = (TextView) root.findViewById(R.id.prod_c_tab);
        details_autoPlay = (ViewPager) root.findViewById(R.id.details_autoPlay);
        scrollView_container = (MyNestedScrollView) root.findViewById(R.id.scrollView_container);
        top_container = (RelativeLayout) root.findViewById(R.id.top_container);
        // The first tab starts out selected; the scroll listener from eventBind changes the
        // selection later.
        prod_a_tab.setSelected(true);
        prod_b_tab.setSelected(false);
        prod_c_tab.setSelected(false);
        me_header_img = (RoundedImageView) root.findViewById(R.id.me_header_img);
        find_bag_record = (TextView) root.findViewById(R.id.find_bag_record);
        bag_price = (TextView) root.findViewById(R.id.bag_price);
        prod_price = (TextView) root.findViewById(R.id.prod_price);

        net_break_re_try_btn = (Button) root.findViewById(R.id.net_break_re_try_btn);
        net_break_view = (RelativeLayout) root.findViewById(R.id.net_break_view);
        prod_break_close = (ImageView) root.findViewById(R.id.prod_break_close);

        get_coupon_box = (RelativeLayout) root.findViewById(R.id.get_coupon_box);
        ruleDetailText = (TextView) root.findViewById(R.id.ruleDetailText);
        // A clickable mask3 consumes taps, so views under it do not react while the enlarged red
        // packet is showing.
        mask3.setClickable(true);
        // eventBind runs first and routes clicks to onClick. loadProdData's callback later
        // replaces the listeners on the cart buttons and prod_follow with product-specific ones.
        eventBind();
        loadProdData(pid, shopid);

        // The retry button on the error view reloads with the current pid and shopid, which still
        // hold the values of the last successful load, or the constructor's if none succeeded.
        net_break_re_try_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProdData(pid, shopid);
            }
        });
        // Closing from the error view dismisses the sheet without setting a result on the host
        // activity.
        prod_break_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The popup view is inflated without a parent, and only pop_img is taken from it.
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view_pop = layoutInflater.inflate(R.layout.product_select, null);
        pop_img = (ImageView) view_pop.findViewById(R.id.select_prod_img);
        // The cast requires the fragment's context to be an Activity. The measured width is what
        // animSmaller and animBiger offset against.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;  /*窗口的宽度*/
        screenHeight = dm.heightPixels;/*窗口的高度*/
        // initFontSize runs after binding because setFontSize writes straight into the bound text
        // views.
        initFontSize();
        return root;
    }

	/**
	 * Reads the stored offset, computes the base pixel sizes once, and subscribes to
	 * ControllFontSizeEvent so that each later event re-reads the preference and applies it again.
	 * It also applies the sizes once right away.
	 */
	private void initFontSize() {
		fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
		fontSize_14 = Common.dip2px(getContext(),Float.parseFloat("14"));
		fontSize_13 = Common.dip2px(getContext(),Float.parseFloat("13"));
		fontSize_15 = Common.dip2px(getContext(),Float.parseFloat("15"));
		fontSize_12 = Common.dip2px(getContext(),Float.parseFloat("12"));
		fontSize_16 = Common.dip2px(getContext(),Float.parseFloat("16"));
		fontSize_18 = Common.dip2px(getContext(),Float.parseFloat("18"));
		// Events are observed on the main thread, so the callback may touch views directly. The
		// subscription lives until onDestroy disposes it.
		mRxBus = RxB.getDefault()
				.toObservable(ControllFontSizeEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ControllFontSizeEvent>() {
					@Override
					public void accept(@NonNull ControllFontSizeEvent obj) {
						fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
						setFontSize();
					}
				});
		setFontSize();

	}





	/**
	 * Gives each listed text view its base size plus the offset, in pixels. For example, with 14
	 * dp at density 2 (28 px) and a stored offset of 4, brand becomes 32 px.
	 */
	private void setFontSize(){
		//textSize
		if(fontSize>-1){
			// Nothing changes while the offset is -1, so the layout's own sizes stay in place.
			prod_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_16+fontSize);
			prod_summary.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_13+fontSize);
			evaluateCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			recommendMenuText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_15+fontSize);
			ruleDetailText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_16+fontSize);

			brandText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			sRuleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			placeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);

			brand.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			prod_Specifications.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			placeOfProduction.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);

			prod_add_cart_a.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_16+fontSize);
			t_send_notice.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_15+fontSize);
		}
	}

	/**
	 * Expands the sheet: it colors the sheet container grey, makes it full height and dims the
	 * background to 0.4. After layout it sets the peek height to the display height.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			View view = dialog.findViewById(R.id.design_bottom_sheet);
			dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#999999")));
			view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setDimAmount(0.4f);

		}
		View view = getView();
		// The parent's CoordinatorLayout params, and the behavior they carry, exist only once the
		// view is attached, so the lookup is posted to run after layout.
		view.post(new Runnable() {
			@Override
			public void run() {
				View parent = (View) view.getParent();
				CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
				CoordinatorLayout.Behavior behavior = params.getBehavior();
				mBottomSheetBehavior = ((BottomSheetBehavior) behavior);
				// A peek height equal to the display height makes the sheet open with all of its
				// content visible instead of partly collapsed.
				int peekHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
				mBottomSheetBehavior.setPeekHeight(peekHeight);

				parent.setBackgroundColor(Color.TRANSPARENT);
			}
		});

	}
	/**
	 * Fills the horizontal recipe strip. Each item shows the cover, cooking time, title, a "made
	 * by" count, a rating and a description; a tap on the cover opens the recipe link through
	 * Common.Link.
	 */
	void initRecipesAdapter(List<RecipesBean.DataBean> dataBeanList){
		LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
		layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recipesRecView.setLayoutManager(layoutmanager);

		recipesRecView.setAdapter(new CommonAdapter<RecipesBean.DataBean>(getContext(),R.layout.recipes_item,dataBeanList) {
			@Override
			protected void convert(ViewHolder holder, final RecipesBean.DataBean dataBean, int position) {
				Picasso.with(getContext()).load(dataBean.getCoverImgUrl()).into((ImageView) holder.getView(R.id.image));
				holder.setText(R.id.time,dataBean.getCookingTime());
				holder.setText(R.id.title,dataBean.getTitle());
				// The count is followed by a fixed suffix meaning roughly "people have made this".
				holder.setText(R.id.num,dataBean.getLookNum()+"人做过");
				holder.setRating(R.id.level,dataBean.getRecommendationNum());
				holder.setText(R.id.dec,dataBean.getDescription());
				// The url and title are captured for each binding, so the listener opens the
				// recipe of this row even after rows are reused.
				holder.setOnClickListener(R.id.image, new View.OnClickListener() {
					String url = dataBean.getUrl();
					String name = dataBean.getTitle();
					@Override
					public void onClick(View v) {
						Common.Link(getContext(),url,name);
					}
				});
			}
		});
	}
	/**
	 * loadProdData passes the product id here. On code 0 it stores both coupon lists and the
	 * comma-split short texts, and shows the coupon box only when at least one list is nonempty.
	 * Other codes toast the message, and errors are ignored.
	 */
	private void getCanGetCoupon(String shopId){
		Request.getInstance().getCanuseCoupon(getContext(), shopId, new CommonCallback() {
			@Override
			public void onError(Exception e) throws IOException, JSONException {

			}
			@Override
			public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
				Log.e("优惠券",result);
				if (code == 0) {
					GetCouponBean getCouponBean = new Gson().fromJson(result,GetCouponBean.class);
					unGetCouponList = getCouponBean.getData().getItem1();
					getCouponList = getCouponBean.getData().getItem2();
					// The coupons string is split on commas, so "A,B" gives two strip items.
					// Arrays.asList wraps the split array in a fixed-size list.
					couponOutList = Arrays.asList(getCouponBean.getData().getItem().getCoupons().split(","));
					// With no coupons of either kind the method returns before setting left's text
					// or showing get_coupon_box.
					if(getCouponList.size()==0&&unGetCouponList.size()==0){
						return;
					}
					left.setText(getCouponBean.getData().getItem().getIsReceive());
					get_coupon_box.setVisibility(View.VISIBLE);
					setCouponAdapter(couponOutList);
				}else{
					T.showToast(msg);
				}
			}
		});

	}

	/**
	 * Each strip item opens a new CouponDialog from the lists stored by the last coupon response.
	 * The dialog is kept in couponDialog so that onResume can dismiss it.
	 */
	private void setCouponAdapter(List<String> couponOutList) {
		Log.e("couponOutList",""+couponOutList.size());
		LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
		layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		coupon_recview.setLayoutManager(layoutmanager);
		coupon_recview.setAdapter(new CommonAdapter<String>(getContext(),R.layout.prod_coupon_out_item,couponOutList) {
			@Override
			protected void convert(ViewHolder holder, String s, int position) {
				holder.setText(R.id.coupon_content,s);
				holder.setOnClickListener(R.id.coupon_content, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//领取优惠券
						couponDialog = new CouponDialog(getContext(),getCouponList,unGetCouponList);
						couponDialog.show();
					}
				});
			}
		});


	}

	/**
	 * Requests recipes for the id passed in. An empty list hides both the recipe box and its
	 * spacer; otherwise the strip is filled through initRecipesAdapter.
	 */
	private void getRecipesList(String shopid){
		Request.getInstance().getRecipesList(getContext(), shopid, new CommonCallback() {

			@Override
			public void onError(Exception e) throws IOException, JSONException {
				
			}

			@Override
			public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
				Log.e("菜谱",result);
				if(code==0){
					RecipesBean recipesBean = new Gson().fromJson(result,RecipesBean.class);
					dataBeanList = recipesBean.getData();
					if(dataBeanList.size()==0){
						blank5.setVisibility(View.GONE);
						recipesBox.setVisibility(View.GONE);
						return;
					}
					initRecipesAdapter(dataBeanList);
				}else{
					T.showToast(msg);
				}
			}
		});

	}


	/**
	 * Returns the player to portrait through orientationUtils and leaves window fullscreen if the
	 * video is showing there, so the player does not stay fullscreen after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (orientationUtils != null) {
			orientationUtils.backToProtVideo();
		}
		if (GSYVideoManager.backFromWindowFull(getContext())) {

		}
	}
	/**
	 * Forwarded to the player only while isPlay is true and the fragment is not paused. This lets
	 * a rotation during playback switch the video to or from fullscreen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//如果旋转了就全屏
		super.onConfigurationChanged(newConfig);
		if (isPlay && !isPause) {
			if(standardGSYVideoPlayer!=null){
				standardGSYVideoPlayer.onConfigurationChanged(getActivity(), newConfig, orientationUtils, true, true);
			}
		}
	}


	/**
	 * Records the page start for analytics, clears the pause flag, refreshes the cart badges from
	 * preferences, and re-checks the follow state once a load has set shopids. A coupon dialog
	 * left open is dismissed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Product");
		MobclickAgent.onResume(getContext());
		isPause = false;
		shopCartNum();
		if(shopids!=null)prodIsFollow(shopids);
		if(couponDialog!=null)couponDialog.dismiss();
	}


	@Override
	public void onDestroy() {
		if(mRxBus!=null&&!mRxBus.isDisposed()){
			mRxBus.dispose();
		}
		super.onDestroy();
	}

	/**
	 * Pauses the video and sets isPause, ends the analytics page, pops all activities when
	 * thisActivityOn is true, and swaps the window animation style.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(standardGSYVideoPlayer!=null){
			standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
			isPause = true;
		}
		MobclickAgent.onPageEnd("Product");
		MobclickAgent.onPause(getContext());
		if(thisActivityOn){
			ActivityManager.getScreenManager().popAllActivity();
		}
		if(win!=null){
			win.setWindowAnimations(R.style.BottomSheet);
		}
	}

	/**
	 * Shows both cart badges with the stored count only when the LOGIN key exists, its value is
	 * true, and the count is above 0; every other case hides both. For example, LOGIN true with a
	 * count of 3 shows "3" on both badges.
	 */
	private void shopCartNum(){
		if(SPUtils.getInstance().contains("LOGIN")){
			Boolean is_login = (boolean) SPUtils.getInstance().get("LOGIN", true);
			Log.e("shopCartNum:", ""+is_login);
			if(is_login){
				int shopcart_num = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
				if(shopcart_num>0){
					prod_cart_num2.setVisibility(View.VISIBLE);
					prod_cart_num2.setText(""+shopcart_num);
					prod_cart_num.setVisibility(View.VISIBLE);
					prod_cart_num.setText(""+shopcart_num);
				}else{
					prod_cart_num2.setVisibility(View.GONE);
					prod_cart_num.setVisibility(View.GONE);
				}
			}else{
				prod_cart_num2.setVisibility(View.GONE);
				prod_cart_num.setVisibility(View.GONE);
			}
		}else{
			prod_cart_num2.setVisibility(View.GONE);
			prod_cart_num.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		super.onDismiss(dialog);
	}
	/**
	 * 初始化WebView配置
	 * @param url
	 */
	private void initWebView(String url) {
		// Enables JavaScript and network images. On API 21 and later, compatibility mode lets an
		// https page load the http content it refers to.
		mWebSettings = prod_details.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBlockNetworkImage(false);
		//版本>=21，在Android 5.0上WebView默认不允许加载Http与Https混合内容，需要设置WebView以兼容模式加载混合内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		prod_details.loadUrl(url);
		//设置Web视图
		prod_details.setWebViewClient(new WebViewClient() {
			// Loading each requested url in the same view and returning true keeps all links
			// inside prod_details instead of handing them to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//重载WebView
				view.loadUrl(url);
				return true;
			}

			///页面加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			//页面开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

	}
	/**
	 * Converts dp to whole pixels using the display density; at density 3, dp2px(10f) returns 30.
	 */
	private int dp2px(float dip) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

    /**
     * Fetches one product's detail and rebuilds the page from it. It is the only place that wires
     * the cart, spec, discount and weight controls, and it starts the recipe, coupon,
     * delivery-time, follow-state and recommendation requests. A spec change calls it again with
     * the tag's id, so each run first resets the per-product collections.
     */
    private void loadProdData(String tagId, String shopId) {
        // Fresh collections for each load keep the tags, discounts and processing data of an
        // earlier product out of this one.
        tagModels = new ArrayList<>();
        discountModelList = new ArrayList<>();
        machinmap = new ArrayMap<>();
        machiningTags = "";
        // Location fallback: the "userLocation" keys win when nonempty, otherwise the "longitude"
        // and "latitude" keys are used. For example, an empty userLocationLng with longitude
        // "106.5" sends "106.5".
        userLocationLng = (String) SPUtils.getInstance().get("userLocationLng",
                "");
        userLocationLat = (String) SPUtils.getInstance().get("userLocationLat",
                "");
        if (userLocationLng.equals("")) {
            userLocationLng = (String) SPUtils.getInstance().get("longitude",
                    "");
        } else {
            userLocationLng = (String) SPUtils.getInstance().get("userLocationLng",
                    "");
        }

        if (userLocationLat.equals("")) {
            userLocationLat = (String) SPUtils.getInstance().get("latitude",
                    "");
        } else {
            userLocationLat = (String) SPUtils.getInstance().get("userLocationLat",
                    "");
        }

        // The request sends the shopid field, which an earlier successful load may already have
        // replaced with the product's own shop id.
        Request.getInstance().getProdDetails(
                getContext(),
                tagId,
                shopid,
                userLocationLng,
                userLocationLat,
                new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        // On a failed request the error view, with its retry and close buttons, is
                        // shown over the page.
                        T.showToast(Constant.NET_BREAK);
                        net_break_view.setVisibility(View.VISIBLE);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                        // These steps run for every response, including nonzero codes; only code 0
                        // goes on to fill the page.
                        defaut_img.setVisibility(View.GONE);
                        Log.e("商品详情response:", "" + response);
                        net_break_view.setVisibility(View.GONE);
                        discountModelList = new ArrayList<>();
                        List<String> imgList = new ArrayList<>();
                        if (code == 0) {

                            // org.json getters throw JSONException when a key is missing or has
                            // the wrong type. Such an exception leaves onSuccess, and the rest of
                            // the page stays unfilled.
                            JSONObject jsonObject = new JSONObject(response)
                                    .getJSONObject("data");
                            final ProductModel tempModel = new ProductModel();
                            // model is assigned before its fields are filled. The listeners below
                            // read model at tap time, and they read tempModel for values fixed by
                            // this load.
                            model = tempModel;

                            isVip = jsonObject.getBoolean("isVIP");
                            hasVipPrice = jsonObject.getBoolean("hasVipPrice");

                            tempModel.setId(jsonObject.getInt("id"));
                            tempModel.setMachiningTags(jsonObject.getString("machiningTags"));
                            tempModel.setDefaultMachiningTag(jsonObject.getString("defaultMachiningTag"));
                            tempModel.setName(jsonObject.getString("name"));
                            tempModel.setShopId(jsonObject.getString("shopId"));
                            tempModel.setCoverUrl(jsonObject.getString("coverUrl"));
                            tempModel.setBrand(jsonObject.getJSONObject("properties").getString("brand"));
                            tempModel.setStoreStyle(jsonObject.getJSONObject("properties").getString("storeStyle"));
                            tempModel.setPackageStyle(jsonObject.getJSONObject("properties").getString("packageStyle"));
                            tempModel.setTagImgUrl(jsonObject.getString("tagImgUrl"));
                            tempModel.setDisClashTips(jsonObject.getString("disClashTips"));
                            tempModel.setPrice((float) jsonObject.getDouble("price"));
                            tempModel.setMaxWeight(jsonObject.getDouble("maxWeight"));
                            tempModel.setNameUnit(jsonObject.getString("nameUnit"));
                            tempModel.setOriginalPrice((float) jsonObject
                                    .getDouble("originalPrice"));
                            tempModel.setOriginalPriceMax(jsonObject.getDouble("originalPriceMax"));
                            tempModel.setUnit(jsonObject.getString("unit"));
                            tempModel.setSummary(jsonObject.getString("summary"));
                            tempModel.setPriceMax(jsonObject.getString("priceMax"));
                            tempModel.setQuantity(jsonObject.getInt("quantity"));
                            tempModel.setDescriptionUrl(jsonObject.getString("descriptionUrl"));
                            tempModel.setWarmthTips(jsonObject.getString("warmthTips"));
                            tempModel.setIsStepByMaxWeight(jsonObject
                                    .getInt("isStepByMaxWeight"));
                            tempModel.setProperties(jsonObject
                                    .getJSONObject("properties"));
                            tempModel.setVideoUrl(jsonObject.getString("videoUrl"));
                            tempModel.setSpecification(jsonObject
                                    .getJSONObject("properties")
                                    .getString("specification"));
                            // Text fields such as CutTime and WarmthTips come through getString,
                            // which turns a JSON null into the text "null". The checks further
                            // down compare against that text.
                            tempModel.setIsoffline(jsonObject.getBoolean("isoffline"));
                            tempModel.setCutTime(jsonObject.getString("CutTime"));
                            tempModel.setReceiveTime(jsonObject.getString("ReceiveTime"));
                            tempModel.setOpenRedPackages(jsonObject.getBoolean("isOpenRedPackages"));
                            tempModel.setRedPackagesSecond(jsonObject.getInt("redPackagesSecond"));
                            tempModel.setAdImageUrl(jsonObject.getString("adImageUrl"));
                            tempModel.setReceiveRedPackages(jsonObject.getBoolean("isReceiveRedPackages"));
                            tempModel.setAdContent(jsonObject.getString("adContent"));
                            // The processing-label list is replaced on each load. An empty "ps"
                            // leaves it empty.
                            processingLabelBeanList.clear();
                            processingLabelId = 0;
                            // Each "ps" entry becomes a ProcessingLabelBean with its id, name,
                            // unit, price, stock, cover and default flag, in server order.
                            if (jsonObject.getJSONArray("ps").length() > 0) {
                                if (processingLabelBeanList.size() > 0) {
                                    processingLabelBeanList.clear();
                                }
                                for (int i = 0; i < jsonObject.getJSONArray("ps").length(); i++) {
                                    JSONObject jsonObject1 = jsonObject.getJSONArray("ps").getJSONObject(i);
                                    ProcessingLabelBean processingLabelBean = new ProcessingLabelBean();
                                    processingLabelBean.setId(jsonObject1.getInt("id"));
                                    processingLabelBean.setName(jsonObject1.getString("name"));
                                    processingLabelBean.setUnit(jsonObject1.getString("unit"));
                                    processingLabelBean.setPrice(jsonObject1.getString("price"));
                                    processingLabelBean.setQuantity(jsonObject1.getInt("quantity"));
                                    processingLabelBean.setCoverUrl(jsonObject1.getString("coverUrl"));
                                    processingLabelBean.setIs_default(jsonObject1.getBoolean("is_default"));
                                    processingLabelBeanList.add(processingLabelBean);
                                }
                            }
                            descriptionUrl = jsonObject.getString("descriptionUrl");
                            videoUrl = jsonObject.getString("videoUrl");
                            // The red-packet button image may be a GIF; turning on GIF decoding
                            // lets SketchImageView animate it.
                            btnImgUrl = jsonObject.getString("RedBtnUrl");
                            bag_share.getOptions().setDecodeGifImage(true);
                            bag_share.displayImage(btnImgUrl);

                            // A nonempty videoUrl marks a video product; handlerProdImg reads this
                            // flag when it builds the first gallery page.
                            isVideo = !videoUrl.equals("");
                            // pid switches to the id returned by the server. Recipes and coupons
                            // are requested with it before the rest of the page is filled.
                            pid = jsonObject.getString("id");
                            getRecipesList(pid);
                            getCanGetCoupon(pid);

                            redBagSeconds = tempModel.getRedPackagesSecond();
                            // A nonempty ad image shows the small ad, and a tap on it opens
                            // adContent through Common.Link. An empty one hides the ad.
                            if(!tempModel.getAdImageUrl().equals("")){
                                smallAd.setVisibility(View.VISIBLE);
                                Picasso.with(getContext()).load(tempModel.getAdImageUrl()).into(smallAd);
                                smallAd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Common.Link( getContext(),tempModel.getAdContent(),"");
                                    }
                                });
                            } else {
                                smallAd.setVisibility(View.GONE);
                            }

                            // The VIP box is hidden for VIP users, and shown with a link to
                            // VipActivity for users who are not VIP when the product has a VIP
                            // price. Otherwise its visibility is left as the layout or an earlier
                            // load set it.
                            if (isVip) {
                                vip_box.setVisibility(View.GONE);
                            } else if (!isVip && hasVipPrice){
                                vip_box.setVisibility(View.VISIBLE);
                                vip_box.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent vipintent = new Intent(getContext(), VipActivity.class);
                                        startActivity(vipintent);
                                    }
                                });
                            }

                            //评论
                            if (!jsonObject.isNull("commentModelView")) {
                                // The review section appears only when commentModelView is not
                                // null. The header shows the total count in brackets, and the
                                // button opens EvaluateProdActivty with the shop id, cover and
                                // name.
                                JSONObject jsonObject1 = jsonObject.getJSONObject("commentModelView");
                                evaluateCount.setText("评价(" + jsonObject.getInt("commentCount") + ")");
                                evaluateBox.setVisibility(View.VISIBLE);
                                if (!jsonObject1.getString("AvatarUrl").equals("")) {
                                    Picasso.with(getContext()).load(jsonObject1.getString("AvatarUrl")).into(evaluateImg);
                                }
                                evaluateName.setText(jsonObject1.getString("Nickname"));
                                // A Score of 1 shows the laughing icon; any other score shows the
                                // crying icon.
                                if (jsonObject1.getInt("Score") == 1) {
                                    evaluateIcon.setBackgroundResource(R.drawable.laughicon);
                                } else {
                                    evaluateIcon.setBackgroundResource(R.drawable.cryicon);
                                }
                                evaluate.setText(jsonObject1.getString("ScoreContent"));
                                evaluateWord.setText(jsonObject1.getString("Content"));
                                evaluateDate.setText(jsonObject1.getString("DateCreated"));

                                evaluateBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), EvaluateProdActivty.class);
                                        intent.putExtra("shopid", shopids);
                                        intent.putExtra("prodimg", tempModel.getCoverUrl());
                                        intent.putExtra("prodname", tempModel.getName());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                evaluateBox.setVisibility(View.GONE);
                            }

                            //预计送达
                            initTime(String.valueOf(tempModel.getQuantity()), tempModel.getReceiveTime());
                            // The receive time is shown at once; initTime overwrites this text
                            // when its own request answers.
                            prod_send_time.setText(tempModel.getReceiveTime());
                            // The cut-off row is shown only for a real value. An empty string or
                            // the text "null" leaves reserve as it was.
                            if (!tempModel.getCutTime().equals("") && !tempModel.getCutTime().equals("null")) {
                                reserve.setVisibility(View.VISIBLE);
                                reserve.setText("预定截止    " + tempModel.getCutTime());
                            }

                            isCountDown = tempModel.isReceiveRedPackages();
                            // The timestamp is kept for getRedBagData, while RedPosition and
                            // RedImgUrl decide where showRedBag shows the packet and with which
                            // image.
                            redPackagesTimeStamp = jsonObject.getLong("redPackagesTimeStamp");
                            redBagPosition = jsonObject.getInt("RedPosition"); //红包位置
                            redBagImgUrl = jsonObject.getString("RedImgUrl");
                            // With red packets on, the container and notice are shown, and
                            // openCountDown either starts the countdown or, if the packet was
                            // already received, shows it at once.
                            if (tempModel.isOpenRedPackages()) {
                                redbagcontainer.setVisibility(View.VISIBLE);
                                redBagNotice.setVisibility(View.VISIBLE);
                                openCountDown(redBagSeconds, isCountDown);
                            } else {
                                redbagcontainer.setVisibility(View.GONE);
                            }

                            // A stock quantity of exactly 1 shows the nervers image; any other
                            // quantity hides it.
                            if (tempModel.getQuantity() == 1) {
                                nervers.setVisibility(View.VISIBLE);
                            } else {
                                nervers.setVisibility(View.GONE);
                            }

                            // The follow state is checked with the shop id from this response,
                            // before shopids is updated.
                            prodIsFollow(tempModel.getShopId());
                            cateid = jsonObject.getString("cateId");
                            shopids = tempModel.getShopId();
                            // Both shop id fields and pid are updated from this response; every
                            // later request on this page uses them.
                            shopid = tempModel.getShopId();
                            pid = String.valueOf(tempModel.getId());
                            // Replaces the listener that eventBind set on prod_follow; a tap now
                            // toggles the follow through prodFollow with this load's price.
                            prod_follow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    prodFollow(shopids, tempModel.getPrice());
                                }
                            });
                            prodId = pid;
                            //根据主分类获取推荐商品
                            start = 0;
                            // Restarts the recommendations at offset 0 with more pages allowed,
                            // and clears the adapter so that loadRecommendProd builds a fresh grid
                            // instead of appending to the previous product's items.
                            isHasMore = true;
                            recommendAdapter = null;
                            loadRecommendProd(pid, cateid);
                            // A tap on the bottom add-to-cart button slides the selection panel up
                            // when processing labels exist and none is chosen. Otherwise it adds
                            // one unit of pid at once.
                            prod_add_cart_a.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.e("111", "111");
                                    if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                        tv.setVisibility(View.VISIBLE);
                                        // RELATIVE_TO_PARENT Y from 1.0 to 0 moves the panel from
                                        // one parent height below its place up into view over 400
                                        // ms.
                                        myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0);
                                        myAnimation_Translate.setDuration(400);
                                        myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                                                android.R.anim.accelerate_decelerate_interpolator));
                                        tv.startAnimation(myAnimation_Translate);
                                        mask.setVisibility(View.VISIBLE);
                                        // While the panel is open the bottom button is disabled
                                        // and the panel's confirm button is enabled; closing the
                                        // panel swaps them back.
                                        prod_add_cart_a.setClickable(false);
                                        prod_add_cart_btn.setClickable(true);
                                    } else {
                                        addCard(prod_add_cart_a, "1", Integer.parseInt(pid));
                                    }
                                }
                            });
                            // The panel's confirm button refuses when stock is 0 or less, or when
                            // labels exist but processingLabelId is still 0. Otherwise it adds num
                            // units, slides the panel down, and resets the panel 300 ms later.
                            prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (model.getQuantity() <= 0) {
                                        Toast.makeText(getContext(), "库存不足", Toast
                                                .LENGTH_SHORT).show();
                                    } else if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                        Toast.makeText(getContext(), "请选择加工标签", Toast.LENGTH_SHORT).show();
                                    } else {
                                        addCard(prod_add_cart_a, "" + num, Integer.parseInt(pid));
                                        tv.setVisibility(View.GONE);
                                        // Y from 0 to 1.0 slides the panel one parent height down
                                        // over 1000 ms.
                                        myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
                                        myAnimation_Translate.setDuration(1000);
                                        myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                                                android.R.anim.accelerate_decelerate_interpolator));
                                        tv.startAnimation(myAnimation_Translate);
                                        tv.setVisibility(View.INVISIBLE);
                                        prod_add_cart_a.setClickable(true);
                                        prod_add_cart_btn.setClickable(false);
                                        // After 300 ms the mask is hidden and the panel texts are
                                        // rebuilt for a quantity of 1, the same state a fresh load
                                        // leaves.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mask.setVisibility(View.GONE);
                                                num = 1;
                                                if (model.getIsStepByMaxWeight() == 1) {
                                                    // For products stepped by weight, stock is shown in
                                                    // grams. Quantity 3 with maxWeight 500 gives
                                                    // "库存：1500.0g", because an int times a double prints
                                                    // with a decimal.
                                                    select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                                                    select_prod_unit_b.setText("购买数量：" + "(" + "g" + ")");
                                                    if (model.getQuantity() <= 0) {
                                                        select_pro_num.setText("已选：0 g");
                                                        // Multiplying by 0 makes this "0g" whatever
                                                        // maxWeight is.
                                                        prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 0 + "g");
                                                    } else {
                                                        prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 1 + "g");
                                                        select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1) + "g");
                                                    }
                                                } else {
                                                    select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                                                    select_prod_unit_b.setText("购买数量：" + "(" + model.getUnit() + ")");
                                                    if (model.getQuantity() <= 0) {
                                                        select_pro_num.setText("已选：0" + model.getUnit());
                                                        prod_buy_num.setText("0");
                                                    } else {
                                                        select_pro_num.setText("已选：1" + model.getUnit());
                                                        prod_buy_num.setText("1");
                                                    }
                                                }
                                            }
                                        }, 300);

                                    }
                                }
                            });
                            // The brand row is shown unless the brand text is "null", which is
                            // what a JSON null becomes.
                            if (!tempModel.getBrand().equals("null") && tempModel.getBrand() != null) {
                                brand_lt.setVisibility(View.VISIBLE);
                                brand_line.setVisibility(View.VISIBLE);
                                brand.setText(tempModel.getBrand());
                            } else {
                                brand_lt.setVisibility(View.GONE);
                                brand_line.setVisibility(View.GONE);
                            }
                            // 优惠规则
                            for (int i = 0; i < jsonObject.getJSONArray("discounts").length(); i++) {
                                // Every discount object is kept, in order. setDiscountsName is
                                // called once per entry, so the model ends up holding the last
                                // entry's name.
                                JSONObject jsonObject1 = jsonObject.getJSONArray("discounts").getJSONObject(i);
                                discountModelList.add(jsonObject.getJSONArray("discounts").getJSONObject(i));
                                tempModel.setDiscountsName(jsonObject1.getString("name"));
                            }
                            // Photo urls in server order; the first becomes the panel image, and
                            // the whole list feeds the gallery.
                            for (int i = 0; i < jsonObject.getJSONArray("photos").length(); i++) {
                                imgList.add((String) jsonObject.getJSONArray("photos").get(i));
                            }
                            // When specTags is not null, each entry becomes a TagModel. A nonempty
                            // array shows the select box and preselects the tag whose id equals
                            // pid.
                            if (!jsonObject.isNull("specTags")) {
                                if (jsonObject.getJSONArray("specTags").length() != 0) {
                                    for (int i = 0; i < jsonObject.getJSONArray("specTags").length(); i++) {
                                        JSONObject jsonObject1 = jsonObject.getJSONArray("specTags").getJSONObject(i);
                                        ProductModel.TagModel tagModel = tempModel.new TagModel();
                                        tagModel.setId(jsonObject1.getInt("id"));
                                        tagModel.setTitle(jsonObject1.getString("title"));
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
                                // The adapter is installed even for an empty array, in which case
                                // the grid shows no items.
                                selectAdapter = new SelectAdapter(getContext(), tagModels);
                                // A ColorDrawable of 0 is fully transparent, so tapping a cell
                                // shows no selector highlight.
                                selectListView.setSelector(new ColorDrawable(0)); // 设置点击后透明颜色
                                selectListView.setAdapter(selectAdapter);
                                selectListView
                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                                // Only a tap on an unselected tag acts. It moves the
                                                // selection, sets isChangeRule, turns off
                                                // canUpdateOutside so the reload does not reopen the
                                                // no-stock box, and reloads with the tag's id as the
                                                // product id.
                                                if (!tagModels.get(pos).isSelected()) {
                                                    if (lastPositon != -1) {
                                                        tagModels.get(lastPositon)
                                                                .setSelected(false);
                                                    }
                                                    lastPositon = pos;
                                                    tagModels.get(pos).setSelected(true);
                                                    selectAdapter
                                                            .notifyDataSetChanged();
                                                    isChangeRule = true;
                                                    canUpdateOutside = false;
                                                    String thisId = String.valueOf(tagModels.get(pos).getId());
                                                    Log.e("thisId", thisId);
                                                    loadProdData(thisId, shopid);
                                                }
                                            }
                                        });
                            }

                            // The description page is loaded after the header fields above are
                            // filled.
                            initWebView(descriptionUrl);
                            // The model's category id is stored as an int, while the cateid field
                            // keeps the string form.
                            tempModel.setCateId(jsonObject.getInt("cateId"));

                            // The reminder row and its spacer show only for real tips, not for an
                            // empty string or "null".
                            if (!tempModel.getWarmthTips().equals("") && !tempModel.getWarmthTips().equals("null")) {
                                reminder.setVisibility(View.VISIBLE);
                                reminderContent.setText(tempModel.getWarmthTips());
                                blank4.setVisibility(View.VISIBLE);
                            } else {
                                reminder.setVisibility(View.GONE);
                                blank4.setVisibility(View.GONE);
                            }

                            // With processing labels, a horizontal list of them is shown, and
                            // choosing one updates the spec text and processingLabelId. Without
                            // labels, the row and its divider are hidden.
                            if (processingLabelBeanList.size() > 0) {
                                machining_llt.setVisibility(View.VISIBLE);
                                line0.setVisibility(View.VISIBLE);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                recyelerview.setLayoutManager(layoutManager);
                                // addItemDecoration adds to any decorations already attached, so
                                // the 10 dp spacing (converted with dp2px) is added only on loads
                                // before the first spec change.
                                if (!isChangeRule) {
                                    recyelerview.addItemDecoration(new SpaceItemDecoration(0, 0, dp2px(10f), dp2px(10f)));
                                }
                                adapter = new MachiningAdapter(processingLabelBeanList, getContext());
                                adapter.setOnMachiningAddCountListener(new MachiningAdapter.OnMachiningAddCountListener() {
                                    @Override
                                    public void check(@NotNull String s, int position) {
                                        machiningTags = s;
                                        prod_specification.setText("已选择："
                                                + tempModel
                                                .getSpecification()
                                                + "  " + machiningTags);
                                        // The position passed by the adapter becomes
                                        // processingLabelId. The cart buttons compare it with 0,
                                        // and addCard sends it to the server.
                                        processingLabelId = position;
                                    }

                                    @Override
                                    public void buy() {

                                    }
                                });
                                recyelerview.setAdapter(adapter);
                            } else {
                                machining_llt.setVisibility(View.GONE);
                                line0.setVisibility(View.GONE);
                            }

                            // The short list shows at most three discounts: lists of one to three
                            // entries are copied whole, and longer lists go through the branch
                            // further down.
                            List<JSONObject> CutDiscountModelList = new ArrayList<>();
                            // Clearing the dialog here makes the first tap after this load build a
                            // new one from the new discount list.
                            prodDiscountDialog = null;

                            if (discountModelList.size() > 0) {
                                // Old discount tag views are removed so that a reload does not
                                // stack tags.
                                other_discount_box.removeAllViews();
                                prod_discount_box.setVisibility(View.VISIBLE);
                                prod_discount_box
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The dialog is built on the first tap with this
                                                // load's list and clash tips, then reused.
                                                // Each load clears prodDiscountDialog first.
                                                if (prodDiscountDialog == null) {
                                                    prodDiscountDialog = new ProdDiscountDialog(
                                                            getContext(), discountModelList, tempModel.getDisClashTips());
                                                }
                                                prodDiscountDialog.show();
                                            }
                                        });
                                // A tap on any row opens the same discount dialog as a tap on the
                                // box itself.
                                dicount_listview
                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int index, long id) {
                                                if (prodDiscountDialog == null) {
                                                    prodDiscountDialog = new ProdDiscountDialog(
                                                            getContext(), discountModelList, tempModel.getDisClashTips());
                                                }
                                                prodDiscountDialog.show();
                                            }
                                        });
                                if (discountModelList.size() == 1) {
                                    CutDiscountModelList.add(discountModelList
                                            .get(0));
                                } else if (discountModelList.size() == 2) {
                                    for (int i = 0; i < 2; i++) {
                                        if (discountModelList.get(i) != null) {
                                            CutDiscountModelList
                                                    .add(discountModelList
                                                            .get(i));
                                        }
                                    }
                                } else if (discountModelList.size() == 3) {
                                    for (int i = 0; i < 3; i++) {
                                        if (discountModelList.get(i) != null) {
                                            CutDiscountModelList
                                                    .add(discountModelList
                                                            .get(i));
                                        }
                                    }
                                }
                                discountAdapter = new DiscountAdapter(getContext(),
                                        CutDiscountModelList);
                                dicount_listview.setAdapter(discountAdapter);

                                // With more than three discounts, the first two are appended to
                                // the list the adapter already holds, and each entry from index 2
                                // on becomes a small tag in other_discount_box. With five
                                // discounts, entries 2, 3 and 4 become tags.
                                if (discountModelList.size() > 3) {
                                    for (int i = 0; i < 2; i++) {
                                        if (discountModelList.get(i) != null) {
                                            CutDiscountModelList.add(discountModelList.get(i));
                                        }
                                    }
                                    other_discount_box.setVisibility(View.VISIBLE);
                                    for (int i = 2; i < discountModelList.size(); i++) {
                                        TextView textView = new TextView(getContext());
                                        LinearLayout.LayoutParams layoutParams =
                                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // Margins and padding here are raw pixels, while text size
                                        // 10 is in sp.
                                        layoutParams.setMargins(0, 0, 20, 0);
                                        textView.setLayoutParams(layoutParams);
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

                            // An offline product disables the bottom button and the select button,
                            // hides the price and shows the offline notice. The no-stock popup
                            // opens only while canUpdateOutside is still true.
                            if (tempModel.isIsoffline()) {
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
                            } else if (tempModel.getQuantity() <= 0) {
                                //没有库存
                                prod_add_cart_a.setClickable(false);
                                // When out of stock, the bottom button is disabled with a notice,
                                // the reminder button and side float appear, and the no-stock
                                // popup opens unless a spec change started this load.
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
                                // A data value of 0 from the server means no reminder is set yet.
                                // The panel button then becomes a reminder toggle that calls
                                // setProdArrive.
                                Request.getInstance().isSetProdRemind(getContext(),
                                        pid, new CommonCallback() {
                                            @Override
                                            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                                                Log.e("到货提醒", response);
                                                if (code == 0) {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    if (jsonObject.getInt("data") == 0) {
                                                        isRemind = 1;
                                                        warn_btn.setText("到货提醒");
                                                        prod_add_cart_btn.setText("到货提醒");
                                                    } else {
                                                        isRemind = 0;
                                                        prod_add_cart_btn.setText("已设置到货提醒");
                                                        warn_btn.setText("已设置到货提醒");
                                                    }
                                                    prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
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
                                //说明有库存
                                prod_add_cart_a.setClickable(true);
                                // When in stock, both buttons are enabled and recolored, the
                                // no-stock overlays are hidden, and the panel's confirm listener
                                // is installed again with the same checks as above.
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
                                prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.e("222", "222");
                                        if (model.getQuantity() <= 0) {
                                            Toast.makeText(getContext(), "库存不足", Toast
                                                    .LENGTH_SHORT).show();
                                        } else if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                            Toast.makeText(getContext(), "请选择加工标签", Toast.LENGTH_SHORT).show();
                                        } else {
                                            addCard(prod_add_cart_a, "" + num, Integer.parseInt(pid));
                                            tv.setVisibility(View.GONE);
                                            myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
                                            myAnimation_Translate.setDuration(1000);
                                            myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                                                    android.R.anim.accelerate_decelerate_interpolator));
                                            tv.startAnimation(myAnimation_Translate);
                                            tv.setVisibility(View.INVISIBLE);
                                            prod_add_cart_a.setClickable(true);
                                            prod_add_cart_btn.setClickable(false);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mask.setVisibility(View.GONE);
                                                    num = 1;
                                                    if (model.getIsStepByMaxWeight() == 1) {
                                                        select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                                                        select_prod_unit_b.setText("购买数量：" + "(" + "g" + ")");
                                                        if (model.getQuantity() <= 0) {
                                                            select_pro_num.setText("已选：0 g");
                                                            prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 0 + "g");
                                                        } else {
                                                            prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 1 + "g");
                                                            select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1) + "g");
                                                        }
                                                    } else {
                                                        select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                                                        select_prod_unit_b.setText("购买数量：" + "(" + model.getUnit() + ")");
                                                        if (model.getQuantity() <= 0) {
                                                            select_pro_num.setText("已选：0" + model.getUnit());
                                                            prod_buy_num.setText("0");
                                                        } else {
                                                            select_pro_num.setText("已选：1" + model.getUnit());
                                                            prod_buy_num.setText("1");
                                                        }
                                                    }
                                                }
                                            }, 300);
                                        }
                                    }
                                });
                            }
                            // A positive max weight marks a weighed product; the weight row then
                            // opens the shared BottomStyleDialog.
                            if (tempModel.getMaxWeight() > 0) {
                                weigh_instruct.setVisibility(View.VISIBLE);
                                weigh_instruct.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BottomStyleDialog.getInstance(getContext()).show();
                                    }
                                });
                            } else {
                                weigh_instruct.setVisibility(View.GONE);
                            }
                            handlerProdImg(imgList);
                            // The pattern prints exactly two decimals: 12.5 gives "12.50" and 0.5
                            // gives "0.50".
                            DecimalFormat df = new DecimalFormat("######0.00");
                            prod_summary.setText(tempModel.getSummary());
                            prod_unit.setText("/" + tempModel.getNameUnit());
                            prod_price.setText("¥" + df.format(tempModel.getPrice()));
                            prodPrice = tempModel.getPrice();

                            // For weighed products whose priceMax is below the unit price, the
                            // page shows priceMax per maxWeight grams, and the struck-out price
                            // comes from originalPriceMax. For example, price 30, priceMax "15.00"
                            // and maxWeight 500 show "¥15.00" and "/500g". priceMax is shown
                            // exactly as received, without formatting.
                            if (tempModel.getMaxWeight() > 0 && Double.parseDouble(tempModel.getPriceMax()) < tempModel.getPrice()) {
                                prod_price.setText("¥" + tempModel.getPriceMax());
                                prod_unit.setText("/" + (int) tempModel.getMaxWeight() + "g");
                                prod_old_price.setText("¥" + df.format(tempModel.getOriginalPriceMax()));
                            } else {
                                prod_price.setText("¥" + df.format(tempModel.getPrice()));
                                prod_unit.setText("/" + tempModel.getNameUnit());
                                prod_old_price.setText("¥" + df.format(tempModel.getOriginalPrice()));
                            }
                            tv_select_input.setText(tempModel.getName());
                            prod_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            // The struck-out old price is hidden when it equals the current price;
                            // the Float is unboxed before the comparison.
                            if (tempModel.getOriginalPrice().floatValue() == tempModel.getPrice()) {
                                prod_old_price.setVisibility(View.GONE);
                            }
                            prod_specification.setText("已选择："
                                    + jsonObject.getJSONObject("properties")
                                    .getString("specification"));
                            placeOfProduction.setText(jsonObject.getJSONObject("properties").getString("placeOfProduction"));
                            prod_Specifications.setText(jsonObject.getJSONObject("properties").getString("specification"));


                            // The panel image skips Picasso's memory cache and decodes as RGB_565,
                            // which uses two bytes per pixel instead of four.
                            if (imgList.size() != 0) {
                                Picasso.with(getContext()).load(imgList.get(0)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(select_prod_img);
                            }
                            select_prod_price.setText("¥" + df.format(tempModel.getPrice()));
                            // Any nonzero max weight labels the panel price "/500g", whatever the
                            // actual max weight is.
                            if (tempModel.getMaxWeight() != 0) {
                                select_prod_unit3.setText("/" + 500 + "g");
                            } else {
                                select_prod_unit3.setText("/" + tempModel.getUnit());
                            }
                            select_prod_unit.setText("规格：" + jsonObject.getJSONObject("properties")
                                    .getString("specification"));
                            // Each load starts the panel at a quantity of 1.
                            num = 1;

                            if (tempModel.getIsStepByMaxWeight() == 1) {
                                select_prod_stock.setText("库存：" + tempModel.getQuantity() * tempModel.getMaxWeight() + "g");
                                select_prod_unit_b.setText("购买数量：" + "(" + "g" + ")");
                                if (tempModel.getQuantity() <= 0) {
                                    select_pro_num.setText("已选：0 g");
                                    prod_buy_num.setText(((int) (num * tempModel.getMaxWeight())) * 0 + "g");
                                } else {
                                    prod_buy_num.setText(((int) (num * tempModel.getMaxWeight())) * 1 + "g");
                                    select_pro_num.setText("已选：" + (int) (tempModel.getMaxWeight() * 1) + "g");
                                }
                            } else {
                                select_prod_stock.setText("库存：" + tempModel.getQuantity() + tempModel.getUnit());
                                select_prod_unit_b.setText("购买数量：" + "(" + tempModel.getUnit() + ")");
                                if (tempModel.getQuantity() <= 0) {
                                    select_pro_num.setText("已选：0" + tempModel.getUnit());
                                    prod_buy_num.setText("0");
                                } else {
                                    select_pro_num.setText("已选：1" + tempModel.getUnit());
                                    prod_buy_num.setText("1");
                                }
                            }

                            if (tempModel.getMaxWeight() != 0) {
                                weight_btn.setVisibility(View.VISIBLE);
                                weight_instruct.setVisibility(View.VISIBLE);
                            }
                            weight_instruct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BottomStyleDialog.getInstance(getContext()).show();
                                }
                            });
                            weight_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BottomStyleDialog.getInstance(getContext()).show();
                                }
                            });
                            // With stock above 0, plus raises num by one and clamps it to the
                            // stock with a toast. Weighed products show num times maxWeight in
                            // grams. With stock 3 and num 3, a tap toasts and keeps 3; with
                            // maxWeight 250 that shows "750g".
                            plus_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tempModel.getQuantity() <= 0) {
                                        Toast.makeText(getContext(), "库存不足", Toast
                                                .LENGTH_SHORT).show();
                                    } else {
                                        num += 1;
                                        if (num > tempModel.getQuantity()) {
                                            Toast.makeText(getContext(), "数量不能大于库存", Toast.LENGTH_SHORT).show();
                                            num = tempModel.getQuantity();
                                        }
                                        if (tempModel.getIsStepByMaxWeight() == 1) {
                                            prod_buy_num.setText((int) (num * tempModel
                                                    .getMaxWeight()) + "g");
                                            select_pro_num.setText("已选："
                                                    + (int) (num * tempModel.getMaxWeight()) + "g");
                                        } else {
                                            prod_buy_num.setText("" + num);
                                            select_pro_num.setText("已选：" + num
                                                    + tempModel.getUnit());
                                        }
                                    }

                                }
                            });
                            // Labels are rebuilt on each load, and TagTextView draws them as tags
                            // together with the product name.
                            tags = new ArrayList<>();
                            for (int i = 0; i < jsonObject.getJSONArray("labels")
                                    .length(); i++) {
                                JSONObject jsonObject1 = jsonObject.getJSONArray(
                                        "labels").getJSONObject(i);
                                LabelBean tag = new LabelBean();
                                tag.setColor(jsonObject1.getString("color"));
                                tag.setName(jsonObject1.getString("name"));
                                tag.setFaceColor(jsonObject1.getString("faceColor"));
                                tag.setSolid(jsonObject1.getBoolean("solid"));
                                tags.add(tag);
                            }
                            prod_name.setContentAndTag(tempModel.getName(), tags);
                            // Minus lowers num by one but not below 1. With stock 0 it only shows
                            // the toast.
                            minus_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tempModel.getQuantity() <= 0) {
                                        Toast.makeText(getContext(), "库存不足", Toast
                                                .LENGTH_SHORT).show();
                                    } else {
                                        num -= 1;
                                        if (num <= 1) {
                                            num = 1;
                                        }
                                        if (tempModel.getIsStepByMaxWeight() == 1) {
                                            prod_buy_num.setText((int) (num * tempModel
                                                    .getMaxWeight()) + "g");
                                            select_pro_num.setText("已选："
                                                    + (int) (num * tempModel.getMaxWeight()) + "g");
                                        } else {
                                            prod_buy_num.setText("" + num);
                                            select_pro_num.setText("已选：" + num
                                                    + tempModel.getUnit());
                                        }
                                    }

                                }
                            });
                        }
                    }
                });
    }

    /**
     * Parses a date string with the given pattern into epoch seconds in the default time zone.
     * Null, blank or unparseable input gives 0.
     */
    public long getSecondsFromDate(String date, String format) {
        if(null==date || date.trim().equals("")){
            return 0;
        }
        // A new SimpleDateFormat for each call avoids sharing one instance across threads, since
        // that class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(date).getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Loads setup data, picks the first delivery slot later than now plus the pickup lead time,
     * and writes the matching text. A nonempty receive time that is not "null" then overrides that
     * text.
     */
    private void initTime(final String quantity, final String dpickuptime) {
        Request.getInstance().loadSetupData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) {

            }
            @Override
            public void onSuccess(String result, int status, String message) throws JSONException {
                Log.e("setup",result);

                JSONObject obj = new JSONObject(result);
                JSONObject data = obj.getJSONObject("data");
                // Formatting the current time and parsing it back gives the current time truncated
                // to whole seconds.
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                long timeDiffer = data.getInt("deliver_pickuptime");
                long times = getSecondsFromDate(timestamp, "yyyy-MM-dd HH:mm:ss");
                // deliver_pickuptime is in minutes. At 10:00:00 with 30 minutes, start is
                // 10:30:00, and the first slot whose detime is later than that wins.
                long start = times+timeDiffer*60;
                JSONArray array = data.getJSONArray("deliver_timers");
                for (int i=0;i<array.length();i++){
                    JSONObject jsonObject = array.getJSONObject(i);
                    long time = getSecondsFromDate(jsonObject.getString("detime"), "yyyy-MM-dd HH:mm:ss");
                    if (start<time){
                        nowTime = jsonObject.getString("dedesc");
                        break;
                    }
                }
                // When no slot qualifies, the text promises the first slot of the next day, and
                // t_send_notice is shown.
                if(nowTime==null){
                    prod_send_time.setText("现在下单,最快明天"+array.getJSONObject(0).getString("dedesc")+"送达");
                    t_send_notice.setVisibility(View.VISIBLE);
                }else {
                    prod_send_time.setText("现在下单，最快今天"+nowTime+"送达");
                    // With a quantity of "0" the delivery line is hidden, even when a slot was
                    // found.
                    if(quantity.equals("0")){
                        prod_send_time.setVisibility(View.GONE);
                    }
                }
                if(!dpickuptime.equals("null")&&!dpickuptime.equals("")){
                    prod_send_time.setText(dpickuptime);
                }
            }
        });
    }

    /**
     * With hideShow false it counts down the given seconds, ticking once a second, before showing
     * the packet; with true it shows the packet at once. The notice stays unclickable during the
     * countdown.
     */
    private void openCountDown(final int seconds, boolean hideShow) {
        if(!hideShow){
            CountDownTimer countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    redBagNotice.setClickable(false);
                    // millisUntilFinished is a little under a whole second at each tick, so adding
                    // 1 shows the configured count: 4990 ms shows 5 before the text.
                    redBagNotice.setText((millisUntilFinished / 1000 + 1) + "秒后出现红包");
                }

                @Override
                public void onFinish() {
                    showRedBag(redBagPosition);
                    redBagNotice.setText("点击领取红包");
                    redBagNotice.setClickable(true);
                }
            };
            countDownTimer.start();
        }else {
            showRedBag(redBagPosition);
            redBagNotice.setText("点击领取红包");
            redBagNotice.setClickable(true);
        }
    }
    /**
     * Positions 0 to 2 use the _tp views, 3 to 5 the _md views and 6 to 8 the _bt views, each in
     * lt, md, rt order. The chosen view decodes the GIF and becomes sketchImageView, which then
     * gets the claim listener.
     */
    private void showRedBag(int redBagPosition) {
        switch (redBagPosition) {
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
     * Both the packet image and the notice claim through getRedBagData(true), which fetches the
     * amount and plays the enlarge animation.
     */
    private void onClickRedBag(SketchImageView sketchImageView) {
        sketchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRedBagData(true);
            }
        });
        redBagNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRedBagData(true);
            }
        });
    }
    /**
     * On status 0 it stores the share fields and shows the amount. With isRedBag false it only
     * opens the share dialog; with true it plays the enlarge animation and wires the share button,
     * the flipper and the record link. Status -99 opens Login for request 97.
     */
    private void getRedBagData(final boolean isRedBag) {

        Request.getInstance().getProdRedBagData(getContext(), shopid, redPackagesTimeStamp, new CommonCallback() {
            @Override
            public void onError(Exception e) {
                T.showToast("网络异常");
            }

            @Override
            public void onSuccess(String result, int status, String message) throws JSONException {
                Log.e("红包信息", result);
                if (status==0){
                    JSONObject object = new JSONObject(result);
                    JSONObject dataBean = object.getJSONObject("data");
                    bannerUrl = dataBean.getString("posterShareUrl");
                    h5Url = dataBean.getString("h5ShareUrl");
                    title=dataBean.getString("title");
                    desc = dataBean.getString("desc");
                    amoutUrl = dataBean.getString("redPackagesUrl");
                    find_bag_record.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    find_bag_record.getPaint().setAntiAlias(true);//抗锯齿
                    xUrl = dataBean.getString("smallShareUrl");
                    kl= dataBean.getString("shareCode");
                    imgUrl= dataBean.getString("imgUrl");
                    DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                    // The amount is shown with two decimals, so 1.5 becomes "1.50".
                    bag_price.setText(decimalFormat.format(dataBean.getDouble("amout"))+"");
                    if (!isRedBag){
                        // The share dialog is built once, from the fields of the first response,
                        // and then reused; later responses change the fields but not a dialog that
                        // already exists.
                        if (redBagShareDialog==null) {
                            redBagShareDialog = new RedBagShareDialog(getContext(), h5Url, xUrl, bannerUrl, imgUrl, title, desc, kl,pid);
                        }
                            redBagShareDialog.show();
                        return;
                    }
                    upRedBagAnimation();
                    redBagShare();

                    // Each call replaces the rows in filpper with one row per scrollUserlist
                    // entry.
                    filpper.removeAllViews();
                    for (int i=0;i<dataBean.getJSONArray("scrollUserlist").length();i++){
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.redbag_filpper, null);
                        TextView text = (TextView) inflate.findViewById(R.id.content);
                        text.setText((String) dataBean.getJSONArray("scrollUserlist").get(i));
                        filpper.addView(inflate);
                    }
                    // The flipper flips only with more than one row; a single row stays still.
                    if (dataBean.getJSONArray("scrollUserlist").length()>1) {
                        filpper.startFlipping();
                    }else {
                        filpper.stopFlipping();
                    }

                    Picasso.with(getContext()).load(dataBean.getString("avatarUrl")).into(me_header_img);

                    find_bag_record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("activeUrl", amoutUrl);
                            intent.putExtras(bundle);
                            intent.setClass(getContext(), ActiveActivity.class);
                            startActivity(intent);
                        }
                    });
                }else if (status == -99){
                    // A login result of 1 for request 97 makes onActivityResult restart the
                    // countdown if the packet was not received yet.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Login.class);
                    startActivityForResult(intent,97);
                    T.showToast(message);
                }else if (status==-1){
                    T.showToast(message);
                }
            }
        });
    }
    /**
     * 红包放大动画
     */
    private void upRedBagAnimation() {
        // Three steps chained by listeners: the box enlarges, then the content fades in, then the
        // share button fades in. The mask stays until close_red_bag hides all of them.
        mask3.setVisibility(View.VISIBLE);
        bigRedBagBox.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.enlarge);
        // With setFillAfter(false) each view returns to its normal state when its animation ends.
        loadAnimation.setFillAfter(false);
        bigRedBagBox.startAnimation(loadAnimation);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                bagRedContent.setVisibility(View.VISIBLE);
                Animation loadAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                animation.setFillAfter(false);
                bagRedContent.startAnimation(loadAnimation1);

                loadAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bag_share.setVisibility(View.VISIBLE);
                        Animation loadAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                        loadAnimation2.setFillAfter(false);
                        bag_share.startAnimation(loadAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    private void redBagShare() {
        bag_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redBagShareDialog==null) {
                    redBagShareDialog = new RedBagShareDialog(getContext(), h5Url, xUrl, bannerUrl, imgUrl, title, desc, kl,pid);
                }
                    redBagShareDialog.show();
            }
        });
    }

    /**
     * 查询商品是否被关注
     */
    private void prodIsFollow(String prod_id){
        // A data status of true shows the followed icon and false the unfollowed one. Errors and
        // nonzero statuses leave the icon unchanged.
        Request.getInstance().isFollow(getContext(), prod_id, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String result, int status, String message) throws JSONException, IOException {
                Log.e("商品是否被关注", result);
                if (status==0){
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    if (!data.getBoolean("status")){
                        follow_icon.setImageResource(R.drawable.follow_prod_un);
                    }else {
                        follow_icon.setImageResource(R.drawable.follow_prod_on);
                    }
                }
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads one page of recommendations at offset start. The first nonempty page builds the
     * two-column grid, later pages are appended, and an empty page stops paging.
     */
    private void loadRecommendProd(final String prod_id, final String cate_id) {
        // Set before the request so that a scroll to the bottom during it does not fire another
        // page; both callbacks clear it.
        isLoding = true;
        Request.getInstance().getRecommendListV2(getContext(), prod_id, cate_id, start, limit, new CommonCallback() {
            @Override
            public void onError(Exception e) {
                isLoding = false;
            }
            @Override
            public void onSuccess(String result, int status, String message) {
                Log.e("商品推荐",result);
                isLoding = false;
                if (status == 0) {
                    HttpResponse.RecommendsResponse recommendsResponse = GsonUtil.getGson().fromJson(result, HttpResponse.RecommendsResponse.class);
                    mList = recommendsResponse.data.getItems();
                    if (!mList.isEmpty()) {
                        if (recommendAdapter == null) {
                        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        mRecyclerView.setNestedScrollingEnabled(false);
                        // Add-to-cart taps in the grid go through addCard, with the tapped view as
                        // the start of the fly animation.
                        recommendAdapter = new RecommendAdapter(mList, getActivity(),true,true,manager);
                        recommendAdapter.setAddCartListener(new AddCartListener() {
                            @Override
                            public void addCart(View view,String num, String prod_id) {
                                addCard(view,num,Integer.parseInt(prod_id));
                            }
                        });
                        mRecyclerView.setAdapter(recommendAdapter);
                        mRecyclerView.setFocusable(false);
                    } else
                        recommendAdapter.addData(mList);
                        // The bottom listener is installed again after each nonempty page.
                        // Reaching the bottom moves start on by limit, for example from 0 to 10,
                        // and requests the next page.
                        scrollView_container.setScrollViewListener(new MyNestedScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                Log.e("到底了","到底了");
                                if (!isLoding && isHasMore) {
                                    start += limit;
                                    // The next page uses the cateid field, which a spec-change
                                    // reload may have updated.
                                    loadRecommendProd(prod_id,cateid);
                                }
                            }
                            @Override
                            public void onScrolledToTop() {
                            }
                        });
                    } else
                        isHasMore = false;
                } else
                    T.showToast(message);
            }
        });
    }

    /**
     * Builds one gallery page for each photo and installs them in the pager. With a video, page 0
     * becomes a layout stacking the player, an exit label, the cover image and a play button; the
     * other pages are plain images.
     */
    private void handlerProdImg(List<String> imgs){
        pagerCount.setText("1");
        // The counter starts as "1" over "/N", and onPageSelected updates the first part.
        pagerTotal.setText("/"+imgs.size());
        views = new ArrayList<>();
        // dot_list is reset here and this method adds nothing to it, so with the list empty the
        // dot updates below are skipped.
        dot_list = new ArrayList<>();
        for(int i=0;i<imgs.size();i++){
            if (isVideo && i == 0){
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams relativeLayout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                relativeLayout.setGravity(Gravity.CENTER);
                relativeLayout.setLayoutParams(relativeLayout_params);
                standardGSYVideoPlayer = new StandardGSYVideoPlayer(getContext());
                RelativeLayout.LayoutParams standardGSYVideoPlayer_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                standardGSYVideoPlayer.setLayoutParams(standardGSYVideoPlayer_params);
                orientationUtils = new OrientationUtils(getActivity(),standardGSYVideoPlayer);
                // Rotation stays off until onPrepared, so turning the phone before playback does
                // not switch to fullscreen.
                orientationUtils.setEnable(false);

                GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
                TextView backText = new TextView(getContext());//设置退出视频
                // Options: touch gestures on, no automatic rotation, fullscreen chosen by video
                // size, a lock button in fullscreen, controls hidden after 2.5 s, and no caching
                // while playing.
                gsyVideoOption.setIsTouchWiget(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setAutoFullWithSize(true)
                        .setThumbPlay(false)
                        .setDismissControlTime(2500)
                        .setShowFullAnimation(false)
                        .setEnlargeImageRes(R.drawable.fullicon)
                        .setNeedLockFull(true)
                        .setUrl(videoUrl).setCacheWithPlay(false)
                        .setVideoAllCallBack(new GSYSampleCallBack() {
                            @Override
                            public void onPrepared(String url, Object... objects) {
                                super.onPrepared(url, objects);
                                //开始播放了才能旋转和全屏
                                orientationUtils.setEnable(true);
                                isPlay = true;
                            }
                            @Override
                            public void onQuitFullscreen(String url, Object... objects) {
                                super.onQuitFullscreen(url, objects);
                                Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);//title
                                Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);//当前非全屏player
                                if (orientationUtils != null) {
                                    orientationUtils.backToProtVideo();
                                }
                            }
                        }).setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        if (orientationUtils != null) {
                            // Locking the screen turns rotation off, and unlocking turns it back
                            // on.
                            orientationUtils.setEnable(!lock);
                        }
                    }
                }).build(standardGSYVideoPlayer);

                standardGSYVideoPlayer.setBackgroundResource(R.color.heise);
                // The player's own back button is hidden; the exit label added below takes its
                // place.
                standardGSYVideoPlayer.getBackButton().setVisibility(View.GONE);
                standardGSYVideoPlayer.getCurrentPlayer().setBackgroundResource(R.color.heise);
                standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fullscreen tap first lets orientationUtils rotate, then opens the
                        // player in window fullscreen.
                        orientationUtils.resolveByClick();
                        //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                        standardGSYVideoPlayer.startWindowFullscreen(getContext(), true, true);
                    }
                });
                relativeLayout.addView(standardGSYVideoPlayer);
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textViewParams.setMargins(0,0,20,100);
                backText.setLayoutParams(textViewParams);
                backText.setPadding(8,4,8,4);
                backText.setText("退出视频");
                backText.setTextSize(12f);
                backText.setTextColor(Color.parseColor("#ffffff"));
                backText.setBackgroundResource(R.drawable.radius_10_white);
                backText.setGravity(Gravity.CENTER);
                // The exit label hides and pauses the player, shows the cover and play button
                // again, and restores the dark icons.
                backText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        standardGSYVideoPlayer.setVisibility(View.GONE);
                        standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
                        recyclableImageView.setVisibility(View.VISIBLE);
                        playerBtn.setVisibility(View.VISIBLE);
                        prod_close.setImageResource(R.drawable.back_black_icon);
                        footer_bar_cart2.setBackgroundResource(R.drawable.cart_unactive);
                    }
                });
                relativeLayout.addView(backText);
                // The cover is added after the player so it draws above it. The play button, 160
                // px square and centered, is added last and sits on top.
                recyclableImageView = new RecyclableImageView(getContext());
                recyclableImageView.setBackgroundResource(R.color.white);
                recyclableImageView.setLayoutParams(relativeLayout_params);
                Picasso.with(getContext()).load(imgs.get(i)).into(recyclableImageView);
                relativeLayout.addView(recyclableImageView);
                playerBtn = new ImageView(getContext());
                RelativeLayout.LayoutParams playerBtnLayout_params = new RelativeLayout.LayoutParams(160,160);
                playerBtnLayout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                playerBtn.setLayoutParams(playerBtnLayout_params);
                playerBtn.setImageResource(R.drawable.playerbtn_icon);
                relativeLayout.addView(playerBtn);
                // Play starts playback, hides the play button and cover, shows the player, and
                // switches to white icons for the dark background.
                playerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        standardGSYVideoPlayer.getCurrentPlayer().startPlayLogic();
                        playerBtn.setVisibility(View.GONE);
                        standardGSYVideoPlayer.setVisibility(View.VISIBLE);
                        recyclableImageView.setVisibility(View.GONE);
                        prod_close.setImageResource(R.drawable.back_white_icon);
                        footer_bar_cart2.setBackgroundResource(R.drawable.cart_white);
                    }
                });
                views.add( relativeLayout);
            }else{
                RecyclableImageView prod_img_view = new RecyclableImageView(getContext());
                Picasso.with(getContext()).load(imgs.get(i)).into(prod_img_view);
                views.add(prod_img_view);
            }
        }
        // Keeps two pages on each side alive, so the video page is not destroyed when the user
        // swipes one or two pages away.
        details_autoPlay.setOffscreenPageLimit(2);
        details_autoPlay.setCurrentItem(0);
        if (dot_list.size() != 0){
            ImageView default_dot =  dot_list.get(0);
            default_dot.setImageResource(index_dot[1]);
        }

        details_autoPlay.setAdapter(new DetailPageViewAdapter(getContext(),views,imgs));

        details_autoPlay.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Any page change pauses the video, even a return to page 0, and sets isPause.
            @Override
            public void onPageSelected(int i) {
                if (dot_list.size() != 0){
                    for (int j =0;j<dot_list.size();j++){
                        ImageView dot = dot_list.get(j);
                        dot.setImageResource(i == j?index_dot[1]:index_dot[0]);
                    }
                    if (defaut_img.getVisibility() == View.VISIBLE){
                        defaut_img.setVisibility(View.INVISIBLE);
                    }
                }
                pagerCount.setText((i+1)+"");
                if (isVideo){
                    standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
                    isPause = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }


    /**
     * Routes the listed views' clicks to onClick, then makes the header, tabs and title
     * transparent. On API 23 and later, a scroll listener fades them in and picks the active tab.
     */
    private void eventBind(){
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

        // mutate() gives each view its own drawable state, so the alpha changes here do not affect
        // other views that share the same background resource.
        category_detail_title.getBackground().mutate().setAlpha(0);
        prod_a_tab.getBackground().mutate().setAlpha(0);
        prod_b_tab.getBackground().mutate().setAlpha(0);
        prod_b_tab.setTextColor(Color.argb(0,0,255,0));

        prod_c_tab.getBackground().mutate().setAlpha(0);
        prod_d_tab.getBackground().mutate().setAlpha(0);
        head_bg.getBackground().mutate().setAlpha(0);
        tab.getBackground().mutate().setAlpha(0);
        prod_c_tab.setTextColor(Color.argb(0,0,255,0));
        prod_d_tab.setTextColor(Color.argb(0,0,255,0));
        tv_select_input.setTextColor(Color.argb(0,0,255,0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView_container.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // lastScrollY is updated on every scroll before the early return below.
                    lastScrollY = scrollY;
                    // Header and tabs fade in over the first 200px of scrolling
                    if (scrollY < 200){
                        // Linear fade: scrollY 100 gives 100/200 × 255 = 127 after truncation, and
                        // scrollY 1 already gives 1.
                        int alpha = (int) (new Float(scrollY)/new Float(200)*255);
                        // At alpha 0 everything is transparent and the tabs are not clickable; the
                        // return skips the tab selection below.
                        if (alpha <= 0){
                            tab.getBackground().setAlpha(0);
                            category_detail_title.getBackground().setAlpha(0);
                            prod_a_tab.getBackground().setAlpha(0);
                            prod_b_tab.getBackground().setAlpha(0);
                            prod_b_tab.setTextColor(Color.argb(0,0x66,0x66,0x66));
                            prod_c_tab.getBackground().setAlpha(0);
                            prod_d_tab.getBackground().setAlpha(0);
                            prod_c_tab.setTextColor(Color.argb(0,0x66,0x66,0x66));
                            prod_d_tab.setTextColor(Color.argb(0,0x66,0x66,0x66));
                            tv_select_input.setTextColor(Color.argb(0,0,0,0));
                            prod_a_tab.setClickable(false);
                            prod_b_tab.setClickable(false);
                            prod_c_tab.setClickable(false);
                            prod_d_tab.setClickable(false);
                            return;
                        }else{
                            // During the fade head_bg stays transparent; it turns opaque only past
                            // 200 px.
                            head_bg.getBackground().setAlpha(0);
                            prod_a_tab.setClickable(true);
                            prod_b_tab.setClickable(true);
                            prod_c_tab.setClickable(true);
                            prod_d_tab.setClickable(true);
                            product_close.setBackgroundResource(R.drawable.product_new_back);
                            footer_bar_cart.setBackgroundResource(R.drawable.product_new_back_bg);
                            share_active.setBackgroundResource(R.drawable.product_new_share_bg);
                        }
                        tab.getBackground().setAlpha(alpha);
                        category_detail_title.getBackground().setAlpha(alpha);
                        prod_a_tab.getBackground().setAlpha(alpha);
                        prod_b_tab.getBackground().setAlpha(alpha);
                        prod_b_tab.setTextColor(Color.argb(alpha,0x66,0x66,0x66));
                        prod_c_tab.getBackground().setAlpha(alpha);
                        prod_c_tab.setTextColor(Color.argb(alpha,0x66,0x66,0x66));
                        prod_d_tab.getBackground().setAlpha(alpha);
                        prod_d_tab.setTextColor(Color.argb(alpha,0x66,0x66,0x66));
                        tv_select_input.setTextColor(Color.argb(alpha,0,0,0));
                    } else {
                        // Past 200 px every part of the header is fully opaque, and the icons
                        // switch to their solid versions.
                        product_close.setBackgroundResource(R.drawable.arrow_product_down);
                        footer_bar_cart.setBackgroundResource(R.drawable.product_new_cart);
                        share_active.setBackgroundResource(R.drawable.product_new_share);
                        head_bg.getBackground().setAlpha(255);
                        tab.getBackground().setAlpha(255);
                        category_detail_title.getBackground().setAlpha(255);
                        prod_a_tab.getBackground().setAlpha(255);
                        prod_b_tab.getBackground().setAlpha(255);
                        prod_b_tab.setTextColor(Color.argb(255,0x66,0x66,0x66));
                        prod_c_tab.getBackground().setAlpha(255);
                        prod_c_tab.setTextColor(Color.argb(255,0x66,0x66,0x66));
                        prod_d_tab.getBackground().setAlpha(255);
                        prod_d_tab.setTextColor(Color.argb(255,0x66,0x66,0x66));
                        tv_select_input.setTextColor(Color.argb(255,0,0,0));
                    }

                    // Select the tab whose section is currently near the top of the window
                    int[] detailsLocation = new int[2];
                    // The active tab comes from the window Y of three sections against a 400 px
                    // line. A review section between 1 and 400 selects the fourth tab, and one
                    // below 400 the first. Otherwise, details at or above the line with
                    // recommendations below it picks the second tab, and recommendations at or
                    // above the line pick the third. A review section at 600 keeps the first tab
                    // whatever the other two are.
                    int[] recommendLocation = new int[2];
                    int[] evaluateLocation = new int[2];
                    prod_details_box.getLocationInWindow(detailsLocation);
                    recommend_prod_box.getLocationInWindow(recommendLocation);
                    evaluateBox.getLocationInWindow(evaluateLocation);

                    int detailsX = detailsLocation[0];
                    int detailsY = detailsLocation[1];
                    int recommendX = recommendLocation[0];
                    int recommendY = recommendLocation[1];
                    int evaluateY = evaluateLocation[1];
                    Log.e("y", detailsY+"");
                    Log.e("b", recommendY+"");
                    Log.e("c", evaluateY+"");
                    if (evaluateY<= 400 && evaluateY > 0){
                        prod_a_tab.setSelected(false);
                        prod_b_tab.setSelected(false);
                        prod_c_tab.setSelected(false);
                        prod_d_tab.setSelected(true);
                    } else if(evaluateY > 400){
                        prod_a_tab.setSelected(true);
                        prod_b_tab.setSelected(false);
                        prod_c_tab.setSelected(false);
                        prod_d_tab.setSelected(false);
                    }else if(detailsY <= 400 && recommendY > 400){
                        prod_a_tab.setSelected(false);
                        prod_b_tab.setSelected(true);
                        prod_c_tab.setSelected(false);
                        prod_d_tab.setSelected(false);
                    }else if (recommendY <= 400){
                        prod_a_tab.setSelected(false);
                        prod_b_tab.setSelected(false);
                        prod_c_tab.setSelected(true);
                        prod_d_tab.setSelected(false);
                    }
                }
            });
        }
    }

    /**
     * A result of 1 resumes whatever started the login: 17 opens the cart, 86 repeats the follow,
     * 88 reloads the product, and 97 restarts the red-packet countdown if the packet was not yet
     * received.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //商品详情到购物车
        if (requestCode == 17 && resultCode == 1) {
            thisActivityOn = false;
            Intent intent = new Intent();
            intent.setClass(getContext(), CartActivity.class);
            getContext().startActivity(intent);
        }
        if (requestCode == 86 && resultCode == 1) {
            //添加关注
            prodFollow(shopids, prodPrice);
        }
        if (requestCode == 88 && resultCode == 1) {
            loadProdData(pid, shopid);
        }
        //活动礼品盒
        if (requestCode == 97 && resultCode == 1) {
            if (isCountDown == false) {
                redBagBox.setClickable(false);
                countDownBox.setVisibility(View.VISIBLE);
                openCountDown(redBagSeconds, isCountDown);
            }
        }
    }

    /**
     * Over 600 ms the no-stock box slides right by half the screen width minus 100 px and down 180
     * px while scaling to zero; on a 1080 px screen it moves 440 px right. mask2 hides at once,
     * the box only when the animation ends.
     */
    public void animSmaller() {
        //构建ObjectAnimator对象//平移动画
        ObjectAnimator translationX = new ObjectAnimator();
        translationX = ObjectAnimator.ofFloat(noStock_box, "translationX", 0, screenWidth / 2 - 100);
        //平移动画
        ObjectAnimator translationY = new ObjectAnimator();
        translationY = ObjectAnimator.ofFloat(noStock_box, "translationY", 0, 180);
        //x轴方向拉伸
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(noStock_box, "scaleX", 1, 0);
        //y轴方向拉伸
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(noStock_box, "scaleY", 1, 0);
        //动画集
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        animatorSet.setDuration(600);
        animatorSet.start();
        mask2.setVisibility(View.GONE);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                noStock_box.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Plays the same motion in reverse. The box is made visible first so the growth can be seen,
     * and mask2 is shown right away.
     */
    public void animBiger() {
        noStock_box.setVisibility(View.VISIBLE);
        //构建ObjectAnimator对象//平移动画
        ObjectAnimator translationX = new ObjectAnimator();
        translationX = ObjectAnimator.ofFloat(noStock_box, "translationX", screenWidth / 2 - 100, 0);
        //平移动画
        ObjectAnimator translationY = new ObjectAnimator();
        translationY = ObjectAnimator.ofFloat(noStock_box, "translationY", 180, 0);
        //x轴方向拉伸
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(noStock_box, "scaleX", 0, 1);
        //y轴方向拉伸
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(noStock_box, "scaleY", 0, 1);
        //动画集
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        animatorSet.setDuration(600);
        animatorSet.start();
        mask2.setVisibility(View.VISIBLE);
    }


    /**
     * 设置商品到货提醒
     */
    private void setProdArrive() {
        // Sends the current isRemind. On success, a data value of 1 means a reminder is now set,
        // so the next tap clears it; any other value means none is set.
        Request.getInstance().setProdRemind(getContext(), pid, isRemind, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String errorMsg) throws JSONException, IOException {
                if (errorCode == 0) {
                    JSONObject json = new JSONObject(response);
                    int result = json.getInt("data");
                    T.showToast("设置成功");
                    if (result == 1) {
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
     * 商品添加关注
     */
    private void prodFollow(String shopids, double prodPrice) {
        // Toggles the follow for the shop id. The response's status picks the icon and its message
        // is toasted. A -99 opens Login for request 86, after which onActivityResult calls this
        // method again.
        Request.getInstance().addFollowsForProd(getContext(), shopids, prodPrice, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String errorMsg) throws JSONException, IOException {
                Log.e("添加关注", response);
                if (errorCode == 0) {
                    JSONObject json = new JSONObject(response);
                    boolean result = json.getJSONObject("data").getBoolean("status");
                    ToastUtil.showToast(getContext(), errorMsg);
                    if (result) {
                        follow_icon.setImageResource(R.drawable.follow_prod_on);
                    } else {
                        follow_icon.setImageResource(R.drawable.follow_prod_un);
                    }
                } else if (errorCode == -99) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Login.class);
                    startActivityForResult(intent, 86);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from the views registered in eventBind land here; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.prod_cart_below_btn:
            case R.id.prod_top_cart:
                thisActivityOn = false;
                // The cart requires login: a present and true LOGIN key opens CartActivity
                // directly. Otherwise Login opens for request 17, and onActivityResult opens the
                // cart when the login succeeds.
                if (SPUtils.getInstance().contains("LOGIN")) {
                    if ((boolean) SPUtils.getInstance().get("LOGIN", true)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), CartActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), Login.class);
                        startActivityForResult(intent, 17);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), Login.class);
                    startActivityForResult(intent, 17);
                }
                break;
            //点击右侧浮窗
            case R.id.prod_right_float:
                animBiger();
                break;
            //取消无货弹框
            case R.id.close_noStock:
            case R.id.mask2:
                animSmaller();
                break;
            //点击活动礼品盒
            case R.id.share_active:
                getRedBagData(false);
                break;
            case R.id.share_active_grey:
                getRedBagData(false);
                break;
            case R.id.close_red_bag:
                bigRedBagBox.setVisibility(View.GONE);
                mask3.setVisibility(View.GONE);
                bagRedContent.setVisibility(View.GONE);
                bag_share.setVisibility(View.GONE);
                break;
            // Opens the selection panel the same way as a bottom-button tap when labels are still
            // unchosen.
            case R.id.prod_select_btn:
                tv.setVisibility(View.VISIBLE);
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                myAnimation_Translate.setDuration(400);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
                prod_add_cart_a.setClickable(false);
                prod_add_cart_btn.setClickable(true);
                tv.startAnimation(myAnimation_Translate);
                mask.setVisibility(View.VISIBLE);
                break;
            case R.id.warn_btn:
                Log.e("isRemind", "avxc" + isRemind);
                setProdArrive();
                break;
            // Builds a new coupon dialog for each tap from the current lists.
            case R.id.get_coupon_box:
                couponDialog = new CouponDialog(getContext(), getCouponList, unGetCouponList);
                couponDialog.show();
                break;
            case R.id.category_detail_close:
            case R.id.prod_close:
            case R.id.product_close:
                // The host activity gets result code 49 before the sheet closes.
                getActivity().setResult(49);
                dismiss();
                break;
            case R.id.prod_price_down:
                // The price-drop screen needs a token; without one Login opens without a request
                // code, so nothing resumes afterwards. shopids must hold a numeric string here,
                // since it is parsed as an int.
                if (SPUtils.getInstance().get("token", "").equals("")) {
                    startActivity(new Intent(getContext(), Login.class));
                } else {
                    Intent intent = new Intent(getContext(), PriceDown.class);
                    intent.putExtra("price", prodPrice);
                    intent.putExtra("shopid", Integer.parseInt(shopids));
                    startActivity(intent);
                }
                break;
            case R.id.prod_more_btn:
                thisActivityOn = false;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cateid", cateid);
                intent.putExtras(bundle);
                intent.setClass(getContext(), SearchResultActivity.class);
                startActivity(intent);
                break;
            // Tapping the mask slides the panel down over 1000 ms and hides the mask after 300 ms;
            // the quantity is not reset here.
            case R.id.mask:
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f);
                myAnimation_Translate.setDuration(1000);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
                tv.startAnimation(myAnimation_Translate);
                tv.setVisibility(View.GONE);
                prod_add_cart_a.setClickable(true);
                prod_add_cart_btn.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mask.setVisibility(View.GONE);
                    }
                }, 300);
                break;
            // Cancel works like the mask tap, and the 300 ms runnable also resets num and the
            // panel texts to a quantity of 1.
            case R.id.prod_buy_select_cancel:
                tv.setVisibility(View.GONE);
                myAnimation_Translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f);
                myAnimation_Translate.setDuration(1000);
                myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
                tv.startAnimation(myAnimation_Translate);
                tv.setVisibility(View.GONE);
                prod_add_cart_a.setClickable(true);
                prod_add_cart_btn.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mask.setVisibility(View.GONE);
                        // 重置购买数量
                        num = 1;
                        if (model.getIsStepByMaxWeight() == 1) {
                            select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                            select_prod_unit_b.setText("购买数量：(g)");
                            if (model.getQuantity() <= 0) {
                                select_pro_num.setText("已选：0 g");
                                prod_buy_num.setText((int) (num * model.getMaxWeight()) * 0 + "g");
                            } else {
                                prod_buy_num.setText((int) (num * model.getMaxWeight()) * 1 + "g");
                                select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1.0) + "g");
                            }
                        } else {
                            select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                            select_prod_unit_b.setText("购买数量：(" + model.getUnit() + ")");
                            if (model.getQuantity() <= 0) {
                                select_pro_num.setText("已选：0" + model.getUnit());
                                prod_buy_num.setText("0");
                            } else {
                                select_pro_num.setText("已选：1" + model.getUnit());
                                prod_buy_num.setText("1");
                            }
                        }
                    }
                }, 300);
                break;
            case R.id.prod_a_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolling to 1 rather than 0 makes the scroll listener compute alpha 1,
                        // so the header stays faded in and the tabs stay clickable.
                        scrollView_container.scrollTo(0, 1);
                    }
                });
                break;
            case R.id.prod_b_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        // The 250 px offset leaves room above the section for the header.
                        scrollView_container.scrollTo(0, prod_details_box.getTop() - 250);
                    }
                });
                break;
            case R.id.prod_c_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.scrollTo(0, recommend_prod_box.getTop() - 250);
                    }
                });
                break;
            case R.id.prod_d_tab:
                scrollView_container.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView_container.scrollTo(0, evaluateBox.getTop() - 250);
                    }
                });
                break;
        }
    }

    /**
     * Shows both badges with the stored count, whatever its value; addCard calls it after writing
     * the new total.
     */
    private void addCartNum() {
        prod_cart_num2.setVisibility(View.VISIBLE);
        prod_cart_num.setVisibility(View.VISIBLE);
        prod_cart_num2.setText("" + SPUtils.getInstance().get("shoppingcart_count", 0));
        prod_cart_num.setText("" + SPUtils.getInstance().get("shoppingcart_count", 0));
    }

    /**
     * 分享商品到微信
     *
     * @param sBar -- 0 分享到会话，其他分享到朋友圈
     */

    private void share(final int sBar) {
        // Runs on a new thread because Picasso's get() blocks while it downloads the cover and
        // cannot be called on the main thread.
        thisActivityOn = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The API is created and registered with the app id string. If WeChat is not
                    // installed, the share stops with a prompt.
                    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", false);
                    api.registerApp("WX_APP_ID_PLACEHOLDER");
                    Log.d("HomeFragment", "api.isWXAppInstalled():" + api.isWXAppInstalled());
                    if (!api.isWXAppInstalled()) {
                        Tt.INSTANCE.say("请安装最新版微信");
                        return;
                    }

                    // 1. 构造一个bitmap。
                    Bitmap bmp = Picasso.with(getContext()).load(model.getCoverUrl()).get();

                    // 2. 初始化一个WXWebpageObject对象，填写商品页链接
                    WXWebpageObject textObj = new WXWebpageObject();
                    Log.d("Product32131", "https://m.shop.example/Shop/Shared/" + model.getId());

                    // The shared link is a fixed page address with the product id appended; the
                    // cover bitmap becomes the message thumbnail.
                    textObj.webpageUrl = "https://m.shop.example/Shop/Shared/" + model.getId();

                    // 3. 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(textObj);
                    wxMediaMessage.title = "我在虾笨生鲜发现一个宝贝";
                    wxMediaMessage.setThumbImage(bmp);
                    // 4. 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request its own transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    // transaction字段用于唯一标识一个请求
                    req.message = wxMediaMessage;
                    // sBar 0 shares to a chat session; any other value shares to the timeline.
                    req.scene = sBar == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                    // 调用api接口发送数据到微信
                    api.sendReq(req);


                } catch (Exception e) {
                    // Any failure, including the image download, is only printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Adds num units of pid to the cart when the stored login flag is true. On code 0 it flies an
     * image from startView to the cart icon, then adds num to the stored count, refreshes the
     * badges and posts CartRefresh. Codes 10 and -10 show the soon-full and full dialogs, and -99
     * opens Login for request 88.
     */
    public void addCard(final View startView, final String num, final int pid) {
        MobclickAgent.onEvent(getContext(), "productAddCart");
        if (SPUtils.getInstance().contains("LOGIN")) {
            if (((boolean) SPUtils.getInstance().get("LOGIN", true))) {
                // Views opened from search tag the request "s_viewadd" and send the search word;
                // other views send an empty tag.
                searchTag = isSearchPage ? "s_viewadd" : "";
                Log.e("deliverSiteId", (String) SPUtils.getInstance().get("deliverSiteId", ""));
                // num is parsed as an int, so it must hold a plain number such as "1".
                // processingLabelId is sent with the request.
                Request.getInstance().newAddShoppingCartTag(getContext(), pid,
                        Integer.parseInt(num), 0, searchTag, word, processingLabelId, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int code, String message) {
                                Log.e("加入购物车", response);
                                if (code == 0) {
                                    // Posts EnjoyEvent only when Common.isHasEnjoyProd returns
                                    // true for this id and the page price.
                                    if (Common.isHasEnjoyProd(pid, prodPrice))
                                        RxBus.Companion.getDefault().post(new EnjoyEvent());

                                    CartAnim.INSTANCE.getAnim(
                                            getContext(),
                                            startView,
                                            footer_bar_cart,
                                            new DecelerateInterpolator()
                                    ).setOnAnimListener(new AniManager.AnimListener() {
                                        @Override
                                        public void setAnimEnd(AniManager mGoodsAnim) {
                                            //添加动画结束后的操作
                                            int nowCarNum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                            Log.e("前carNum", "" + nowCarNum);
                                            // Stored count plus the added amount: 4 stored and "2"
                                            // added stores 6.
                                            nowCarNum = nowCarNum + Integer.parseInt(num);
                                            Log.e("num", "" + num);
                                            Log.e("后carNum", "" + nowCarNum);
                                            SPUtils.getInstance().put("shoppingcart_count", nowCarNum);

                                            addCartNum();

                                            RxBus.Companion.getDefault().post(new CartRefresh(true));
                                        }

                                        @Override
                                        public void setAnimBegin(AniManager mGoodsAnim) {

                                        }
                                    });
                                } else if (code == 10) {
                                    new CartSoonFullDialog(getContext()).show();
                                } else if (code == -10) {
                                    new CartFullDialog(getContext()).show();
                                } else if (code == -99) {
                                    thisActivityOn = false;
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                    Intent loginAgainIntent = new Intent();
                                    loginAgainIntent.setClass(getContext(), Login.class);
                                    startActivityForResult(loginAgainIntent, 88);
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });

            } else {
                thisActivityOn = false;
                //跳转登陆界面
                Intent login = new Intent();
                login.setClass(getContext(), Login.class);
                startActivityForResult(login, 88);
            }

        } else {
            thisActivityOn = false;
            //跳转登陆界面
            Intent login = new Intent();
            login.setClass(getContext(), Login.class);
            // Without a LOGIN key the login screen opens without a request code, so no reload
            // follows.
            getContext().startActivity(login);
        }
    }

    /**
     * This override leaves onViewCreated empty; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Backs the short discount list: each row shows discounttypename as its tag and name as its
     * title. getItem returns null and getItemId returns 0, since rows are looked up only by
     * position.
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
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows reuse convertView with a holder stored in its tag. A missing JSON key only prints
         * the error, and the row keeps whatever text it had.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            DiscountAdapter.ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.prod_discount_item, null);
                holder = new DiscountAdapter.ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.tag = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (DiscountAdapter.ViewHolder) convertView.getTag();
            }

            try {
                holder.tag.setText(discountModelList.get(i).getString("discounttypename"));
                holder.title.setText(discountModelList.get(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        public class ViewHolder {
            TextView title;
            TextView tag;
        }
    }


    /*
       切换商品的小图逻辑    并在点击大图的时候出发ViewPagerActivity
        大图展示逻辑
     */

    class DetailPageViewAdapter extends PagerAdapter {
        /**
         * Pager adapter over prebuilt views: instantiateItem adds the view for a position to the
         * container and returns it, and destroyItem removes it. A tap opens ViewPagerActivity at
         * that position with every photo url.
         */
        private Context context;
        private List<View> pic_item;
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pic_item.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View currentView = pic_item.get(position);

            //点击放大图片
            currentView.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(DetailPageViewAdapter.this.context, ViewPagerActivity.class);
                    thisActivityOn = false;
                    // The cast works because handlerProdImg passes an ArrayList of urls.
                    intent.putStringArrayListExtra("urls", (ArrayList<String>) picList);
                    intent.putExtra("position", position);
                    // Uses a scene transition from the host activity; the onClick annotation marks
                    // it as needing Jelly Bean.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity());
                    DetailPageViewAdapter.this.context.startActivity(intent, options.toBundle());

                }
            });

            // A view can have only one parent, so destroyItem must have removed it before the
            // pager asks for this position again.
            container.addView(currentView);//将view添加到容器中
            return currentView;

        }
    }

    /*
   其他相关商品 RecyclerView 适配器
    */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Grid adapter for related ProductModels. It binds cover, price, unit, first discount,
         * name, float tag and struck-out original price. An item tap opens Product with that id
         * and category, and the cart icon either posts AddCartCount or opens BuyDetailDg.
         */
        private Context context;
        private List<ProductModel> productModelList;

        public MyAdapter(Context context, List<ProductModel> productModelList) {
            this.context = context;
            this.productModelList = productModelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInstance;
            layoutInstance = LayoutInflater.from(viewGroup.getContext());
            // Inflating with a null root means the item layout's own root layout params are not
            // applied.
            View item = layoutInstance.inflate(R.layout.product_recommend_item, null, true);
            return new ViewHolder(item);
        }

        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            final ProductModel productModelItem = productModelList.get(i);
            DecimalFormat df = new DecimalFormat("######0.00");
            if (!productModelItem.getCoverUrl().equals("")) {
                Picasso.with(context)
                        //加载的路径
                        .load(productModelItem.getCoverUrl())
                        //加载时设置图片的质量
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE)
                        .into(viewHolder.prod_item_img);
            }

            viewHolder.prod_item_unit.setText("/" + productModelItem.getNameUnit());
            viewHolder.prod_item_price.setText("¥" + df.format(productModelItem.getPrice()));
            //如果有优惠，则显示图标，默认不显示
            if (productModelItem.getDiscounts().size() > 0) {
                // The discount label shows the type name of the first discount when the item has
                // any.
                viewHolder.prod_item_dicount.setVisibility(View.VISIBLE);
                viewHolder.prod_item_dicount.setText(productModelItem.getDiscounts().get(0).getDiscounttypename());
            }

            viewHolder.prod_item_name.setText(productModelItem.getName());
            // The float tag is shown only for a real url, not for null, empty or "null".
            if (productModelItem.getTagFloatImgUrl() != null && !productModelItem.getTagFloatImgUrl().equals("") && !productModelItem.getTagFloatImgUrl().equals("null")) {
                 viewHolder.tagFloatImg.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        //加载的路径
                        .load(productModelItem.getTagFloatImgUrl())
                        //设置加载没成功前的图片
                        .placeholder(R.drawable.placeholder_pic)
                        .into(viewHolder.tagFloatImg);
            }else {
                viewHolder.tagFloatImg.setVisibility(View.GONE);

            }


            //         oPrice
            if (productModelItem.getOriginalPrice().floatValue() != productModelItem.getPrice()) {
                // The original price is struck out and shown only when it differs from the price.
                viewHolder.oPrice.setVisibility(View.VISIBLE);
                viewHolder.oPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.oPrice.setText("¥" + df.format(productModelItem.getOriginalPrice()));
            } else {
                viewHolder.oPrice.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisActivityOn = false;
                    MobclickAgent.onEvent(context, "recommendProdDetail");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // getLayoutPosition reads the holder's position at tap time, so the id matches
                    // the row the user tapped.
                    bundle.putString("pid", String.valueOf(productModelList.get(viewHolder.getLayoutPosition()).getId()));
                    bundle.putString("cateid", String.valueOf(productModelList.get(viewHolder.getLayoutPosition()).getCateId()));
                    intent.putExtras(bundle);
                    intent.setClass(context, Product.class);
                    context.startActivity(intent);
                }
            });

            viewHolder.prod_item_addCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice depends on this page's processing labels, not on the tapped
                    // item's own labels.
                    if (processingLabelBeanList.size() == 0) {
                        RxBus.Companion.getDefault().post(new AddCartCount("1", String.valueOf(productModelItem.getId()), viewHolder.prod_item_addCart));
                    } else {
                        BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(productModelItem.getId(),
                                productModelItem.getQuantity(),
                                productModelItem.getMaxWeight(),
                                productModelItem.getPrice(),
                                productModelItem.getCoverUrl(),
                                productModelItem.getUnit(),
                                productModelItem.getSpecification(), productModelItem.getMachiningTags(),
                                productModelItem.getIsStepByMaxWeight(), productModelItem.getDefaultMachiningTag(), 0,
                                processingLabelBeanList);
                        BuyDetailDg.INSTANCE.showBuyDetailDialog(context, commonData);
                    }

                }
            });

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView oPrice;
            public ImageView prod_item_img;
            public ImageView tagFloatImg;
            public ImageView prod_item_addCart;
            public TextView prod_item_unit;
            public TextView prod_item_price;
            public TextView prod_item_dicount;
            public TextView prod_item_name;
            public LinearLayout rec_item_box;

            public ViewHolder(View view) {
                super(view);
                oPrice = (TextView) view.findViewById(R.id.oPrice);
                prod_item_img = (ImageView) view.findViewById(R.id.prod_item_img);
                tagFloatImg = (ImageView) view.findViewById(R.id.tagFloatImg);
                prod_item_addCart = (ImageView) view.findViewById(R.id.prod_item_addCart);
                prod_item_unit = (TextView) view.findViewById(R.id.prod_item_unit);
                prod_item_price = (TextView) view.findViewById(R.id.prod_item_price);
                prod_item_dicount = (TextView) view.findViewById(R.id.prod_item_dicount);
                prod_item_name = (TextView) view.findViewById(R.id.prod_item_name);
                rec_item_box = (LinearLayout) view.findViewById(R.id.rec_item_box);

            }
        }

        @Override
        public int getItemCount() {
            return productModelList.size();
        }
    }

    /**
     * Spec-tag grid adapter: each cell shows the tag title, light blue when selected and light
     * grey otherwise. Selection lives in TagModel, so notifyDataSetChanged is enough to repaint.
     */
    class SelectAdapter extends BaseAdapter {
        Context context;
        List<ProductModel.TagModel> tagModelList;

        public SelectAdapter(Context context, List<ProductModel.TagModel> tagModelList) {
            this.context = context;
            this.tagModelList = tagModelList;
        }

        @Override
        public int getCount() {
            return tagModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return tagModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when there is no view to reuse; otherwise the holder
            // stored in its tag is used.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.prod_select_item, null);
                holder = new ViewHolder();
                holder.evaluate_content = (TextView) convertView.findViewById(R.id.evaluate_content);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            holder.evaluate_content.setText(tagModelList.get(position).getTitle());
            if (tagModelList.get(position).isSelected())
                holder.evaluate_content.setBackgroundColor(Color.parseColor("#a1e0ff"));
            else
                holder.evaluate_content.setBackgroundColor(Color.parseColor("#f6f6f6"));
            return convertView;
        }


        public class ViewHolder {
            TextView evaluate_content;
        }
    }

    /**
     * 按重量计算 信息提示
     */
    public class WeighDialog extends Dialog {
        /**
         * Dialog with a close button and a fixed instruction text about weighed goods.
         */
        Context context;
        Button closeDialogBtn;
        TextView instruct_content;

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
            closeDialogBtn = (Button) findViewById(R.id.closeDialogBtn);
            instruct_content = (TextView) findViewById(R.id.instruct_content);
            // Html.fromHtml turns the <br> into a line break, so the two bullet lines show
            // separately.
            instruct_content.setText(Html.fromHtml(
                    "·该生鲜商品属于称重商品<br>" +
                            "·虾笨会按照商品最大规格扣款，若您收到的商品实际规格小于最大规格，虾笨会在您收到商品后，由系统退还差价给您"));
            // The close button only dismisses this dialog.
            closeDialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeighDialog.this.dismiss();
                }
            });
        }
    }
}
