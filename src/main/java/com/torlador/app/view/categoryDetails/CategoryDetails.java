/*
 * An Android screen that browses products by category. A horizontal strip of primary categories
 * sits on top, a list of second-level categories on the left, and a paged product list on the
 * right with two sort bars. initPrimary reads the intent extras, builds the strip and calls
 * initSecondCate. That request fills the left list, then opens the first entry through
 * createRightUi, which resets the sort state and calls loadingSecondCateProdData to fill the
 * products page by page. Pulling down or up on the right list moves to the previous or next second
 * category. The strip-centering state (ps, vWidth, reWidth, isMove) is static. The cart badge is
 * rebuilt from counts stored in SPUtils.
 */
package com.torlador.app.view.categoryDetails;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blcodes.views.refresh.BounceLayout;
import com.githang.statusbar.StatusBarCompat;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CategoryRefresh;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.RefreshCateEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.utils.Tt;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.categoryDetails.bean.SecondCateModel;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.home.bean.CateModel;
import com.torlador.app.view.home.bean.CategoryAd;
import com.torlador.app.view.home.bean.PlateItemModel;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.search.SearchActivity;
import com.zhy.adapter.abslistview.CommonAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class CategoryDetails extends RxAppCompatActivity implements View.OnClickListener {

    /**
     * Holds the row box of the first left-list entry once the posted runnable in initSecondCate
     * marks it selected.
     */
    private LinearLayout lastCheckedOption;
    private TextView mSelectTv;
    private LinearLayout category_detail_close;
    /**
     * Left list of second-level categories. Its adapter is replaced on every successful
     * initSecondCate response.
     */
    private MyListView mListView;
    private ListView aListView;
    private LinearLayout pull_menu_view;
    private View mask;
    private LinearLayout search_box;
    /**
     * Left-list adapter, built from SecondCateList when the second categories arrive. Each change
     * to a choosed flag is followed by notifyDataSetChanged on it.
     */
    MyCategoryLeftAdapter adapter;
    /**
     * Footer text under the product list, added in initAdapter. The paging code sets it to an
     * end-of-list message or a hint to pull up into the next category.
     */
    TextView textView;
    private RelativeLayout cate_cart_btn, right_btn, close_dialog;
    private ImageView cate_search_btn;
    private TextView cate_cart_num;
    private LinearLayout stopView;
    /**
     * Controls without the t_ prefix belong to the sort header that screenView inflates into the
     * list when a top ad image exists. The t_ controls belong to the fixed sort bar inside
     * stopView. Every sort click updates both sets so they show the same choice.
     */
    private LinearLayout zhBtn, xlBtn, t_xlBtn, jgBtn, t_jgBtn, cxBtn, t_cxBtn, t_zhBtn;
    private TextView zh, xl, jg, cx, t_jg, t_cx, t_zh, t_xl;
    private ImageView up, down, t_up, t_down;
    private View xlLine, zhLine, cxLine, t_cxLine, t_xlLine, t_zhLine;
    private RelativeLayout category_detail_title, net_break_view;
    private LinearLayout net_ok_view;
    private SecondCateModel mSecondCateModel;
    private MyProdAdapter mMyProdAdapter;
    List<PlateItemModel.Activities> activitiesList;
    private List<ProcessingLabelBean> processingLabelBeanList = new ArrayList<>();
    public Loading_view loading;
    PullToRefreshLayout pullToRefreshLayout;
    BounceLayout bl;
    MyFreshHeader headRefreshView;
    LoadMoreView loadMoreView;
    private List<String> cNameList;
    private RecyclerView cate_header_scroll;
    private LinearLayoutManager mLayoutManager;
    private int secondCateId;
    private TextView isShowAll;
    /**
     * Set while the strip is scrolling to bring item ps on screen. onScrolled re-centers on each
     * step until scrollToMiddle clears it.
     */
    private static boolean isMove;
    /**
     * Index in cateModelList of the header item that should be selected and centered. Because it
     * is static, a value left by an earlier instance stays until initPrimary or change overwrites
     * it.
     */
    private static int ps; //需移动到中间的item的position
    /**
     * Width in pixels of the last clicked header item. The initial -1 means no width is known yet,
     * and onScrolled gives up centering in that case.
     */
    private static int vWidth = -1; //被点击view的宽度
    /**
     * Visible width of the header strip minus vWidth. Half of it is the left offset that centers
     * the item, e.g. 1080 - 200 = 880, so the item's left edge goes to 440.
     */
    private static int reWidth = -1;
    private static final int target = 10;
    int startIndex;
    private String token;
    MyCommonAdapter commonAdapter;
    private ArrayAdapter<String> testDataAdapter;
    private RecyclerView rightRcyView;
    private Animation myAnimation_Translate;
    private Button net_break_re_try_btn;
    /**
     * Set by change() and cleared when the header item has to be scrolled into view first.
     */
    private boolean isClick = false;
    private int FirstCateIndex = 0;
    private MyGridView mGridView;
    GridView gridVew;
    String primaryName = "";
    private int headerHeight;
    /**
     * Price sort direction: -1 not chosen, 0 ascending (orderType 2), 1 descending (orderType 3).
     * Each price tap moves it -1→0→1→0.
     */
    private int jgStatus = -1;
    /**
     * Sort code sent with the product request: 0 for zh, 1 for xl, 2 or 3 for jg depending on
     * jgStatus, 6 for cx.
     */
    private int orderType = 0;
    /**
     * The product adapter keeps the list it was built with. This field is later reassigned to
     * fresh lists, so after that rows reach the adapter only through addItem.
     */
    private List<PlateItemModel> prodItemList = new ArrayList<PlateItemModel>();
    private List<CateModel> cateModelList = new ArrayList<>();
    /**
     * Second categories of the current primary category. It stays null until the first successful
     * initSecondCate response, and the pull handlers and the paging listener index into it.
     */
    private List<SecondCateModel> SecondCateList;
    private CommonAdapter gridViewAdapter;
    private GridView mTypeLv;
    private PopupWindow typeSelectPopup;
    private int primaryCateS;
    /**
     * Index of the chosen second category. Left-list taps, pull-down (minus one) and pull-up (plus
     * one) move it, and onRestart resets it to 0.
     */
    private int ScecondCateClickIndex = 0;
    /**
     * Gate for product requests. Every caller sets it to true right before
     * loadingSecondCateProdData, which returns at once when it is false. A response or error sets
     * it back to false, and the paging listener only fires while it is false.
     */
    boolean isLoading = true;
    /**
     * Set once the last page of the current list has been reached, so further idle scrolls stop
     * requesting. Each new request clears it.
     */
    boolean isTouchFooter = false;
    private TextView cate_right_loading_morepri;
    private CategoryAd categoryAd;
    private List<CategoryAd> bannerList;
    List<LabelBean> tags;
    /**
     * True means the next product response replaces the rows (sort change or new category). The
     * paging listener sets it to false so that pages are appended.
     */
    private boolean isClickLoad = true;
    List<String> isenabledCateNameList;
    List<String> isenabledCateIdList;
    /**
     * Ad image URL of the chosen second category. A non-empty value puts the image and screenView
     * sort header inside the list. An empty value shows the fixed stopView bar with a 40dp top
     * margin on the list.
     */
    private String topAdUrl = "";
    private Boolean isEndAnim = false;
    private Boolean isEndReq = false;
    /**
     * Runs the delayed centering runnable posted by change(). A drag on the strip cancels it.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Kept so initHeaderAdapter can remove the previous layout listener before adding a new one.
     * initPrimary, and so initHeaderAdapter, runs again on every restart.
     */
    private ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener;

    /**
     * The call order matters: initView binds the views that initPrimary writes to, and initPrimary
     * builds the header strip before initAdapter. initAdapter creates the product adapter that the
     * second-category callbacks clear and fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);

        initView();
        initPrimary();
        initAdapter();
        initListener();
        shopCartNum();
        token = (String) SPUtils.getInstance().get("token", "");
        // Each RxBus subscription is bound until DESTROY, so it stops when the activity is
        // destroyed.
        RxBus.Companion.getDefault().toObservable(CartCountEvent.class)
            .compose(this.<CartCountEvent>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Action1<CartCountEvent>() {
                @Override
                public void call(CartCountEvent cartUpdateEvent) {
                    // Unlike shopCartNum, this shows the badge with whatever count the event
                    // carries, 0 included.
                    int cartCount = cartUpdateEvent.getCartCount();
                    cate_cart_num.setVisibility(View.VISIBLE);
                    cate_cart_num.setText("" + cartCount);
                }
            });

        RxBus.Companion.getDefault().toObservable(CategoryRefresh.class)
            .compose(this.<CategoryRefresh>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Action1<CategoryRefresh>() {
                @Override
                public void call(CategoryRefresh cartUpdateEvent) {
                    // A CategoryRefresh event anywhere in the app closes this screen.
                    finish();
                }
            });

        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
            .compose(this.<ControllFontSizeEvent>bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Action1<ControllFontSizeEvent>() {
                @Override
                public void call(ControllFontSizeEvent cartUpdateEvent) {
                    // Rebinding both lists makes getView re-read the stored font offset, so a size
                    // change shows at once.
                    adapter.notifyDataSetChanged();
                    mMyProdAdapter.notifyDataSetChanged();
                }
            });

        handler = new Handler();
        // change() posts this 100 ms after a header tap. If the item is on screen it is centered
        // now. Otherwise the strip scrolls it into view and isMove lets onScrolled finish the
        // centering.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isVisible()) scrollToMiddle();
                else {
                    cate_header_scroll.scrollToPosition(ps);
                    isMove = true;
                    isClick = false;
                }
            }
        };
    }

    /**
     * Inclusive check that ps lies between the first and last visible strip positions, e.g. first
     * 2 and last 5 give true for ps 4 and false for ps 6.
     */
    public boolean isVisible() {
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();

        if (ps <= last && ps >= first) {
            return true;
        }
        return false;
    }

    /**
     * Scrolls the strip so item ps is centered. getChildAt takes an index relative to the first
     * visible child, so ps 5 with first 3 reads child 2; the item must therefore be laid out.
     */
    public void scrollToMiddle() {
        int first = mLayoutManager.findFirstVisibleItemPosition();
        //j,j2分别表示居中显示时，需要移动的距离
        int j = (cate_header_scroll.getChildAt(ps - first)).getLeft();
        // Scrolling by left - reWidth/2 moves the item's left edge to (stripWidth - itemWidth)/2.
        // For example, a strip of 1080, an item of 200 and a left edge of 700 scroll by 700 - 440
        // = 260.
        int j2 = reWidth / 2;
        j = j - j2;
        cate_header_scroll.scrollBy(j, 0); //移动的距离
        // Clearing isMove stops onScrolled from re-centering again on the scroll this call itself
        // causes.
        isMove = false;
    }

    /**
     * Binds the horizontal strip to cateModelList. It installs a layout listener that centers item
     * ps after each layout, and a scroll listener that keeps centering while isMove is set.
     */
    private void initHeaderAdapter() {
        commonAdapter = new MyCommonAdapter(this, R.layout.cate_header_scroll_item, cateModelList);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cate_header_scroll.setLayoutManager(mLayoutManager);
        cate_header_scroll.setAdapter(commonAdapter);
        if (headerLayoutListener != null) {
            // Without this removal, every rerun of initPrimary would stack one more listener on
            // the same view tree.
            cate_header_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(headerLayoutListener);
        }
        headerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs after every global layout pass, so the selected item is re-centered
                // whenever the strip lays out again.
                if (isVisible()) {
                    // The width is measured from the laid-out view at ps, which isVisible has just
                    // shown to be on screen.
                    vWidth = cate_header_scroll.getLayoutManager().findViewByPosition(ps).getWidth();
                    Rect r = new Rect();
                    cate_header_scroll.getGlobalVisibleRect(r);
                    reWidth = r.right - r.left - vWidth;
                    scrollToMiddle();
                    return;
                }
                // Off-screen target: bring it into view first. onScrolled then calls
                // scrollToMiddle once it is laid out.
                cate_header_scroll.scrollToPosition(ps);
                isMove = true;
                isClick = false;
            }
        };
        cate_header_scroll.getViewTreeObserver().addOnGlobalLayoutListener(headerLayoutListener);

        // Cleared first so repeated calls of this method do not stack scroll listeners.
        cate_header_scroll.clearOnScrollListeners();
        cate_header_scroll.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A user drag cancels the pending centering runnable, unless a programmatic
                    // move toward ps is in progress.
                    if (!isMove) handler.removeCallbacks(runnable); //这里要防止手动拖拉导致的冲突
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isMove) {
                    // No measured width means the center offset cannot be computed, so the move is
                    // abandoned.
                    if (vWidth < 0) {
                        isMove = false;
                        return;
                    }
                    scrollToMiddle();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        shopCartNum();
    }

    /**
     * Reads the launch extras. Coming from home ("isHome"), ps is the index of the category whose
     * id matches categoryId; otherwise ps comes straight from firstCateIndex. With isHome and no
     * match, ps keeps its earlier static value.
     */
    private void initPrimary() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            final int primaryCate = extras.getInt("categoryId");
            if (extras.getBoolean("isHome")) {
                for (int i = 0; i < Constant.cateModels.size(); i++) {
                    if (extras.getInt("categoryId") == Constant.cateModels.get(i).getId()) {
                        ps = i;
                        break;
                    }
                }
            } else {
                ps = extras.getInt("firstCateIndex");
            }

            // initSecondCate sends primaryCateS rather than its argument, so the field must be set
            // before the call.
            primaryCateS = primaryCate;
            primaryName = extras.getString("categoryName");
            mSelectTv.setText(primaryName);
            // Clearing isCateBack makes paging on a fresh entry continue from the next offset
            // instead of restarting at 0.
            SPUtils.getInstance().put("isCateBack", false);
            initSecondCate(primaryCate);

            net_break_re_try_btn.setOnClickListener(new View.OnClickListener() {
                // Retry after a network failure re-requests the second categories.
                @Override
                public void onClick(View view) {
                    SPUtils.getInstance().put("isCateBack", false);
                    initSecondCate(primaryCate);
                }
            });
            // This is the same list object as Constant.cateModels, so the selection flags set here
            // and on taps also change that shared list.
            cateModelList = Constant.cateModels;
            cNameList = new ArrayList<>();
            for (int i = 0; i < cateModelList.size(); i++) {
                cNameList.add(cateModelList.get(i).getName());
                cateModelList.get(i).setSelected(false);
            }

            // Only an empty list is guarded; ps must still be a valid index for a non-empty list.
            if (cateModelList.size() > 0) {
                cateModelList.get(ps).setSelected(true);
            }
            initHeaderAdapter();
            Log.e("cNameList", cNameList.size() + "");
        } else {
            T.showToast("参数格式发生错误");
        }
    }

    /**
     * Slides the drop-down category menu up by its own height over 300 ms and hides the mask at
     * once. A view animation leaves the layout position unchanged, so the menu is set to GONE only
     * after the same 300 ms; otherwise it would reappear when the animation ends.
     */
    private void closePop() {

        pull_menu_view.setVisibility(View.VISIBLE);
        myAnimation_Translate = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f);
        myAnimation_Translate.setDuration(300);
        myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(CategoryDetails.this, android.R.anim.accelerate_decelerate_interpolator));
        pull_menu_view.startAnimation(myAnimation_Translate);
        mask.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_menu_view.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Slides the drop-down category menu in from one own height above. The mask appears only once
     * the 300 ms animation has finished.
     */
    private void initSelectPopup() {
        pull_menu_view.setVisibility(View.VISIBLE);
        myAnimation_Translate = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);
        myAnimation_Translate.setDuration(300);
        myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        pull_menu_view.startAnimation(myAnimation_Translate);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mask.setVisibility(View.VISIBLE);
                pull_menu_view.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * Coming back to this activity starts again from the first second category and reruns
     * initPrimary. That rebuilds the header strip and re-requests the second categories.
     */
    protected void onRestart() {
        super.onRestart();
        ScecondCateClickIndex = 0;
        initPrimary();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CategoryDetails");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CategoryDetails");
        MobclickAgent.onPause(this);
    }

    /**
     * Row adapter for the product list. Base text sizes are converted from dp (14, 11, 14, 12, 11)
     * to pixels once here, and the stored user font offset is added to them on each bind.
     */
    class MyProdAdapter extends BaseAdapter {

        private Context context;
        private List<PlateItemModel> prodItemList;
        private float prodNameFontSize;
        private float oPriceFontSize;
        private float priceFontSize;
        private float unitFontSize;
        private float subTitleFontSize;

        public MyProdAdapter(Context context, List<PlateItemModel> prodItemList) {
            super();
            this.context = context;
            this.prodItemList = prodItemList;
            prodNameFontSize = Common.dip2px(context, Float.parseFloat("14"));
            oPriceFontSize = Common.dip2px(context, Float.parseFloat("11"));
            priceFontSize = Common.dip2px(context, Float.parseFloat("14"));
            unitFontSize = Common.dip2px(context, Float.parseFloat("12"));
            subTitleFontSize = Common.dip2px(context, Float.parseFloat("11"));
        }

        /**
         * Notifies after every single item, so a page of n products triggers n refreshes.
         */
        public void addItem(PlateItemModel prodItem) {
            this.prodItemList.add(prodItem);
            notifyDataSetChanged();
        }

        /**
         * Empties the list without notifying; callers must call notifyDataSetChanged themselves,
         * as the zh handler does.
         */
        public void clear() {

            prodItemList.clear();
        }

        public void removeItem() {
            prodItemList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return prodItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return prodItemList.get(position);
        }

        /**
         * Builds one activity tag chip: a wrap-content TextView with a 10px left margin, 8sp
         * orange text and the limit_tag background, appended to the row's tag box.
         */
        private void addViewByJava(LinearLayout ll, String name, int type) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 0, 0);

            tv.setLayoutParams(layoutParams);
            tv.setText(name);
            tv.setPadding(10, 2, 10, 2);
            tv.setTextColor(Color.parseColor("#f74100"));
            tv.setTextSize(8);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.limit_tag);
            ll.addView(tv);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: a new row is inflated and its views are looked up once,
            // and recycled rows get the holder back from the tag. Every visibility below is set in
            // both branches so recycled rows do not keep old state.
            ViewHolder holder = null;
            View view;
            if (convertView == null) {
                view = View.inflate(context, R.layout.cate_details_right, null);
                holder = new ViewHolder();
                holder.cate_right_prod_name = (TagTextView) view.findViewById(R.id.cate_right_prod_name);
                holder.soldout = view.findViewById(R.id.soldout);
                holder.main = view.findViewById(R.id.main);
                holder.cate_right_prod_o_price = view.findViewById(R.id.cate_right_prod_o_price);
                holder.cate_right_prod_price = view.findViewById(R.id.cate_right_prod_price);
                holder.cate_right_prod_unit = view.findViewById(R.id.cate_right_prod_unit);
                holder.cate_right_prod_summary = view.findViewById(R.id.cate_right_prod_summary);
                holder.cate_right_prod_img = view.findViewById(R.id.cate_right_prod_img);
                holder.cate_right_prod_add = view.findViewById(R.id.cate_right_prod_add);
                holder.tag_box = view.findViewById(R.id.tag_box);
                holder.weight_instructions = view.findViewById(R.id.weight_instructions);
                holder.tagFloatImg = view.findViewById(R.id.tagFloatImg);
                holder.tagImg = view.findViewById(R.id.tagImg);
                holder.sale_out = view.findViewById(R.id.sale_out);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }


            // The pattern always prints two decimals with at least one integer digit, e.g. 3.5
            // gives "3.50" and 0.456 gives "0.46".
            DecimalFormat formater = new DecimalFormat("######0.00");

            final PlateItemModel secondCaterightItem = prodItemList.get(position);
            if (secondCaterightItem.getLabelBeen().size() > 0) {
                holder.cate_right_prod_name.setContentAndTag(secondCaterightItem.getName(), secondCaterightItem.getLabelBeen());
            } else {
                holder.cate_right_prod_name.setText(secondCaterightItem.getName());
            }

            // The stored offset defaults to -1, meaning no font setting. Any value above -1 is
            // added in pixels to each base size, e.g. an offset of 6 makes the name base + 6 px.
            float fontSizeDy = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
            if (fontSizeDy > -1) {
                holder.cate_right_prod_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, prodNameFontSize + fontSizeDy);
                holder.cate_right_prod_summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleFontSize + fontSizeDy);
                holder.cate_right_prod_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceFontSize + fontSizeDy);
                holder.cate_right_prod_unit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitFontSize + fontSizeDy);
                holder.cate_right_prod_o_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, oPriceFontSize + fontSizeDy);
            }

            holder.cate_right_prod_summary.setText(secondCaterightItem.getSummary());
            // Weight-priced items whose priceMax is below the unit price show priceMax per
            // maxWeight grams, e.g. maxWeight 500 and priceMax "12.5" show "¥12.5" and "/500g".
            // priceMax is printed as received, not through the formatter. Because of &&, priceMax
            // is only parsed when maxWeight > 0.
            if (secondCaterightItem.getMaxWeight() > 0 && Double.parseDouble(secondCaterightItem.getPriceMax()) < secondCaterightItem.getPrice()) {
                holder.cate_right_prod_price.setText("¥" + secondCaterightItem.getPriceMax());
                holder.cate_right_prod_unit.setText("/" + (int) secondCaterightItem.getMaxWeight() + "g");
                holder.cate_right_prod_o_price.setText("¥" + formater.format(secondCaterightItem.getOriginalPriceMax()));
            } else {
                holder.cate_right_prod_price.setText("¥" + formater.format(secondCaterightItem.getPrice()));
                // An empty unit is shown as is; any other unit gets a leading slash.
                if (secondCaterightItem.getNameUnit().equals("")) {
                    holder.cate_right_prod_unit.setText(secondCaterightItem.getNameUnit());
                } else {
                    holder.cate_right_prod_unit.setText("/" + secondCaterightItem.getNameUnit());
                }

                holder.cate_right_prod_o_price.setText("¥" + formater.format(secondCaterightItem.getOriginalPrice()));
            }
            // The tag box is emptied before chips are added because a recycled row still holds the
            // chips of its previous product. INVISIBLE keeps the row height the same when there
            // are no activities.
            if (secondCaterightItem.getActivities().size() != 0) {
                holder.tag_box.setVisibility(View.VISIBLE);
                holder.tag_box.removeAllViews();
                for (int i = 0; i < secondCaterightItem.getActivities().size(); i++) {
                    addViewByJava(holder.tag_box, secondCaterightItem.getActivities().get(i).getName(), secondCaterightItem.getActivities().get(i).getType());
                }

            } else {
                holder.tag_box.setVisibility(View.INVISIBLE);
            }

            if (secondCaterightItem.getMaxWeight() > 0) {
                holder.weight_instructions.setVisibility(View.VISIBLE);
            } else {
                holder.weight_instructions.setVisibility(View.GONE);
            }

            // Zero or negative stock shows the sold-out overlay with the day's sold-out title and
            // hides the add button.
            if (secondCaterightItem.getQuantity() <= 0) {
                holder.sale_out.setVisibility(View.VISIBLE);
                holder.cate_right_prod_add.setVisibility(View.GONE);
                holder.soldout.setText(secondCaterightItem.getDaySoldOutTitle());
            } else {
                holder.sale_out.setVisibility(View.GONE);
                holder.cate_right_prod_add.setVisibility(View.VISIBLE);
            }
            // The original price is struck through and shown only when it differs from the current
            // price.
            if (secondCaterightItem.getPrice() != secondCaterightItem.getOriginalPrice()) {
                holder.cate_right_prod_o_price.setVisibility(View.VISIBLE);
                holder.cate_right_prod_o_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.cate_right_prod_o_price.setVisibility(View.INVISIBLE);
            }
            if (!secondCaterightItem.getCoverUrl().equals("")) {
                Picasso.with(context)
                    .load(secondCaterightItem.getCoverUrl())
                    .into(holder.cate_right_prod_img);
            }
            // The tag image is hidden for a null URL, an empty URL or the literal text "null".
            if (secondCaterightItem.getTagImgUrl() != null && secondCaterightItem.getTagImgUrl().equals("") == false && !secondCaterightItem.getTagImgUrl().equals("null")) {
                holder.tagImg.setVisibility(View.VISIBLE);
                Picasso.with(context)
                    .load(secondCaterightItem.getTagImgUrl())
                    .into(holder.tagImg);
            } else {
                holder.tagImg.setVisibility(View.GONE);
            }

            if (secondCaterightItem.getTagFloatImgUrl() != null && secondCaterightItem.getTagFloatImgUrl().equals("") == false && !secondCaterightItem.getTagFloatImgUrl().equals("null")) {
                holder.tagFloatImg.setVisibility(View.VISIBLE);
                Picasso.with(context)
                    .load(secondCaterightItem.getTagFloatImgUrl())
                    .into(holder.tagFloatImg);
            } else {
                holder.tagFloatImg.setVisibility(View.GONE);
            }

            holder.weight_instructions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomStyleDialog.getInstance(context).show();
                }
            });

            // A final copy is needed so the callback can use the add button as the start point of
            // the fly-to-cart animation.
            final ViewHolder finalHolder = holder;
            // Add-to-cart tap. Items with a JdSkuId do nothing here and are handled by the row
            // tap. Adding needs the stored "LOGIN" key to exist and be true; otherwise Login is
            // started with request code 8, which onActivityResult handles. Products without
            // processing options are added as one unit directly; others open the buy-detail dialog
            // to choose options.
            holder.cate_right_prod_add.setOnClickListener(new View.OnClickListener() {

                int pid;
                String token;
                boolean isLogin;

                @Override
                public void onClick(View v) {
                    if (secondCaterightItem.getJdSkuId() > 0) {
                        return;
                    }
                    MobclickAgent.onEvent(context, "thirdCateAddCart");
                    pid = secondCaterightItem.getId();
                    Log.e("pid", pid + "");
                    Log.e("pid", secondCaterightItem.getName());
                    token = (String) SPUtils.getInstance().get("token", "");
                    isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
                    if (SPUtils.getInstance().contains("LOGIN")) {
                        if (isLogin) {
                            if (secondCaterightItem.getPs().size() == 0) {
                            Request.getInstance().addShoppingCart(CategoryDetails.this, pid, 1, new CommonCallback() {
                                @Override
                                public void onError(Exception e) throws IOException, JSONException {
                                    T.showToast(Constant.NET_BREAK);
                                }
                                @Override
                                public void onSuccess(String json, int code, String msg) throws JSONException, IOException {
                                    // Server result codes: 0 added, -1 failed, -2 out of stock,
                                    // -99 login needed, 10 cart nearly full, -10 cart full. Other
                                    // codes are ignored.
                                    if (code == 0) {
                                        double price = secondCaterightItem.getPrice();

                                        // When the added product meets the enjoy condition for its
                                        // id and price, an EnjoyEvent is broadcast.
                                        if (Common.isHasEnjoyProd(pid, price)) {
                                            RxBus.Companion.getDefault().post(new EnjoyEvent());
                                        }

                                        // The animation flies from the add button to the cart
                                        // button. The badge count changes only when the animation
                                        // ends.
                                        CartAnim.INSTANCE.getAnim(context, finalHolder.cate_right_prod_add, cate_cart_btn, new DecelerateInterpolator())
                                                .setOnAnimListener(new AniManager.AnimListener() {
                                                    @Override
                                                    public void setAnimBegin(AniManager animation) {

                                                    }

                                                    @Override
                                                    public void setAnimEnd(AniManager animation) {
                                                        // The stored cart count is incremented locally by
                                                        // one, not read back from the server, and then shown
                                                        // through addCartNum.
                                                        int shopCartnum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                                        shopCartnum++;
                                                        SPUtils.getInstance().put("shoppingcart_count", shopCartnum);
                                                        addCartNum();
                                                    }
                                                });

                                    } else if (code == -1) {
                                        Tt.INSTANCE.say("加入购物车失败");
                                    } else if (code == -2) {
                                        Tt.INSTANCE.say("库存不足");
                                    } else if (code == -99) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, Login.class);
                                        ((CategoryDetails) context).startActivityForResult(intent, 8);
                                    } else if (code == 10) {
                                        new CartSoonFullDialog(context).show();
                                    } else if (code == -10) {
                                        new CartFullDialog(context).show();
                                    }
                                }
                            });
                                    } else {
                                        // The product's stock, weight, price, image, unit,
                                        // specification, machining tags and processing options are
                                        // packed into the data the buy-detail dialog needs to
                                        // choose options.
                                        BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(secondCaterightItem.getId(),
                                            secondCaterightItem.getQuantity(), secondCaterightItem.getMaxWeight(),
                                            secondCaterightItem.getPrice(), secondCaterightItem.getCoverUrl(),secondCaterightItem.getUnit(),secondCaterightItem.getSpecification(),secondCaterightItem.getMachiningTags(),
                                            secondCaterightItem.getIsStepByMaxWeight(),secondCaterightItem.getDefaultMachiningTag(),0,secondCaterightItem.getPs());
                                        BuyDetailDg.INSTANCE.showBuyDetailDialog(context, commonData);
                                    }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, Login.class);
                            ((CategoryDetails) context).startActivityForResult(intent, 8);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, Login.class);
                        ((CategoryDetails) context).startActivityForResult(intent, 8);
                    }


                }
            });

            // Row tap. Products with a JdSkuId open their URL in ActiveActivity when a token is
            // stored, and the login screen otherwise (without a request code, so onActivityResult
            // is not triggered). Other products open ProductDialog with the id as a string.
            holder.main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("pid", secondCaterightItem.getName());
                    Log.e("jdskuid", "" + secondCaterightItem.getJdSkuId());
                    if (secondCaterightItem.getJdSkuId() > 0 && !SPUtils.getInstance().get("token", "").equals("")) {
                        Intent intent = new Intent(context, ActiveActivity.class);
                        intent.putExtra("activeUrl", secondCaterightItem.getUrl());
                        startActivity(intent);
                    } else if (secondCaterightItem.getJdSkuId() > 0) {
                        startActivity(new Intent(context, Login.class));
                    } else {
                        ProductDialog dialog = new ProductDialog(String.valueOf(prodItemList.get(position).getId()), "0");
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                }
            });
            // JdSkuId products show a different icon on the add button, matching the different tap
            // handling above.
            if (secondCaterightItem.getJdSkuId() > 0) {
                holder.cate_right_prod_add.setImageResource(R.mipmap.min_shop_logo_icon);
            } else {
                holder.cate_right_prod_add.setImageResource(R.drawable.rank_item_cart);
            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            TextView cate_right_prod_price;
            TextView cate_right_prod_o_price;
            TextView cate_right_prod_unit;
            TextView cate_right_prod_summary;
            ImageView cate_right_prod_img;
            ImageView cate_right_prod_add;
            LinearLayout tag_box;
            TagTextView cate_right_prod_name;
            TextView soldout;
            ImageView tagImg;
            ImageView tagFloatImg;
            RelativeLayout sale_out;
            LinearLayout main;
            ImageView weight_instructions;
        }
    }

    /**
     * Inflates the top ad image header. The "add" tag lets createRightUi find and replace it with
     * findViewWithTag. With an empty URL the image is left unloaded.
     */
    private View headerImgView(String imgUrl) {

        View view = getLayoutInflater().inflate(R.layout.img_layout, null);
        view.setTag("add");
        ImageView topImg = (ImageView) (view
            .findViewById(R.id.top_img));

        if (imgUrl.equals("") == false) {


            Picasso.with(this).load(imgUrl).placeholder(R.drawable.placeholder_reunion).into(topImg);

        }


        return view;
    }

    /**
     * Inflates the in-list sort bar tagged "screen" and rebinds the fields without the t_ prefix
     * to the new views, so allUnactive always touches the latest copy. It starts with zh active.
     * Each handler also updates the fixed t_ bar and reloads page 0 with the new orderType.
     */
    private View screenView() {

        View view = getLayoutInflater().inflate(R.layout.screen_layout, null);
        view.setTag("screen");
        zhBtn = (LinearLayout) view.findViewById(R.id.zhBtn);
        zh = (TextView) view.findViewById(R.id.zh);
        zhLine = (View) view.findViewById(R.id.zhLine);

        xlBtn = (LinearLayout) view.findViewById(R.id.xlBtn);
        xl = (TextView) view.findViewById(R.id.xl);
        xlLine = (View) view.findViewById(R.id.xlLine);

        jgBtn = (LinearLayout) view.findViewById(R.id.jgBtn);
        jg = (TextView) view.findViewById(R.id.jg);
        up = (ImageView) view.findViewById(R.id.up);
        down = (ImageView) view.findViewById(R.id.down);
        cxBtn = (LinearLayout) view.findViewById(R.id.cxBtn);
        cx = (TextView) view.findViewById(R.id.cx);
        cxLine = (View) view.findViewById(R.id.cxLine);

        zh.setTextColor(Color.parseColor("#333333"));
        xl.setTextColor(Color.parseColor("#333333"));
        jg.setTextColor(Color.parseColor("#333333"));
        cx.setTextColor(Color.parseColor("#333333"));
        zhLine.setVisibility(View.INVISIBLE);
        xlLine.setVisibility(View.INVISIBLE);
        cxLine.setVisibility(View.INVISIBLE);
        up.setImageResource(R.drawable.cate_unactive_sanjiao_01);
        down.setImageResource(R.drawable.cate_unactive_sanjiao_03);
        zh.setTextColor(Color.parseColor("#008FD7"));
        zhLine.setVisibility(View.VISIBLE);
        zhBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the already active sort does nothing, which avoids reloading the same
                // order.
                if (zhLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                allUnactive();
                zh.setTextColor(Color.parseColor("#008FD7"));
                zhLine.setVisibility(View.VISIBLE);
                t_zh.setTextColor(Color.parseColor("#008FD7"));
                t_zhLine.setVisibility(View.VISIBLE);
                orderType = 0;
                jgStatus = -1;
                isLoading = true;
                isClickLoad = true;
                // This handler empties the rows at once. The other sorts wait for the response,
                // which clears the rows because isClickLoad is true.
                mMyProdAdapter.clear();
                mMyProdAdapter.notifyDataSetChanged();
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });


        xlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (xlLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                allUnactive();
                xl.setTextColor(Color.parseColor("#008FD7"));
                xlLine.setVisibility(View.VISIBLE);
                t_xl.setTextColor(Color.parseColor("#008FD7"));
                t_xlLine.setVisibility(View.VISIBLE);
                orderType = 1;
                jgStatus = -1;
                isClickLoad = true;
                isLoading = true;
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });
        jgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no early return for price: every tap flips the direction. allUnactive
                // first resets both arrows so only the new direction's arrow is active.
                allUnactive();
                // Three taps in a row send orderType 2, 3, then 2 again.
                if (jgStatus == -1) { //未点击
                    jgStatus = 0;
                    orderType = 2;
                    up.setImageResource(R.drawable.cate_active_sanjiao_01);
                    t_up.setImageResource(R.drawable.cate_active_sanjiao_01);
                } else if (jgStatus == 0) { //升序
                    jgStatus = 1;
                    orderType = 3;
                    down.setImageResource(R.drawable.cate_active_sanjiao_03);
                    t_down.setImageResource(R.drawable.cate_active_sanjiao_03);
                } else if (jgStatus == 1) { //降序
                    jgStatus = 0;
                    orderType = 2;
                    up.setImageResource(R.drawable.cate_active_sanjiao_01);
                    t_up.setImageResource(R.drawable.cate_active_sanjiao_01);
                }
                jg.setTextColor(Color.parseColor("#008FD7"));
                t_jg.setTextColor(Color.parseColor("#008FD7"));
                isClickLoad = true;
                isLoading = true;
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });

        cxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cxLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                allUnactive();
                cx.setTextColor(Color.parseColor("#008FD7"));
                cxLine.setVisibility(View.VISIBLE);
                t_cx.setTextColor(Color.parseColor("#008FD7"));
                t_cxLine.setVisibility(View.VISIBLE);
                orderType = 6;
                jgStatus = -1;
                isClickLoad = true;
                isLoading = true;
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });

        return view;
    }

    /**
     * Resets every sort control to grey with no underline and inactive arrows. The in-list bar's
     * views are touched only when topAdUrl is non-empty, because only screenView assigns them and
     * it runs only in that mode.
     */
    private void allUnactive() {
        if (topAdUrl.equals("") == false) {
            zh.setTextColor(Color.parseColor("#333333"));
            xl.setTextColor(Color.parseColor("#333333"));
            jg.setTextColor(Color.parseColor("#333333"));
            cx.setTextColor(Color.parseColor("#333333"));
            zhLine.setVisibility(View.INVISIBLE);
            xlLine.setVisibility(View.INVISIBLE);
            cxLine.setVisibility(View.INVISIBLE);
            up.setImageResource(R.drawable.cate_unactive_sanjiao_01);
            down.setImageResource(R.drawable.cate_unactive_sanjiao_03);
        }
        t_zh.setTextColor(Color.parseColor("#333333"));
        t_xl.setTextColor(Color.parseColor("#333333"));
        t_jg.setTextColor(Color.parseColor("#333333"));
        t_cx.setTextColor(Color.parseColor("#333333"));
        t_zhLine.setVisibility(View.INVISIBLE);
        t_xlLine.setVisibility(View.INVISIBLE);
        t_cxLine.setVisibility(View.INVISIBLE);
        t_up.setImageResource(R.drawable.cate_unactive_sanjiao_01);
        t_down.setImageResource(R.drawable.cate_unactive_sanjiao_03);
    }

    /**
     * Shows a newly chosen second category. The list and sort state go back to zh, the headers are
     * rearranged for the category's topAdUrl, and page 0 is loaded.
     */
    private void createRightUi(int secondCateId) {
        prodItemList = new ArrayList<PlateItemModel>();
        // reset
        mMyProdAdapter.removeItem();
        // The list fills its parent, and only the top margin changes between the two layouts
        // below.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        orderType = 0; //按综合排序，不降序不升序
        jgStatus = -1; //价格默认未选中,既不首先升序，也不首先降序
        t_zh.setTextColor(Color.parseColor("#333333"));
        t_xl.setTextColor(Color.parseColor("#333333"));
        t_jg.setTextColor(Color.parseColor("#333333"));
        t_cx.setTextColor(Color.parseColor("#333333"));
        t_zhLine.setVisibility(View.INVISIBLE);
        t_xlLine.setVisibility(View.INVISIBLE);
        t_cxLine.setVisibility(View.INVISIBLE);
        t_up.setImageResource(R.drawable.cate_unactive_sanjiao_01);
        t_down.setImageResource(R.drawable.cate_unactive_sanjiao_03);
        t_zh.setTextColor(Color.parseColor("#008FD7"));
        t_zhLine.setVisibility(View.VISIBLE);
        // Ad mode: no margin, and stopView hidden until the list scrolls past its first item.
        if (topAdUrl.equals("") == false) {
            stopView.setVisibility(View.GONE);
            layoutParams.topMargin=0;
            pullToRefreshLayout.setLayoutParams(layoutParams);
            // The image header is (re)added first and the sort header is always removed and added
            // after it. Whatever the old state was, the final order is image, then sort bar.
            View headerImg = aListView.findViewWithTag("add");
            View screenHeader = aListView.findViewWithTag("screen");
            if (headerImg != null) {
                aListView.removeHeaderView(headerImg);
                aListView.addHeaderView(headerImgView(topAdUrl));
            } else {
                aListView.addHeaderView(headerImgView(topAdUrl));
            }
            if (screenHeader == null) {
                aListView.addHeaderView(screenView());
            } else {
                aListView.removeHeaderView(screenHeader);
                aListView.addHeaderView(screenView());
            }
        } else {
            // No ad: a 40dp margin leaves room for the fixed stopView bar, and any old headers are
            // removed.
            layoutParams.topMargin=Common.dip2px(this,40);
            pullToRefreshLayout.setLayoutParams(layoutParams);
            stopView.setVisibility(View.VISIBLE);
            View headerImg = aListView.findViewWithTag("add");
            if (headerImg != null) {
                aListView.removeHeaderView(headerImg);
            }
            View screenHeader = aListView.findViewWithTag("screen");
            if (screenHeader != null) {
                aListView.removeHeaderView(screenHeader);
            }
        }
        // Both flags must be true: isLoading lets the request through and isClickLoad makes the
        // response replace the rows.
        isLoading = true;
        isClickLoad = true;
        loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
    }

    /**
     * The product adapter, footer and pull handlers are created only once; the primary-category
     * grid adapter is rebuilt on every call.
     */
    private void initAdapter() {
        if(mMyProdAdapter==null){
            mMyProdAdapter = new MyProdAdapter(this, prodItemList);
            textView = new TextView(this);
            textView.setTextColor(0xFF333333);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.dip2px(this,40));
            textView.setLayoutParams(layoutParams);
            aListView.addFooterView(textView);
            aListView.setAdapter(mMyProdAdapter);

            if (headRefreshView == null) {
                headRefreshView = new MyFreshHeader(this);
            }
            if (loadMoreView == null) {
                loadMoreView = new LoadMoreView(this);
            }
            // Pull-down starts disabled because the first second category is shown first.
            pullToRefreshLayout.setCanRefresh(false);//设置不可以刷新并隐藏头部
            pullToRefreshLayout.setHeaderView(headRefreshView);
            pullToRefreshLayout.setFooterView(loadMoreView);
            pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
                // Pull-down moves to the previous second category. The index goes down unless the
                // header view reports it is already refreshing, e.g. from 2 to 1, and that
                // category is loaded. Pull-down is disabled again at index 0, and pull-up is
                // re-enabled whenever a later category exists.
                public void refresh() {
                    pullToRefreshLayout.finishRefresh();
                    if (!headRefreshView.isRefreshing) {
                        ScecondCateClickIndex--;
                    }
                    secondCateId = SecondCateList.get(ScecondCateClickIndex).getId();
                    for (int i = 0; i < SecondCateList.size(); i++) {
                        SecondCateList.get(i).setChoosed(false);
                    }
                    SecondCateList.get(ScecondCateClickIndex).setChoosed(true);
                    adapter.notifyDataSetChanged();
                    //清空listview的节点
                    mMyProdAdapter.removeItem();
                    topAdUrl = SecondCateList.get(ScecondCateClickIndex).getAdImageUrl();//设置顶部图片的地址
                    createRightUi(secondCateId);

                    if (ScecondCateClickIndex == 0) {
                        pullToRefreshLayout.setCanRefresh(false);//设置不可以刷新并隐藏头部
                    }
                    if (ScecondCateClickIndex < SecondCateList.size() - 1) {
                        pullToRefreshLayout.setCanLoadMore(true);
                    }
                }

                // Pull-up moves to the next second category unless the footer is still loading. If
                // the index passes the end, it returns without loading. Example with three
                // categories: index 1 becomes 2, the last, so pull-up is disabled and pull-down is
                // enabled.
                public void loadMore() {
                    pullToRefreshLayout.finishLoadMore();
                    if (loadMoreView.isLoading) {//正在加载
                        return;
                    }
                    ScecondCateClickIndex++;
                    if (ScecondCateClickIndex >= SecondCateList.size()) {//当数组越界了就返回
                        return;
                    }
                    secondCateId = SecondCateList.get(ScecondCateClickIndex).getId();
                    for (int i = 0; i < SecondCateList.size(); i++) {
                        SecondCateList.get(i).setChoosed(false);
                    }
                    SecondCateList.get(ScecondCateClickIndex).setChoosed(true);
                    adapter.notifyDataSetChanged();
                    //清空listview的节点
                    mMyProdAdapter.removeItem();
                    topAdUrl = SecondCateList.get(ScecondCateClickIndex).getAdImageUrl();//设置顶部图片的地址
                    createRightUi(secondCateId);
                    if (ScecondCateClickIndex == SecondCateList.size() - 1) {
                        pullToRefreshLayout.setCanLoadMore(false); //设置不可以加载并隐藏底部
                    }
                    if (ScecondCateClickIndex != 0) {
                        pullToRefreshLayout.setCanRefresh(true); //设置可以刷新并显示头部
                    }
                }
            });
        }


        // Grid in the drop-down menu over the same cateModelList as the strip. A tap selects that
        // primary category, re-requests its second categories, closes the menu and has the strip
        // center the same position through change().
        gridViewAdapter = new CommonAdapter<CateModel>(this, R.layout.cate_header_scroll_item, cateModelList) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, final CateModel cateModel, final int position) {
                final RoundedImageView cateImg = viewHolder.getView(R.id.roundedImageView);
                Picasso.with(CategoryDetails.this).load(cateModel.getIconUrl()).into(cateImg);
                viewHolder.setText(R.id.cate_name, cateModel.getName());
                if (cateModel.isSelected()) {
                    cateImg.setBorderColor(Color.parseColor("#08b0fb"));
                    viewHolder.setBackgroundRes(R.id.cate_name, R.drawable.btn_120_bg_blue);
                    viewHolder.setTextColor(R.id.cate_name, Color.parseColor("#ffffff"));
                } else {
                    cateImg.setBorderColor(Color.parseColor("#ffffff"));
                    viewHolder.setBackgroundRes(R.id.cate_name, R.drawable.border_20_bg_white);
                    viewHolder.setTextColor(R.id.cate_name, Color.parseColor("#000000"));
                }

                viewHolder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < cateModelList.size(); i++) {
                            cateModelList.get(i).setSelected(false);
                        }
                        cateModelList.get(position).setSelected(true);
                        // This local name only updates the title. The primaryName field, which
                        // onActivityResult matches against, keeps the name from the intent.
                        String primaryName = cateModelList.get(position).getName();
                        primaryCateS = cateModelList.get(position).getId();
                        Log.e("primaryCateS", primaryCateS + "");
                        mSelectTv.setText(primaryName);

                        initSecondCate(primaryCateS);
                        gridViewAdapter.notifyDataSetChanged();
                        closePop();
                        if (commonAdapter != null) {
                            commonAdapter.change(v, position);
                        }
                    }
                });
            }
        };

        gridVew.setAdapter(gridViewAdapter);
    }

    /**
     * Requests the second categories of primaryCateS; the argument itself is not sent. On success
     * it rebuilds SecondCateList and the left adapter, clears the products and opens the first
     * entry. On failure it swaps in the network-error view.
     */
    private void initSecondCate(int primaryCate) {
        Log.e("primaryCate", primaryCateS + "");
        Request.getInstance().getSecondsCateData(this, primaryCateS, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast(Constant.NET_BREAK);
                net_break_view.setVisibility(View.VISIBLE);
                net_ok_view.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String json, int code, String msg) throws JSONException, IOException {
                Log.e("左边response:", "" + json);
                net_break_view.setVisibility(View.GONE);
                net_ok_view.setVisibility(View.VISIBLE);
                if (code == 0) {
                    // getInt, getBoolean and getString throw JSONException when a key is missing,
                    // and that ends the parsing of this response.
                    JSONObject dataResponse = new JSONObject(json);
                    JSONArray data = dataResponse.getJSONArray("data");
                    JSONObject pObj;
                    SecondCateList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        pObj = data.getJSONObject(i);

                        mSecondCateModel = new SecondCateModel();
                        mSecondCateModel.setId(pObj.getInt("id"));
                        mSecondCateModel.setIstag(pObj.getBoolean("istag"));
                        mSecondCateModel.setName(pObj.getString("name"));
                        mSecondCateModel.setAdUrl(pObj.getString("adUrl"));
                        mSecondCateModel.setAdImageUrl(pObj.getString("adImageUrl"));
                        mSecondCateModel.setCoverUrl(pObj.getString("coverUrl"));
                        SecondCateList.add(mSecondCateModel);
                    }
                    mMyProdAdapter.removeItem();
                    if (SecondCateList.size() > 0) {
                        // The first entry starts as the chosen one, matching the entry that the
                        // posted runnable loads.
                        SecondCateList.get(0).setChoosed(true);
                    }

                    // A single second category has no next category to pull up into.
                    if(SecondCateList.size()==1){
                        pullToRefreshLayout.setCanLoadMore(false);//设置不可以加载并隐藏底部
                    }else{
                        pullToRefreshLayout.setCanLoadMore(true);//设置可以加载
                    }
                    adapter = new MyCategoryLeftAdapter(CategoryDetails.this, SecondCateList);
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping the entry that is already chosen does nothing. Otherwise the
                            // pull gestures are enabled to match the new position: down only after
                            // index 0, up only before the last index.
                            if (ScecondCateClickIndex == position) {
                                return;
                            }
                            ScecondCateClickIndex = position;
                            if (position > 0) {
                                pullToRefreshLayout.setCanRefresh(true);
                            } else {
                                pullToRefreshLayout.setCanRefresh(false);
                            }

                            if (position == SecondCateList.size()-1) {
                                pullToRefreshLayout.setCanLoadMore(false);
                            } else {
                                pullToRefreshLayout.setCanLoadMore(true);
                            }

                            for (int i = 0; i < SecondCateList.size(); i++) {
                                SecondCateList.get(i).setChoosed(false);
                            }
                            SecondCateList.get(position).setChoosed(true);
                            adapter.notifyDataSetChanged();
                            topAdUrl = SecondCateList.get(position).getAdImageUrl();
                            secondCateId = SecondCateList.get(position).getId();
                            Log.e("一次","一次");
                            createRightUi(secondCateId);
                        }
                    });
                    if (SecondCateList.size() != 0) {
                        // Posted so it runs after the list has laid out its rows, which the child
                        // lookup needs. If there is still no child it returns without loading.
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                prodItemList = new ArrayList<PlateItemModel>();
                                if (mListView != null) {
                                    if (mListView.getChildAt(0) == null) {
                                        return;
                                    }

                                    lastCheckedOption = (LinearLayout) mListView.getChildAt(0).findViewById(R.id.left_item_box);
                                    lastCheckedOption.setSelected(true);
                                    topAdUrl = SecondCateList.get(0).getAdImageUrl();
                                    secondCateId = SecondCateList.get(0).getId();
                                    createRightUi(secondCateId);
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(CategoryDetails.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The fixed-bar t_ handlers mirror the screenView handlers. They update the in-list bar only
     * in ad mode, when those views exist.
     */
    private void initListener() {
        mask.setOnClickListener(this);
        search_box.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        close_dialog.setOnClickListener(this);
        cate_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent().setClass(CategoryDetails.this, SearchActivity.class));
            }
        });

        mSelectTv.setOnClickListener(this);
        category_detail_close.setOnClickListener(this);
        cate_cart_btn.setOnClickListener(this);

        t_zhBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (t_zhLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                allUnactive();
                if (topAdUrl.equals("") == false) {
                    zh.setTextColor(Color.parseColor("#008FD7"));
                    zhLine.setVisibility(View.VISIBLE);
                }
                t_zh.setTextColor(Color.parseColor("#008FD7"));
                t_zhLine.setVisibility(View.VISIBLE);
                orderType = 0;
                jgStatus = -1;
                isClickLoad = true;
                isLoading = true;
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });

        t_xlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (t_xlLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                allUnactive();
                if (topAdUrl.equals("") == false) {
                    xl.setTextColor(Color.parseColor("#008FD7"));
                    xlLine.setVisibility(View.VISIBLE);
                }
                t_xl.setTextColor(Color.parseColor("#008FD7"));
                t_xlLine.setVisibility(View.VISIBLE);
                orderType = 1;
                jgStatus = -1;
                isClickLoad = true;
                isLoading = true;
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });
        t_jgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allUnactive();
                // Same direction cycle as the in-list price button: -1→0 ascending, 0→1
                // descending, 1→0.
                if (jgStatus == -1) {
                    jgStatus = 0;
                    orderType = 2;
                    if (topAdUrl.equals("") == false) {
                        up.setImageResource(R.drawable.cate_active_sanjiao_01);
                    }
                    t_up.setImageResource(R.drawable.cate_active_sanjiao_01);
                } else if (jgStatus == 0) {
                    jgStatus = 1;
                    orderType = 3;
                    if (topAdUrl.equals("") == false) {
                        down.setImageResource(R.drawable.cate_active_sanjiao_03);
                    }
                    t_down.setImageResource(R.drawable.cate_active_sanjiao_03);
                } else if (jgStatus == 1) {
                    jgStatus = 0;
                    orderType = 2;
                    if (topAdUrl.equals("") == false) {
                        up.setImageResource(R.drawable.cate_active_sanjiao_01);
                    }
                    t_up.setImageResource(R.drawable.cate_active_sanjiao_01);
                }
                if (topAdUrl.equals("") == false) {
                    jg.setTextColor(Color.parseColor("#008FD7"));
                }
                t_jg.setTextColor(Color.parseColor("#008FD7"));
                isLoading = true;
                isClickLoad = true;
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });

        t_cxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (t_cxLine.getVisibility() == View.VISIBLE) {
                    return;
                }
                allUnactive();
                if (topAdUrl.equals("") == false) {
                    cx.setTextColor(Color.parseColor("#008FD7"));
                    cxLine.setVisibility(View.VISIBLE);
                }
                t_cx.setTextColor(Color.parseColor("#008FD7"));
                t_cxLine.setVisibility(View.VISIBLE);
                orderType = 6;
                jgStatus = -1;
                isLoading = true;
                isClickLoad = true;
                loadingSecondCateProdData(secondCateId, 0, (ArrayList<PlateItemModel>) prodItemList, orderType);
            }
        });
    }

    /**
     * Requests one page of products from offset start for the given sort code and appends them to
     * both the passed list and the adapter. It then installs a scroll listener that asks for the
     * next page from start + limit while more remain.
     */
    private void loadingSecondCateProdData(int secondCateId, int start, final ArrayList<PlateItemModel> prodItemList, final int orderType) {
         Log.e("i","1");
        // A caller that did not set isLoading gets no request.
        if (isLoading == false) {
            return;
        }
        isLoading = true;
        // Cleared so the end-of-list check runs again for the new data.
        isTouchFooter = false;
        Request.getInstance().getSecondsCateProdData(CategoryDetails.this, secondCateId, start, orderType, new CommonCallback() {
            // TargetApi only tells lint the callback may use API 23.
            @TargetApi(23)
            @Override
            public void onSuccess(String json, int code, String msg) throws JSONException, IOException {
                Log.e("右边response:", "" + json);
                Log.e("i","2");
                // A replacing load clears the rows only when the response arrives, so the old rows
                // stay visible until then.
                if (isClickLoad) {
                    mMyProdAdapter.removeItem();
                }
                isLoading = false;
                final JSONObject secondCateProdDataObj = new JSONObject(json);
                // Success is decided by the code field inside the JSON body, not by the callback's
                // code argument.
                int resCode = secondCateProdDataObj.getInt("code");
                String resMsg = secondCateProdDataObj.getString("msg");
                if (resCode == 0) {
                    final JSONObject dataObject = secondCateProdDataObj.getJSONObject("data");
                    final int total;
                    int limit;
                    int start;
                    int pages;
                    // start, limit and total drive paging: the next offset is start + limit, and
                    // paging continues while that is at most total.
                    start = dataObject.getInt("start");
                    limit = dataObject.getInt("limit");
                    total = dataObject.getInt("total");
                    pages = dataObject.getInt("pages");
                    final JSONArray itemsArray = dataObject.getJSONArray("items");
                    JSONArray prodItemArray = null;
                    JSONObject discountItem;
                    JSONObject LabelItem;
                    JSONObject PsItem;
                    int section;
                    // items is a list of sections, each with its own items array. The sections are
                    // flattened in order into one product list.
                    if (itemsArray.length() > 0) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            prodItemArray = itemsArray.getJSONObject(i).getJSONArray("items");
                            section = itemsArray.getJSONObject(i).getInt("section");
                            PlateItemModel secondCateProdItem;
                            JSONObject prodItemObject;
                            for (int j = 0; j < prodItemArray.length(); j++) {
                                secondCateProdItem = new PlateItemModel();
                                prodItemObject = prodItemArray.getJSONObject(j);
                                secondCateProdItem.setName(prodItemObject.getString("name"));
                                secondCateProdItem.setId(prodItemObject.getInt("id"));
                                secondCateProdItem.setQuantity(prodItemObject.getInt("quantity"));
                                secondCateProdItem.setCateId(prodItemObject.getString("cateId"));
                                secondCateProdItem.setNameUnit(prodItemObject.getString("nameUnit"));
                                secondCateProdItem.setCateName(prodItemObject.getString("cateName"));
                                secondCateProdItem.setUrl(prodItemObject.getString("url"));
                                secondCateProdItem.setJdSkuId(prodItemObject.getLong("JdSkuId"));
                                secondCateProdItem.setCoverUrl(prodItemObject.getString("coverUrl"));


                                PlateItemModel.Activities listitem = null;
                                JSONArray discountsArray = prodItemObject.getJSONArray("discounts");
                                JSONArray activitiesArray = prodItemObject.getJSONArray("activities");

                                List<PlateItemModel.DiscountItemBean> discountItemBeanList = new ArrayList<PlateItemModel.DiscountItemBean>();
                                activitiesList = new ArrayList<PlateItemModel.Activities>();

                                // Only the name of each activity is copied into the product.
                                for (int k = 0; k < activitiesArray.length(); k++) {
                                    listitem = secondCateProdItem.new Activities();
                                    JSONObject activityItem = activitiesArray.getJSONObject(k);
                                    listitem.setName(activityItem.getString("name"));
                                    activitiesList.add(listitem);
                                }

                                for (int k = 0; k < discountsArray.length(); k++) {
                                    PlateItemModel.DiscountItemBean discountItemBean = secondCateProdItem.new DiscountItemBean();
                                    discountItem = discountsArray.getJSONObject(k);
                                    discountItemBean.setName(discountItem.getString("name"));
                                    discountItemBean.setDiscounttypename(discountItem.getString("discounttypename"));
                                    discountItemBean.setShopCateIds(discountItem.getString("shopCateIds"));
                                    discountItemBean.setShopIds(discountItem.getString("shopIds"));
                                    discountItemBeanList.add(discountItemBean);
                                }

                                // Labels become the coloured tags drawn before the product name by
                                // TagTextView.
                                tags = new ArrayList<LabelBean>();
                                for(int labelId = 0; labelId<prodItemObject.getJSONArray("labels").length(); labelId++) {
                                    LabelItem = prodItemObject.getJSONArray("labels").getJSONObject(labelId);
                                    LabelBean labelBean = new LabelBean();
                                    labelBean.setColor(LabelItem.getString("color"));
                                    labelBean.setFaceColor(LabelItem.getString("faceColor"));
                                    labelBean.setName(LabelItem.getString("name"));
                                    labelBean.setSolid(LabelItem.getBoolean("solid"));
                                    tags.add(labelBean);
                                }

                                // Processing options. A product with none is added to the cart
                                // directly; otherwise the buy-detail dialog is opened.
                                processingLabelBeanList = new ArrayList<>();
                                for(int psListId = 0; psListId<prodItemObject.getJSONArray("ps").length(); psListId++) {
                                    PsItem = prodItemObject.getJSONArray("ps").getJSONObject(psListId);
                                    ProcessingLabelBean bean = new ProcessingLabelBean();
                                    bean.setId(PsItem.getInt("id"));
                                    bean.setName(PsItem.getString("name"));
                                    bean.setUnit(PsItem.getString("unit"));
                                    bean.setPrice(PsItem.getString("price"));
                                    bean.setQuantity(PsItem.getInt("quantity"));
                                    bean.setCoverUrl(PsItem.getString("coverUrl"));
                                    bean.setIs_default(PsItem.getBoolean("is_default"));
                                    processingLabelBeanList.add(bean);
                                }

                                secondCateProdItem.setActivities(activitiesList);
                                secondCateProdItem.setLabelBeen(tags);
                                secondCateProdItem.setPs(processingLabelBeanList);

                                secondCateProdItem.setDiscounts(discountItemBeanList);
                                secondCateProdItem.setPrice(prodItemObject.getDouble("price"));
                                secondCateProdItem.setOriginalPrice(prodItemObject.getDouble("originalPrice"));
                                secondCateProdItem.setMaxWeight(prodItemObject.getDouble("maxWeight"));
                                secondCateProdItem.setDefaultMachiningTag(prodItemObject.getString("defaultMachiningTag"));
                                secondCateProdItem.setDaySoldOutTitle(prodItemObject.getString("daySoldOutTitle"));
                                secondCateProdItem.setSummary(prodItemObject.getString("summary"));
                                secondCateProdItem.setOriginalPriceMax(prodItemObject.getDouble("originalPriceMax"));
                                secondCateProdItem.setUnit(prodItemObject.getString("unit"));
                                secondCateProdItem.setMachiningTags(prodItemObject.getString("machiningTags"));
                                // The specification is read from a nested properties object.
                                secondCateProdItem.setSpecification(prodItemObject.getJSONObject("properties").getString("specification"));

                                secondCateProdItem.setTagImgUrl(prodItemObject.getString("tagImgUrl"));
                                secondCateProdItem.setPriceMax(prodItemObject.getString("priceMax"));
                                secondCateProdItem.setTagFloatImgUrl(prodItemObject.getString("tagFloatImgUrl"));

                                prodItemList.add(secondCateProdItem);
                                mMyProdAdapter.addItem(secondCateProdItem);
                            }
                        }
                    } else {
                        textView.setText("已显示所有商品");
                    }
                    final int finalStart = start;
                    final int finalLimit = limit;
                    final int finalTotal = total;
                    // A new listener replaces the old one on every response, so it always uses the
                    // offsets of the latest page.
                    aListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        //OnScrollListener.SCROLL_STATE_IDLE是当屏幕停止滚动时为0；
                        //当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；
                        //因为惯性滑动用户的手指离开屏幕则为2
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                            // The margin is 2 rows, plus 2 for the image and sort headers in ad
                            // mode, because getCount includes headers and the footer. Example
                            // without an ad: 20 rows + footer = 21, so last visible 19 + 2 = 21
                            // triggers.
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                int tempInt;
                                if (topAdUrl.equals("")) {
                                    tempInt = 0;
                                } else {
                                    tempInt = 0 + 2;
                                }
                                tempInt = tempInt + 2;
                                if (view.getLastVisiblePosition() + tempInt >= view.getCount() && !isLoading && !isTouchFooter) {
                                    // Example with limit 20 and total 45: after start 0 it loads
                                    // 20, after 20 it loads 40, and after 40 (60 > 45) it marks
                                    // the end.
                                    if (finalStart + finalLimit <= finalTotal) {
                                        Boolean isCateBack = false;
                                        isCateBack = (Boolean) SPUtils.getInstance().get("isCateBack", isCateBack);
                                        // isCateBack is set after a login return. The next page
                                        // then starts at offset 0 once, and the flag is cleared.
                                        if (isCateBack) {
                                            startIndex = 0;
                                            SPUtils.getInstance().put("isCateBack", false);
                                        } else {
                                            startIndex = finalStart + finalLimit;
                                        }

                                        // isLoading must be set to true before the call, since
                                        // loadingSecondCateProdData returns at once otherwise.
                                        isLoading = true;
                                        isClickLoad = false;
                                        Log.e("i","2");
                                        loadingSecondCateProdData(secondCateId, startIndex, prodItemList, orderType);
                                    } else {
                                        // At the end the footer tells the user either that this is
                                        // the last second category or that pulling up opens the
                                        // next one.
                                        isTouchFooter = true;
                                        if (ScecondCateClickIndex == SecondCateList.size() - 1) {
                                            textView.setText("好东西都看完了");
                                        } else {
                                            textView.setText("上拉至下一个分类");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // In ad mode the fixed sort bar appears once the first list item (the
                            // image header) has scrolled away, and hides again at the top.
                            if (!topAdUrl.equals("")) {
                                if (firstVisibleItem > 0) {

                                    stopView.setVisibility(View.VISIBLE);
                                } else {
                                    stopView.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
                } else {
                    Toast.makeText(CategoryDetails.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Resetting the flag lets a later scroll or sort tap try again after a failed
                // request.
                isLoading = false;
                T.showToast(Constant.NET_BREAK);
            }
        });
    }

    /**
     * Binds the layout views. The title is measured with UNSPECIFIED specs to get its height
     * before any layout pass. Making the mask clickable keeps taps on it from reaching the views
     * underneath.
     */
    private void initView() {
        search_box = (LinearLayout) findViewById(R.id.search_box);
        gridVew = (GridView) findViewById(R.id.gridVew);
        pull_menu_view = (LinearLayout) findViewById(R.id.pull_menu_view);
        category_detail_title = (RelativeLayout) findViewById(R.id.category_detail_title);
        right_btn = (RelativeLayout) findViewById(R.id.right_btn);
        cate_header_scroll = (RecyclerView) findViewById(R.id.cate_header_scroll);
        cate_search_btn=(ImageView)findViewById(R.id.cate_search_btn);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        close_dialog = (RelativeLayout) findViewById(R.id.close_dialog);
        net_break_re_try_btn = (Button) findViewById(R.id.net_break_re_try_btn);
        net_ok_view = (LinearLayout) findViewById(R.id.net_ok_view);
        net_break_view = (RelativeLayout) findViewById(R.id.net_break_view);
        mask = (View) findViewById(R.id.mask);
        cate_cart_btn = (RelativeLayout) this.findViewById(R.id.cate_cart_btn);
        cate_cart_num = (TextView) this.findViewById(R.id.cate_cart_num);
        mSelectTv = (TextView) findViewById(R.id.tv_select_input);
        mListView = (MyListView) findViewById(R.id.left);
        aListView = (ListView) findViewById(R.id.right);
        category_detail_close = (LinearLayout) findViewById(R.id.category_detail_close);
        stopView = (LinearLayout) findViewById(R.id.stopView);


        t_zhBtn = (LinearLayout) findViewById(R.id.t_zhBtn);
        t_zh = (TextView) findViewById(R.id.t_zh);
        t_zhLine = (View) findViewById(R.id.t_zhLine);
        t_xlBtn = (LinearLayout) findViewById(R.id.t_xlBtn);
        t_xl = (TextView) findViewById(R.id.t_xl);
        t_xlLine = (View) findViewById(R.id.t_xlLine);
        t_jgBtn = (LinearLayout) findViewById(R.id.t_jgBtn);
        t_jg = (TextView) findViewById(R.id.t_jg);
        t_up = (ImageView) findViewById(R.id.t_up);
        t_down = (ImageView) findViewById(R.id.t_down);
        t_cxBtn = (LinearLayout) findViewById(R.id.t_cxBtn);
        t_cx = (TextView) findViewById(R.id.t_cx);
        t_cxLine = (View) findViewById(R.id.t_cxLine);

        int width = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
        category_detail_title.measure(width, height);
        headerHeight = category_detail_title.getMeasuredHeight();
        mask.setClickable(true);
        Log.e("headerHeight", headerHeight + "");
    }

    /**
     * Shared click handler. The search box opens search, the right button opens the category menu,
     * and the close button or the mask closes it. The cart opens the login screen when no token is
     * stored and the cart otherwise. Close broadcasts RefreshCateEvent before finishing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_box:
                startActivity(new Intent().setClass(CategoryDetails.this, SearchActivity.class));
                break;
            case R.id.right_btn:
                initSelectPopup();
                break;
            case R.id.close_dialog:
                closePop();
                break;
            case R.id.tv_select_input:
                // 点击选择类型
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    typeSelectPopup.showAsDropDown(mSelectTv, 0, Common.dip2px(this, 15));
                    mask.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mask:
                closePop();
                break;
            case R.id.cate_cart_btn:
                //判断是否已经登录
                if (SPUtils.getInstance().get("token", "").equals("")) {
                    Intent intent = new Intent(CategoryDetails.this, Login.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CategoryDetails.this, CartActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.category_detail_close:
                RxBus.Companion.getDefault().post(new RefreshCateEvent());
                finish();
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also broadcasts RefreshCateEvent, and the default back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RxBus.Companion.getDefault().post(new RefreshCateEvent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The badge is shown only when the "LOGIN" key exists and is true and the stored count is
     * above 0; otherwise it is hidden.
     */
    private void shopCartNum() {

        if (SPUtils.getInstance().contains("LOGIN")) {
            Boolean isLogin = (Boolean) SPUtils.getInstance().get("LOGIN", true);
            Log.e("shopCartNum:", isLogin + "");

            if (isLogin) {

                int cartNum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                if (cartNum > 0) {
                    cate_cart_num.setVisibility(View.VISIBLE);
                    cate_cart_num.setText(cartNum + "");
                } else {
                    cate_cart_num.setVisibility(View.GONE);
                }
            } else {
                cate_cart_num.setVisibility(View.GONE);
            }
        } else {
            cate_cart_num.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored count unconditionally, since it has just been incremented after a
     * successful add.
     */
    private void addCartNum() {
        isEndAnim = isEndReq = false;
        cate_cart_num.setVisibility(View.VISIBLE);
        cate_cart_num.setText(SPUtils.getInstance().get("shoppingcart_count", 0) + "");
    }

    //接收从登录界面回调的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8 comes from the add-to-cart login launches, and result code 1 is handled
        // as a finished login. The badge is refreshed, the primary categories are re-fetched, and
        // the one whose name equals primaryName is looked up. isCateBack is set and its second
        // categories are requested again. A failed request is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8 && resultCode == 1) {
            shopCartNum();
            Request.getInstance().loadCateData(CategoryDetails.this, new CommonCallback() {
                @Override
                public void onError(Exception e) throws IOException, JSONException {

                }

                @Override
                public void onSuccess(String json, int code, String msg) throws JSONException, IOException {
                    Log.e("分类response", json);
                    if (code == 0) {
                        bannerList = new ArrayList<CategoryAd>();
                        JSONObject response = new JSONObject(json);
                        JSONArray data = response.getJSONArray("data");
                        int length = data.length();

                        JSONObject pObj;
                        for (int i = 0; i < length; i++) {
                            categoryAd = new CategoryAd();
                            pObj = data.getJSONObject(i);
                            categoryAd.setId(pObj.getInt("id"));
                            categoryAd.setName(pObj.getString("name"));

                            bannerList.add(categoryAd);
                        }

                        for (int i = 0; i < bannerList.size(); i++) {
                            if (primaryName.equals(bannerList.get(i).getName())) {
                                primaryCateS = bannerList.get(i).getId();
                                SPUtils.getInstance().put("isCateBack", true);
                                initSecondCate(primaryCateS);
                                break;
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Adapter for the primary-category strip. It binds directly in onBindViewHolder from
     * cateModelList, so convert does nothing. A tap marks the category selected, requests its
     * second categories, refreshes the drop-down grid and centers the tapped item through
     * change().
     */
    class MyCommonAdapter extends com.zhy.adapter.recyclerview.CommonAdapter {

        LinearLayout mainView;
        int lastClickPostion;

        public MyCommonAdapter(Context context, int layoutId, List datas) {
            super(context, layoutId, datas);
        }

        /**
         * Initialised from ps when the adapter is created, then set to each tapped position, so a
         * repeated tap on the same item is ignored.
         */
        int index = ps;

        /**
         * Selected items get a blue border and a filled blue label; the rest get a white border
         * and a bordered white label. Both branches are set because holders are recycled.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CateModel cateModel = cateModelList.get(position);
            RoundedImageView cateImg = holder.itemView.findViewById(R.id.roundedImageView);
            TextView cateName = holder.itemView.findViewById(R.id.cate_name);
            mainView = holder.itemView.findViewById(R.id.main);
            Picasso.with(CategoryDetails.this).load(cateModel.getIconUrl()).into(cateImg);
            cateName.setText(cateModel.getName());
            if (cateModel.isSelected() == true) {
                cateImg.setBorderColor(Color.parseColor("#08b0fb"));
                cateName.setBackgroundResource(R.drawable.btn_120_bg_blue);
                cateName.setTextColor(Color.parseColor("#ffffff"));
            } else {
                cateImg.setBorderColor(Color.parseColor("#ffffff"));
                cateName.setBackgroundResource(R.drawable.border_20_bg_white);
                cateName.setTextColor(Color.parseColor("#000000"));
            }

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == position) {
                        // 重复点击
                        return;
                    }
                    for (int i = 0; i < cateModelList.size(); i++) {
                        cateModelList.get(i).setSelected(false);
                    }
                    index = position;
                    cateModelList.get(position).setSelected(true);

                    primaryCateS = cateModelList.get(position).getId();

                    initSecondCate(primaryCateS);
                    gridViewAdapter.notifyDataSetChanged();
                    change(v, index);
                }
            });
        }

        @Override
        protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, Object item, int position) {

        }

        /**
         * Records the tapped position, its width and reWidth from the strip's visible rect, e.g.
         * 1080 - 200 = 880. The centering runnable is moved to 100 ms from now, so rapid taps
         * leave only one pending. Rebinding redraws the selection colors.
         */
        public void change(View v, int position) {
            ps = position;
            vWidth = v.getWidth();
            Rect r = new Rect();
            cate_header_scroll.getGlobalVisibleRect(r);
            reWidth = r.right - r.left - vWidth;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 100);
            isClick = true;
            commonAdapter.notifyDataSetChanged();
        }
    }
}
