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

/**
 * Lint's check on fragment constructors is silenced because both constructors take arguments. pid,
 * shopid, isSearchPage and word are kept only in fields, not in the arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements
		View.OnClickListener {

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
	private LinearLayout vip_box;

	private View packageStyle_line;
	private View storeStyle_line;
	private View brand_line;
	private View line0;

	private LinearLayout weigh_instruct;
	private ImageView weight_instruct;
	private TextView weight_btn;

	private BottomSheetBehavior mBottomSheetBehavior;

	private WebView prod_details;
	private LinearLayout prod_details_box;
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

	private ProductModel model;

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

	private int screenWidth;
	private int screenHeight;

	private ViewFlipper filpper;

	private Animation myAnimation_Translate;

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
	 * isRemind is an int flag, while isArrival is a boolean that starts true.
	 */
	private int isRemind;
	private boolean isArrival = true;

	private LinearLayout reminder;
	private TextView reminderContent;

	private TextView t_send_notice;
	private LinearLayout offline;//售罄

	Window win;
	
	private int progress = 0;

	private float fontSize ;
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
	private int redBagPosition;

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

	private String cateid;
	private String prodId;
	private String nowTime;
	private int num;
	private String userLocationLat;
	private String userLocationLng;
	private ProductDialog productDialog;
	private FragmentManager manager;
	private MyNestedScrollView scrollView_container ;
	private Button prod_add_cart_btn;
	private Button arrival_btn;
	private LinearLayout brand_lt;
	private TextView brand;
	private ImageView smallAd;
	private LinearLayout machining_llt;
	private MachiningAdapter adapter;
	private int ttt = 0;
	private boolean thisActivityOn = false;
	private boolean isBack = false;

	List<JSONObject> discountModelList = new ArrayList<>();
	private boolean isChangeRule = false;
	private double prodPrice = 0.00;
	private boolean isSearchPage = false;
	private String word = "";
	private String redBagImgUrl = "";
	boolean isPause = false;
	/**
	 * The long literal keeps the zero start value a long, matching timestamps in milliseconds.
	 */
	private long redPackagesTimeStamp = 0l;
	private String shopids;
	/**
	 * 0 means no processing label has been chosen yet; the list next to it starts empty, never
	 * null.
	 */
	private int processingLabelId = 0;
	private List<ProcessingLabelBean> processingLabelBeanList = new ArrayList<>();
	/**
	 * Starts true; other code can turn it off.
	 */
	private boolean canUpdateOutside = true;
	private boolean isVip = false;//是否享受会员价
	private boolean hasVipPrice = false;//是否有会员价
	private Disposable mRxBus ;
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
	private boolean isLoding = false;
	private boolean isHasMore = true;
	//红包分享
	private RedBagShareDialog redBagShareDialog;

	//视频播放
	ImageView playerBtn ;
	private String videoUrl;
	private boolean isVideo ;
	private StandardGSYVideoPlayer standardGSYVideoPlayer;//视频播放控件
	private OrientationUtils orientationUtils;//旋转监听
	private ViewPager details_autoPlay;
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
	 * Index 0 is the white dot and index 1 the blue dot.
	 */
	private int[] index_dot = {R.drawable.white_pt,R.drawable.blue_pt} ;
	private List<GetCouponBean.DataBean.Item1Bean> unGetCouponList = new ArrayList<>() ;
	private List<GetCouponBean.DataBean.Item2Bean> getCouponList = new ArrayList<>() ;
	private List<String> couponOutList = new ArrayList<>();
	private List<ProductModel> productModelList = new ArrayList<>() ;
	private List<ProductModel.TagModel> tagModels = new ArrayList<>() ;
	private List<LatLng> jiangbeiPts = new ArrayList<>();

	private List<ImageView> dot_list = new ArrayList<>() ;
	/**
	 * Starts at -1, a value no list position can take, so the first selection always counts as a
	 * change.
	 */
	int lastPositon = -1 ;
	private LinearLayout tab;

	CouponDialog couponDialog ;
	MyListView dicount_listview ;
	DiscountAdapter discountAdapter ;
	ProdDiscountDialog prodDiscountDialog;
	private String machiningTags = "" ;
	/**
	 * Starts as "0" and is replaced by the constructor argument. The same holds for pid, whose
	 * default appears further down.
	 */
	private String shopid = "0";
	private String defaultMachiningTag = ""; //默认加工参数
	private Map<String,Boolean> machinmap = new HashMap<>();
	/**
	 * Bound to the looper of the thread that builds this dialog, so posted work runs on that
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Field initializers run before this body, so pid and shopid always end up as passed here,
	 * even though pid is declared below.
	 */
	public ProductDialog(String pid,String shopid) {
		this.pid = pid;
		this.shopid = shopid;
	}

	/**
	 * Used from search; word is the search term carried into the dialog.
	 */
	public ProductDialog(String pid,String shopid, boolean isSearchPage, String word) {
		this.pid = pid;
		this.shopid = shopid;
		this.isSearchPage = isSearchPage;
		this.word = word;
	}

	/**
	 * super.show is not called. This override only records the manager, adds the fragment under
	 * tag and commits.
	 */
	@Override
	public void show(FragmentManager manager,String tag) {
		// Every failure in the reflective block is caught and printed: a missing class,
		// constructor or field. The transaction below runs either way.
		try {
			// 通过反射把 DialogFragment 实例的 mDismissed 和 mShownByMe 字段设为 false
			this.manager = manager;
			// The fields are looked up by name on the support-library DialogFragment. They are set
			// on a new instance built here.
			Class<?> superClass = Class.forName("android.support.v4.app.DialogFragment");
			Object object = superClass.getConstructor().newInstance();
			Field f1 = superClass.getDeclaredField("mDismissed");
			f1.setAccessible(true);
			f1.set(object, false);
			Field f2 = superClass.getDeclaredField("mShownByMe");
			f2.setAccessible(true);
			f2.set(object, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		Log.e("ProductDialog" , "show") ;
		// commitAllowingStateLoss does not throw when the host has already saved its state. In
		// that case the added fragment can be lost if the state is restored later.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Default used if a constructor argument is never assigned. Both constructors do assign it.
	 */
	private String pid = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("ProductDialog" , "onCreate") ;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
		win = dialog.getWindow();
		// The window animation is set before the dialog is returned, so it already applies when
		// the dialog is first shown.
		win.setWindowAnimations(R.style.record_bottom_dialog_animation);
		Log.e("ProductDialog", "onCreateDialog");
		return dialog;
	}
}
