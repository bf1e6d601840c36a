/*
 * Shows the account tab: a profile header, order-status badges, coupon, balance and invite
 * figures, a VIP banner, a flipper of unpaid orders, a server-driven service menu and a paged list
 * of recommended products. onCreateView binds views and clicks. onActivityCreated loads setup data
 * and the menu, then calls onHiddenChanged(false), which on every show reads login state from
 * SPUtils and, when logged in, starts getOrderCounts, otherRequest and isShowGuide. Network
 * replies write straight into view fields. The fields start, limit, isLoding and isHasMore are
 * shared by pull-to-refresh, onHiddenChanged and the scroll-to-bottom listener. Text sizes follow
 * the "fontSizeDy" preference and are re-applied on each ControllFontSizeEvent.
 */
package com.torlador.app.view.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.githang.statusbar.StatusBarCompat;
import com.loveplusplus.update.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.ConnectDialog;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.ShowEvaluateGuideEvent;
import com.torlador.app.imp.ScanImp;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.CouponCountService;
import com.torlador.app.retrofit.service.UrlMapperService;
import com.torlador.app.retrofit.service.WaitPayService;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.MyScrollView;
import com.torlador.app.utils.RefreshLayout;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.CateModel;
import com.torlador.app.view.home.bean.RecommendAdapter;
import com.torlador.app.view.home.bean.RecommondBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.order.OrderDetails;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.user.BalanceDetailActivity;
import com.torlador.app.view.user.ExCouponActivity;
import com.torlador.app.view.user.FaceActivity;
import com.torlador.app.view.user.MarketResearchActivity;
import com.torlador.app.view.user.MyCoupon;
import com.torlador.app.view.user.PerfectInfoActivity;
import com.torlador.app.view.user.QRActivity;
import com.torlador.app.view.user.Set;
import com.torlador.app.view.user.VipActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Extends RxFragment so that bindUntilEvent is available; initFontSize uses it to end its RxBus
 * subscription when the fragment reaches DESTROY.
 */
public class MeFragment extends RxFragment {
    /**
     * Code 2 is shared by every login launch and by the camera permission request in
     * cameraPermissions. onRequestPermissionsResult does not look at the code, so any permission
     * result reaching this fragment is handled as the camera one.
     */
    private static final int REQUEST_QRCODE_AGAIN = 2;
    /**
     * Tags the CaptureActivity launch in doOpenCamera; the scan result reaches onActivityResult,
     * which hands it to ScanImp.scanCb together with this code.
     */
    private static final int REQUEST_QRCODE = 1;
    /**
     * Captured in onCreateView and passed to ScanImp.scanCb for every result that onActivityResult
     * does not handle itself.
     */
    private FragmentManager fragmentManager;
    private ImageView qr, scan, recommend_img, set_btn, me_tel_btn;
    private RoundedImageView me_header_img;
    private RefreshLayout refreshLayout;
    private LinearLayout wait, red_free_lt, balance_lt, coupon_lt, invite_lt, me_address_btn, yaoqing_btn, me_bind_btn;
    private TextView me_login_name, waitPayText, waitDistributionText, dstributionText, waitEvaluteText,
            allOrderText, serviceText, amountText, couponText, redPackageAmount, redbagText, login_btn,
            me_daifu_num, me_daipeisong_num, me_peisongzhong_num, me_pingjia_num, couponCount, inviteCount,
            look_more_order_view, coupon_num, balance, orderTitleText, vip_ad, is_vip_ad;
    private RoundedImageView me_ad;
    private RelativeLayout not_vip, is_vip, gh_lt, coupe_img, daifu_btn, daipei_btn, peisong_btn, pingjia_btn, order_btn, me_my_coupon;
    private View head;
    public Loading_view loading;
    private MyScrollView scroll;
    private String ghUrl;
    private MyGridView myGridView;
    private TextToSpeech mTextToSpeech;
    /**
     * Found by the same id as login_btn, so both fields point at one view. getOrderCounts uses
     * this field to show the login button again when the server answers code -99.
     */
    private TextView me_login_button;
    /**
     * Scratch reference used while building a menu list. Each loop pass assigns a new CateModel,
     * so entries already added to the list are not overwritten.
     */
    private CateModel mCategoryModel;
    private LinearLayout bigkefu;
    /**
     * Set from the coupon-count reply in otherRequest and passed as the "isVip" extra to
     * VipActivity; it stays false until that reply arrives.
     */
    private boolean isVIP;
    private Button lpk, lpklist;
    /**
     * Red-packet page address, filled from "redpackageUrl" in the invite-data reply. Until then
     * the red_free_lt click passes an empty string as activeUrl.
     */
    private String getCachUrl = "";
    /**
     * Rebuilt as a new list by every menu load. The grid click listener reads this field, so it
     * always indexes the list of the most recently built adapter.
     */
    private List<CateModel> cateModelList = new ArrayList<>();
    /**
     * A private internal file holding the last successful service-menu response.
     * loadServiceMenu reads it when the live request fails.
     */
    private static final String mFilename = "ME_DATA";
    /**
     * Balance as text, passed as the "total" extra to BalanceDetailActivity. otherRequest sets it
     * from the reply, and allCartNumHide puts back "0.00".
     */
    public String balanceString = "0.00";
    private ConnectDialog connectDialog;
    private boolean isLogin;
    private String token;
    private RecyclerView recyclerView;
    /**
     * Holds only the latest page from initRecommends, not the whole list. Each reply replaces it,
     * and earlier pages live only inside mAdapter.
     */
    public List<RecommondBean> mList = new ArrayList<>();
    /**
     * A null adapter tells the next recommendation reply to build a new staggered grid and
     * adapter; any other value makes the reply append through addData. Pull-to-refresh and
     * onHiddenChanged set it to null so that a reload starts from an empty list.
     */
    public RecommendAdapter mAdapter;
    private LinearLayout pingjia2_btn;
    private LinearLayout vip,yijian_btn;
    private LinearLayout youhui_btn;
    private String inviteUrl;
    private String connectUrl = "";
    /**
     * Customer-service channel flags from the getKefuData reply. connect opens ConnectDialog only
     * when at least one is true, and both stay false until that reply arrives.
     */
    boolean isOnline = false;
    boolean isPhone = false;
    /**
     * Last menu response written by saveServiceMenu, kept in memory only. An identical response
     * skips the write, and a new fragment instance starts empty, so its first save always writes.
     */
    String repeatContext = "";
    /**
     * Window coordinates that isShowGuide posts with ShowEvaluateGuideEvent.
     */
    int positionX = 0;
    int positionY = 0;
    private ViewFlipper viewFlipper;
    /**
     * Extra pixels added to each base size. The preference default of -1 means no override, while
     * 0 and above are applied. Example: with fontSize 4 and fontSize_12 at 24, a label based on
     * size 12 is set to 28 px.
     */
    private float fontSize;
    private TextView footBarCartNum;
    /**
     * Base sizes from Common.dip2px, computed once in initFontSize and added to fontSize wherever
     * an override applies.
     */
    private float fontSize_14;
    private float fontSize_10;
    private float fontSize_13;
    private float fontSize_15;
    private float fontSize_12;
    private float fontSize_18;
    /**
     * Offset of the next recommendation page. onScrolledToBottom advances it by limit, and both
     * pull-to-refresh and onHiddenChanged reset it to 0.
     */
    private int start = 0;
    /**
     * Page size sent with every recommendation request. Only pull-to-refresh writes it, and always
     * back to 20.
     */
    private int limit = 20;
    /**
     * True while a recommendation request is in flight. The bottom-scroll listener checks it, so
     * repeated bottom hits during one request cannot start a second request for the next page.
     */
    private boolean isLoding = false;
    /**
     * Cleared when a page comes back empty. This stops further bottom-scroll requests until a
     * refresh or a show sets it back to true.
     */
    private boolean isHasMore = true;
    private MeMenuAdapter meMenuAdapter;
    /**
     * Finds every view, then wires the scroll, scan, refresh, login and survey buttons. initBind
     * and initFontSize run last because both work on the view fields found here.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        loading = new Loading_view(getContext(), R.style.CustomDialog);
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        fragmentManager = getFragmentManager();
        look_more_order_view = (TextView) view.findViewById(R.id.look_more_order_view);
        waitPayText = (TextView) view.findViewById(R.id.waitPayText);
        waitDistributionText = (TextView) view.findViewById(R.id.waitDistributionText);
        dstributionText = (TextView) view.findViewById(R.id.dstributionText);
        waitEvaluteText = (TextView) view.findViewById(R.id.waitEvaluteText);
        allOrderText = (TextView) view.findViewById(R.id.allOrderText);
        serviceText = (TextView) view.findViewById(R.id.serviceText);
        orderTitleText = (TextView) view.findViewById(R.id.orderTitleText);
        login_btn = (TextView) view.findViewById(R.id.me_login_button);
        redPackageAmount = (TextView) view.findViewById(R.id.redPackageAmount);
        amountText = (TextView) view.findViewById(R.id.amountText);
        couponText = (TextView) view.findViewById(R.id.couponText);
        redbagText = (TextView) view.findViewById(R.id.redbagText);
        vip_ad = (TextView) view.findViewById(R.id.vip_ad);
        is_vip_ad = (TextView) view.findViewById(R.id.is_vip_ad);
        not_vip = (RelativeLayout) view.findViewById(R.id.not_vip);
        is_vip = (RelativeLayout) view.findViewById(R.id.is_vip);
        couponCount = (TextView) view.findViewById(R.id.couponCount);
        inviteCount = (TextView) view.findViewById(R.id.inviteCount);
        balance = (TextView) view.findViewById(R.id.balance);
        lpk = (Button) view.findViewById(R.id.lpk);
        lpklist = (Button) view.findViewById(R.id.lpklist);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.filpper);
        head = view.findViewById(R.id.head);
        vip = (LinearLayout) view.findViewById(R.id.vip);
        scroll = (MyScrollView) view.findViewById(R.id.scroll);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.srf_layout);
        set_btn = (ImageView) view.findViewById(R.id.set_btn);
        qr = (ImageView) view.findViewById(R.id.qr);
        coupe_img = (RelativeLayout) view.findViewById(R.id.coupe_img);
        gh_lt = (RelativeLayout) view.findViewById(R.id.gh_lt);
        recommend_img = (ImageView) view.findViewById(R.id.recommend_img);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        scan = (ImageView) view.findViewById(R.id.scan);
        me_address_btn = (LinearLayout) view.findViewById(R.id.me_address_btn);
        wait = (LinearLayout) view.findViewById(R.id.wait);
        red_free_lt = (LinearLayout) view.findViewById(R.id.red_free_lt);
        balance_lt = (LinearLayout) view.findViewById(R.id.balance_lt);
        coupon_lt = (LinearLayout) view.findViewById(R.id.coupon_lt);
        invite_lt = (LinearLayout) view.findViewById(R.id.invite_lt);
        me_header_img = (RoundedImageView) view.findViewById(R.id.me_header_img);
        me_login_name = (TextView) view.findViewById(R.id.me_login_name);
        coupon_num = (TextView) view.findViewById(R.id.coupon_num);
        me_tel_btn = (ImageView) view.findViewById(R.id.me_tel_btn);
        me_ad = (RoundedImageView) view.findViewById(R.id.me_ad);
        me_daifu_num = (TextView) view.findViewById(R.id.me_daifu_num);
        me_daipeisong_num = (TextView) view.findViewById(R.id.me_daipeisong_num);
        bigkefu = (LinearLayout) view.findViewById(R.id.bigkefu);
        me_peisongzhong_num = (TextView) view.findViewById(R.id.me_peisongzhong_num);
        me_pingjia_num = (TextView) view.findViewById(R.id.me_pingjia_num);
        me_my_coupon = (RelativeLayout) view.findViewById(R.id.me_my_coupon);
        yaoqing_btn = (LinearLayout) view.findViewById(R.id.yaoqing_btn);
        daifu_btn = (RelativeLayout) view.findViewById(R.id.daifu_btn);
        daipei_btn = (RelativeLayout) view.findViewById(R.id.daipei_btn);
        peisong_btn = (RelativeLayout) view.findViewById(R.id.peisong_btn);
        pingjia_btn = (RelativeLayout) view.findViewById(R.id.pingjia_btn);
        pingjia2_btn = (LinearLayout) view.findViewById(R.id.pingjia2_btn);
        yijian_btn = (LinearLayout) view.findViewById(R.id.yijian_btn);
        youhui_btn = (LinearLayout) view.findViewById(R.id.youhui_btn);
        order_btn = (RelativeLayout) view.findViewById(R.id.order_btn);
        me_login_button = (TextView) view.findViewById(R.id.me_login_button);
        me_bind_btn = (LinearLayout) view.findViewById(R.id.me_bind_btn);
        myGridView = (MyGridView) view.findViewById(R.id.myGridView);
        scroll.setOnScrollChanged(new MyScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int x, int y, int oldx, int oldy) {
                // The compact header appears as soon as the content has scrolled down by any
                // amount, and hides again when y returns to 0 or below.
                if (y > 0) {
                    head.setVisibility(View.VISIBLE);
                } else {
                    head.setVisibility(View.GONE);
                }
            }


        });
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner opens only after the camera permission check in cameraPermissions.
                cameraPermissions();
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reads "LOGIN" from preferences rather than the isLogin field, so a session ended
                // by a -99 reply in getOrderCounts is seen here at once.
                boolean isLogin = (boolean) SPUtils.getInstance().get("LOGIN", false);
                if (isLogin) {
                    //加载最新数据
                    start = 0;
                    limit = 20;
                    isLoding = false;
                    isHasMore = true;
                    // Setting the adapter to null makes the next initRecommends reply build a
                    // fresh adapter around page one instead of appending page one onto the old
                    // list.
                    mAdapter = null;
                    // Neither call ends the refresh itself; the getOrderCounts callbacks call
                    // refreshComplete when that request finishes or fails.
                    getOrderCounts();
                    otherRequest();
                } else {
                    // Without a login no request is sent that could end the refresh, so the
                    // spinner is stopped here.
                    refreshLayout.refreshComplete();
                }
            }

        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), Login.class);
                // Started through the activity, so the login result goes to the activity's
                // onActivityResult rather than to this fragment's.
                getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
            }
        });
        lpk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MarketResearchActivity.class));
            }
        });
        lpklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FaceActivity.class);
                startActivity(intent);
            }
        });
        initBind();
        initFontSize();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Computes the base sizes once, subscribes to font-size changes, and then applies the stored
     * size to the header views.
     */
    private void initFontSize() {
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        fontSize_14 = Common.dip2px(getContext(), Float.parseFloat("14"));
        fontSize_10 = Common.dip2px(getContext(), Float.parseFloat("10"));
        fontSize_13 = Common.dip2px(getContext(), Float.parseFloat("13"));
        fontSize_15 = Common.dip2px(getContext(), Float.parseFloat("15"));
        fontSize_12 = Common.dip2px(getContext(), Float.parseFloat("12"));
        fontSize_18 = Common.dip2px(getContext(), Float.parseFloat("18"));
        // Bound until DESTROY, so the subscription ends with the fragment. Each event re-applies
        // the header sizes and redraws both adapters, whose item views read fontSize. It also
        // rebuilds the flipper through initVilpper, which sends a new waiting-payment request.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                setFontSize();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (meMenuAdapter != null) {
                    meMenuAdapter.notifyDataSetChanged();
                }
                initVilpper();
            }
        });
        // Applies the stored size once now, since no event arrives for a value that was already
        // saved.
        setFontSize();
    }

    /**
     * Re-reads the preference on every call, so fontSize always matches the latest saved offset. A
     * value of -1, the default when nothing is stored, leaves the layout sizes untouched.
     */
    private void setFontSize() {
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        if (fontSize > -1) {
            me_login_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            couponText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            redbagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            couponCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            redPackageAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            orderTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            waitPayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            waitDistributionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            dstributionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            waitEvaluteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            allOrderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            serviceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
        }
    }

    private void speakChina() {
        mTextToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int supported = mTextToSpeech.setLanguage(Locale.CHINA);

                    if ((supported != TextToSpeech.LANG_AVAILABLE)
                            && (supported != TextToSpeech.LANG_COUNTRY_AVAILABLE)) {

                        Toast.makeText(getContext(), "不支持当前语言！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the user has evaluated. When data is 0 and the "evaluateIsGuide"
     * flag is still false, it measures the evaluate button and posts a ShowEvaluateGuideEvent at
     * that spot for an RxBus subscriber to act on.
     */
    private void isShowGuide() {
        Request.getInstance().isEvaluate(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject result = new JSONObject(response);
                    int data = result.getInt("data");
                    boolean evaluateIsGuide = (boolean) SPUtils.getInstance().get("evaluateIsGuide", false);
                    if (data == 0 && !evaluateIsGuide) {
                        int[] location = new int[2];
                        pingjia_btn.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                        positionX = location[0];
                        // The y value points 22 dp below the button's top edge. Example: a button
                        // at window y 800, with dip2px returning 66, gives a posted y of 866.
                        positionY = location[1] + Common.dip2px(getContext(),22);
                        RxBus.Companion.getDefault().post(new ShowEvaluateGuideEvent(positionX, positionY));
                    }
                }
            }
        });
    }

    /**
     * Runs after the views exist. It starts setup loading, installs the initial recommendation
     * grid and loads the service menu, and only then loads account data through
     * onHiddenChanged(false).
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawCover();
        // The initial two-column grid and its adapter wrap the still-empty mList. onHiddenChanged
        // sets mAdapter to null afterwards, so the first logged-in recommendation reply replaces
        // both with a staggered grid and a new adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new RecommendAdapter(mList, getActivity(), false, true, getFragmentManager());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setFocusable(false);
        loadMenu();
        if (!isHidden()) onHiddenChanged(false);
    }

    /**
     * 获取拍照权限
     */
    private void cameraPermissions() {
        // Uses the fragment's own requestPermissions, so the answer comes back to this fragment's
        // onRequestPermissionsResult, which opens the scanner on a grant. When the permission is
        // already held, the scanner opens at once.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_QRCODE_AGAIN);
        } else {
            doOpenCamera();
        }
    }

    /**
     * 打开摄像头
     */
    private void doOpenCamera() {
        // Started from the fragment, so the scan result returns to this fragment's
        // onActivityResult with REQUEST_QRCODE.
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_QRCODE);
    }


    private void drawCover() {
        // Loads setup data and keeps inviteUrl and ghUrl. Errors and non-zero codes leave both
        // fields as they were, and getString throws JSONException when a key is absent.
        Request.getInstance().loadSetupData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    inviteUrl = data.getString("inviteUrl");
                    ghUrl = data.getString("acitveICBCUrl");
                }
            }
        });
    }

    /**
     * 扫码返回内容
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 111 comes back from the write-settings screen opened by the qr click, and the QR
        // screen then opens whatever the user chose there. Every other code, including scanner
        // results, goes to ScanImp.scanCb.
        if (requestCode == 111) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), QRActivity.class);
            getActivity().startActivityForResult(intent, 5);
        } else {
            new ScanImp().scanCb(getContext(), requestCode, data, resultCode, fragmentManager);
        }
    }

    /**
     * 权限
     */
    private void jurisdiction() {
        // Builds a dialog with a centred custom title and a message taken from the "tipsCS2"
        // preference, which is empty when unset. setTextSize with one argument uses sp units.
        TextView title = new TextView(getActivity());
        title.setText("联系客服");
        title.setPadding(30, 30, 30, 30);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.black));
        title.setTextSize(20);
        TextView messageView = new TextView(getActivity());
        messageView.setText((String) SPUtils.getInstance().get("tipsCS2", ""));
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(getResources().getColor(R.color.black));
        messageView.setTextSize(16);
        new AlertDialog.Builder(getActivity()).setCustomTitle(title)
                .setView(messageView)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Android6以后需要动态授权权限
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + "0000-00000000");
                            intent.setData(data);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "请开启权限，否则会导致功能缺失", Toast.LENGTH_SHORT).show();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, REQUEST_QRCODE_AGAIN);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 加载GridView Menu
     */
    private void loadMenu() {
        // On a network error the menu is rebuilt from the file saved by saveServiceMenu. On
        // success the live response is shown and cached.
        Request.getInstance().getMeServiceData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                loadServiceMenu();
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("服务帮助response", response);
                JSONObject result = new JSONObject(response);
                int code2 = result.getInt("code");
                String msg2 = result.getString("msg");
                // Branches on the code passed to the callback; msg2, read from the body, is what
                // the toast shows on failure.
                if (code == 0) {
                    // The response is written before the data is parsed, so the cache changes even
                    // if a later lookup in this block throws.
                    saveServiceMenu(response);
                    JSONObject result2 = new JSONObject(response);
                    JSONObject data = result2.getJSONObject("data");
                    JSONArray menuArray = data.getJSONArray("items");
                    // isNull is true both for a missing "ad" key and for a JSON null, and either
                    // case hides the banner.
                    if (!data.isNull("ad")) {
                        JSONObject ad = data.getJSONObject("ad");
                        me_ad.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(ad.getString("imageUrl")).into(me_ad);
                        String url = ad.getString("Content");
                        String name = ad.getString("name");
                        me_ad.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Common.Link(getContext(), url, name);
                            }
                        });
                    } else {
                        me_ad.setVisibility(View.GONE);
                    }
                    //泛型可以提前告诉编译器类型，可以省略<>中的类型
                    cateModelList = new ArrayList<>();
                    for (int i = 0; i < menuArray.length(); i++) {
                        mCategoryModel = new CateModel();
                        JSONObject obj = menuArray.getJSONObject(i);
                        mCategoryModel.setId(obj.getInt("id"));
                        mCategoryModel.setName(obj.getString("name"));
                        mCategoryModel.setIconUrl(obj.getString("iconUrl"));
                        mCategoryModel.setContent(obj.getString("Content"));
                        mCategoryModel.setSmallTitle(obj.getString("smallTitle"));
                        cateModelList.add(mCategoryModel);
                    }
                    //说明：这是一个自定义的Adapter继承自BaseAdapter，下面会给出实现方式，也可以自己去实现一个Adapter，非常简单，在此就不详细介绍。
                    meMenuAdapter = new MeMenuAdapter(getContext(), cateModelList);
                    //GridView的适配器
                    myGridView.setAdapter(meMenuAdapter);
                    //GridView点击了哪一个
                    myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Unlike the cached path in loadServiceMenu, a click here sends no
                            // analytics event before opening the item's Content through
                            // Common.Link.
                            CateModel cateModel = cateModelList.get(i);
                            Common.Link(getContext(), cateModel.getContent(), cateModel.getName());
                        }
                    });
                } else {
                    T.showToast(msg2);
                }
            }
        });

    }

    /**
     * 绑定事件
     */
    private void initBind() {
        // Most handlers below go by the isLogin field and, when it is false, open Login through
        // the activity with code 2; balance and my-coupon use code 38. Order buttons go through
        // linkToOrderList, and vip and me_tel_btn check the stored token instead.
        look_more_order_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkToOrderList(-1, isLogin);
            }
        });
        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = (String) SPUtils.getInstance().get("token", "");
                // setClass replaces the VipActivity component given to the constructor, so an
                // empty token opens Login.
                if (token.equals("")) {
                    Intent intent = new Intent(getContext(), VipActivity.class);
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                } else {
                    Intent intent = new Intent(getContext(), VipActivity.class);
                    intent.putExtra("isVip", isVIP);
                    startActivity(intent);
                }
            }
        });
        me_tel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connect();
            }
        });
        bigkefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jurisdiction();
            }
        });
        youhui_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (isLogin) {
                    intent.setClass(getActivity(), ExCouponActivity.class);
                    getActivity().startActivityForResult(intent, 5);
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                }
            }
        });
        me_header_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Logged before the login check, so the event counts clicks in both states.
                MobclickAgent.onEvent(getContext(), "mePersoninfoClick");
                if (isLogin) {
                    intent.putExtra("isFirstReg", "no");
                    intent.setClass(getActivity(), PerfectInfoActivity.class);
                    getActivity().startActivityForResult(intent, 5);
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                }
            }
        });
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (isLogin) {
                    // From API 23 the QR screen is gated on the write-settings permission. Without
                    // it, the system settings page for this package opens with code 111, and
                    // onActivityResult continues to the QR screen. Older versions open the QR
                    // screen directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean canWrite = Settings.System.canWrite(getContext());
                        if (!canWrite) {
                            //请求修改系统设置权限
                            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            settingsIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                            startActivityForResult(settingsIntent, 111);
                        } else {
                            Intent qrIntent = new Intent();
                            qrIntent.setClass(getActivity(), QRActivity.class);
                            getActivity().startActivityForResult(qrIntent, 5);
                        }
                    } else {
                        Intent qrIntent = new Intent();
                        qrIntent.setClass(getActivity(), QRActivity.class);
                        getActivity().startActivityForResult(qrIntent, 5);
                    }
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                }
            }
        });
        set_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (isLogin) {
                    intent.setClass(getActivity(), Set.class);
                    getActivity().startActivityForResult(intent, 5);
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                }
            }
        });
        red_free_lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (isLogin) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activeName", "红包提现");
                    bundle.putString("activeUrl", getCachUrl);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ActiveActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                }
            }
        });
        coupon_lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (isLogin) {
                    intent.setClass(getContext(), MyCoupon.class);
                    getActivity().startActivity(intent);
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
                }
            }
        });
        balance_lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (isLogin) {
                    // Passes the last balance text; while logged out, the branch below runs
                    // instead and uses code 38.
                    intent.putExtra("total", balanceString);
                    intent.setClass(getActivity(), BalanceDetailActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, 38);
                }
            }
        });
        me_my_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (isLogin) {
                    intent.setClass(getActivity(), MyCoupon.class);
                    getActivity().startActivity(intent);
                } else {
                    intent.setClass(getActivity(), Login.class);
                    getActivity().startActivityForResult(intent, 38);
                }
            }
        });
        daifu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status values 0 to 3 pick a filtered order list and -1 picks the full list;
                // linkToOrderList turns them into the "status" extra.
                linkToOrderList(0, isLogin);
            }
        });
        daipei_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkToOrderList(1, isLogin);
            }
        });
        peisong_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkToOrderList(2, isLogin);
            }
        });
        pingjia_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkToOrderList(3, isLogin);
            }
        });
        order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkToOrderList(-1, isLogin);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This runs when the hidden state changes and from onActivityCreated when added shown, so
        // login state, profile and account data are reloaded here each time the fragment is
        // shown, not in onResume. The isLogin field
        // used by the click handlers is set only here and is false until the first show.
        if (!hidden) {
            SPUtils.init(getContext(), "LOGIN");
            // "#00000000" has alpha 0, so the status bar is fully transparent while this tab
            // shows.
            StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#00000000"));
            isLogin = (boolean) SPUtils.getInstance().get("LOGIN", false);
            token = (String) SPUtils.getInstance().get("token", "");
            String nickName = (String) SPUtils.getInstance().get("nickname", "");
            final String avatarUrl = (String) SPUtils.getInstance().get("avatarUrl", "");
            if (isLogin) {
                login_btn.setVisibility(View.GONE);
                me_login_name.setText(nickName);
                me_login_name.setVisibility(View.VISIBLE);
                // 头像
                if (!avatarUrl.equals("")) {
                    Picasso.with(getContext()).load(avatarUrl).placeholder(R.drawable.mine_head_touxiang).into(me_header_img);
                }
                // limit is not reset here, unlike in pull-to-refresh. Each show reloads the first
                // page at offset 0 after setting the adapter to null.
                start = 0;
                isLoding = false;
                isHasMore = true;
                mAdapter = null;
                getOrderCounts();
                otherRequest();
                isShowGuide();
            } else {
                // Hides the flipper container and recommendation area, restores the default avatar
                // and clears the counters. No network request is sent in this branch.
                me_login_name.setVisibility(View.GONE);
                wait.setVisibility(View.GONE);
                recommend_img.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                login_btn.setVisibility(View.VISIBLE);
                me_header_img.setImageResource(R.drawable.mine_head_touxiang);
                allCartNumHide();
                Log.e("a", "未登录状态");
            }
        }
    }

    @Override
    public void onResume() {
        // Page start and page end are reported under the same name in onResume and onPause, so the
        // analytics calls form a matching pair.
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("MainActivity");
    }

    /**
     * Reads the token directly rather than isLogin. With a token but both channel flags false,
     * which is the state before getKefuData replies, the click does nothing.
     */
    private void connect() {
        Intent intent = new Intent();
        String token = (String) SPUtils.getInstance().get("token", "");
        if (!token.equals("")) {
            if (!isOnline && !isPhone) {
                return;
            }
            connectDialog = new ConnectDialog(getContext(), isPhone, isOnline);
            connectDialog.show();
        } else {
            intent.setClass(getActivity(), Login.class);
            getActivity().startActivityForResult(intent, REQUEST_QRCODE_AGAIN);
        }
    }


    /**
     * 跳转至订单列表
     */
    private void linkToOrderList(int position, boolean isLogin) {
        // Copies position into the "status" extra for -1 to 3; any other value leaves the bundle
        // empty. Example: daipei_btn passes 1, so OrderList opens with status 1 and code 34. When
        // logged out, Login gets the same extras plus "welcome" = "b" and code 32.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (position) {
            case -1:
                bundle.putInt("status", -1);
                break;
            case 0:
                bundle.putInt("status", 0);
                break;
            case 1:
                bundle.putInt("status", 1);
                break;
            case 2:
                bundle.putInt("status", 2);
                break;
            case 3:
                bundle.putInt("status", 3);
                break;
        }
        intent.putExtras(bundle);
        if (isLogin) {
            intent.setClass(getContext(), OrderList.class);
            getActivity().startActivityForResult(intent, 34);
        } else {
            intent.putExtra("welcome", "b");
            intent.setClass(getContext(), Login.class);
            getActivity().startActivityForResult(intent, 32);
        }
    }


    //隐藏订单数量并清空账户信息
    private void allCartNumHide() {
        // Shows "--" in place of the figures and restores balanceString to its initial "0.00", so
        // a logged-out state and an expired session look the same.
        me_daifu_num.setVisibility(View.GONE);
        me_daipeisong_num.setVisibility(View.GONE);
        me_peisongzhong_num.setVisibility(View.GONE);
        me_pingjia_num.setVisibility(View.GONE);
        coupon_num.setVisibility(View.GONE);
        couponCount.setText("--");
        inviteCount.setText("--");
        redPackageAmount.setText("--");
        balance.setText("--");
        balanceString = "0.00";
    }

    //获取订单的数量
    private void getOrderCounts() {
        // Every reply and every error ends the pull-to-refresh animation, so the refresh path
        // relies on this request to stop the spinner.
        Request.getInstance().getOrderData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(getContext(), Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                loading.dismiss();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("获取订单数量response", response);
                refreshLayout.refreshComplete();
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Keys "0" to "3" hold the counts as strings for the four status buttons, and
                    // a non-zero count shows its badge with the raw text. Example:
                    // {"0":"2","1":"0","2":"5","3":"0"} shows 2 and 5 and hides the other two
                    // badges. A non-numeric value makes parseInt throw NumberFormatException.
                    if (Integer.parseInt(data.getString("0")) != 0) {
                        me_daifu_num.setVisibility(View.VISIBLE);
                        me_daifu_num.setText(data.getString("0"));
                    } else {
                        me_daifu_num.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(data.getString("1")) != 0) {
                        me_daipeisong_num.setVisibility(View.VISIBLE);
                        me_daipeisong_num.setText(data.getString("1"));
                    } else {
                        me_daipeisong_num.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(data.getString("2")) != 0) {
                        me_peisongzhong_num.setVisibility(View.VISIBLE);
                        me_peisongzhong_num.setText(data.getString("2"));
                    } else {
                        me_peisongzhong_num.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(data.getString("3")) != 0) {
                        me_pingjia_num.setVisibility(View.VISIBLE);
                        me_pingjia_num.setText(data.getString("3"));
                    } else {
                        me_pingjia_num.setVisibility(View.GONE);
                    }
                } else if (code == -99) {
                    SPUtils.getInstance().put("LOGIN", false);
                    if (me_login_button.getVisibility() == View.GONE) {
                        me_login_button.setVisibility(View.VISIBLE);
                        me_login_name.setVisibility(View.GONE);
                    }
                    me_header_img.setImageResource(R.drawable.mine_head_touxiang);
                    SPUtils.getInstance().put("avatarUrl", "");
                    allCartNumHide();
                }
            }
        });
    }

    // 优惠券
    private void otherRequest() {
        // Starts four independent requests plus the flipper reload. None waits for another, so
        // replies can land in any order. The coupon call runs on the io scheduler and its result
        // is handled on the main thread, where view fields can be touched.
        RetrofitProvider.getInstance().create(CouponCountService.class)
                .getCouponCount((String) SPUtils.getInstance().get("deliverSiteId", ""),
                        (String) SPUtils.getInstance().get("token", ""),
                        AppUtils.getVersionName(getContext()),
                        "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CouponCountService.CouponCountRes>() {
                    @Override
                    public void call(CouponCountService.CouponCountRes res) {
                        // String concatenation turns the numeric values into text for the labels.
                        inviteCount.setText(res.getData().getInviteCount() + "");
                        redPackageAmount.setText("¥" + res.getData().getRedPackageAmount());
                        balance.setText("¥" + res.getData().getBalance());
                        balanceString = res.getData().getBalance() + "";
                        isVIP = res.getData().isVIP();
                        // After each reply, exactly one of the two VIP banners is visible, and the
                        // ad message is written to whichever applies.
                        if (isVIP) {
                            is_vip.setVisibility(View.VISIBLE);
                            not_vip.setVisibility(View.GONE);
                            is_vip_ad.setText(res.getData().getAdMsg());
                        } else {
                            is_vip.setVisibility(View.GONE);
                            not_vip.setVisibility(View.VISIBLE);
                        }
                        Log.e("横幅", "哈哈" + res.getData().getAdMsg());
                        vip_ad.setText(res.getData().getAdMsg());
                        // A positive count shows the badge and the number; zero or less hides the
                        // badge and shows "0".
                        if (res.getData().getCouponCount() > 0) {
                            coupon_num.setVisibility(View.VISIBLE);
                            coupon_num.setText(res.getData().getCouponCount() + "");
                            couponCount.setText(res.getData().getCouponCount() + "");
                        } else {
                            coupon_num.setVisibility(View.GONE);
                            couponCount.setText("0");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures only print the stack trace, so the figures keep their previous
                        // text.
                        throwable.printStackTrace();
                    }
                });
        //猜你喜欢
        initRecommends();

        // 邀请好友数和代码
        Request.getInstance().getMeInviteData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("邀请好友数据", response);
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // getJSONObject and getBoolean throw JSONException when popularize or its flag
                    // is missing, and the red-packet url below is then not updated.
                    JSONObject popularize = data.getJSONObject("popularize");
                    boolean isPopalarize = popularize.getBoolean("IsPopalarize");
                    SPUtils.getInstance().put("IsPopalarize", isPopalarize);

                    getCachUrl = data.getString("redpackageUrl");
                } else {
                    T.showToast(msg);
                }
            }
        });
        // 获取客服电话
        Request.getInstance().getKefuData(getContext(), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("客服", response);
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    isOnline = data.getBoolean("online");
                    isPhone = data.getBoolean("phone");
                } else {
                    T.showToast(msg);
                }
            }
        });
        // Rebuilds the unpaid-order flipper with the current token as the last step of the reload.
        initVilpper();
    }

    private void initVilpper() {
        // Asks for the orders waiting for payment and rebuilds the flipper from scratch, with one
        // inflated page per entry. A null or empty list only hides the container, so pages from an
        // earlier reply stay inside the flipper.
        RetrofitProvider.getInstance().create(WaitPayService.class)
                .getWaitPay((String) SPUtils.getInstance().get("deliverSiteId", ""),
                        (String) SPUtils.getInstance().get("token", ""),
                        AppUtils.getVersionName(getContext()),
                        "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WaitPayService.WaitPayRes>() {
                    @Override
                    public void call(WaitPayService.WaitPayRes res) {
                        if (res.getData() != null && res.getData().size() != 0) {
                            viewFlipper.removeAllViews();
                            wait.setVisibility(View.VISIBLE);
                            for (int i = 0; i < res.getData().size(); i++) {
                                final WaitPayService.WaitPayRes.Data data = res.getData().get(i);
                                final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_filpper, null);
                                ImageView cover_img = (ImageView) layout.findViewById(R.id.cover_img);
                                TextView time = (TextView) layout.findViewById(R.id.time);
                                TextView title = (TextView) layout.findViewById(R.id.title);
                                RelativeLayout content = (RelativeLayout) layout.findViewById(R.id.content);
                                // Same override rule as setFontSize, applied to each page because
                                // pages are created after the header sizes were set.
                                if (fontSize > -1) {
                                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
                                    time.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
                                }
                                content.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Entries flagged by isMym open their own url in
                                        // ActiveActivity; all others open OrderDetails for the
                                        // entry's id.
                                        if (data.isMym()) {
                                            Intent intent = new Intent(getContext(), ActiveActivity.class);
                                            intent.putExtra("activeUrl", data.getMymurl());
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("orderid", data.getId());
                                            intent.putExtras(bundle);
                                            intent.setClass(getActivity(), OrderDetails.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                Picasso.with(getActivity()).load(data.getCoverUrl()).into(cover_img);
                                time.setText(data.getDescriptionClose());
                                viewFlipper.addView(layout);
                            }
                            // Flipping starts only with two or more pages. A single page stays
                            // still, and stopFlipping also halts a flipper left running by an
                            // earlier reply.
                            if (res.getData().size() > 1) {
                                viewFlipper.startFlipping();
                            } else {
                                viewFlipper.stopFlipping();
                            }
                        } else {
                            wait.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private int getMaxElem(int[] array) {
        int length = array.length;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < length; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Requests one page of recommendations at offset start with size limit. The first reply after
     * the adapter was set to null builds a two-column staggered grid and a new adapter around that
     * page, and later replies append. An empty page clears isHasMore; a non-zero code only shows a
     * toast and leaves the paging state as it is.
     */
    private void initRecommends() {
        // Set before the request and cleared in both callbacks, so the bottom-scroll guard blocks
        // overlapping page requests.
        isLoding = true;
        Request.getInstance().getProductRecommendListV2(getContext(), 15, start, limit, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                isLoding = false;
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                isLoding = false;
                Log.e("推荐商品", response);
                if (code == 0) {
                    HttpResponse.RecommendsResponse res = GsonUtil.getGson().fromJson(response, HttpResponse.RecommendsResponse.class);
                    mList = res.data.getItems();
                    if (!mList.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        if (mAdapter == null) {
                            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                                    OrientationHelper.VERTICAL);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setNestedScrollingEnabled(false);
                            mAdapter = new RecommendAdapter(mList, getActivity(), true, true, getFragmentManager());
                            recyclerView.setAdapter(mAdapter);
                            recyclerView.setFocusable(false);
                        } else {
                            mAdapter.addData(mList);
                        }
                        // Installed after every non-empty page, so bottom hits start paging only
                        // once a first page has arrived.
                        scroll.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                Log.e("到底了", "到底了");
                                // The offset advances by limit only when the guard below lets a
                                // new page be requested. With start 0 and limit 20, the first
                                // bottom hit asks for items from offset 20.
                                if (!isLoding && isHasMore) {
                                    start = limit + start;
                                    initRecommends();
                                }
                            }

                            @Override
                            public void onScrolledToTop() {
                                //到顶
                            }
                        });
                    } else {
                        // Example: with limit 20, a bottom hit that moves start to 40 and gets no
                        // items back leaves start at 40 and stops further requests until a refresh
                        // or a show.
                        isHasMore = false;
                    }
                } else {
                    T.showToast(msg);
                }
            }
        });
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Looks only at the first result and ignores the request code, so a grant here always
        // opens the scanner.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 检测权限
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doOpenCamera();
        } else {
            T.showToast("开启权限后正常使用该功能");
        }
    }

    /**
     * File stream behind the writer in saveServiceMenu; closing the OutputStreamWriter also closes
     * this stream.
     */
    private OutputStream out;

    /**
     * Skips the write when the text equals the last saved one. Otherwise MODE_PRIVATE truncates
     * and rewrites the app-private file, and the writer is closed in finally even when writing
     * throws.
     */
    public void saveServiceMenu(String s) throws JSONException, IOException {
        Writer writer = null;
        try {
            if (repeatContext.equals(s)) {
            } else {
                out = getContext().openFileOutput(mFilename, Context.MODE_PRIVATE);
                writer = new OutputStreamWriter(out);
                repeatContext = s;
                writer.write(s);
            }
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Reads the cached response line by line and joins the lines without separators before
     * parsing. A missing file, as before the first successful load, returns quietly, and an empty
     * file leaves the grid as it is. Only "data.items" is used, so the ad banner is not touched.
     */
    public void loadServiceMenu() throws IOException, JSONException {
        BufferedReader reader = null;
        try {
            FileInputStream fis = getContext().openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            if (!jsonString.toString().equals("")) {
                /* 文件的内容 */
                String fileContent = String.valueOf(jsonString);
                JSONObject jsonObject = new JSONObject(fileContent);
                JSONArray menuArray = jsonObject.getJSONObject("data").getJSONArray("items");
                //泛型可以提前告诉编译器类型，可以省略<>中的类型
                cateModelList = new ArrayList<>();
                for (int i = 0; i < menuArray.length(); i++) {
                    mCategoryModel = new CateModel();
                    JSONObject obj = menuArray.getJSONObject(i);
                    mCategoryModel.setId(obj.getInt("id"));
                    mCategoryModel.setName(obj.getString("name"));
                    mCategoryModel.setIconUrl(obj.getString("iconUrl"));
                    mCategoryModel.setContent(obj.getString("Content"));
                    mCategoryModel.setSmallTitle(obj.getString("smallTitle"));
                    cateModelList.add(mCategoryModel);
                }
                //说明：这是一个自定义的Adapter继承自BaseAdapter，下面会给出实现方式，也可以自己去实现一个Adapter，非常简单，在此就不详细介绍。
                meMenuAdapter = new MeMenuAdapter(getContext(), cateModelList);
                //GridView的适配器
                myGridView.setAdapter(meMenuAdapter);
                //GridView点击了哪一个
                myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        CateModel cateModel = cateModelList.get(i);
                        HashMap<String, String> mapClick = new HashMap<>();
                        mapClick.put("meServerHelpClick", cateModel.getName());
                        // This path logs the clicked item's name as an analytics event before
                        // opening it.
                        MobclickAgent.onEvent(getContext(), "meServerHelpClick", mapClick);
                        Common.Link(getContext(), cateModel.getContent(), cateModel.getName());
                    }
                });
            }
        } catch (FileNotFoundException e) {
            // 首次加载时无文件
            return;
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * ui交互、界面绘制
     */
    private class MeMenuAdapter extends BaseAdapter {
        /**
         * Uses the list passed in by reference. loadMenu and loadServiceMenu build a new adapter
         * for each new list rather than updating an existing one.
         */
        Context context;
        List<CateModel> cateModelList;

        public MeMenuAdapter(Context context, List<CateModel> cateModelList) {
            this.context = context;
            this.cateModelList = cateModelList;
        }

        @Override
        public int getCount() {
            return cateModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return cateModelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; the grid click handlers use the position instead.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A view is inflated only when no recycled view is offered. A recycled view brings its
            // ViewHolder through the tag, which skips the findViewById calls.
            if (view == null) {
                view = View.inflate(context, R.layout.index_menu3, null);
                viewHolder = new ViewHolder();
                viewHolder.img_appIcon = (ImageView) view.findViewById(R.id.img_icon);
                viewHolder.tv_appName = (TextView) view.findViewById(R.id.txt_icon);
                viewHolder.txt_sm_title = (TextView) view.findViewById(R.id.txt_sm_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            //因为用泛型提前告诉了编译器是个CateModel，省略了强转的过程
            CateModel cateModel = cateModelList.get(i);
            viewHolder.tv_appName.setText(cateModel.getName());
            if (!cateModel.getSmallTitle().equals("")) {
                viewHolder.txt_sm_title.setText(cateModel.getSmallTitle());
            }
            if (!cateModel.getIconUrl().equals("")) {
                // RGB_565 uses two bytes per pixel instead of four for ARGB_8888. The two memory
                // policies keep icons from being read from or stored in Picasso's memory cache.
                Picasso.with(context).load(cateModel.getIconUrl()).config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(viewHolder.img_appIcon);
                if (null != cateModel.getIconUrl() && !cateModel.getIconUrl().equals("")) {
                    Picasso.with(context).load(cateModel.getIconUrl()).config(Bitmap.Config.RGB_565)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(viewHolder.img_appIcon);
                }
            }
            // Menu labels follow the same override rule, reading the fragment's font fields
            // because this is an inner class.
            if (fontSize > -1) {
                viewHolder.tv_appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            }
            return view;
        }

        //ViewHolder是方便将要展示的控件缓存起来
        class ViewHolder {
            /**
             * Child views of one grid cell, cached in the cell's tag by getView.
             */
            ImageView img_appIcon;
            TextView tv_appName;
            TextView txt_sm_title;
        }
    }

    private void getQrData(String qrValue) {
        UrlMapperService.Url url = new UrlMapperService.Url();
        url.setUrl(qrValue);
        RetrofitProvider.getInstance().create(UrlMapperService.class)
                .sendUrl(url, (String) SPUtils.getInstance().get("deliverSiteId", ""),
                        (String) SPUtils.getInstance().get("token", ""),
                        AppUtils.getVersionName(getContext()),
                        "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UrlMapperService.UrlMapperRes>() {
                    @Override
                    public void call(UrlMapperService.UrlMapperRes res) {
                        if (!res.getData().equals("")) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("activeName", "推广");
                            bundle.putString("activeUrl", res.getData());
                            intent.putExtras(bundle);
                            intent.setClass(getContext(), ActiveActivity.class);
                            startActivity(intent);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
}
