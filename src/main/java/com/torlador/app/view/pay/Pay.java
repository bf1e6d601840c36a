/*
 * Shows the payment methods for one order, runs the chosen method through its payment SDK, web
 * page or external app, and then asks the server whether the trade was paid. onCreate reads the
 * amount and order ids from the intent, and loadPayMethod fetches the methods into dataBean and
 * builds a PayAdapter over them. Tapping a row calls compute, which sets the static PAY code and
 * payDiscountId; the confirm button passes these to getPayInfo, which switches on PAY and stores
 * the trade number in the static tradeNo. Handlers, onActivityResult, RxBus events and onRestart
 * all end in checkPayIsSuecess, which opens PaySuccess, retries through checkDialog or opens
 * OrderDetails.
 */
package com.torlador.app.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.CcbNetPay;
import com.symetor.ccbnetpay.dialog.CCBProgressDialog;
import com.symetor.ccbnetpay.util.SyncMessageReminder;
import com.example.caller.BankABCCaller;
import com.icbc.icbcfactory.ICBCPAPIFactory;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.constants.Constants;
import com.icbc.paysdk.model.PayReq;
import com.nbcb.cashier.NbcbCashierMgr;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.unionpay.uppay.PayActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.PayBugle;
import com.torlador.app.customView.dialog.CommonSetDialog;
import com.torlador.app.customView.dialog.PayDiscountDialog;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.LoadPayMethodEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OrderDetails;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.pay.bean.PayBean;
import com.torlador.app.view.pay.bean.PaySuccessAddressModel;
import com.torlador.app.view.pay.bean.PaySuccessModel;
import com.torlador.app.wxapi.CheckPayOrder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * The activity is its own click listener for the confirm and close buttons. It is also the
 * OnSyncMessageReceivedListener that jsPay hands to CcbNetPay, whose messages arrive in
 * receivedMessage.
 */
public class Pay extends RxAppCompatActivity implements View.OnClickListener, SyncMessageReminder.OnSyncMessageReceivedListener {

    private TextView thj;
    private ImageView pay_close;
    private Button confirm_pay_btn;
    private TextView amountView;
    private TextView rmb, oPrice;
    /**
     * Code of the selected payment method. It is static, so the choice outlives this activity and
     * is the method loadPayMethod tries to preselect on the next visit. onClick and
     * onBindViewHolder treat -1 as "nothing chosen yet". The value picks the branch in getPayInfo
     * and decides whether onRestart schedules a check.
     */
    public static int PAY;
    private RecyclerView recyclerView;
    private Activity mContext;
    /**
     * Set by loadPayMethod only when a returned method has the type already held in PAY; while
     * false after the scan, PAY falls back to 0.
     */
    boolean isHasDefaultPay;
    /**
     * Read from the "amount" extra and only forwarded to PaySuccess; the prices shown on screen
     * come from the server's method list.
     */
    private double amount;
    private Button test;
    /**
     * The "data" object of the latest getPayInfo answer; it is refreshed for every PAY code except
     * 2.
     */
    private JSONObject data;
    /**
     * The what value that tags PayTask results sent from requestAlipay's worker thread to
     * mHandler.
     */
    private final int SDK_PAY_FLAG = 1;
    /**
     * Created and registered in jsPay to toast reminder text sent by the payment SDK.
     */
    private SdkMsgBroadcastReceiver receiver = null;
    private IntentFilter filter = null;
    private SyncMessageReminder.OnSyncMessageReceivedListener listener = null;
    private PayAdapter mAdapter;
    /**
     * Trade number parsed for codes 801, 803 and 901; unionPay and the 803/901 branches copy it
     * into tradeNo, which the result checks read.
     */
    String ylTradeNo;
    /**
     * Order ids from the launching intent, sent with every method and pay-info request.
     */
    public int orderId, ordermasterid;
    /**
     * Static trade number of the payment in progress; most result routes pass it to
     * checkPayIsSuecess, so each getPayInfo branch must set it before its payment starts.
     */
    public static String tradeNo;
    CommonSetDialog commonSetDialog;

    String tradeNum = "";
    private boolean isNhPay = false;
    /**
     * Methods from the last loadPayMethod answer; each entry's getZfj() list holds its discount
     * entries, and the first entry of each list is preselected.
     */
    private List<PayBean.DataBean> dataBean = new ArrayList<>();
    PayDiscountDialog payDiscountDialog;
    /**
     * Method code reported by getSEPayInfo's onResult, empty until then. It is passed to
     * startSEPay for code 803 and picks the label and icon in payMethod.
     */
    String phoneSptPayMethod = "";
    /**
     * Id of the discount entry chosen for the current method, or 0 for none; getPayInfo sends it
     * with the request.
     */
    int payDiscountId = 0;
    /**
     * Formats amounts with exactly two decimals and at least one integer digit, e.g. 12.5 gives
     * "12.50" and 3 gives "3.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private String token;

    /**
     * Extra size in pixels added to each base text size. It defaults to -1 when no value is
     * stored, and both initFontSize and onBindViewHolder resize only when it is greater than -1.
     */
    private float fontSize;
    private float fontSize_14, fontSize_16, fontSize_18, fontSize_12, fontSize_13;
    /**
     * Trade info string from the latest JHPayResult event. checkPayIsSuecess sends it to the
     * server, and it takes priority over sign whenever it is not empty.
     */
    private String ccbParamVaule = "";
    /**
     * The "result_data" extra from a successful onActivityResult, sent by checkPayIsSuecess when
     * ccbParamVaule is empty.
     */
    private String sign = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mContext = this;
        // The launching intent must carry extras; a missing key reads as 0 or 0.0.
        Bundle extras = getIntent().getExtras();
        amount = extras.getDouble("amount");
        orderId = extras.getInt("orderid");
        ordermasterid = extras.getInt("ordermasterid");
        token = (String) SPUtils.getInstance().get("token", "");
        // initView must run first, because initBind, loadPayMethod and initFontSize all use the
        // views it looks up.
        initView();
        initBind();
        loadPayMethod();
        //微信支付结果返回后查询订单
        RxBus.Companion.getDefault().toObservable(CheckPayOrder.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //判断支付是否成功
                        String wxTradeNo = ((CheckPayOrder) o).getTradeNo();
                        checkPayIsSuecess(wxTradeNo, ccbParamVaule, sign);
                    }
                });
        //建行支付结果返回后查询订单
        RxBus.Companion.getDefault().toObservable(JHPayResult.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //判断支付是否成功
                        ccbParamVaule = ((JHPayResult) o).getTradeInFo();
                        // Takes the value between "ORDERID=" and the next "&": for
                        // "A=1&ORDERID=88&B=2", sub is "ORDERID=88&B=2", subStr is "ORDERID=88"
                        // and the trade number is "88". The string must contain ORDERID= followed
                        // later by an "&".
                        String sub = ccbParamVaule.substring(ccbParamVaule.indexOf("ORDERID="));
                        String subStr = sub.substring(0, sub.indexOf("&"));
                        String tradeNo = subStr.replace("ORDERID=", "");
                        checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
                    }
                });
        //重新加载支付方式
        RxBus.Companion.getDefault().toObservable(LoadPayMethodEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        loadPayMethod();
                    }
                });
        initFontSize();
    }


    /**
     * Loads the stored size offset, converts the base sizes from dp to pixels with Common.dip2px,
     * and applies them to the header and the button. It also listens for ControllFontSizeEvent so
     * that a change made elsewhere is applied while this screen is open.
     */
    private void initFontSize() {
        float fd = -1;
        // The default -1 means the offset has never been set.
        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat(fd + ""));
        fontSize_14 = Common.dip2px(this, Float.parseFloat("14"));
        fontSize_13 = Common.dip2px(this, Float.parseFloat("13"));
        fontSize_18 = Common.dip2px(this, Float.parseFloat("18"));
        fontSize_16 = Common.dip2px(this, Float.parseFloat("16"));
        fontSize_12 = Common.dip2px(this, Float.parseFloat("12"));

        RxBus.Companion.getDefault().toObservable(ControllFontSizeEvent.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        float fd = -1;
                        fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat(fd + ""));
                        // Re-applies the header sizes; notifyDataSetChanged then rebinds every row
                        // so onBindViewHolder picks up the new offset.
                        initFontSize();
                        mAdapter.notifyDataSetChanged();

                    }
                });

        // For example, an offset of 4 gives thj, rmb and oPrice the 12 dp size in pixels plus 4,
        // and the button the 16 dp size plus 4.
        if (fontSize > fd) {
            thj.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            rmb.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.dip2px(this, Float.parseFloat("26")) + fontSize);
            oPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_12 + fontSize);
            confirm_pay_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_16 + fontSize);
        }
    }


    /**
     * Fills the price header. A positive discount shows the "特惠价¥" label, the original amount in
     * oPrice (struck through by initView) and the discounted amount; otherwise it shows the plain
     * amount and hides oPrice. For example, 20, "100.00", "80.00" shows ¥100.00 struck through and
     * 80.00 as the amount.
     */
    private void setOnclickPrice(double price, String aiacAmount, String discountAiacAmount) {
        if (price > 0) {
            rmb.setText("特惠价¥");
            oPrice.setText("¥" + aiacAmount);
            oPrice.setVisibility(View.VISIBLE);
            amountView.setText(discountAiacAmount);
        } else {
            rmb.setText("¥");
            oPrice.setVisibility(View.GONE);
            amountView.setText(aiacAmount);
        }
    }

    /**
     * Sets the header from the first method whose type equals PAY. The original price is shown
     * only when the real and original amounts differ as numbers, so "50" and "50.00" count as
     * equal. If no method matches, the header is left unchanged. Both amount strings must parse as
     * doubles.
     */
    private void initTopPriceUi() {
        for (int i = 0; i < dataBean.size(); i++) {
            if (dataBean.get(i).getPayType() == PAY) {
                amountView.setText(dataBean.get(i).getRealAmount());
                if (Double.parseDouble(dataBean.get(i).getRealAmount()) != Double.parseDouble(dataBean.get(i).getOriAmount())) {
                    rmb.setText("特惠价¥");
                    oPrice.setText("¥" + dataBean.get(i).getOriAmount());
                    oPrice.setVisibility(View.VISIBLE);
                } else {
                    rmb.setText("¥");
                    oPrice.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Refetches the methods for orderId and rebuilds the list. The flag and the list are reset
     * before the request, so a stale selection cannot survive the reload. onError does nothing, so
     * a failed request leaves the list empty.
     */
    private void loadPayMethod() {
        isHasDefaultPay = false;
        if (dataBean.size() > 0) {
            dataBean.clear();
        }
        Request.getInstance().getPayMethod(this, orderId, new CommonCallback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess(String json, int status, String msg) {
                Log.e("获取支付方式", json);
                // Only status 0 is handled; any other status leaves the previous adapter in place.
                if (status == 0) {
                    PayBean payBean = GsonUtil.getGson().fromJson(json, PayBean.class);
                    dataBean = payBean.getData();
                    initTopPriceUi();
                    // Preselects the first discount of every method so that compute and the
                    // discount label start from it.
                    for (int i = 0; i < dataBean.size(); i++) {
                        if (dataBean.get(i).getZfj().size() > 0) {
                            dataBean.get(i).getZfj().get(0).setSelected(true);
                        }
                    }
                    // Shows the first method matching PAY. For example, realAmount "50" with a
                    // first discount of 5 gives a button ending "支付45.00", a header of ¥50.00
                    // struck through with 45.00 as the amount, and payDiscountId set to that
                    // entry's id.
                    for (int i = 0; i < dataBean.size(); i++) {
                        if (dataBean.get(i).getPayType() == PAY) {
                            isHasDefaultPay = true;
                            if (dataBean.get(i).getZfj().size() > 0) {
                                confirm_pay_btn.setText(dataBean.get(i).getPayTypeStr() + "支付" + df.format(Double.parseDouble(dataBean.get(i).getRealAmount()) - dataBean.get(i).getZfj().get(0).getDiscountAmount()));
                                setOnclickPrice(dataBean.get(i).getZfj().get(0).getDiscountAmount(), df.format(Double.parseDouble(dataBean.get(i).getRealAmount())), df.format(Double.parseDouble(dataBean.get(i).getRealAmount()) - dataBean.get(i).getZfj().get(0).getDiscountAmount()));
                                payDiscountId = dataBean.get(i).getZfj().get(0).getId();
                            } else {
                                payDiscountId = 0;
                                confirm_pay_btn.setText(dataBean.get(i).getPayTypeStr() + "支付" + df.format(Double.parseDouble(dataBean.get(i).getRealAmount())));
                                setOnclickPrice(0, df.format(Double.parseDouble(dataBean.get(i).getRealAmount())), "0");
                            }
                            break;
                        }
                    }

                    // When PAY matched nothing, type 0 becomes the selection and the same display
                    // is built for it; if no type 0 row exists either, nothing is set and PAY
                    // stays 0.
                    if (!isHasDefaultPay) {
                        PAY = 0;
                        for (int i = 0; i < dataBean.size(); i++) {
                            if (dataBean.get(i).getPayType() == PAY) {
                                if (dataBean.get(i).getZfj().size() > 0) {
                                    confirm_pay_btn.setText(dataBean.get(i).getPayTypeStr() + "支付" + df.format(Double.parseDouble(dataBean.get(i).getRealAmount()) - dataBean.get(i).getZfj().get(0).getDiscountAmount()));
                                    setOnclickPrice(dataBean.get(i).getZfj().get(0).getDiscountAmount(), df.format(Double.parseDouble(dataBean.get(i).getRealAmount())), df.format(Double.parseDouble(dataBean.get(i).getRealAmount()) - dataBean.get(i).getZfj().get(0).getDiscountAmount()));
                                    payDiscountId = dataBean.get(i).getZfj().get(0).getId();

                                } else {
                                    payDiscountId = 0;
                                    confirm_pay_btn.setText(dataBean.get(i).getPayTypeStr() + "支付" + df.format(Double.parseDouble(dataBean.get(i).getRealAmount())));
                                    setOnclickPrice(0, df.format(Double.parseDouble(dataBean.get(i).getRealAmount())), "0");
                                }

                                break;
                            }
                        }
                    }

                    // An empty answer still shows two rows, of types 0 and 1, built without
                    // amounts or discounts.
                    if (dataBean.size() != 0) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(Pay.this));
                        mAdapter = new PayAdapter(Pay.this, dataBean);
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        List<PayBean.DataBean> list = new ArrayList<>();
                        PayBean.DataBean data1 = new PayBean.DataBean();
                        data1.setPayType(0);
                        PayBean.DataBean data2 = new PayBean.DataBean();
                        data2.setPayType(1);
                        list.add(data1);
                        list.add(data2);
                        recyclerView.setLayoutManager(new LinearLayoutManager(Pay.this));
                        mAdapter = new PayAdapter(Pay.this, list);
                        recyclerView.setAdapter(mAdapter);
                    }
                }
            }
        });
    }

    private void initBind() {
        test.setOnClickListener(this);
        confirm_pay_btn.setOnClickListener(this);
        pay_close.setOnClickListener(this);
    }

    private void initView() {
        thj = (TextView) findViewById(R.id.thj);
        oPrice = (TextView) findViewById(R.id.discountPrice);
        rmb = (TextView) findViewById(R.id.rmb);
        test = (Button) findViewById(R.id.test);
        amountView = (TextView) findViewById(R.id.amountView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        pay_close = (ImageView) findViewById(R.id.pay_close);
        confirm_pay_btn = (Button) findViewById(R.id.confirm_pay_btn);
        // The strike-through marks oPrice as the price before the discount.
        oPrice.setPaintFlags(oPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
        oPrice.getPaint().setAntiAlias(true);//抗锯齿
        Log.d("Pay", "PayBugle.INSTANCE.getBugle().getList().size():" + PayBugle.INSTANCE.getBugle().getList().size());
    }

    /**
     * 获取支付信息
     *
     * @param payMethod
     * @param orderId
     */
    private void getPayInfo(int payMethod, int orderId) {
        // The boolean argument is true when BankABCCaller reports that the bank app is not
        // available. The answer is parsed by the static PAY, not by payMethod, and onClick always
        // passes PAY so the two match.
        Request.getInstance().getPayInfo(this, orderId, ordermasterid, payDiscountId, payMethod, !BankABCCaller.isBankABCAvaiable(this), new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String json, int status, String msg) throws JSONException, IOException {
                Log.e("获取支付信息", json);
                if (status == 0) {
                    // Code 2 reads its nested object straight from json, so the field is left as
                    // it was.
                    if (PAY != 2) {
                        data = new JSONObject(json).getJSONObject("data");
                    }
                    switch (PAY) {
                        /**支付宝*/
                        case 0:
                            isNhPay = false;
                            tradeNo = data.getString("tradeNo");
                            String zfbInfo = data.getString("data");
                            requestAlipay(zfbInfo);
                            break;
                        /** 微信支付*/
                        case 1:
                            isNhPay = false;
                            tradeNo = data.getString("tradeNo");
                            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                            weChatPay(jsonObject);
                            break;
                        /**工行支付*/
                        case 2:
                            isNhPay = false;
                            JSONObject jsonobj = new JSONObject(json).getJSONObject("data").getJSONObject("data");
                            tradeNo = new JSONObject(json).getJSONObject("data").getString("tradeNo");
                            // The trade number is also saved in SPUtils under "tradeNo", in
                            // addition to the static field.
                            SPUtils.getInstance().put("tradeNo", tradeNo);
                            ghPay(jsonobj);
                            break;
                        // optString gives an empty url when the key is missing. The result comes
                        // back through the JHPayResult event or through receivedMessage.
                        case 3:
                            isNhPay = false;
                            String url = new JSONObject(json).getJSONObject("data").optString("url");
                            jsPay(url);
                            break;
                        /** 农行支付*/
                        case 5:
                            JSONObject obj_863 = new JSONObject(json).getJSONObject("data");
                            tradeNo = obj_863.getString("tradeNo");
                            String payHtml_863 = obj_863.getString("data");
                            nhPay(payHtml_863, tradeNo);
                            break;
                        /** 农行支付*/
                        case 6:
                            JSONObject obj = new JSONObject(json).getJSONObject("data");
                            tradeNo = obj.getString("tradeNo");
                            String payHtml = obj.getString("data");
                            nhPay(payHtml, tradeNo);
                            break;
                        // Both cashier parameters come from the nested "data" object, and the
                        // trade number from the outer one.
                        case 1002:
                            String tokenId = new JSONObject(json).getJSONObject("data").getJSONObject("data").getString("transApplyToken");
                            String gwRedirectParams = new JSONObject(json).getJSONObject("data").getJSONObject("data").getString("gwRedirectParams");
                            tradeNo = new JSONObject(json).getJSONObject("data").getString("tradeNo");
                            nbbcPay(tokenId, gwRedirectParams, tradeNo);
                            break;
                        // Same handling as code 0: the server answer is passed to PayTask through
                        // requestAlipay.
                        case 112:
                            isNhPay = false;
                            tradeNo = data.getString("tradeNo");
                            String payInfo = data.getString("data");
                            requestAlipay(payInfo);
                            break;
                        /**  银联支付 -虚拟卡*/
                        case 801:
                            if (!unionPayFlag) {
                                break;
                            }
                            unionPayFlag = false;
                            String payInfo2 = new JSONObject(json).getJSONObject("data").getString("data");
                            ylTradeNo = new JSONObject(json).getJSONObject("data").getString("tradeNo");
                            unionPay(payInfo2);
                            break;
                        /**  银联手机Pay*/
                        case 803:
                            String payInfo3 = new JSONObject(json).getJSONObject("data").getString("data");
                            ylTradeNo = new JSONObject(json).getJSONObject("data").getString("tradeNo");
                            tradeNo = ylTradeNo;
                            // phoneSptPayMethod must already be filled by the 803 row's
                            // getSEPayInfo callback; "00" is the same mode string that unionPay
                            // passes.
                            UPPayAssistEx.startSEPay(Pay.this, null, null, payInfo3, "00", phoneSptPayMethod);
                            break;
                        // The returned url opens in ActiveActivity for request 1003;
                        // onActivityResult checks the trade only when the result code is also
                        // 1003.
                        case 1003:
                            JSONObject json1 = new JSONObject(json).getJSONObject("data");
                            String url1 = json1.optString("url");
                            tradeNo = json1.getString("tradeNo");
                            Pay pay = Pay.this;
                            Intent intent = new Intent(pay, ActiveActivity.class);
                            Bundle b = new Bundle();
                            b.putString("activeName", "");
                            b.putString("activeUrl", url1);
                            intent.putExtras(b);
                            pay.startActivityForResult(intent, 1003);
                            break;
                        // The page is opened with startActivity, so no result for it comes back to
                        // onActivityResult.
                        case 901:
                            String payInfo4 = new JSONObject(json).getJSONObject("data").getString("data");
                            ylTradeNo = new JSONObject(json).getJSONObject("data").getString("tradeNo");
                            tradeNo = ylTradeNo;
                            Intent intent2 = new Intent(Pay.this, ActiveActivity.class);
                            Bundle b1 = new Bundle();
                            b1.putString("activeName", "");
                            b1.putString("activeUrl", payInfo4);
                            intent2.putExtras(b1);
                            startActivity(intent2);
                            break;
                        /**数字化货币*/
                        case 1005:
                            // Common.isAvilible tests for the package. When it is missing, the
                            // dialog offers a download page; the dialog does not stop the branch,
                            // and the intent below is sent either way.
                            if (!Common.isAvilible(Pay.this, "cn.gov.pbc.dcep")) {
                                commonSetDialog = new CommonSetDialog(Pay.this, "未安装数字人民币APP，请下载数字人民币APP") {
                                    @Override
                                    public void confirmCallBack() {
                                        Intent intent = new Intent(Pay.this, ActiveActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("activeName", "");
                                        bundle.putString("activeUrl", "https://pilot.app.ecny.pbcdci.cn/download/index.html");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void cancelCallBack() {

                                    }
                                };
                                commonSetDialog.show();
                            }
                            JSONObject jsonObject1 = new JSONObject(json).getJSONObject("data");
                            String url2 = jsonObject1.getString("url");
                            tradeNo = jsonObject1.getString("tradeNo");
                            // An intent with only a data URI is resolved by whichever app handles
                            // that URI. The request code 1005 is not matched in onActivityResult;
                            // onRestart schedules the check for this code instead.
                            Intent intent3 = new Intent();
                            intent3.setData(Uri.parse(url2));
                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(intent3, 1005);
                            break;
                    }
                } else {
                    // A non-zero status shows the server's message and starts no payment.
                    com.torlador.app.utils.T.showToast(msg);
                }
            }
        });

    }

    /**
     * Routes the cashier's result to payHandler before pay is called, so the JSON result string
     * reaches payHandler. The payment map carries the token, the redirect parameters and a fixed
     * public key.
     */
    private void nbbcPay(final String tokenId, final String gwRedirectParams, String tradeNo) {
        Pay.tradeNo = tradeNo;
        NbcbCashierMgr.getInstance().setHandler(payHandler);
        Map<String, Object> payMap = new HashMap<String, Object>();
        payMap.put("tokenId", tokenId);
        payMap.put("gwRedirectParams", gwRedirectParams);
        payMap.put("publicKey", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt93X5EbZrOK6XQgFCVgoIHJZkohVEnS1ZHw5Q/27a0qLEm/ufBRRHorr8WYqnp/BXrYRtKk+eQZUH0uSTBL+Aur4sBJ7veSWKR3Drwkb/JOGH1nKHpGF6V2wW/ApsA/7ijdQKq1Rifx9k946AaOg1BMGG6jU50AnwS44IyZmkHbw96po27zWh6Ow6g82Sr2Zfqv56I47hR2UDJFKRlHAEPWH4rsFN91wKEQYd9c5iQYHNmBBLRii7iF4g7UnI3c0daJAS//A2pE1YyCF+rF5+EzKo5HWmKmOWLD5PvvtWinMGvnNj2NpK9kpGdIC/BcEnFRv97RvClbiB/qWXmndgQIDAQAB");
        NbcbCashierMgr.getInstance().pay(this, payMap);
    }

    /**
     * Starts the SDK's PayActivity; its outcome returns to onActivityResult as the "pay_result"
     * extra.
     */
    private void unionPay(String payinfo) {
        Pay.tradeNo = ylTradeNo;
        UPPayAssistEx.startPayByJAR(Pay.this, PayActivity.class,
                null, null, payinfo, "00");

    }

    /**
     * PayTask.pay blocks until the user finishes, so it runs on a new thread. The result goes back
     * as a Message because the toasts and the server check in mHandler must run on the main
     * thread.
     */
    private void requestAlipay(final String payinfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask对象
                PayTask alipay = new PayTask(Pay.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payinfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 收银台以Json字符串返回支付结果
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int result = jsonObject.getInt("result");
                if (result == 1) {
                    checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Launches the bank app through BankABCCaller with this app's package and class names when it
     * is available. Otherwise a dialog offers either the in-app page in GhPayActivity for request
     * 70, whose result 71 triggers the check, or opening the download page in a browser.
     */
    private void nhPay(String payHtml, final String tradeNo) {
        Pay.tradeNo = tradeNo;
        if (BankABCCaller.isBankABCAvaiable(this)) {
            isNhPay = true;
            BankABCCaller.startBankABC(this, "com.torlador.app", "com.torlador.app.view.pay.Pay", "pay", payHtml);
        } else {
            CommonSetDialog commonSetDialog = new CommonSetDialog(this, "系统未安装农行app，使用H5支付或前往下载") {
                @Override
                public void confirmCallBack() {
                    Intent intent = new Intent();
                    intent.putExtra("isNh", true);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("payhtml", payHtml);
                    intent.setClass(Pay.this, GhPayActivity.class);
                    startActivityForResult(intent, 70);
                }

                @Override
                public void cancelCallBack() {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://mobile.abchina.com/download/clientDownload/zh_CN/MB_Index.aspx");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            };
            commonSetDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", requestCode + "requestCode");
        Log.e("resultCode", resultCode + "resultCode");
        requestCount = 0;
        String str = "";

        if (requestCode == 70 && resultCode == 71) {
            // Request 70 with result 71 is the return from the ABC H5 page, whose trade number
            // nhPay stored in the field.
            checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
        }
        // Requests 70 and 1003 are handled before the null check because those pages can return
        // without an intent.
        if (requestCode == 1003 && resultCode == 1003) {
            checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
        }
        // The remaining handling needs the "pay_result" extra from unionPay's PayActivity.
        if (data == null) {
            return;
        }
        // Any returned data re-enables a later 801 payment.
        unionPayFlag = true;
        String result = data.getExtras().getString("pay_result");
        // Only "success" with a "result_data" extra stores sign and queries the server. "fail" and
        // "cancel" choose a toast text, and any other value leaves the text empty.
        if (result.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                sign = data.getExtras().getString("result_data");
                checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
            }
        } else if (result.equalsIgnoreCase("fail")) {
            str = "支付失败！";
        } else if (result.equalsIgnoreCase("cancel")) {
            str = "用户取消了支付";
        }
        com.torlador.app.utils.T.showToast(str);

    }

    /**
     * Registers the receiver for "sdk_cancel_finish_action" so that SDK reminders are toasted, and
     * shows the CCBProgressDialog. It then starts CcbNetPay on a worker thread with the url from
     * getPayInfo, passing this activity as listener and the dialog.
     */
    private void jsPay(final String params) {
        listener = this;
        filter = new IntentFilter();
        filter.addAction("sdk_cancel_finish_action");
        receiver = new SdkMsgBroadcastReceiver();
        registerReceiver(receiver, filter);
        final CCBProgressDialog dialog = new CCBProgressDialog(this, this);
        if (!dialog.isShowing()) {
            dialog.showDialog();
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // runOnUiThread takes a Runnable, so the SyncMessageReminder built with flag 2
                // runs on the main thread.
                Pay.this.runOnUiThread(new SyncMessageReminder(2, "",
                        listener));
                new CcbNetPay(Pay.this, listener, dialog)
                        .doStartAppOrH5(params);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void receivedMessage(int flag, String msg) {
        switch (flag) {
            case 1:
                Log.i("---相关异常---", msg);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Log.i("---商户url参数串为空---", "---商户url参数串为空---");
                break;
            default:
                break;
        }
    }

    /**
     * Toasts the "sdkremind" extra of each broadcast matching the filter set up in jsPay.
     */
    private class SdkMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d("SdkMsgBroadcastReceiver", "dawqeq");
                String remindInfo = intent.getStringExtra("sdkremind");
                Toast.makeText(Pay.this, remindInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.e("resultInfo", payResult.getResult());
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus为"9000"代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(Pay.this, "支付成功", Toast.LENGTH_SHORT).show();
                        checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // "8000"代表支付结果确认中
                        Toast.makeText(Pay.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("", "" + payResult.toString());
                        Toast.makeText(Pay.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 工行支付
     *
     * @param jsonobj
     * @throws JSONException
     */
    private void ghPay(JSONObject jsonobj) throws JSONException {
        // These static endpoints in the SDK's Constants are set before the API object is created,
        // and they apply to every later use of that SDK in the process.
        Constants.PAY_LIST_IP = "https://b2c.icbc.com.cn";
        Constants.Start_B2C_IP = "https://mywap2.icbc.com.cn";
        // The five fields come from the nested server object and are copied unchanged into PayReq;
        // any missing one throws JSONException before sendReq.
        String interfaceName = jsonobj.getString("interfaceName");
        String interfaceVersion = jsonobj.getString("interfaceVersion");
        String merCert = jsonobj.getString("merCert");
        String merSignMsg = jsonobj.getString("merSignMsg");
        String tranData = jsonobj.getString("tranData");
        ICBCAPI api = new ICBCPAPIFactory().createICBCAPI(this);
        PayReq req = new PayReq();
        req.setInterfaceName(interfaceName);
        req.setInterfaceVersion(interfaceVersion);
        req.setTranData(tranData);
        req.setMerSignMsg(merSignMsg);
        req.setMerCert(merCert);
        api.sendReq(this, req);
    }

    /**
     * 微信支付
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void weChatPay(JSONObject jsonObject) throws JSONException {
        // The same app id string is used for createWXAPI, registerApp and request.appId. The other
        // six request fields are copied from the server answer by their lower-case keys.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        com.tencent.mm.opensdk.modelpay.PayReq request = new com.tencent.mm.opensdk.modelpay.PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = jsonObject.getString("partnerid");
        request.prepayId = jsonObject.getString("prepayid");
        request.nonceStr = jsonObject.getString("noncestr");
        request.timeStamp = jsonObject.getString("timestamp");
        request.packageValue = jsonObject.getString("package");
        request.sign = jsonObject.getString("sign");
        iwxapi.sendReq(request);
    }

    private boolean isReOpen = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart", "onRestart");
        if (PAY == 1002 || PAY == 5 || PAY == 1005) {
            requestCount = 0;
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Number of checkDialog rounds since the last reset; the third round stops retrying.
     */
    private int requestCount = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Cleared when each query starts and set when the server answers or checkDialog runs; a
     * pending delayed message with what 0 is dropped while it is true.
     */
    private boolean isCheckSuccess = false;
    /**
     * Message 0 comes from onRestart and is skipped once a check is running or answered; message 1
     * is checkDialog's retry and always queries again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (isCheckSuccess) {
                    return;
                }
                checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
            } else if (msg.what == 1) {
                checkPayIsSuecess(tradeNo, ccbParamVaule, sign);
            }
        }
    };


    /**
     * Server message from the last check, shown when the retries run out.
     */
    private String msg;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void checkDialog() {
        isCheckSuccess = true;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(Pay.this);
            progressDialog.setMessage("正在查询支付状态");
            progressDialog.setCancelable(false);
        }
        // Nothing is shown or retried once the activity is finishing or destroyed; isDestroyed
        // needs API 17, hence the annotation.
        if (!isDestroyed() && !isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.show();
            requestCount++;
            if (requestCount == 3) {
                com.torlador.app.utils.T.showToast(msg);
                isCheckSuccess = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }
            handler.sendEmptyMessageDelayed(1, 3000);
        }

    }

    private boolean unionPayFlag = true;

    /**
     * Sends the trade number plus one extra string, ccbParamVaule unless it is empty and Sign is
     * not: "" and "abc" send "abc", while "X" and "abc" send "X". Status 0 opens PaySuccess, -1
     * hands over to checkDialog, and any other status finishes this screen and opens OrderDetails
     * for orderId.
     */
    public void checkPayIsSuecess(final String tradeNo, String ccbParamVaule, String Sign) {
        isCheckSuccess = false;

        String str = ccbParamVaule;
        if (ccbParamVaule.equals("") && !Sign.equals("")) {
            str = Sign;
        }
        Request.getInstance().checkOrderIsSuecess(this, tradeNo, str, new CommonCallback() {
            @Override
            public void onError(Exception e) {
                checkDialog();
            }

            @Override
            public void onSuccess(String json, int status, String msg) throws JSONException {
                Log.e("支付是否成功", json);
                isCheckSuccess = true;
                // A retry's answer closes the progress dialog that checkDialog showed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Kept for the toast that checkDialog shows on its third round.
                Pay.this.msg = msg;
                if (status == 0) {
                    // The success payload must contain isgiftcard, delivery, id and an address
                    // object with address, cnee, cneeMobilePhone and name, or getString and getInt
                    // throw JSONException.
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                    boolean isGiftCard = jsonObject.getBoolean("isgiftcard");
                    JSONObject addJson = jsonObject.getJSONObject("address");
                    PaySuccessAddressModel addressModel = new PaySuccessAddressModel();
                    PaySuccessModel model = new PaySuccessModel();
                    model.setDelivery(jsonObject.getString("delivery"));
                    model.setId(jsonObject.getInt("id"));
                    addressModel.setAddress(addJson.getString("address"));
                    addressModel.setCnee(addJson.getString("cnee"));
                    addressModel.setCneeMobilePhone(addJson.getString("cneeMobilePhone"));
                    addressModel.setName(addJson.getString("name"));
                    model.setPaySuccessAddressModle(addressModel);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("amount", amount);
                    bundle.putBoolean("isgiftcard", isGiftCard);
                    intent.putExtras(bundle);
                    intent.putExtra("data", model);
                    intent.setClass(mContext, PaySuccess.class);
                    // PaySuccess is started from mContext, which is this activity, for request 24.
                    mContext.startActivityForResult(intent, 24);
                } else if (status == -1) {
                    checkDialog();
                } else {
                    finish();
                    Intent intent = new Intent(Pay.this, OrderDetails.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderId);
                    intent.putExtras(bundle);
                    Pay.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_pay_btn:
                if (PAY == -1) {
                    PAY = 0;
                }
                getPayInfo(PAY, orderId);
                break;
            case R.id.pay_close:
                finish();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("status", 0);
                intent.putExtras(bundle);
                intent.setClass(Pay.this, OrderList.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the close button, and super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("status", 0);
            intent.putExtras(bundle);
            intent.setClass(Pay.this, OrderList.class);
            startActivity(intent);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one row per payment method, with an icon, a selection mark, a promo text and an
     * optional discount picker. Taps write the outer PAY, payDiscountId, button text and price
     * header, then rebind every row so that only the row whose type equals PAY shows as selected.
     */
    public class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {

        private List<PayBean.DataBean> mList;
        private Context context;
        private boolean isShow = false;
        /**
         * Set by compute when the tapped method has a selected discount entry.
         */
        private boolean isSelectedDiscount;
        UPQuerySEPayInfoCallback upQuerySEPayInfoCallback;
        /**
         * The holder most recently bound to the 803 row, which upQuerySEPayInfoCallback updates
         * when the SDK answers.
         */
        ViewHolder devicePayHolder;

        PayAdapter(Context context, List<PayBean.DataBean> mList) {
            this.context = context;
            this.mList = mList;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pay_item, parent, false));
        }

        /**
         * Makes the tapped method current. In the matching row, the first selected discount sets
         * the button, the header and payDiscountId; without one, the full price is shown and
         * payDiscountId is 0. For example, realAmount "30" with a selected discount of 5 gives
         * "支付25.00".
         */
        private void compute(PayBean.DataBean dataBean) {
            isSelectedDiscount = false;
            PAY = dataBean.getPayType();
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getPayType() == PAY) {
                    if (mList.get(i).getZfj().size() > 0) {
                        for (int j = 0; j < mList.get(i).getZfj().size(); j++) {
                            if (mList.get(i).getZfj().get(j).isSelected() == true) {
                                confirm_pay_btn.setText(mList.get(i).getPayTypeStr() + "支付" + df.format(Double.parseDouble(mList.get(i).getRealAmount()) - mList.get(i).getZfj().get(j).getDiscountAmount()));
                                payDiscountId = mList.get(i).getZfj().get(j).getId();
                                isSelectedDiscount = true;
                                setOnclickPrice(mList.get(i).getZfj().get(j).getDiscountAmount(), df.format(Double.parseDouble(mList.get(i).getRealAmount())), df.format(Double.parseDouble(mList.get(i).getRealAmount()) - mList.get(i).getZfj().get(j).getDiscountAmount()));
                                break;
                            }

                        }
                        if (!isSelectedDiscount) {
                            payDiscountId = 0;
                            confirm_pay_btn.setText(mList.get(i).getPayTypeStr() + "支付" + df.format(Double.parseDouble(mList.get(i).getRealAmount())));
                            setOnclickPrice(0, df.format(Double.parseDouble(Pay.this.dataBean.get(i).getRealAmount())), "0");
                            break;
                        }

                    } else {
                        payDiscountId = 0;
                        confirm_pay_btn.setText(mList.get(i).getPayTypeStr() + "支付" + df.format(Double.parseDouble(mList.get(i).getRealAmount())));
                        setOnclickPrice(0, df.format(Double.parseDouble(Pay.this.dataBean.get(i).getRealAmount())), "0");
                        break;
                    }
                }
            }
            // Setting the same adapter again rebinds every row, which moves the selection mark to
            // the new PAY.
            recyclerView.setAdapter(mAdapter);
        }

        /**
         * Maps the code reported by getSEPayInfo to an icon and a label; a code not listed leaves
         * the row's icon and text as they were.
         */
        private void payMethod(String PayMethod, ViewHolder holder) {
            if (PayMethod.equals("02")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.sanxingpayicon));
                holder.text.setText("Sumsung Pay");
            } else if (PayMethod.equals("04")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.huaweipay));
                holder.text.setText("Huawei Pay");
            } else if (PayMethod.equals("27")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.meizupayicon));
                holder.text.setText("Meizu Pay");
            } else if (PayMethod.equals("25")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.xiaomipayicon));
                holder.text.setText("Mi Pay");
            } else if (PayMethod.equals("29")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.oppopayicon));
                holder.text.setText("OPPO Pay");
            } else if (PayMethod.equals("33")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.vivopayicon));
                holder.text.setText("vivo Pay");
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            final PayBean.DataBean dataBean = mList.get(position);
            // A reused holder may come from the device-pay row, which hides these views.
            holder.box.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.select.setVisibility(View.VISIBLE);
            switch (dataBean.getPayType()) {
                case 0:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_alipay));
                    // Clearing secondImg stops a reused holder from keeping the second image set
                    // on the 801 and 803 rows.
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 1:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_weixin));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 2:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.pay_icbc_icon));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 3:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.js));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 5:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.abcicon1));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 6:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.xyk));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 801:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ysf));
                    holder.secondImg.setImageDrawable(getResources().getDrawable(R.drawable.ylpayicon));
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 803:
                    // The callback is created once per adapter and reused. onResult shows the row
                    // and onError hides it. On later binds, an empty phoneSptPayMethod hides the
                    // row. getSEPayInfo is called on every bind; its answer goes to the holder
                    // bound last to this row, as holders are reused for other rows.
                    devicePayHolder = holder;
                    if (upQuerySEPayInfoCallback == null) {
                        upQuerySEPayInfoCallback = new UPQuerySEPayInfoCallback() {
                            @Override
                            public void onResult(String s, String s1, int i, Bundle bundle) {
                                devicePayHolder.secondImg.setImageDrawable(getResources().getDrawable(R.drawable.ylpayicon));
                                devicePayHolder.box.setVisibility(View.VISIBLE);
                                devicePayHolder.line.setVisibility(View.VISIBLE);
                                devicePayHolder.select.setVisibility(View.VISIBLE);
                                phoneSptPayMethod = s1;
                                payMethod(phoneSptPayMethod, devicePayHolder);
                            }

                            @Override
                            public void onError(String s, String s1, String s2, String s3) {
                                devicePayHolder.box.setVisibility(View.GONE);
                                devicePayHolder.line.setVisibility(View.GONE);
                                devicePayHolder.select.setVisibility(View.GONE);
                            }
                        };
                    } else {
                        if (phoneSptPayMethod.equals("")) {
                            holder.box.setVisibility(View.GONE);
                            holder.line.setVisibility(View.GONE);
                            holder.select.setVisibility(View.GONE);
                        } else {
                            payMethod(phoneSptPayMethod, holder);
                        }
                    }
                    UPPayAssistEx.getSEPayInfo(context, upQuerySEPayInfoCallback);
                    break;
                case 112:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.huapay_icon));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 901:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.xyk));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 1005:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.zhsb));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 1002:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.nbyh));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
                case 1003:
                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.sz));
                    holder.secondImg.setImageDrawable(null);
                    holder.text.setText(dataBean.getPayTypeStr());
                    break;
            }
            // While nothing is chosen, the row at position 0 is marked and its type becomes PAY,
            // so the first bind of that row sets the default.
            if (PAY == -1) {
                if (position == 0) {
                    holder.select.setImageDrawable(getResources().getDrawable(R.drawable.default_icon_ychoose));
                    PAY = dataBean.getPayType();
                } else {
                    holder.select.setImageDrawable(getResources().getDrawable(R.drawable.default_icon_choose));
                }
            } else {
                if (dataBean.getPayType() == PAY) {
                    holder.select.setImageDrawable(getResources().getDrawable(R.drawable.default_icon_ychoose));
                } else {
                    holder.select.setImageDrawable(getResources().getDrawable(R.drawable.default_icon_choose));
                }
            }

            // getBugleText must not be null, because equals is called on it.
            if (!dataBean.getBugleText().equals("")) {
                holder.bugle.setText(dataBean.getBugleText());
                holder.bugle.setVisibility(View.VISIBLE);
            } else {
                holder.bugle.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so that it always holds the bean for this
            // position.
            holder.box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    compute(dataBean);
                }
            });

            if (fontSize > -1) {
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_18 + fontSize);
                holder.bugle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_13 + fontSize);
            }
            // The discount section appears only for methods with a positive count. Its label is
            // the title of the first selected entry, or "暂不使用" when no entry is selected.
            if (dataBean.getCount() > 0) {
                holder.discount_box.setVisibility(View.VISIBLE);
                holder.discount_text.setText("暂不使用");
                for (int i = 0; i < dataBean.getZfj().size(); i++) {
                    if (dataBean.getZfj().get(i).isSelected()) {
                        holder.discount_text.setText(dataBean.getZfj().get(i).getTitle());
                        break;
                    }
                }

                if (dataBean.getCount() > 0) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.discount_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Index -1 means no discount was picked. The row's label always
                            // updates, but the button, header and payDiscountId change only when
                            // this row is the current PAY. For example, realAmount "80" with a
                            // discount of 10 gives "支付70.00" and a header of ¥80.00 struck through
                            // with 70.00 as the amount.
                            payDiscountDialog = new PayDiscountDialog(Pay.this, dataBean.getZfj()) {
                                @Override
                                public void getPayDiscountId(final int id, final int index, double discount) {
                                    if (index == -1) {
                                        holder.discount_text.setText("暂不使用");
                                        if (dataBean.getPayType() != PAY) {
                                            return;
                                        }
                                        confirm_pay_btn.setText(dataBean.getPayTypeStr() + "支付" + df.format(Double.parseDouble(dataBean.getRealAmount())));
                                        setOnclickPrice(0, df.format(Double.parseDouble(dataBean.getRealAmount())), "0");
                                        payDiscountId = 0;
                                        // Re-setting the adapter rebinds all rows so that labels
                                        // and marks match the new state.
                                        recyclerView.setAdapter(mAdapter);
                                    } else {
                                        holder.discount_text.setText(dataBean.getZfj().get(index).getTitle());
                                        if (dataBean.getPayType() != PAY) {
                                            return;
                                        }
                                        confirm_pay_btn.setText(dataBean.getPayTypeStr() + "支付" + df.format(Double.parseDouble(dataBean.getRealAmount()) - discount));
                                        payDiscountId = dataBean.getZfj().get(index).getId();
                                        recyclerView.setAdapter(mAdapter);

                                        setOnclickPrice(discount, df.format(Double.parseDouble(dataBean.getRealAmount())), df.format(Double.parseDouble(dataBean.getRealAmount()) - discount));

                                    }

                                }
                            };
                            payDiscountDialog.show();
                        }
                    });
                } else {
                    holder.arrow.setVisibility(View.GONE);
                }
            } else {
                holder.discount_box.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Holds the views of one pay_item row, looked up once when the holder is created and
         * reused across binds.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout box;
            private ImageView select;
            private ImageView icon;
            private TextView text;
            private ImageView secondImg;
            RelativeLayout discount_box;
            private TextView discount_text;
            private ImageView arrow;
            private TextView bugle;
            private View line;

            public ViewHolder(View itemView) {
                super(itemView);
                line = itemView.findViewById(R.id.line);
                box = (LinearLayout) itemView.findViewById(R.id.box);
                secondImg = (ImageView) itemView.findViewById(R.id.secondImg);
                discount_box = (RelativeLayout) itemView.findViewById(R.id.discount_box);
                discount_text = (TextView) itemView.findViewById(R.id.discount_text);
                arrow = (ImageView) itemView.findViewById(R.id.arrow);
                select = (ImageView) itemView.findViewById(R.id.select);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                text = (TextView) itemView.findViewById(R.id.text);
                bugle = (TextView) itemView.findViewById(R.id.bugle);
            }
        }

    }

}
