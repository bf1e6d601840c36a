/*
 * Runs checkout for the cart items the user has selected. The cart reply goes through
 * initProcessingData, which either shows the out-of-stock dialog or groups the items. Grouped
 * items become packages, each a PackageAdapter row with its own delivery slot; ungrouped items
 * form one flat list with a single slot. Prices come only from the server: setDiscount posts
 * settlementInfo, copies the reply into the views and orderModel, and runs again after every
 * coupon, switch, delivery-mode or time change. submitOrder serializes orderModel whole and routes
 * on the reply status. The address loads after a location fix in Baidu mode, or at once from
 * stored coordinates otherwise.
 */
package com.torlador.app.view.order;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.BaseApplication;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.DatePickDialog;
import com.torlador.app.customView.dialog.FrightDialog;
import com.torlador.app.customView.dialog.OrderTimerDialog;
import com.torlador.app.customView.dialog.PackageTimeSelectDialog;
import com.torlador.app.customView.dialog.RemarkDialog;
import com.torlador.app.customView.dialog.VerPswDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.SetSecondPswEvent;
import com.torlador.app.net.Cart;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.Js;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyLocationListener;
import com.torlador.app.utils.NoProdDialog;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.StringUtils;
import com.torlador.app.utils.SwitchView;
import com.torlador.app.utils.T;
import com.torlador.app.utils.ToastUtil;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.home.bean.CartSectionModel;
import com.torlador.app.view.order.bean.CouponModel2;
import com.torlador.app.view.order.bean.DeliverTimes;
import com.torlador.app.view.order.bean.InvoiceModel;
import com.torlador.app.view.order.bean.OrderModel;
import com.torlador.app.view.order.bean.PackageTimeBean;
import com.torlador.app.view.order.bean.SettlementInfo;
import com.torlador.app.view.order.bean.ShopsModel;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.pay.PaySuccess;
import com.torlador.app.view.pay.bean.PaySuccessAddressModel;
import com.torlador.app.view.pay.bean.PaySuccessModel;
import com.torlador.app.view.user.Address;
import com.torlador.app.view.user.MsgValidateActivity;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

//订单结算
public class ComfirmOrder extends RxAppCompatActivity implements View.OnClickListener {
    private LinearLayout submit_llt, stockout_llt;
    private TextView confirm_order_details_payables, confirm_order_time_section, stockout_tv, confirm_order_details_submit, confirm_order_confirm_time_btn, address_notice, remark_content_view, distance, self_metion_cheap_text_view, self_metion_name, self_metion_details, amountText, fright_word, discountText, allbalanceTv, balanceTv, dicount_coupon, balance_discount, confirm_order_isinvoice, confirm_order_iscoupon, payText, card_balance_discount;
    private ImageView login_close, arrow, guide1, guide2, guide3, guide4, guide5, closeEvaluateGuide, notice, agreement_btn_view, agreement_link_view;
    /**
     * Most of these strings are raw values from the pricing reply in setDiscount. balance_diff and
     * giftbalance_diff are compared with literal zero strings to hide rows, and are parsed into
     * orderModel. inputVal is what the order-level remark dialog last reported and is handed back
     * to it.
     */
    private String vipCheap, freightFreeAmount, deliverTimeStr, newBalance, balance_diff, giftBalance, giftbalance_diff, amount, oriamount, inputVal, couponAmount, cardOrBalancePayPsw = "", freightCouponFee, totalFreightFee;
    /**
     * couponDiscountAmount is refreshed by every pricing reply and passed as cheapAmount to both
     * the product-coupon picker and the freight-coupon picker.
     */
    private Double couponDiscountAmount = 0.0, balance = 0.0, currectbalance = 0.0, cardBalance = 0.0, cardDeductible = 0.0, cardBalance2 = 0.0;
    /**
     * The display and enabled flags are set only by the pricing reply and decide which rows and
     * switches show. isClickCanself tracks the self-pickup agreement toggle; it starts true, and
     * submitOrder refuses a self-pickup order while it is false.
     */
    private boolean giftbalance_default, giftbalance_enabled, giftbalance_display, balance_default, balance_enabled, balance_display, freightCoupon_default, freightCoupon_display, freightCoupon_enabled, isClickCanself = true;
    private int feedisplay, freightCouponId;
    private RelativeLayout discount_box, fright_box, fright_discount_box, fright_notice_box, free_balance_box, free_card_box, fright_discount;
    private TextView amountTotalText, free_price_discount, couponText, freight_text, discountFrightText, invoiceText, confirm_order_address_name, one_prod_total, machiningTagsBox, freight_free_amount;
    /**
     * Field initializers run when the instance is built, before onCreate, so this reads the stored
     * gift-card preference as it stood at launch.
     */
    boolean isUseGiftCard = (Boolean) SPUtils.getInstance().get("isUseGiftCard", false);
    private RadioButton dontwant, wait;
    private TextView free_price, card_balance, card_deductible, tomorow_btn, today_btn, nextDay_date, today_date, confirm_order_address_tel, confirm_order_address_details, confirm_order_address_hasNoAddress, oTag, giftCard, confirm_order_package_num, confirm_order_total;
    private LinearLayout time_box, self_metion_info_view, free_add_notice, spring_box, nextDay_box, today_box, confirm_order_address_hasAddress, confirm_order_coupon_box, confirm_order_invoice_box, confirm_order_package_list, self_mention_view, distribution_btn, metion_self_btn, confirm_order_address_box2, machiningTagsContent, balance_box, allbalance_box, tianditu_line_box, confirm_order_package_box_single, confirm_order_package_box, agreement_view;
    private RelativeLayout confirm_order_address_box, card_box, one_prod_total_box, remark_btn;
    public Loading_view loading;
    private RecyclerView confirm_order_package;
    private ShoppingProdAdapter mAdapter;
    private SwitchView balance_switch, card_switch, fright_switch;
    private View mask, dotted_line, tianditu_click_view, addline;
    private ImageView spring_img, distribution_icon_view, self_icon_view;
    private EditText remark;
    private TextView mzConfirmOrderPackageProdName, copy,
            mzConfirmOrderPackageQuantity,
            mzConfirmOrderPackageProdSpecification,
            mzConfirmOrderPackageNameUnitB;
    String dayName;
    private WebView webView;
    private ImageView mzConfirmOrderPackageProdImg;
    private ImageView confirm_order_package_prod_img;
    private TagTextView confirm_order_package_prod_name;
    private TextView confirm_order_package_prod_price, confirm_order_package_prod_specification, confirm_order_package_nameUnit, confirm_order_package_nameUnit_b, confirm_order_package_quantity;
    private RadioGroup stockout_gp;
    private List<CouponModel2> couponList;
    private List<String> couponNameList;
    private List<String> descList;
    private List<String> descList2;
    private List<String> sectionList;
    private List<String> discountids;
    private List<CouponModel2> canUsefreightCoupons;
    private List<CouponModel2> cantUseFreightCoupons;
    /**
     * Both lists are cleared and refilled by loadUseCoupon and handed to the UseCoupon picker as
     * the usable and unusable product coupons.
     */
    private List<CouponModel2> canUseList = new ArrayList<>();
    private List<CouponModel2> cantUseList = new ArrayList<>();
    /**
     * total starts as the "total" extra of the launching intent and is replaced by the cart's real
     * amount once the cart reply arrives; behindDiscount is only seeded from it in onCreate.
     */
    private double behindDiscount = 0, total = 0, freight = 0.0;
    /**
     * Ids of the chosen product coupons. They are replaced by the picker result, joined into
     * settlementInfo by setDiscount, sent to getCoupon, and cleared when out-of-stock items are
     * removed.
     */
    List<String> couponIds = new ArrayList<>();
    private MapView mMapView;
    MyLocationListener myLocationListener;
    /**
     * scids of out-of-stock items, filled by initProcessingData from zero stock or replaced from a
     * -2 submit reply. They are sent as removeIds by setDiscount and to the server by
     * removeNoProd.
     */
    private List<String> noStockProdIdList = new ArrayList<>();
    private List<String> cateIds = new ArrayList<>();
    private List<String> shopIds = new ArrayList<>();
    private List<String> intros = new ArrayList<>();
    private long bt, et, st, nt, at, t;
    private Cart cart = new Cart();
    private List<String> options1Items;
    private List<String> options2Items;
    private List<Boolean> optionsIsfullItems1;
    private List<Boolean> optionsIsfullItems2;
    private List<String> optionsIsfullTipsItems;
    private int count;
    private float fontSize;
    private float fontSize_12;
    private float fontSize_13;
    private float fontSize_14;
    private float fontSize_15;
    private float fontSize_16;
    private float fontSize_18;
    private String serverTime;
    private List<ShopsModel> shopsModelList;
    private List<CartSectionModel> cartSectionModelList = new ArrayList<>();
    private InvoiceModel invoiceModel = new InvoiceModel();
    private DecimalFormat df = new DecimalFormat("######0.00");
    private String frightNotice;
    private FrightDialog frightDialog;
    private OrderModel orderModel = new OrderModel();
    private OrderTimerDialog orderTimerDialog;
    /**
     * Set to true as soon as any settlement item has a nonzero package id, and never set back in
     * this class. It switches the whole screen between the per-package flow and the single-slot
     * flow.
     */
    private boolean isHasYs;
    private PackageAdapter packageAdapter;
    private TextView balanceText1, balanceText2, balanceText3;
    private PackageTimeSelectDialog packageTimeSelectDialog;
    private RecyclerView packageRecyclerView;
    private int guideHeight1, guideHeight2, guideHeight3, guideHeight4, guideHeight5;
    /**
     * The selected items of every cart section whose id is not -1; rebuilt from a fresh cart reply
     * by isHasNoStockProd and removeNoProd.
     */
    List<CartBean.DataBean.SectionsBean.ItemsBean> settlementsList;
    private List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingProdList = new ArrayList<>();
    private List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingNoProdList = new ArrayList<>();
    private List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingAllProdList = new ArrayList<>();
    /**
     * The settlement items with each item's additionals appended right after it. This flat list is
     * what the stock check and the single-slot display work on.
     */
    private List<CartBean.DataBean.SectionsBean.ItemsBean> AllProdList = new ArrayList<>();
    /**
     * Package groups shown by PackageAdapter, which holds this same list object. In the package
     * flow, index 0 holds the items without a package when there are any. The single-slot flow
     * reuses the list as a one-group holder when opening the details page.
     */
    private List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList = new ArrayList<>();
    private List<CartBean.DataBean.SectionsBean.ItemsBean> commonProdList = new ArrayList<>();
    private List<CartBean.DataBean.SectionsBean.ItemsBean> packageList;
    /**
     * Per-package delivery time data from getPackTime, matched to groups by package id when the
     * package time dialog opens.
     */
    private List<PackageTimeBean.DataBean> packageTimeBeanList = new ArrayList<>();
    private List<String> remarks = new ArrayList<>();
    DeliverTimes deliverTimeBean;
    /**
     * Position of the package whose slot the package time dialog should show; set by a row's time
     * button before the dialog opens.
     */
    private int index = 0;
    /**
     * deliverTimesStr is the JSON array text of the chosen slots, sent with freight-coupon
     * requests and empty until a slot is picked. selfdlvaddress is the pickup address that the
     * copy button puts on the clipboard.
     */
    private String deliverTimesStr = "", deliverTimesForStr, selfdlvaddress = "";
    ProgressDialog progressDialog;
    /**
     * Local switch states sent with each pricing request. Every pricing reply overwrites them with
     * the server's default values.
     */
    private boolean toggleBalance = false, toggleFreightCoupon = false;
    /**
     * Seeded from the stored preference; the gift-card switch writes its new state back to the
     * same preference key.
     */
    private boolean toggleGiftCard = (Boolean) SPUtils.getInstance().get("isUseGiftCard", false);
    private String removeIds = "", coupons = "", deliverStartTime, deliverEndTime;
    String nextDayDate, todayDate;
    private List<String> deliverTimeStrList = new ArrayList<>();
    /**
     * The chosen slots as objects. setDiscount puts them into settlementInfo, and the time pickers
     * put them into orderModel.
     */
    private List<DeliverTimes> deliverTimesBeans = new ArrayList<>();
    private DatePickDialog datePickDialog;
    private SettlementInfo settlementInfo = new SettlementInfo();
    /**
     * Ids chosen in the freight-coupon picker. They go to getFreight and settlementInfo, and into
     * orderModel when the picker returns.
     */
    private List<String> freightCouponIds = new ArrayList<>();
    String tips = "", tips2 = "";
    /**
     * Date entries for the single-slot date picker, taken from the first element of the getTime
     * reply.
     */
    private List<PackageTimeBean.DataBean.DeliverTimeDatesBean> deliverTimeDatesBeans;
    private NoProdDialog noProdDialog;
    private RemarkDialog remarkDialog;
    private double lat, lng;
    private LatLng startLatLng, endLatLng;
    VerPswDialog verPswDialog;
    /**
     * Count of failed fingerprint attempts, kept here so that each new verification dialog starts
     * from the previous count.
     */
    int fingerCheckTimes = 0;
    private String tTMark = "今日";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要在setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_comfirm_order);
        initView();
        // Built before isHasNoStockProd shows it. It cannot be cancelled, so the screen stays
        // blocked until the cart reply or its error arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("数据加载中，请稍等......");
        progressDialog.setCancelable(false);
        ActivityManager.getScreenManager().pushActivity(this);
        // Another screen can post a new second password; it is copied into orderModel.
        // bindUntilEvent ends the subscription when the activity is destroyed.
        RxBus.Companion.getDefault().toObservable(SetSecondPswEvent.class).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                SetSecondPswEvent event = (SetSecondPswEvent) o;
                String psw = event.getPsw();
                orderModel.setSafePassword(psw);
            }
        });
        // The launching intent must carry extras with a "total" double; this value only stands
        // until the cart reply replaces it.
        total = getIntent().getExtras().getDouble("total");
        loading = new Loading_view(this, R.style.CustomDialog);
        behindDiscount = total;
        // Shows the stock-out choice that is checked at start; the radio group listener in
        // initView keeps this text in step afterwards.
        String str = "<font color='#FF9900'>所购商品若缺货，则 </font>" + wait.getText().toString();
        stockout_tv.setText(Html.fromHtml(str));
        // Listeners are wired before the requests below start. The requests run in parallel, and
        // the first pricing call goes out with no coupons and no delivery times.
        eventBind();
        setDiscount();
        loadUseCoupon();
        isHasNoStockProd();
        initFontSize();
        getFreightCoupons();
        // The stored MapUse preference picks the map mode. Baidu mode shows the MapView and waits
        // for a location before loading the address; any other value uses the web page map.
        if (((String) SPUtils.getInstance().get("MapUse", "")).equals(Constant.MapUseType.BAIDU.getContent())) {
            webView.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            tianditu_line_box.setVisibility(View.GONE);
            myLocationListener = new MyLocationListener(this, mMapView) {
                @Override
                public void callBack(double x, double y) {
                    lat = y;
                    lng = x;
                    loadDefaultAddress();
                }
            };
        } else {
            tianditu_line_box.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);
            // In web-map mode the coordinates come from preferences, so initWebView loads the
            // address at once instead of waiting for a location.
            initWebView();
        }
    }

    private void initWebView() {
        // Tapping the overlay over the web map opens the full self-pickup map screen.
        tianditu_click_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ComfirmOrder.this,SelfMotionMapActivity.class);
                startActivity(intent);
            }
        });
        // Coordinates and site id are stored as strings. Double.parseDouble throws
        // NumberFormatException on the empty default, so both coordinates must already be stored
        // before this screen opens in web-map mode.
        String lngStr = (String) SPUtils.getInstance().get("longitude", "");
        String latStr = (String) SPUtils.getInstance().get("latitude", "");
        String deliverSiteId = (String) SPUtils.getInstance().get("deliverSiteId", "");
        lng = Double.parseDouble(lngStr);
        lat = Double.parseDouble(latStr);
        WebSettings webSettings = webView.getSettings();
        // Makes a Js instance callable from the page's scripts under the name "torlador"; scripts
        // only run because JavaScript is enabled below.
        webView.addJavascriptInterface(new Js(this), "torlador");
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 10 caps the page's app cache at 10,485,760 bytes (10 MB).
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        // The page receives the position and site id as query parameters, for example
        // "?lng=120.1&lat=30.2&dsid=5".
        webView.loadUrl(Constant.TIANDITU_LOCATION_LINE + "?lng=" + lng + "&lat=" + lat + "&dsid=" + deliverSiteId);
        loadDefaultAddress();
    }

    private void initFontSize() {
        // Base sizes are converted from dp to px once; setFontSize later adds the user's pixel
        // offset to these bases.
        fontSize_14 = Common.dip2px(this, Float.parseFloat("14"));
        fontSize_13 = Common.dip2px(this, Float.parseFloat("13"));
        fontSize_15 = Common.dip2px(this, Float.parseFloat("15"));
        fontSize_12 = Common.dip2px(this, Float.parseFloat("12"));
        fontSize_18 = Common.dip2px(this, Float.parseFloat("18"));
        fontSize_16 = Common.dip2px(this, Float.parseFloat("16"));
        // Re-applies sizes whenever a font-size change is posted. Package rows read fontSize while
        // binding, so the adapter is refreshed to resize them.
        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                setFontSize();
                if (packageAdapter != null) {
                    packageAdapter.notifyDataSetChanged();
                }
            }
        });
        setFontSize();
    }

    private void setFontSize() {
        // The stored offset defaults to -1, which means no adjustment. Any value above -1,
        // including 0, sets each text to its base px plus the offset. For example, an offset of 2
        // makes a 15dp text fontSize_15 + 2 px.
        fontSize = (Float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        if (fontSize > -1) {
            card_deductible.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            card_balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            allbalanceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_16 + fontSize);
            balanceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_16 + fontSize);
            balanceText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            balanceText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            balanceText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            confirm_order_address_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            confirm_order_address_tel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            confirm_order_time_section.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
            invoiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            couponText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            confirm_order_iscoupon.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            confirm_order_isinvoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            fright_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            dicount_coupon.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            discountFrightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            amountTotalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            balance_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            giftCard.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            card_balance_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            payText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            confirm_order_details_payables.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            confirm_order_details_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_18 + fontSize);
            free_price_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_15 + fontSize);
            confirm_order_package_prod_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
        }
    }

    @Override
    public void onDestroy() {
        // Tear down the map only in Baidu mode, because myLocationListener is created only in that
        // mode; in web mode it is null.
        if (((String) SPUtils.getInstance().get("MapUse", "")).equals(Constant.MapUseType.BAIDU.getContent())) {
            myLocationListener.closebaiduLocation();
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    private void isShowGuide() {
        // Asks the server whether the user has ordered before, to decide whether to show the
        // first-order guide.
        Request.getInstance().isPayOrder(this, new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException, IOException {
                Log.e("是否下过单", data);
                if (status == 0) {
                    // Both product containers are hidden first so that the guide overlay is
                    // unobstructed; every exit path below shows one of them again according to
                    // isHasYs.
                    packageRecyclerView.setVisibility(View.GONE);
                    confirm_order_package_list.setVisibility(View.GONE);
                    int isPay = new JSONObject(data).getInt("data");
                    // The guide shows only for a user with no past order (isPay 0) who has not yet
                    // finished or closed the guide on this device.
                    if (isPay == 0 && !(boolean) SPUtils.getInstance().get("orderIsGuide", false)) {
                            guide1.setVisibility(View.VISIBLE);
                            mask.setVisibility(View.VISIBLE);
                            closeEvaluateGuide.setVisibility(View.VISIBLE);
                            // Each guide image is placed at the on-screen y of the section it
                            // explains. Guides 2 to 4 are raised by 15dp, so a box at y=900 puts
                            // its guide at 900 minus 15dp in px.
                            int[] location = new int[2];
                            confirm_order_address_box.getLocationOnScreen(location);
                            guideHeight1 = location[1];
                            int[] location2 = new int[2];
                            confirm_order_confirm_time_btn.getLocationOnScreen(location2);
                            guideHeight2 = location2[1] - Common.dip2px(ComfirmOrder.this, 15f);
                            int[] location3 = new int[2];
                            confirm_order_invoice_box.getLocationOnScreen(location3);
                            guideHeight3 = location3[1] - Common.dip2px(ComfirmOrder.this, 15f);
                            int[] location4 = new int[2];
                            confirm_order_coupon_box.getLocationOnScreen(location4);
                            guideHeight4 = location4[1] - Common.dip2px(ComfirmOrder.this, 15f);
                            int[] location5 = new int[2];
                            submit_llt.getLocationOnScreen(location5);
                            guideHeight5 = location5[1];
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, guideHeight1, 0, 0);
                            guide1.setLayoutParams(layoutParams);
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams2.setMargins(0, guideHeight2, 0, 0);
                            guide2.setLayoutParams(layoutParams2);
                            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams3.setMargins(0, guideHeight3, 0, 0);
                            guide3.setLayoutParams(layoutParams3);
                            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams4.setMargins(0, guideHeight4, 0, 0);
                            guide4.setLayoutParams(layoutParams4);
                            // Each tap hides the current guide and shows the next one, in the
                            // order 1, 2, 3, 4, 5.
                            guide1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    guide1.setVisibility(View.GONE);
                                    guide2.setVisibility(View.VISIBLE);
                                }
                            });
                            guide2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    guide2.setVisibility(View.GONE);
                                    guide3.setVisibility(View.VISIBLE);
                                }
                            });
                            guide3.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    guide3.setVisibility(View.GONE);
                                    guide4.setVisibility(View.VISIBLE);
                                }
                            });
                            guide4.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    guide4.setVisibility(View.GONE);
                                    guide5.setVisibility(View.VISIBLE);
                                }
                            });
                            // The last guide ends the sequence, removes the mask and stores
                            // orderIsGuide so the guide is not shown again.
                            guide5.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    guide5.setVisibility(View.GONE);
                                    mask.setVisibility(View.GONE);
                                    SPUtils.getInstance().put("orderIsGuide", true);
                                    if (isHasYs) {
                                        packageRecyclerView.setVisibility(View.VISIBLE);
                                        confirm_order_package_list.setVisibility(View.GONE);
                                    } else {
                                        packageRecyclerView.setVisibility(View.GONE);
                                        confirm_order_package_list.setVisibility(View.VISIBLE);

                                    }
                                }
                            });
                            // An empty listener makes the mask clickable, so it absorbs taps
                            // instead of letting them reach the screen underneath while the guides
                            // are up.
                            mask.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            // The close button skips the rest of the sequence but stores the same
                            // flag as finishing it.
                            closeEvaluateGuide.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SPUtils.getInstance().put("orderIsGuide", true);
                                    guide5.setVisibility(View.GONE);
                                    guide4.setVisibility(View.GONE);
                                    guide3.setVisibility(View.GONE);
                                    guide2.setVisibility(View.GONE);
                                    guide1.setVisibility(View.GONE);
                                    mask.setVisibility(View.GONE);
                                    if (isHasYs) {
                                        packageRecyclerView.setVisibility(View.VISIBLE);
                                        confirm_order_package_list.setVisibility(View.GONE);
                                    } else {
                                        packageRecyclerView.setVisibility(View.GONE);
                                        confirm_order_package_list.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    } else {
                        // No guide needed: show the package list in package mode, or the flat list
                        // otherwise.
                        if (isHasYs) {
                            packageRecyclerView.setVisibility(View.VISIBLE);
                            confirm_order_package_list.setVisibility(View.GONE);
                        } else {
                            packageRecyclerView.setVisibility(View.GONE);
                            confirm_order_package_list.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    //查询包裹配送时间
    private void getPackTime() {
        // Per-package slots depend on selfflg (delivery or pickup), so this is repeated whenever
        // the mode changes. A reply replaces packageTimeBeanList; a failure status only shows the
        // message.
        Request.getInstance().getPackTime(this, orderModel.getSelfflg(), new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) {
                if (status == 0) {
                    Log.e("包裹时间", data);
                    PackageTimeBean packageTimeBean = new Gson().fromJson(data, PackageTimeBean.class);
                    packageTimeBeanList = packageTimeBean.getData();
                } else {
                    T.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void initPackageTimeSelectDialog() {
        // Attaches each package's time data to its first item by matching package ids. A group
        // gets nothing if no bean has its id, including the group of items without a package when
        // no bean has id 0.
        for (int i = 0; i < allPackageList.size(); i++) {
            for (int j = 0; j < packageTimeBeanList.size(); j++) {
                if (allPackageList.get(i).get(0).getPackageid() == packageTimeBeanList.get(j).getId()) {
                    allPackageList.get(i).get(0).setDataBean(packageTimeBeanList.get(j));
                }
            }
        }
        // The dialog is reused between openings and jumps to the requested package. closeDialog or
        // a delivery-mode change drops it, so the next opening builds it again from fresh data.
        if (packageTimeSelectDialog == null) {
            // Nothing to choose without packages, so no dialog is built.
            if (allPackageList == null || allPackageList.size() == 0) return;
            packageTimeSelectDialog = new PackageTimeSelectDialog(this, allPackageList, index) {
                @Override
                public void returnData(List<DeliverTimes> deliverTimesBeans) {
                    deliverTimesForStr = "";
                    for (int i = 0; i < deliverTimesBeans.size(); i++) {
                        Log.e("deliverTimes", deliverTimesBeans.get(i).getPackageid() + "");
                        if (deliverTimesBeans.get(i).getDeliver_fromtime() != null && deliverTimesBeans.get(i).getDeliver_totime() != null) {
                            String deliver_fromtime = deliverTimesBeans.get(i).getDeliver_fromtime();
                            // For a totime like "yyyy/MM/dd HH:mm", the first 11 characters are
                            // the date and the space, so the label reads "fromtime-HH:mm".
                            String deliver_totime = deliverTimesBeans.get(i).getDeliver_totime().substring(11);
                            String time = deliver_fromtime + "-" + deliver_totime;
                            allPackageList.get(i).get(0).setSelectTime(time);

                        }
                    }
                    packageAdapter.notifyDataSetChanged();
                    // Each slot is copied with the remark saved on its package's first item. The
                    // remark is also written into the returned bean, so a remark typed before any
                    // time was picked still goes with the order.
                    for (int i = 0; i < deliverTimesBeans.size(); i++) {
                        deliverTimeBean = new DeliverTimes();
                        deliverTimeBean.setPackageid(deliverTimesBeans.get(i).getPackageid());
                        deliverTimeBean.setDeliver_totime(deliverTimesBeans.get(i).getDeliver_totime());
                        deliverTimeBean.setDeliver_fromtime(deliverTimesBeans.get(i).getDeliver_fromtime());
                        deliverTimeBean.setPackageremark(allPackageList.get(i).get(0).getRemark());
                        deliverTimesBeans.get(i).setPackageremark(allPackageList.get(i).get(0).getRemark());
                        deliverTimesForStr = deliverTimesForStr + new Gson().toJson(deliverTimeBean) + ",";
                    }
                    ComfirmOrder.this.deliverTimesBeans = deliverTimesBeans;
                    orderModel.setDeliverTimes(deliverTimesBeans);
                    // Drops the trailing comma and wraps the text as a JSON array. Two packages
                    // build "{a},{b}," and end as "[{a},{b}]"; the same text becomes
                    // deliverTimesStr.
                    deliverTimesStr = deliverTimesForStr = "[" + deliverTimesForStr.substring(0, deliverTimesForStr.length() - 1) + "]";
                    // Freight and prices depend on the chosen slots, so prices and freight coupons
                    // are fetched again.
                    setDiscount();
                    getFreightCoupons();

                }

                @Override
                public void closeDialog() {
                    packageTimeSelectDialog = null;
                }
            };
        } else {
            packageTimeSelectDialog.move(index);
        }

        packageTimeSelectDialog.show();
    }

    private void initProcessingData() {
        // Flattens the items and their additionals in order; any item with a package id turns on
        // package mode.
        for (int i = 0; i < settlementsList.size(); i++) {
            AllProdList.add(settlementsList.get(i));
            if (settlementsList.get(i).getPackageid() != 0) {
                isHasYs = true;
            }
            if (settlementsList.get(i).getAdditionals().size() > 0) {
                for (int z = 0; z < settlementsList.get(i).getAdditionals().size(); z++) {
                    AllProdList.add(settlementsList.get(i).getAdditionals().get(z));
                }
            }
        }
        for (int j = 0; j < AllProdList.size(); j++) {
            // Only a stock quantity of exactly 0 marks an item out of stock; it is recorded by
            // scid for removal and for the pricing request.
            if (AllProdList.get(j).getStockquantity() == 0) {
                shoppingNoProdList.add(AllProdList.get(j));
                noStockProdIdList.add(String.valueOf(AllProdList.get(j).getScid()));
            }
        }
        // While out-of-stock items exist, the layout is not built. The non-cancelable dialog waits
        // for the user to remove them, and removeNoProd then reloads the cart and calls this
        // method again.
        if (shoppingNoProdList.size() > 0) {
            noProdDialog = new NoProdDialog(ComfirmOrder.this, shoppingNoProdList, R.style.MyDialog, "cart") {
                @Override
                public void removeNoProdItem() {
                    removeNoProd();
                }
            };
            noProdDialog.show();
            noProdDialog.setCancelable(false);
        } else {
            if (isHasYs) {
                for (int i = 0; i < settlementsList.size(); i++) {
                    if (settlementsList.get(i).getPackageid() != 0) {
                        packageList = new ArrayList<>();
                        packageList.add(settlementsList.get(i));
                        if (settlementsList.get(i).getAdditionals().size() > 0) {
                            for (int z = 0; z < settlementsList.get(i).getAdditionals().size(); z++) {
                                packageList.add(settlementsList.get(i).getAdditionals().get(z));
                            }
                        }
                        // A packaged item starts a new group unless its package id equals that of
                        // the first group, in which case it joins that group. Ids 7, 7, 9 give [7,
                        // 7] and [9].
                        if (allPackageList.size() == 0) {
                            allPackageList.add(packageList);
                        } else if (allPackageList.size() > 0) {
                            if (settlementsList.get(i).getPackageid() == allPackageList.get(0).get(0).getPackageid()) {
                                allPackageList.get(0).addAll(packageList);
                            } else {
                                allPackageList.add(packageList);
                            }
                        }
                    } else {
                        // Items without a package, and their additionals, collect into one common
                        // group.
                        commonProdList.add(settlementsList.get(i));
                        if (settlementsList.get(i).getAdditionals().size() > 0) {
                            for (int z = 0; z < settlementsList.get(i).getAdditionals().size(); z++) {
                                commonProdList.add(settlementsList.get(i).getAdditionals().get(z));
                            }
                        }
                    }
                }
                if (commonProdList.size() != 0) {
                    // The common group goes first, so it becomes the row labelled package 1 when
                    // present.
                    allPackageList.add(0, commonProdList);
                }
                // The package times are requested before the rows are built; the time dialog uses
                // them when it opens.
                getPackTime();
                initPackageUi();
            } else {
                // In single-slot mode the server time and date list are loaded now without opening
                // the picker, so the picker has data when it is first used.
                getServerTime(false);
                initNotHasPackageUi();
            }

        }
    }

    //初始化包裹UI
    private void initPackageUi() {
        // Each package row has its own time button, so the shared time box is hidden. The adapter
        // is built once and only refreshed on later calls.
        time_box.setVisibility(View.GONE);
        if (packageAdapter == null) {
            packageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            packageAdapter = new PackageAdapter(this, allPackageList);
            packageRecyclerView.setNestedScrollingEnabled(false);
            packageRecyclerView.setAdapter(packageAdapter);
        } else {
            packageAdapter.notifyDataSetChanged();
        }

        isShowGuide();
    }

    private void getFreightCoupons() {
        // The lists are reset at once. The picker listener reads these fields when clicked, so it
        // always sees the latest reply.
        canUsefreightCoupons = new ArrayList<>();
        cantUseFreightCoupons = new ArrayList<>();
        // The chosen freight coupon ids and the chosen slots are sent, because freight coupon use
        // depends on delivery times.
        Request.getInstance().getFreight(this, freightCouponIds, deliverTimesStr, new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException, IOException {
                Log.e("运费券", data);
                if (status == 0) {
                    HttpResponse.FreightCouponResponse freightCouponResponse = GsonUtil.getGson().fromJson(data, HttpResponse.FreightCouponResponse.class);
                    canUsefreightCoupons = freightCouponResponse.data.getCan();
                    cantUseFreightCoupons = freightCouponResponse.data.getCant();
                    // The picker is wired only when the reply has at least one usable or unusable
                    // freight coupon. It opens with isFreight true and request code 55, and
                    // onActivityResult handles the result.
                    if (canUsefreightCoupons.size() != 0 || cantUseFreightCoupons.size() != 0)
                        fright_discount_box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("canUseList", (Serializable) canUsefreightCoupons);
                                intent.putExtra("cantUseList", (Serializable) cantUseFreightCoupons);
                                intent.putExtra("cheapAmount", couponDiscountAmount);
                                intent.putExtra("deliverTimesStr", deliverTimesStr);
                                intent.putExtra("isFreight", true);
                                intent.putStringArrayListExtra("couponids", (ArrayList<String>) freightCouponIds);
                                intent.setClass(ComfirmOrder.this, UseCoupon.class);
                                startActivityForResult(intent, 55);
                            }
                        });
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void setDiscount() {
        String cids;
        String noStockProdIdListStr;
        // An empty list sends an empty string; otherwise the ids are joined by StringUtils.
        if (couponIds == null || couponIds.size() <= 0) cids = "";
        else cids = StringUtils.listToString(couponIds);
        if (noStockProdIdList == null || noStockProdIdList.size() <= 0)
            noStockProdIdListStr = "";
        else noStockProdIdListStr = StringUtils.listToString(noStockProdIdList);
        String mobilePhone = (String) SPUtils.getInstance().get("mobilephone", "");
        // Every call rewrites settlementInfo from the current fields. selfflg is not set here; the
        // delivery-mode buttons set it.
        settlementInfo.setDeliverTimes(deliverTimesBeans);
        settlementInfo.setToggleGiftCard(toggleGiftCard);
        settlementInfo.setCouponIds(cids);
        settlementInfo.setRemoveIds(noStockProdIdListStr);
        settlementInfo.setToggleBalance(toggleBalance);
        settlementInfo.setCneeMobilePhone(mobilePhone);
        settlementInfo.setToggleFreightCoupon(toggleFreightCoupon);
        settlementInfo.setFreightCouponIds(StringUtils.listToString(freightCouponIds));
        Log.e("settlementInfo", GsonUtil.getGson().toJson(settlementInfo));
        Request.getInstance().getPayOrderInfo(this, settlementInfo, new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException {
                Log.e("获取优惠信息", data);
                if (status == 0) {
                    JSONObject object = new JSONObject(data);
                    JSONObject jsonObject = object.getJSONObject("data");
                    // Every key is required: org.json throws JSONException if one is missing, and
                    // the rest of the reply is then not applied.
                    newBalance = jsonObject.getString("balance");
                    balance_diff = jsonObject.getString("balance_diff");
                    balance_display = jsonObject.getBoolean("balance_display");
                    balance_enabled = jsonObject.getBoolean("balance_enabled");
                    // The switch state is replaced by the server's default. A local flip therefore
                    // stands only if the server keeps it, and the switch is redrawn from the reply
                    // below.
                    toggleBalance = jsonObject.getBoolean("balance_default");
                    giftBalance = jsonObject.getString("giftBalance");
                    giftbalance_diff = jsonObject.getString("giftbalance_diff");
                    giftbalance_display = jsonObject.getBoolean("giftbalance_display");
                    giftbalance_enabled = jsonObject.getBoolean("giftbalance_enabled");
                    toggleGiftCard = jsonObject.getBoolean("giftbalance_default");
                    freightCoupon_display = jsonObject.getBoolean("freightCoupon_display");
                    freightCoupon_enabled = jsonObject.getBoolean("freightCoupon_enabled");
                    toggleFreightCoupon = jsonObject.getBoolean("freightCoupon_default");
                    freightCouponId = jsonObject.getInt("freightCouponId");
                    freightCouponFee = jsonObject.getString("freightCouponFee");
                    totalFreightFee = jsonObject.getString("totalFreightFee");
                    vipCheap = jsonObject.getString("vipCheap");
                    amount = jsonObject.getString("amount");
                    feedisplay = jsonObject.getInt("feedisplay");
                    oriamount = jsonObject.getString("oriamount");
                    freightFreeAmount = jsonObject.getString("discountFee");
                    // couponAmount arrives as a string and is parsed here. The coupon pickers
                    // receive it as cheapAmount.
                    couponDiscountAmount = Double.valueOf(jsonObject.getString("couponAmount"));
                    freight_free_amount.setText(freightFreeAmount);
                    // The freight-free amount is drawn struck through as the price before the
                    // reduction.
                    freight_free_amount.setPaintFlags(freight_free_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    freight_free_amount.getPaint().setAntiAlias(true);//抗锯齿
                    if (balance_display) {
                        balance_box.setVisibility(View.VISIBLE);
                        allbalanceTv.setText(newBalance);
                        balanceTv.setText(balance_diff);
                        balance_switch.setOpened(toggleBalance);
                        balance_discount.setText("- ¥" + balance_diff);
                    } else {
                        balance_box.setVisibility(View.GONE);
                    }
                    // Only the exact strings "0.00", "0.0" and "0" count as zero and hide the
                    // balance row; a value such as "0.000" would still show it.
                    if (balance_diff.equals("0.00") || balance_diff.equals("0.0") || balance_diff.equals("0")) {
                        free_balance_box.setVisibility(View.GONE);
                    } else {
                        free_balance_box.setVisibility(View.VISIBLE);
                    }
                    if (giftbalance_display) {
                        card_box.setVisibility(View.VISIBLE);
                        card_balance.setText("余额 ¥" + giftBalance);
                        card_deductible.setText("虾笨礼品卡抵扣 ¥" + giftbalance_diff);
                        card_switch.setOpened(toggleGiftCard);
                        card_balance_discount.setText("- ¥" + giftbalance_diff);
                    } else {
                        card_box.setVisibility(View.GONE);
                    }
                    // The gift card row follows the same zero-string rule as the balance row.
                    if (giftbalance_diff.equals("0.00") || giftbalance_diff.equals("0.0") || giftbalance_diff.equals("0")) {
                        free_card_box.setVisibility(View.GONE);
                    } else {
                        free_card_box.setVisibility(View.VISIBLE);
                    }
                    if (freightCoupon_display) {
                        fright_discount_box.setVisibility(View.VISIBLE);
                        fright_discount.setVisibility(View.VISIBLE);
                        // The freight coupon switch shows the server state and is disabled when
                        // the server says it cannot be used.
                        fright_switch.setOpened(toggleFreightCoupon);
                        free_price_discount.setText("- ¥" + freightCouponFee);
                        fright_switch.setInvalid(!freightCoupon_enabled);
                    } else {
                        fright_discount_box.setVisibility(View.GONE);
                        fright_discount.setVisibility(View.GONE);
                    }
                    // feedisplay 0 hides the freight row; any other value shows the total freight
                    // fee.
                    if (feedisplay == 0) {
                        fright_box.setVisibility(View.GONE);
                    } else {
                        fright_box.setVisibility(View.VISIBLE);
                        free_price.setText("¥" + totalFreightFee);
                    }
                    confirm_order_details_payables.setText(amount);
                    confirm_order_total.setText("¥" + oriamount);
                    // The amount, balance use, gift card use and freight coupon (picked, else the
                    // one the switch took) stored here are what submitOrder sends. They always
                    // come from the latest server reply, never from local arithmetic.
                    orderModel.setAmount(Double.parseDouble(amount));
                    orderModel.setBalance(Double.parseDouble(balance_diff));
                    orderModel.setGiftcardbalance(Double.parseDouble(giftbalance_diff));
                    // Example: with no picked ids and a server freightCouponId of 12, "12" is
                    // sent; with picked ids, those ids are sent instead.
                    orderModel.setFreightCouponIds(freightCouponIds.isEmpty() && freightCouponId > 0 ? String.valueOf(freightCouponId) : StringUtils.listToString(freightCouponIds));
                }
            }

            // On a network error the fields and views keep the values of the previous reply.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    //初始化不分包的UI
    private void initNotHasPackageUi() {
        time_box.setVisibility(View.VISIBLE);
        // With several items, a horizontal strip shows them with their kind count. Tapping an item
        // or the box opens the details page with all items in one group.
        if (AllProdList.size() > 1) {
            confirm_order_package_box.setVisibility(View.VISIBLE);
            confirm_order_package_box_single.setVisibility(View.GONE);
            confirm_order_package_num.setText("共" + AllProdList.size() + "种");
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            confirm_order_package.setLayoutManager(layoutManager);
            mAdapter = new ShoppingProdAdapter(this, AllProdList);
            confirm_order_package.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new ShoppingProdAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // allPackageList is reused as a one-group holder; it is cleared first so
                    // repeated taps do not stack copies.
                    if (allPackageList.size() > 0) {
                        allPackageList.clear();
                    }
                    allPackageList.add(AllProdList);
                    Intent intent = new Intent();
                    intent.putExtra("shoppingProdList", (Serializable) allPackageList);
                    intent.setClass(ComfirmOrder.this, ConfirmOrderDtails.class);
                    startActivity(intent);
                }
            });
            confirm_order_package_box.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (allPackageList.size() > 0) {
                        allPackageList.clear();
                    }
                    allPackageList.add(AllProdList);
                    Intent intent = new Intent();
                    intent.putExtra("shoppingProdList", (Serializable) allPackageList);
                    intent.setClass(ComfirmOrder.this, ConfirmOrderDtails.class);
                    startActivity(intent);
                }
            });
            isShowGuide();
        } else if (AllProdList.size() == 1) {
            String photo = AllProdList.get(0).getCoverUrl();
            String name = AllProdList.get(0).getName();
            String specification = AllProdList.get(0).getSpecification();
            String money = df.format(AllProdList.get(0).getPrice());
            String unit = AllProdList.get(0).getUnit();
            int quantity = AllProdList.get(0).getQuantity();
            AllProdList.get(0).getMachiningTags();
            double maxWeight = AllProdList.get(0).getMaxWeight();
            int isStepByMaxWeight = AllProdList.get(0).getIsStepByMaxWeight();
            // totalweight holds the item quantity, not a weight; it is the value shown as the
            // quantity.
            int totalweight = AllProdList.get(0).getQuantity();
            // A processing service is shown as a line with its name, price and count; without one,
            // the line and its divider are hidden.
            if (AllProdList.get(0).getPs() != null) {
                dotted_line.setVisibility(View.VISIBLE);
                machiningTagsContent.setVisibility(View.VISIBLE);
                machiningTagsBox.setText("虾笨加工服务:" + AllProdList.get(0).getPs().getName() + " ¥" + AllProdList.get(0).getPs().getPrice() + " ×" + AllProdList.get(0).getPs().getQuantity());
            } else {
                dotted_line.setVisibility(View.GONE);
                machiningTagsContent.setVisibility(View.GONE);
            }
            confirm_order_package_box.setVisibility(View.GONE);
            confirm_order_package_box_single.setVisibility(View.VISIBLE);
            // No image is loaded for an empty cover URL, so the view keeps its layout default.
            if (!photo.equals("")) {
                Picasso.with(this).load(photo).into(confirm_order_package_prod_img);
            }
            if (AllProdList.get(0).getLabels().size() > 0) {
                confirm_order_package_prod_name.setContentAndTag(name, AllProdList.get(0).getLabels());
            } else {
                confirm_order_package_prod_name.setText(name);
            }
            confirm_order_package_prod_specification.setText(specification);
            confirm_order_package_prod_price.setText(money);
            // Weight-stepped items are priced per 500g and their quantity is shown in grams. The
            // cast binds to maxWeight only, so maxWeight 250.5 and quantity 3 give (int)250.5 * 3
            // = 750g.
            if (isStepByMaxWeight == 1) {
                confirm_order_package_nameUnit.setText("/500g");
                confirm_order_package_quantity.setText("数量：" + (int) maxWeight * quantity + "g");
            } else {
                confirm_order_package_nameUnit.setText("/" + unit);
                confirm_order_package_quantity.setText("数量：" + totalweight);
                confirm_order_package_nameUnit_b.setText(unit);
            }
            isShowGuide();
        } else {
            // With no items there is nothing to settle, so the screen closes.
            finish();
        }

    }

    //拉取购物车中选中的商品并处理
    private void isHasNoStockProd() {
        progressDialog.show();
        // The list is replaced before the request so that a reply fills an empty list.
        settlementsList = new ArrayList<>();
        Request.getInstance().getCartData(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException, IOException {
                Log.e("拉取购物车数据", data);
                progressDialog.dismiss();
                if (status == 0) {
                    CartBean cartBean = new Gson().fromJson(data, CartBean.class);
                    count = cartBean.getData().getKindCount();
                    // The cart's real amount replaces the intent total as the shown order total.
                    total = cartBean.getData().getRealAmount();
                    frightNotice = cartBean.getData().getFreightDescription();
                    List<CartBean.DataBean.SectionsBean> sectionsBeanList = cartBean.getData().getSections();
                    for (int i = 0; i < sectionsBeanList.size(); i++) {
                        // Sections with id -1 are skipped; only items marked selected go to
                        // settlement.
                        if (sectionsBeanList.get(i).getId() != -1) {
                            for (int ii = 0; ii < sectionsBeanList.get(i).getItems().size(); ii++) {
                                if (sectionsBeanList.get(i).getItems().get(ii).isSelected()) { //选中的商品
                                    settlementsList.add(sectionsBeanList.get(i).getItems().get(ii));
                                }
                            }
                        }
                    }

                    confirm_order_total.setText("¥" + df.format(total));
                    // The freight notice dialog is built once, with the notice text current at its
                    // first opening.
                    notice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (frightDialog == null) {
                                frightDialog = new FrightDialog(ComfirmOrder.this, frightNotice);
                            }
                            frightDialog.show();
                        }
                    });
                    initProcessingData();
                    // The submit button gets its listener only here, so it does nothing until a
                    // cart reply with status 0 has arrived.
                    confirm_order_details_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitOrder();
                        }
                    });
                }
            }
        });
    }


    private void getServerTime(boolean isPick) {
        // The option lists are reset on each time lookup.
        options1Items = new ArrayList<>();
        options2Items = new ArrayList<>();
        optionsIsfullItems1 = new ArrayList<>();
        optionsIsfullItems2 = new ArrayList<>();
        optionsIsfullTipsItems = new ArrayList<>();
        Request.getInstance().getServiceTime(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Without server time the device clock is used, formatted "yyyy/MM/dd HH:mm:ss"
                // like the server value, because timePick parses serverTime into a Date.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date curDate = new Date();
                serverTime = format.format(curDate);
                Log.e("serverTime", serverTime);
                getTime(isPick);
            }

            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException, IOException {
                JSONObject jsonObject = new JSONObject(data);
                // The "data" field is read without checking status; both paths then load the date
                // list.
                serverTime = jsonObject.getString("data");
                Log.e("serverTime", serverTime);
                getTime(isPick);
            }
        });
    }

    //查询用户配送时间
    private void getTime(boolean isPick) {
        // The date list is reset first, so a failed lookup leaves the picker with an empty list.
        deliverTimeDatesBeans = new ArrayList<>();
        Request.getInstance().getTime(this, orderModel.getSelfflg(), new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) {
                Log.e("获取配送时间", data);
                if (status == 0) {
                    PackageTimeBean packageTimeBean = GsonUtil.getGson().fromJson(data, PackageTimeBean.class);
                    //获取配送时间集合
                    deliverTimeDatesBeans = packageTimeBean.getData().get(0).getDeliverTimeDates();
                    // isPick true means the user asked for the picker, so it opens once the dates
                    // are loaded.
                    if (isPick) timePick();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    private void loadUseCoupon() {
        couponList = new ArrayList<>();
        couponNameList = new ArrayList<>();
        canUseList.clear();
        cantUseList.clear();
        String mobilePhone = (String) SPUtils.getInstance().get("mobilephone", "");
        Log.e("mobilephone", mobilePhone);
        Request.getInstance().getCoupon(ComfirmOrder.this, couponIds, mobilePhone, new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException, IOException {
                Log.e("优惠券", data);
                // Status 1 is parsed the same as status 0; only other statuses fall to the error
                // toast.
                if (status == 0 || status == 1) {
                    JSONObject jsonObject = new JSONObject(data)
                            .getJSONObject("data");
                    //可用优惠券
                    JSONArray canAry = jsonObject.getJSONArray("can");
                    //不可用优惠券
                    JSONArray cantAry = jsonObject.getJSONArray("cant");

                    if (canAry.length() > 0) {
                        for (int i = 0; i < canAry.length(); i++) {
                            // intros is rebuilt for each coupon so that notes do not carry over
                            // between coupons.
                            intros = new ArrayList<>();
                            CouponModel2 couponModel = new CouponModel2();
                            JSONObject canCoupons = canAry.getJSONObject(i);
                            couponModel.setAmount(canCoupons.getDouble("amount"));
                            couponModel.setDiscountId(canCoupons.getString("discountId"));
                            couponModel.setCommonUse(canCoupons.getBoolean("isCommonUse"));
                            couponModel.setId(canCoupons.getInt("id"));
                            couponModel.setSummary(canCoupons.getString("summary"));
                            couponModel.setSelect(canCoupons.getBoolean("isSelect"));
                            couponModel.setCanUsed(canCoupons.getInt("canUsed"));
                            couponModel.setExpireddate(canCoupons.getString("expireddate"));
                            couponModel.setLimitIntro(canCoupons.getString("limitIntro"));
                            couponModel.setDays(canCoupons.getInt("days"));
                            couponModel.setRemark(canCoupons.getString("remark"));
                            couponModel.setCondition(canCoupons.getString("condition"));
                            couponModel.setStartdate(canCoupons.getString("startdate"));
                            couponModel.setEnddate(canCoupons.getString("enddate"));
                            couponModel.setName(canCoupons.getString("name"));
                            couponModel.setAmount_scale(canCoupons.getString("amount_scale"));
                            for (int z = 0; z < canCoupons.getJSONArray("intros").length(); z++) {
                                intros.add(String.valueOf(canCoupons.getJSONArray("intros").get(z)));
                            }
                            // The notes are numbered and joined with "<br>"; the last trailing
                            // "<br>" (4 characters) is cut. Notes [a, b] give "1.a<br>2.b". z + 1
                            // is added as numbers before the concatenation.
                            String introStr = "";
                            for (int z = 0; z < intros.size(); z++) {
                                introStr += z + 1 + "." + intros.get(z) + "<br>";
                                if (z == intros.size() - 1)
                                    introStr = introStr.substring(0, introStr.length() - 4);
                            }
                            couponModel.setIntosStr(introStr);
                            canUseList.add(couponModel);
                        }
                        double discount = 0.0;
                        boolean hasSelected = false;
                        // Amounts of selected coupons are summed, and the label shows the last
                        // selected coupon's name. Selected amounts 5 and 10 give "-¥15.00". Until
                        // one is found, the label invites the user to pick a coupon.
                        for (int i = 0; i < canUseList.size(); i++) {
                            if (canUseList.get(i).isSelect()) {
                                hasSelected = true;
                                discount += canUseList.get(i).getAmount();
                                confirm_order_iscoupon.setText(canUseList.get(i).getName());
                                dicount_coupon.setText("-¥" + df.format(discount));
                            } else if (!hasSelected) {
                                confirm_order_iscoupon.setText("去使用优惠券");
                            }

                        }
                    } else {
                        // No usable coupon: the label says so, the discount row is hidden, and
                        // deliver_mode is set to 0.
                        confirm_order_iscoupon.setText("无优惠券可用");
                        discount_box.setVisibility(View.GONE);
                        orderModel.setDeliver_mode(0);
                    }
                    if (cantAry.length() > 0) {
                        for (int i = 0; i < cantAry.length(); i++) {
                            // Unusable coupons also carry category and shop id lists; fresh lists
                            // are made for each coupon so that coupons do not share them.
                            cateIds = new ArrayList<>();
                            shopIds = new ArrayList<>();
                            intros = new ArrayList<>();
                            CouponModel2 couponModel = new CouponModel2();
                            JSONObject cantCoupon = cantAry.getJSONObject(i);
                            couponModel.setAmount(cantCoupon.getDouble("amount"));
                            couponModel.setDiscountId(cantCoupon.getString("discountId"));
                            couponModel.setCommonUse(cantCoupon.getBoolean("isCommonUse"));
                            couponModel.setExpireddate(cantCoupon.getString("expireddate"));
                            couponModel.setDays(cantCoupon.getInt("days"));
                            couponModel.setLimitIntro(cantCoupon.getString("limitIntro"));
                            couponModel.setRemark(cantCoupon.getString("remark"));
                            couponModel.setCondition(cantCoupon.getString("condition"));
                            couponModel.setId(cantCoupon.getInt("id"));
                            for (int z = 0; z < cantCoupon.getJSONArray("cateIds").length(); z++) {
                                cateIds.add(String.valueOf(cantCoupon.getJSONArray("cateIds").get(z)));
                            }
                            for (int z = 0; z < cantCoupon.getJSONArray("shopIds").length(); z++) {
                                shopIds.add(String.valueOf(cantCoupon.getJSONArray("shopIds").get(z)));
                            }
                            couponModel.setCateIds(cateIds);
                            couponModel.setShopIds(shopIds);
                            couponModel.setSummary(cantCoupon.getString("summary"));
                            couponModel.setStartdate(cantCoupon.getString("startdate"));
                            couponModel.setEnddate(cantCoupon.getString("enddate"));
                            couponModel.setName(cantCoupon.getString("name"));
                            couponModel.setAmount_scale(cantCoupon.getString("amount_scale"));
                            for (int z = 0; z < cantCoupon.getJSONArray("intros").length(); z++) {
                                intros.add(String.valueOf(cantCoupon.getJSONArray("intros").get(z)));
                            }
                            String introStr = "";
                            for (int z = 0; z < intros.size(); z++) {
                                introStr += z + 1 + "." + intros.get(z) + "<br>";
                                if (z == intros.size() - 1)
                                    introStr = introStr.substring(0, introStr.length() - 4);
                            }
                            couponModel.setIntosStr(introStr);
                            cantUseList.add(couponModel);
                        }
                    }
                    // Replaces the listener set in eventBind, whose switch has no case for this
                    // box. The picker receives both lists, the current discount, the chosen ids
                    // and isFreight false, with request code 55.
                    confirm_order_coupon_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("canUseList", (Serializable) canUseList);
                            intent.putExtra("cantUseList", (Serializable) cantUseList);
                            intent.putExtra("cheapAmount", couponDiscountAmount);
                            intent.putStringArrayListExtra("couponids", (ArrayList<String>) couponIds);
                            intent.putExtra("isFreight", false);
                            intent.setClass(ComfirmOrder.this, UseCoupon.class);
                            startActivityForResult(intent, 55);
                        }
                    });

                } else {
                    Toast.makeText(ComfirmOrder.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择发票
        if (requestCode == 22 && resultCode == 23) {
            // Result code 23 from the invoice screen; a null invoice means no invoice, and the
            // label is set to match.
            InvoiceModel invoice = (InvoiceModel) data.getSerializableExtra("invoiceModel");
            orderModel.setInvoice(invoice);
            if (invoice != null) {
                confirm_order_isinvoice.setText("电子发票");
            } else {
                confirm_order_isinvoice.setText("不开发票");
            }
        }
        //选择优惠券或运费券
        if (requestCode == 55 && resultCode == 54) {
            if (data != null) {
                if (data.getBooleanExtra("isFreight", false)) {
                    freightCouponIds = data.getStringArrayListExtra("couponids");
                    orderModel.setFreightCouponIds(StringUtils.listToString(freightCouponIds));
                } else {
                    couponIds = data.getStringArrayListExtra("couponids");
                }
                Log.e("asda", StringUtils.listToString(couponIds));
                upDateCoupon();
                loadUseCoupon();
                getFreightCoupons();
            }
        }
        // Result 65 from the address screen closes checkout; result 99 only reloads the coupons.
        if (requestCode == 66 && resultCode == 65) {
            //选择地址回来自动关闭结算页
            finish();
        }
        if (requestCode == 66 && resultCode == 99) {
            loadUseCoupon();
        }
        if (requestCode == 84 && resultCode == 85) {
            // Result 85 carries a password that is set on the order for the next submit.
            String psw = data.getStringExtra("psw");
            orderModel.setSafePassword(psw);
        }
    }

    /**
     * With ids selected, the label and amount are left to the coupon reply (loadUseCoupon) that
     * follows. With none, "0" is sent as the coupon ids. setDiscount then fetches new prices.
     */
    private void upDateCoupon() {
        if (couponIds.size() > 0) {
            // Ids are chosen but no usable coupons are listed, so orderModel keeps its previous
            // coupon ids.
            if (canUseList.size() > 0) {
                discount_box.setVisibility(View.VISIBLE);
                orderModel.setCouponIds(StringUtils.listToString(couponIds));
            }
        } else {
            confirm_order_iscoupon.setText("去使用优惠券");
            discount_box.setVisibility(View.GONE);
            orderModel.setCouponIds("0");
        }
        setDiscount();
    }


    private void submitOrder() {
        // An empty address text means no address has loaded, which blocks submission.
        String address = (String) confirm_order_address_details.getText();
        String remarkText = String.valueOf(remark_content_view.getText());
        // The placeholder label is not sent as the order note.
        if(!remarkText.trim().equals("填写订单备注")){
            orderModel.setContent(remarkText);
        }
        // The note is capped at 45 characters; a 46-character note stops the submit with a
        // message.
        if(remarkText.length()>45){
            T.showToast("留言长度不能超过45个字");
            return;
        }
        String send_date = (String) confirm_order_time_section.getText();
        if (address.equals("")) {
            Toast.makeText(ComfirmOrder.this, "请填写详细的收货地址", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // In package mode every order needs slots in orderModel, so the package dialog opens
            // instead. In single-slot mode an empty time label opens the date picker.
            if (isHasYs) {
                if (orderModel.getDeliverTimes() == null || orderModel.getDeliverTimes().size() == 0) {
                    T.showToast("请选择时间");
                    initPackageTimeSelectDialog();
                    return;
                }
            } else {
                if (send_date.equals("")) {
                    timePick();
                    return;
                }
            }
            // Self-pickup (selfflg 1) requires the agreement toggle to be on.
            if(!isClickCanself&&orderModel.getSelfflg()==1){
                T.showToast("请点击同意自提协议");
                return;
            }
            // Stock-out handling is read from the radio group at submit time: 0 when wait is
            // checked, otherwise 1.
            if(wait.isChecked()){
                orderModel.setNoGoodsOrderHandleMode(0);
            }else {
                orderModel.setNoGoodsOrderHandleMode(1);
            }

            String orderJson = new Gson().toJson(orderModel);
            Request.getInstance().submitOrder(this, orderJson, new CommonCallback() {
                @Override
                public void onSuccess(String data, int status, String msg) throws JSONException {
                    // The server message is shown for every reply, whatever its status.
                    Toast.makeText(ComfirmOrder.this, msg, Toast.LENGTH_SHORT).show();
                    Log.e("结算", data);
                    if (status == 0) {
                        JSONObject order = new JSONObject(data);
                        JSONObject orderDetails = order.getJSONObject("data");
                        // Status 0: the stored cart count is reset and refresh events are posted
                        // for other screens. Checkout closes and Pay opens with the order id.
                        SPUtils.getInstance().put("shoppingcart_count", 0);
                        RxBus.Companion.getDefault().post(new CartRefresh(true));
                        RxBus.Companion.getDefault().post(new CartCountEvent());
                        int paycholid = orderDetails.getInt("orderid");
                        finish();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putInt("orderid", paycholid);
                        // The amount is formatted to two decimals and parsed back, so 12.3 becomes
                        // "12.30" and then 12.3.
                        bundle.putDouble("amount", Double.parseDouble(df.format(orderModel.getAmount())));
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(ComfirmOrder.this, Pay.class);
                        startActivity(intent);
                    } else if (status == -2) {
                        shoppingNoProdList.clear();
                        JSONObject jsonObject = new JSONObject(data);
                        String scids = jsonObject.getJSONObject("data").getString("scids");
                        String split[] = scids.split(",");
                        noStockProdIdList = new ArrayList<>(Arrays.asList(split));
                        for (int j = 0; j < AllProdList.size(); j++) {
                            String id = String.valueOf(AllProdList.get(j).getScid());
                            for (int i = 0; i < noStockProdIdList.size(); i++) {
                                if (id.equals(noStockProdIdList.get(i))) {
                                    shoppingNoProdList.add(AllProdList.get(j));
                                    break;
                                }
                            }
                        }
                        noProdDialog = new NoProdDialog(ComfirmOrder.this, shoppingNoProdList, R.style.MyDialog, "cart") {
                            @Override
                            public void removeNoProdItem() {
                                removeNoProd();
                            }
                        };
                        noProdDialog.show();
                        noProdDialog.setCancelable(false);
                    } else if (status == 1) {
                        SPUtils.getInstance().put("shoppingcart_count", 0);
                        RxBus.Companion.getDefault().post(new CartRefresh(true));
                        RxBus.Companion.getDefault().post(new CartCountEvent());
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONObject address = json.getJSONObject("address");
                        PaySuccessAddressModel addressModel = new PaySuccessAddressModel();
                        PaySuccessModel paySuccessModel = new PaySuccessModel();
                        paySuccessModel.setDelivery(json.getString("delivery"));
                        paySuccessModel.setId(json.getInt("id"));
                        addressModel.setAddress(address.getString("address"));
                        addressModel.setCnee(address.getString("cnee"));
                        addressModel.setCneeMobilePhone(address.getString("cneeMobilePhone"));
                        addressModel.setName(address.getString("name"));
                        paySuccessModel.setPaySuccessAddressModle(addressModel);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("amount", 0);
                        intent.putExtras(bundle);
                        intent.putExtra("data", paySuccessModel);
                        intent.setClass(ComfirmOrder.this, PaySuccess.class);
                        startActivityForResult(intent, 24);
                    } else if (status == -1001) {
                        Intent intent = new Intent();
                        intent.putExtra("isConfirmOrder", true);
                        intent.setClass(ComfirmOrder.this, MsgValidateActivity.class);
                        startActivity(intent);
                    } else if (status == -1000) {
                        // Status -1000 asks for a password or fingerprint. Either result is stored
                        // on orderModel and submitOrder runs again with it.
                        int checkIsSupport = Common.isSupportFingerprint(ComfirmOrder.this);
                        verPswDialog = new VerPswDialog(ComfirmOrder.this, checkIsSupport, fingerCheckTimes) {
                            @Override
                            public void fingerWrongTimes(int wrongTimes) {
                                fingerCheckTimes = wrongTimes;
                            }

                            @Override
                            public void getPsw(String psw) {
                                // An empty password does nothing, so the order is not resent.
                                if (!psw.equals("")) {
                                    orderModel.setSafePassword(psw);
                                    submitOrder();
                                }
                            }

                            @Override
                            public void getFinger(boolean isSuccess) {
                                // Once the fingerprint flag is true it stays true; a later failed
                                // attempt does not clear it.
                                if (!orderModel.isFingerprint()) {
                                    orderModel.setFingerprint(isSuccess);
                                }
                                submitOrder();
                            }
                        };
                        verPswDialog.show();
                    }
                }

                @Override
                public void onError(Exception e) {
                    T.showToast("网络异常，请稍后重试");
                }
            });
        }

    }

    private void loadDefaultAddress() {
        // lat and lng come from the map location in Baidu mode or from preferences in web mode.
        Request.getInstance().getDefaultAddress(lat, lng, ComfirmOrder.this, new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException {
                Log.e("地址", data);
                JSONObject order_address = new JSONObject(data);
                // No default address: the no-address view shows and self-pickup is hidden.
                if (order_address.isNull("data")) {
                    self_mention_view.setVisibility(View.GONE);
                    confirm_order_address_hasAddress.setVisibility(View.GONE);
                    confirm_order_address_hasNoAddress.setVisibility(View.VISIBLE);
                } else {
                    JSONObject jsonObject = order_address.getJSONObject("data");
                    confirm_order_address_hasAddress.setVisibility(View.VISIBLE);
                    confirm_order_address_hasNoAddress.setVisibility(View.GONE);
                    // An empty outAreaTips hides the out-of-range notice; any text is shown in it.
                    if (jsonObject.getString("outAreaTips").isEmpty()) {
                        free_add_notice.setVisibility(View.GONE);
                    } else {
                        free_add_notice.setVisibility(View.VISIBLE);
                        address_notice.setText(jsonObject.getString("outAreaTips"));
                    }
                    // The address id goes into orderModel for submission.
                    orderModel.setAddress_id(jsonObject.getInt("id"));
                    confirm_order_address_name.setText("收货人：" + jsonObject.getString("cnee"));
                    confirm_order_address_tel.setText(jsonObject.getString("cnee_mobilephone"));
                    confirm_order_address_details.setText(jsonObject.getString("name"));
                    String freight = jsonObject.getString("freightFree");
                    if (freight.equals("")) {
                        self_metion_cheap_text_view.setVisibility(View.GONE);
                    } else {
                        self_metion_cheap_text_view.setVisibility(View.VISIBLE);
                        self_metion_cheap_text_view.setText(freight);
                    }

                    // canself 1 shows the self-pickup option and stores both coordinate pairs.
                    // metion_self_btn refuses to switch to pickup until these are set.
                    if (jsonObject.getInt("canself") == 1) {
                        self_mention_view.setVisibility(View.VISIBLE);
                        distance.setText(jsonObject.getString("selfdistance"));
                        selfdlvaddress = jsonObject.getString("selfdlvaddress");
                        self_metion_name.setText(jsonObject.getString("selfdlvname"));
                        self_metion_details.setText(selfdlvaddress);
                        startLatLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
                        endLatLng = new LatLng(jsonObject.getDouble("selfdlvlatitude"), jsonObject.getDouble("selfdlvlongitude"));
                        mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                Intent intent = new Intent(ComfirmOrder.this,SelfMotionMapActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public boolean onMapPoiClick(MapPoi mapPoi) {
                                return false;
                            }
                        });
                    }
                }
                // The address box opens the picker for a result (code 66). The second box opens it
                // without one and relies on onRestart to reload the address.
                confirm_order_address_box.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("linkFrom", 1);
                        intent.setClass(ComfirmOrder.this, Address.class);
                        startActivityForResult(intent, 66);
                    }
                });

                confirm_order_address_box2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("linkFrom", 1);
                        intent.setClass(ComfirmOrder.this, Address.class);
                        startActivity(intent);
                    }
                });


                // The order-time notice is checked after every address load, including each reload
                // from onRestart or timePick.
                checkOrderTimer();
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void checkOrderTimer() {
        Request.getInstance().getOrderTime(this, new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException {
                Log.e("获取订单时间", data);
                if (status == 0) {
                    // The reply is parsed twice, once for the content and once for the title.
                    String content = new JSONObject(data).getJSONObject("data").getString("content");
                    String title = new JSONObject(data).getJSONObject("data").getString("title");
                    // The dialog is built once, so later showings reuse the first title and
                    // content.
                    if (orderTimerDialog == null)
                        orderTimerDialog = new OrderTimerDialog(ComfirmOrder.this, title, content);
                    orderTimerDialog.show();
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning from another screen reloads the address, which may have been edited there.
        loadDefaultAddress();
    }

    /*
     * 注册事件绑定监听器
     */
    private void eventBind() {
        // The activity's onClick handles only the time button, the invoice box and the close
        // button. The other views registered here have no case, and the coupon box gets its real
        // listener in loadUseCoupon.
        confirm_order_confirm_time_btn.setOnClickListener(this);
        login_close.setOnClickListener(this);
        confirm_order_invoice_box.setOnClickListener(this);
        confirm_order_coupon_box.setOnClickListener(this);
        confirm_order_package_box.setOnClickListener(this);
        stockout_llt.setOnClickListener(this);
        submit_llt.setOnClickListener(this);
        remark_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One remark dialog is built and reused; it reports the note, all notes and the
                // raw input, which are kept for its next showing. An empty note shows the
                // placeholder label.
                if(remarkDialog==null){
                    remarkDialog = new RemarkDialog(ComfirmOrder.this,inputVal,remarks) {
                        @Override
                        public void getRemark(String remark,List<String> allRemarks,String inputs) {
                            remark = remark.equals("")?"填写订单备注":remark;
                            inputVal = inputs;
                            remarks = allRemarks;
                            remark_content_view.setText(remark);
                        }
                    };
                }
                remarkDialog.show();

            }
        });

        agreement_btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is set from the old state before the flip, so true shows the unchecked
                // image and becomes false.
                if(isClickCanself){
                    agreement_btn_view.setImageResource(R.drawable.choose);
                }else{
                    agreement_btn_view.setImageResource(R.drawable.icon_ychoose);
                }
                isClickCanself = !isClickCanself;

            }
        });
        agreement_link_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String protocolUrl = (String)SPUtils.getInstance().get("selfprotocol","");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("activeName","自提协议");
                bundle.putString("activeUrl",protocolUrl);
                intent.putExtras(bundle);
                intent.setClass(ComfirmOrder.this,ActiveActivity.class);
                startActivity(intent);
            }
        });

        // The switch flips the local toggle and asks for new prices. The reply's default value
        // then overwrites the toggle and redraws the switch.
        balance_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBalance = !toggleBalance;
                settlementInfo.setToggleBalance(toggleBalance);
                setDiscount();
            }
        });
        fright_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFreightCoupon = !toggleFreightCoupon;
                settlementInfo.setToggleFreightCoupon(toggleFreightCoupon);
                setDiscount();
            }
        });
        card_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gift-card choice is also stored, so the next checkout starts from it.
                SPUtils.getInstance().put("isUseGiftCard", !toggleGiftCard);
                toggleGiftCard = !toggleGiftCard;
                settlementInfo.setToggleGiftCard(toggleGiftCard);
                setDiscount();
            }
        });
        // Delivery mode: selfflg 0 on both the order and the pricing request, with the agreement
        // and pickup info hidden.
        distribution_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderModel.setSelfflg(0);
                settlementInfo.setSelfflg(0);
                agreement_view.setVisibility(View.GONE);
                distribution_icon_view.setImageResource(R.drawable.default_icon_ychoose);
                self_icon_view.setImageResource(R.drawable.default_icon_choose);
                self_metion_info_view.setVisibility(View.GONE);
                // Slots differ by mode, so the chosen slots are cleared, times and dates are
                // fetched again, both pickers are dropped to be rebuilt, and the time label is
                // emptied so that submitOrder asks for a new time.
                if (settlementInfo.getDeliverTimes() != null && settlementInfo.getDeliverTimes().size() > 0) {
                    settlementInfo.getDeliverTimes().clear();
                }
                setDiscount();
                getPackTime();
                getTime(false);
                datePickDialog = null;
                packageTimeSelectDialog = null;
                if (orderModel.getDeliverTimes() != null && orderModel.getDeliverTimes().size() > 0) {
                    orderModel.getDeliverTimes().clear();
                }
                confirm_order_time_section.setText("");
                if (packageAdapter != null) {
                    packageAdapter.notifyDataSetChanged();
                }
            }
        });
        metion_self_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to pickup needs both coordinate pairs from the address reply;
                // otherwise the tap is ignored.
                if (startLatLng == null || endLatLng == null) return;
                agreement_view.setVisibility(View.VISIBLE);
                orderModel.setSelfflg(1);
                settlementInfo.setSelfflg(1);
                // The route is planned only in Baidu mode, where the location listener exists.
                if (myLocationListener != null) {
                    myLocationListener.planningRoute(startLatLng,endLatLng,false);
                }
                distribution_icon_view.setImageResource(R.drawable.default_icon_choose);
                self_icon_view.setImageResource(R.drawable.default_icon_ychoose);
                self_metion_info_view.setVisibility(View.VISIBLE);
                if (settlementInfo.getDeliverTimes() != null && settlementInfo.getDeliverTimes().size() > 0) {
                    settlementInfo.getDeliverTimes().clear();
                }
                setDiscount();
                getPackTime();
                getTime(false);
                datePickDialog = null;
                packageTimeSelectDialog = null;
                if (orderModel.getDeliverTimes() != null && orderModel.getDeliverTimes().size() > 0) {
                    orderModel.getDeliverTimes().clear();
                }
                confirm_order_time_section.setText("");
                if (packageAdapter != null) {
                    packageAdapter.notifyDataSetChanged();
                }
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData;
                // Copies the pickup address as plain text with no label.
                clipData = ClipData.newPlainText(null, selfdlvaddress);
                cmb.setPrimaryClip(clipData);
                ToastUtil.showToast(BaseApplication.Companion.getContext(),"复制成功");
            }
        });
    }

    private void timePick() {
        // The picker is built once with the date list current at that moment, and dropped when the
        // delivery mode changes.
        if (datePickDialog == null) {
            datePickDialog = new DatePickDialog(this, deliverTimeDatesBeans) {
                @Override
                public void getDate(String date, int day, String nameTime) {
                    // The single-slot flow keeps exactly one slot, so earlier choices are dropped.
                    if (deliverTimesBeans.size() > 0) {
                        deliverTimesBeans.clear();
                    }
                    if (day == 0) {//是今日
                        if (date.equals("")) return;
                        confirm_order_time_section.setText("今日" + date);
                        // For a slot string like "09:00 - 11:00", substring(0, 5) gives "09:00"
                        // and substring(8) gives "11:00".
                        String deliver_fromtime = date.substring(0, 5);
                        String deliver_totime = date.substring(8);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        // The date part comes from serverTime, not the device clock, unless the
                        // server time lookup failed.
                        Date curDate = new Date(serverTime);
                        deliverStartTime = simpleDateFormat.format(curDate) + " " + deliver_fromtime;
                        deliverEndTime = simpleDateFormat.format(curDate) + " " + deliver_totime;
                        Log.e("serverTime", serverTime);
                        Log.e("deliverStartTime", deliverStartTime);
                        orderModel.setDeliver_fromtime(deliverStartTime);
                        orderModel.setDeliver_totime(deliverEndTime);
                    }
                    if (day == 1) {//是明日
                        if (date.equals("")) return;
                        confirm_order_time_section.setText("明日" + date);
                        String deliver_fromtime = date.substring(0, 5);
                        String deliver_totime = date.substring(8);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_WEEK, -1);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                        // The calendar is set to the server date and moved one day of the year
                        // ahead for tomorrow; Calendar carries month and year ends.
                        calendar.setTime(new Date(serverTime));
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        deliverStartTime = format.format(calendar.getTime()) + " " + deliver_fromtime;
                        deliverEndTime = format.format(calendar.getTime()) + " " + deliver_totime;
                        orderModel.setDeliver_fromtime(deliverStartTime);
                        orderModel.setDeliver_totime(deliverEndTime);
                    }
                    // The single slot is sent as package 0 in a one-element JSON array.
                    deliverTimeBean = new DeliverTimes();
                    deliverTimeBean.setPackageid(0);
                    deliverTimeBean.setDeliver_totime(deliverEndTime);
                    deliverTimeBean.setDeliver_fromtime(deliverStartTime);
                    deliverTimesStr = deliverTimesForStr = "[" + new Gson().toJson(deliverTimeBean) + "]";
                    deliverTimesBeans.add(deliverTimeBean);
                    orderModel.setDeliverTimes(deliverTimesBeans);
                    // The address and order-time notice reload, then prices and freight coupons
                    // are fetched with the new slot.
                    loadDefaultAddress();
                    setDiscount();
                    getFreightCoupons();
                }
            };
        }
        datePickDialog.show();
        // Unlike the out-of-stock dialog, this picker can be dismissed.
        datePickDialog.setCancelable(true);
    }

    private void initView() {
        // Every view must be found here before onCreate's other steps touch them, which is why
        // onCreate calls this right after setContentView.
        tianditu_click_view = findViewById(R.id.tianditu_click_view);
        tianditu_line_box = findViewById(R.id.tianditu_line_box);
        webView = findViewById(R.id.webView);
        remark_content_view = findViewById(R.id.remark_content_view);
        remark_btn = findViewById(R.id.remark_btn);
        agreement_view = findViewById(R.id.agreement_view);
        agreement_link_view = findViewById(R.id.agreement_link_view);
        agreement_btn_view = findViewById(R.id.agreement_btn_view);
        distance = findViewById(R.id.distance);
        self_metion_cheap_text_view = findViewById(R.id.self_metion_cheap_text_view);
        distribution_icon_view = findViewById(R.id.distribution_icon_view);
        self_icon_view = findViewById(R.id.self_icon_view);
        self_mention_view = findViewById(R.id.self_mention_view);
        distribution_btn = findViewById(R.id.distribution_btn);
        metion_self_btn = findViewById(R.id.metion_self_btn);
        self_metion_info_view = findViewById(R.id.self_metion_info_view);
        self_metion_name = findViewById(R.id.self_metion_name);
        self_metion_details = findViewById(R.id.self_metion_details);
        freight_free_amount = findViewById(R.id.freight_free_amount);
        copy = findViewById(R.id.copy);
        balanceText1 = findViewById(R.id.balanceText1);
        balanceText2 = findViewById(R.id.balanceText2);
        balanceText3 = findViewById(R.id.balanceText3);
        freight_text = findViewById(R.id.freight_text);
        payText = findViewById(R.id.payText);
        giftCard = findViewById(R.id.giftCard);
        //运费券显示tips
        discountFrightText = findViewById(R.id.discountFrightText);
        amountTotalText = findViewById(R.id.amountTotalText);
        fright_word = findViewById(R.id.fright_word);
        //优惠券显示tips
        discountText = findViewById(R.id.discountText);
        //应付金额
        amountText = findViewById(R.id.amountText);
        //发票
        invoiceText = findViewById(R.id.invoiceText);
        couponText = findViewById(R.id.couponText);
        time_box = findViewById(R.id.time_box);
        discount_box = findViewById(R.id.discount_box);
        fright_box = findViewById(R.id.fright_box);
        fright_discount = findViewById(R.id.fright_discount);   //运费减免金额
        free_price_discount = findViewById(R.id.free_price_discount);   //运费减免金额
        fright_switch = findViewById(R.id.fright_switch);      //使用运费券switch
        fright_discount_box = findViewById(R.id.fright_discount_box);        //使用运费券的盒子儿
        address_notice = findViewById(R.id.address_notice);        //收货范围提示
        free_add_notice = findViewById(R.id.free_add_notice);        //收货范围提示

        mMapView = findViewById(R.id.bmapView);//自提地图
        dotted_line = findViewById(R.id.dotted_line);
        free_price = findViewById(R.id.free_price);  //运费
        fright_notice_box = findViewById(R.id.fright_notice_box);
        notice = findViewById(R.id.notice);  //运费说明
        closeEvaluateGuide = findViewById(R.id.closeEvaluateGuide);
        mask = findViewById(R.id.mask);
        guide1 = findViewById(R.id.guide1);
        guide2 = findViewById(R.id.guide2);
        guide3 = findViewById(R.id.guide3);
        guide4 = findViewById(R.id.guide4);
        guide5 = findViewById(R.id.guide5);
        confirm_order_package_list = findViewById(R.id.confirm_order_package_list);
        packageRecyclerView = findViewById(R.id.packageRecyclerView);
        card_balance_discount = findViewById(R.id.card_balance_discount);
        free_card_box = findViewById(R.id.free_card_box);
        card_deductible = findViewById(R.id.card_deductible);
        card_balance = findViewById(R.id.card_balance);
        card_box = findViewById(R.id.card_box);
        card_switch = findViewById(R.id.card_switch);
        one_prod_total = findViewById(R.id.one_prod_total);
        one_prod_total_box = findViewById(R.id.one_prod_total_box);
        oTag = findViewById(R.id.oTag);
        machiningTagsContent = findViewById(R.id.machiningTagsContent);
        addline = findViewById(R.id.addline);
        balance_box = findViewById(R.id.balance_box);
        machiningTagsBox = findViewById(R.id.machiningTagsBox);
        balanceTv = findViewById(R.id.balanceTv);
        allbalanceTv = findViewById(R.id.allbalanceTv);
        balance_discount = findViewById(R.id.balance_discount);
        confirm_order_package_nameUnit_b = findViewById(R.id.confirm_order_package_nameUnit_b);
        confirm_order_package_quantity = findViewById(R.id.confirm_order_package_quantity);
        confirm_order_package_nameUnit = findViewById(R.id.confirm_order_package_nameUnit);
        confirm_order_package_prod_price = findViewById(R.id.confirm_order_package_prod_price);
        confirm_order_package_prod_name = findViewById(R.id.confirm_order_package_prod_name);
        confirm_order_package_prod_img = findViewById(R.id.confirm_order_package_prod_img);
        confirm_order_package_prod_specification = findViewById(R.id.confirm_order_package_prod_specification);

        confirm_order_package_box_single = findViewById(R.id.confirm_order_package_box_single);

        dicount_coupon = findViewById(R.id.dicount_coupon);
        remark = findViewById(R.id.remark);
        confirm_order_package_box = findViewById(R.id.confirm_order_package_box);
        free_balance_box = findViewById(R.id.free_balance_box);  //余额非虾笨礼品卡抵扣
        stockout_llt = findViewById(R.id.stockout_llt);
        submit_llt = findViewById(R.id.submit_llt);
        stockout_gp = findViewById(R.id.stockout_gp);
        confirm_order_address_box2 = findViewById(R.id.confirm_order_address_box2);
        confirm_order_iscoupon = findViewById(R.id.confirm_order_iscoupon);
        confirm_order_coupon_box = findViewById(R.id.confirm_order_coupon_box);
        confirm_order_address_box = findViewById(R.id.confirm_order_address_box);
        confirm_order_isinvoice = findViewById(R.id.confirm_order_isinvoice);
        arrow = findViewById(R.id.arrow);
        balance_switch = findViewById(R.id.balance_switch);
        wait = findViewById(R.id.wait);
        dontwant = findViewById(R.id.dontwant);
        stockout_tv = findViewById(R.id.stockout_tv);
        confirm_order_details_payables = findViewById(R.id.confirm_order_details_payables);
        confirm_order_total = findViewById(R.id.confirm_order_total);
        confirm_order_details_submit = findViewById(R.id.confirm_order_details_submit);
        confirm_order_address_hasNoAddress = findViewById(R.id.confirm_order_address_hasNoAddress);
        confirm_order_address_hasAddress = findViewById(R.id.confirm_order_address_hasAddress);
        confirm_order_address_details = findViewById(R.id.confirm_order_address_details);
        confirm_order_address_tel = findViewById(R.id.confirm_order_address_tel);
        confirm_order_address_name = findViewById(R.id.confirm_order_address_name);
        confirm_order_invoice_box = findViewById(R.id.confirm_order_invoice_box);
        login_close = findViewById(R.id.login_close);

        confirm_order_package_num = findViewById(R.id.confirm_order_package_num);
        confirm_order_package = findViewById(R.id.confirm_order_package);
        confirm_order_confirm_time_btn = findViewById(R.id.confirm_order_confirm_time_btn);
        confirm_order_time_section = findViewById(R.id.confirm_order_time_section);
        stockout_gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The line under the stock-out choice follows the checked radio button, built the
                // same way as in onCreate.
                switch (i) {
                    case R.id.dontwant:
                        String str1 = "<font color='#FF9900'>" + "所购商品若缺货，则 " + "</font>" + dontwant.getText().toString();
                        stockout_tv.setText(Html.fromHtml(str1));

                        break;
                    case R.id.wait:
                        String str = "<font color='#FF9900'>" + "所购商品若缺货，则 " + "</font>" + wait.getText().toString();
                        stockout_tv.setText(Html.fromHtml(str));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_order_confirm_time_btn:
                // Package mode opens the package slot dialog; otherwise the server time and dates
                // are fetched again and the picker opens once they arrive.
                if (isHasYs) {//有预售商品才回去取时间
                    initPackageTimeSelectDialog();
                } else {
                    getServerTime(true);
                }
                break;
            case R.id.confirm_order_invoice_box: {
                Intent intent = new Intent();
                // An existing invoice is passed so that the invoice screen can edit it; its result
                // comes back with code 22.
                if (orderModel.getInvoice() != null) {
                    intent.putExtra("invoiceModel", orderModel.getInvoice());
                }
                intent.setClass(this, Invoice.class);
                startActivityForResult(intent, 22);
                break;
            }
            case R.id.login_close:
                finish();
                break;
        }
    }


    private void removeNoProd() {
        Log.e("noStockProdIdList", "" + StringUtils.listToString(noStockProdIdList));
        // Sends the out-of-stock ids; the reply is parsed as the refreshed cart.
        Request.getInstance().getCartData(this, noStockProdIdList, new CommonCallback() {
            @Override
            public void onSuccess(String data, int status, String msg) throws JSONException, IOException {
                Log.e("购物车哈哈", data);
                if (status == 0) {
                    // Every derived list is emptied in place, so PackageAdapter, which holds the
                    // same allPackageList object, stays valid while initProcessingData rebuilds
                    // it.
                    if (settlementsList != null && settlementsList.size() > 0) {
                        settlementsList.clear();
                    }
                    if (shoppingNoProdList != null && shoppingNoProdList.size() > 0) {
                        shoppingNoProdList.clear();
                    }
                    if (AllProdList != null && AllProdList.size() > 0) {
                        AllProdList.clear();
                    }
                    if (allPackageList != null && allPackageList.size() > 0) {
                        allPackageList.clear();
                    }
                    if (commonProdList != null && commonProdList.size() > 0) {
                        commonProdList.clear();
                    }
                    CartBean cartBean = new Gson().fromJson(data, CartBean.class);
                    // The cart changed, so coupon choices are dropped and coupons, prices, package
                    // times and freight coupons are fetched again. noStockProdIdList keeps its
                    // ids, and later pricing calls still send them as removeIds.
                    couponIds.clear();
                    freightCouponIds.clear();
                    loadUseCoupon();
                    upDateCoupon();
                    getPackTime();
                    getFreightCoupons();
                    total = cartBean.getData().getRealAmount();
                    confirm_order_total.setText("¥" + df.format(total));
                    setDiscount();
                    noProdDialog.dismiss();
                    RxBus.Companion.getDefault().post(new CartRefresh(true));
                    // The same rule as the first load: skip section -1 and keep only selected
                    // items.
                    for (int j = 0; j < cartBean.getData().getSections().size(); j++) {
                        if (cartBean.getData().getSections().get(j).getId() == -1) continue;
                        for (int k = 0; k < cartBean.getData().getSections().get(j).getItems().size(); k++) {
                            if (cartBean.getData().getSections().get(j).getItems().get(k).isSelected()) {
                                settlementsList.add(cartBean.getData().getSections().get(j).getItems().get(k));
                            }
                        }
                    }
                    // If nothing selected is left, checkout closes; otherwise the items are
                    // processed again, which rechecks stock.
                    if (settlementsList.size() == 0) {
                        finish();
                    } else {
                        initProcessingData();
                    }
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
     * Binds one row per package group. Row position lines up with positions in orderModel's slot
     * list and with the group order in allPackageList.
     */
    class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
        List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList;
        Context context;
        private RemarkDialog remarkDialog;
        public PackageAdapter(Context context, List<List<CartBean.DataBean.SectionsBean.ItemsBean>> allPackageList) {
            this.context = context;
            this.allPackageList = allPackageList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.confirm_package_item, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final List<CartBean.DataBean.SectionsBean.ItemsBean> items = allPackageList.get(position);
            holder.packageName.setText("包裹" + (position + 1));
            // With no slots chosen the time stays blank. Otherwise the slot name is shown with
            // both times cut at character 11, so "yyyy/MM/dd HH:mm" values show as "HH:mm-HH:mm".
            if (orderModel.getDeliverTimes() == null || orderModel.getDeliverTimes().size() == 0) {
                holder.packageTime.setText("");
            } else {
                holder.packageTime.setText
                        (orderModel.getDeliverTimes().get(position).getName()
                                + " "
                                + orderModel.getDeliverTimes().get(position).getDeliver_fromtime().substring(11)
                                + "-"
                                + orderModel.getDeliverTimes().get(position).getDeliver_totime().substring(11));
            }
            // The time button records this row's position so that the dialog opens on this
            // package.
            holder.select_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index = position;
                    initPackageTimeSelectDialog();
                }
            });
            // Rows apply the same user font offset as setFontSize, so a font-size change refreshes
            // the adapter.
            if (fontSize > -1) {
                holder.confirm_order_package_prod_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_14 + fontSize);
            }
            // Each tap builds a new remark dialog seeded from the first item of this package. Its
            // result is stored on that item and, if a slot exists at this position, on the slot as
            // well.
            holder.remark_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String inputVal = allPackageList.get(position).get(0).getInputVal();
                    List<String> remarks = allPackageList.get(position).get(0).getRemarks();
                    remarkDialog = new RemarkDialog(context,inputVal,remarks) {
                        @Override
                        public void getRemark(String remark,List<String> allRemarks,String inputs) {
                            Log.e("asdadsad", position + "");
                            remarkDialog = null;
                            if (orderModel.getDeliverTimes() != null && orderModel.getDeliverTimes().size() > position) {
                                orderModel.getDeliverTimes().get(position).setPackageremark(remark);
                            }
                            allPackageList.get(position).get(0).setInputVal(inputs);
                            allPackageList.get(position).get(0).setRemarks(allRemarks);
                            allPackageList.get(position).get(0).setRemark(remark);
                            holder.remark_content_view.setText(remark.equals("") ? "填写订单备注" : remark);
                        }
                    };
                    remarkDialog.show();
                }
            });
            // Several items: a horizontal strip with an item count. Tapping it or an item opens
            // details with all groups and this package's index.
            if (items.size() > 1) {
                holder.commonProds.setVisibility(View.VISIBLE);
                holder.confirm_order_package_box_single.setVisibility(View.GONE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(ComfirmOrder.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.confirm_order_package.setLayoutManager(layoutManager);
                // mAdapter is a single activity field, so binding a row replaces the reference to
                // whichever strip adapter was bound before.
                mAdapter = new ShoppingProdAdapter(ComfirmOrder.this, items);
                holder.confirm_order_package.setNestedScrollingEnabled(false);
                holder.confirm_order_package.setAdapter(mAdapter);

                holder.confirm_order_package_num.setText("共" + items.size() + "件");
                mAdapter.setOnItemClickListener(new ShoppingProdAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        Intent intent = new Intent();
                        intent.putExtra("packindex", position);
                        intent.putExtra("shoppingProdList", (Serializable) allPackageList);
                        intent.setClass(ComfirmOrder.this, ConfirmOrderDtails.class);
                        startActivity(intent);
                    }
                });
                holder.commonProds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("packindex", position);
                        intent.putExtra("shoppingProdList", (Serializable) allPackageList);
                        intent.setClass(ComfirmOrder.this, ConfirmOrderDtails.class);
                        startActivity(intent);
                    }
                });
            } else {
                // A single item is shown in full: image, labels, specification, price and
                // quantity.
                holder.commonProds.setVisibility(View.GONE);
                holder.confirm_order_package_box_single.setVisibility(View.VISIBLE);
                if(items.get(0).getPs()!=null){
                    holder.machiningTagsContent.setVisibility(View.VISIBLE);
                    holder.machiningTagsBox.setText("虾笨加工服务:"+items.get(0).getPs().getName()+" ¥"+items.get(0).getPs().getPrice()+" ×"+items.get(0).getPs().getQuantity());
                }
                if (!items.get(0).getCoverUrl().equals("")) {
                    Picasso.with(context).load(items.get(0).getCoverUrl()).into(holder.confirm_order_package_prod_img);
                }
                if(items.get(0).getLabels().size()>0){
                    holder.confirm_order_package_prod_name.setContentAndTag(items.get(0).getName(),items.get(0).getLabels());
                }else {
                    holder.confirm_order_package_prod_name.setText(items.get(0).getName());
                }
                holder.confirm_order_package_prod_specification.setText(items.get(0).getSpecification());
                holder.confirm_order_package_prod_price.setText(items.get(0).getPriceString());
                if (items.get(0).getIsStepByMaxWeight() == 1) {
                    holder.confirm_order_package_nameUnit.setText("/500g");
                    // Weight-stepped quantity in grams, computed as in the single-slot view:
                    // (int)maxWeight * quantity.
                    holder.confirm_order_package_quantity.setText("数量：" + (int) items.get(0).getMaxWeight() * items.get(0).getQuantity() + "g");
                } else {
                    holder.confirm_order_package_nameUnit.setText("/" + items.get(0).getUnit());
                    holder.confirm_order_package_quantity.setText("数量：" + items.get(0).getQuantity());
                    holder.confirm_order_package_nameUnit_b.setText(items.get(0).getUnit());
                }
            }
        }

        @Override
        public int getItemCount() {
            // One row per package group.
            return allPackageList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView confirm_order_package_prod_img;
            TagTextView confirm_order_package_prod_name;
            TextView confirm_order_package_prod_specification, select_time, confirm_order_package_prod_price,confirm_order_package_num,
                    confirm_order_package_nameUnit, confirm_order_package_nameUnit_b, confirm_order_package_quantity, machiningTagsBox, packageName, packageTime;
            private TextView remark_content_view;
            LinearLayout machiningTagsContent, confirm_order_package_box_single;
            RelativeLayout commonProds;
            private RelativeLayout remark_btn;
            RecyclerView confirm_order_package;

            public ViewHolder(View itemView) {
                super(itemView);
                remark_btn = itemView.findViewById(R.id.remark_btn);
                remark_content_view = itemView.findViewById(R.id.remark_content_view);
                confirm_order_package_prod_img = itemView.findViewById(R.id.confirm_order_package_prod_img);
                select_time = itemView.findViewById(R.id.select_time);
                confirm_order_package_prod_name = itemView.findViewById(R.id.confirm_order_package_prod_name);
                confirm_order_package_prod_specification = itemView.findViewById(R.id.confirm_order_package_prod_specification);
                confirm_order_package_prod_price = itemView.findViewById(R.id.confirm_order_package_prod_price);
                confirm_order_package = itemView.findViewById(R.id.confirm_order_package);
                confirm_order_package_nameUnit = itemView.findViewById(R.id.confirm_order_package_nameUnit);
                confirm_order_package_quantity = itemView.findViewById(R.id.confirm_order_package_quantity);
                confirm_order_package_nameUnit_b = itemView.findViewById(R.id.confirm_order_package_nameUnit_b);
                machiningTagsContent = itemView.findViewById(R.id.machiningTagsContent);
                machiningTagsBox = itemView.findViewById(R.id.machiningTagsBox);
                packageName = itemView.findViewById(R.id.packageName);
                packageTime = itemView.findViewById(R.id.packageTime);
                commonProds = itemView.findViewById(R.id.commonProds);
                confirm_order_package_box_single = itemView.findViewById(R.id.confirm_order_package_box_single);
                confirm_order_package_num = itemView.findViewById(R.id.confirm_order_package_num);
            }
        }
    }

}
