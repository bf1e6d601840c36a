/*
 * Drives the confirmation screen for paying an offline order whose data arrives as a scanned code
 * string. initData splits that string into the order fields, which every later request reuses.
 * setDiscount sends them, with the balance and gift card toggles and the selected coupon ids, to
 * the server and fills the discount rows from its figures. loadUseCoupon fetches usable and
 * unusable coupons for the coupon picker, whose answer comes back through onActivityResult.
 * submitOrder posts orderModel, built up by all of these, and routes on the response code to
 * payment, success, message validation or a password dialog that resubmits.
 */
package com.torlador.app.view.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.dialog.VerPswDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.StringUtils;
import com.torlador.app.utils.SwitchView;
import com.torlador.app.utils.T;
import com.torlador.app.view.order.bean.CouponModel2;
import com.torlador.app.view.order.bean.OrderModel2;
import com.torlador.app.view.order.bean.SettlementInfo;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.pay.PaySuccess;
import com.torlador.app.view.pay.bean.PaySuccessAddressModel;
import com.torlador.app.view.pay.bean.PaySuccessModel;
import com.torlador.app.view.user.MsgValidateActivity;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields are bound once in initView; the state fields after them are shared by the
 * request callbacks and the click handlers.
 */
public class OfflinePayOrderActivity extends AppCompatActivity {

    private LinearLayout confirm_order_coupon_box;//优惠券
    private TextView amount_view;//扫描之前显示的销售额
    private RelativeLayout login_title;
    private ImageView login_close;//退出界面
    private View line1;
    private TextView couponText;
    private TextView confirm_order_iscoupon;
    private LinearLayout balance_box;//余额
    private TextView balanceText1;
    private TextView balanceText2;
    private TextView allbalanceTv;
    private TextView balanceText3;
    private TextView balanceTv;
    private SwitchView balance_switch;
    private RelativeLayout card_box;//礼品卡
    private TextView card_deductible;//礼品卡抵扣金额
    private TextView card_balance;//余额
    private SwitchView card_switch;
    private RelativeLayout fright_discount_box;
    private TextView left;
    private TextView freight_text;//运费券
    private LinearLayout freight_right;
    private SwitchView fright_switch;
    private LinearLayout msg_box;
    private EditText remark;//备注
    private LinearLayout total_box;
    private TextView amountText;//总金额
    private TextView confirm_order_total;
    private RelativeLayout fright_box;
    private TextView fright_word;
    private TextView free_price;
    private TextView freight_free_amount;
    private RelativeLayout fright_notice_box;
    private ImageView notice;
    private RelativeLayout discount_box;
    private TextView discountText;
    private TextView dicount_coupon;//优惠券使用金额
    private RelativeLayout fright_discount;
    private TextView discountFrightText;
    private TextView free_price_discount;
    private RelativeLayout free_balance_box;
    private TextView amountTotalText;
    private TextView balance_discount;
    private RelativeLayout free_card_box;
    private TextView giftCard;
    private TextView card_balance_discount;
    private LinearLayout agreement_view;
    private ImageView agreement_btn_view;
    private ImageView agreement_link_view;
    private LinearLayout stockout_llt;
    private TextView stockout_tv;
    private ImageView arrow;
    private RadioGroup stockout_gp;
    private RadioButton wait;
    private RadioButton dontwant;
    private LinearLayout submit_llt;//下单条
    private TextView payText;
    private TextView confirm_order_details_payables;
    private TextView confirm_order_details_submit;
    private ImageView closeEvaluateGuide;
    private View mask;
    private ImageView guide1;
    private ImageView guide2;
    private ImageView guide3;
    private ImageView guide4;
    private ImageView guide5;

    /**
     * Display and enabled flags read from each successful settlement response in setDiscount and
     * used to show, hide or disable rows.
     */
    private boolean balance_display;
    private boolean balance_enabled;
    private boolean balance_default;
    private boolean giftbalance_display;
    private boolean giftbalance_enabled;
    private boolean giftbalance_default;
    /**
     * Deduction and balance amounts kept as the server's strings; the two diff values are also
     * parsed as doubles into orderModel, so they must be numeric text.
     */
    private String balance_diff;
    private String newBalance;
    private String giftbalance_diff;
    private String giftBalance;
    /**
     * Freight coupon flags and fee strings that setDiscount reads to show the freight discount
     * row, set its switch and fill its texts.
     */
    private boolean freightCoupon_display;
    private boolean freightCoupon_default;
    private boolean freightCoupon_enabled;
    private int feedisplay;//是否显示运费栏目的标识(0不显示，其他显示)
    private String freightFreeAmount;//减免运费价
    private String freightCouponFee;//运费券
    private String totalFreightFee;//运费总值
    private List<CouponModel2> canUseList;//可用优惠券列表
    private List<CouponModel2> cantUseList;//不可用优惠券列表
    /**
     * Scanned order fields set by initData from fixed positions in the scanned string; they stay
     * unchanged for the life of the screen and go into every settlement and order request.
     */
    private String offlinepay="";//线下支付标识
    private String dsid = "";//扫码后订单数据
    private String amount= "";//扫码后订单数据
    private String paycodets= "";//扫码后订单数据
    private String paycodernd= "";//扫码后订单数据
    private String paycodesign= "";//扫码后订单数据
    private String orderno= "";//扫码后订单数据
    private String scanCode;//获取到二维码里面的值
    private List<CouponModel2> couponList;//优惠券集合
    private String couponAmount;
    /**
     * Ids of the selected coupons, replaced as a whole by the coupon picker's result and joined
     * with StringUtils.listToString for both requests.
     */
    private List<String> couponIds = new ArrayList<String>();
    private List<String> couponNameList;
    private int freightCouponId;
    private List<String> intros = new ArrayList<>();
    private List<String> cateIds = new ArrayList<>();
    private List<String> shopIds = new ArrayList<>();
    /**
     * Two-decimal money format with at least one integer digit, so 3 becomes "3.00" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Coupon discount total from the last settlement response's couponAmount; shown by
     * upDateCoupon and handed to the coupon picker as cheapAmount.
     */
    private Double couponDiscountAmount = 0.00;
    /**
     * Request body for the settlement call; setDiscount overwrites every field it sends before
     * each call.
     */
    private SettlementInfo settlementInfo = new SettlementInfo();
    private String vipCheap;
    /**
     * Flipped by the balance switch, then replaced by balance_default from each settlement
     * response, so the next flip starts from the server's value.
     */
    private  boolean toggleBalance = false;
    /**
     * Starts from the saved "isUseGiftCard" preference, which the gift card switch writes, and is
     * likewise replaced by giftbalance_default after each settlement response.
     */
    private  boolean toggleGiftCard = (boolean) SPUtils.getInstance().get("isUseGiftCard", false);
    private  boolean toggleFreightCoupon = false;
    private List<String> freightCouponIds = new  ArrayList<String>();
    private String removeIds="";
    private String coupons = "";
    private List<String> deliverTimeStrList = new ArrayList<String>();
    /**
     * Order body filled in steps by the coupon update, the settlement response and the password
     * dialog callbacks, then turned into JSON by submitOrder.
     */
    private OrderModel2 orderModel = new OrderModel2();
    private String deliverTimeStr;
    /**
     * Wrong fingerprint attempts reported by the password dialog, passed into each new dialog so
     * the count carries across resubmissions.
     */
    int fingerCheckTimes = 0;
    VerPswDialog verPswDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_pay_order);
        // initView has to run first because initData writes amount_view; initData has to come
        // before the two requests because both read the scanned fields it sets.
        initView();
        initData();
        initBind();
        loadUseCoupon();
        setDiscount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The coupon screen (request 55) answers a new selection with result code 54.
        if (requestCode == 55 && resultCode == 54 && data != null) {
            // The whole selection is replaced. upDateCoupon labels it with the
            // couponDiscountAmount from the previous settlement and then asks for new figures
            // through setDiscount; loadUseCoupon reloads both coupon lists for the new selection.
            couponIds = data.getStringArrayListExtra("couponids");
            upDateCoupon();
            loadUseCoupon();
        }
    }

    /**
     * Sets the coupon label, the discount row and orderModel's coupon ids from couponIds, then
     * requests new settlement figures. With ids selected but no usable coupons loaded, the label
     * and row are left as they were.
     */
    private void upDateCoupon() {
        //更新优惠券
        if (couponIds.size() > 0) {
            if (canUseList.size() > 0) {
                // With couponDiscountAmount 5.0 the label reads "优惠5.00元" and the discount row
                // "-¥5.00".
                confirm_order_iscoupon.setText("优惠" + df.format(couponDiscountAmount) + "元");
                discount_box.setVisibility(View.VISIBLE);
                dicount_coupon.setText("-¥" + df.format(couponDiscountAmount));
                orderModel.setCouponIds( StringUtils.listToString(couponIds));
            }
        } else {
            confirm_order_iscoupon.setText("去使用优惠券");
            discount_box.setVisibility(View.GONE);
            // An empty selection is sent in the order as "0", while setDiscount sends an empty
            // string for the same case.
            orderModel.setCouponIds("0");
        }
        setDiscount();
    }

    /**
     * Completes orderModel with the remark and scanned fields and posts it. The password dialog
     * callbacks call this method again, so each retry resends the same body plus the password or
     * fingerprint flag.
     */
    private void submitOrder() {
        String content = String.valueOf(remark.getText());
        // The remark is stored only when it holds something besides spaces; the 45-character limit
        // counts the untrimmed text, and over the limit the method returns before any request is
        // made.
        if (!content.trim().equals("")) {
            orderModel.setContent(content);
        }
        if (content.length() > 45) {
            T.showToast("留言长度不能超过45个字");
            return;
        }

        Gson gson = new Gson();
        orderModel.setAmount(amount);
        orderModel.setOrderno(orderno);
        orderModel.setPaycodets(paycodets);
        // paycodernd and dsid must be decimal integer strings, otherwise parseInt throws here
        // before anything is sent.
        orderModel.setPaycodernd(Integer.parseInt(paycodernd));
        orderModel.setPaycodesign(paycodesign);
        orderModel.setDsid(Integer.parseInt(dsid));
        // Gson writes out every field set on orderModel so far, including any safe password or
        // fingerprint flag from an earlier dialog round.
        String json = gson.toJson(orderModel);
        Log.e("订单json", "orderno=" + orderno);
        Request.getInstance().submitOffLineOrder(this, json, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String message) throws JSONException {
                // The server message is shown for every response code, before the code is checked.
                Toast.makeText(OfflinePayOrderActivity.this, message, Toast.LENGTH_SHORT).show();

                Log.e("线下下单", result);
                int orderid;
                // Code 0 means payment is still due. The order id from data.orderid is handed to
                // Pay together with the payable total shown on screen.
                if (code == 0) {//需要支付下单
                    JSONObject jsonObject = new JSONObject(result);
                    orderid = jsonObject.getJSONObject("data").getInt("orderid");
                    // This screen is finished before Pay starts; the order id comes from
                    // data.orderid and the total from the payables text.
                    finish();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderid);
                    // The total is parsed back from the payables text that setDiscount writes from
                    // the server's amount, so this path needs a prior successful settlement
                    // response that left numeric text there.
                    bundle.putDouble("amount", Double.parseDouble(confirm_order_details_payables.getText().toString()));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(OfflinePayOrderActivity.this, Pay.class);
                    OfflinePayOrderActivity.this.startActivity(intent);
                } else if (code == 1) {//不用支付，直接下单成功
                    JSONObject jsonObject = new JSONObject(result);

                    jsonObject = jsonObject.getJSONObject("data");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // The delivery, id and address details are passed only when data.address is
                    // non-null; otherwise PaySuccess gets just the 0.00 amount.
                    if (!jsonObject.isNull("address")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("address");
                        PaySuccessAddressModel paySuccessAddressModel = new PaySuccessAddressModel();
                        PaySuccessModel paySuccessModel = new PaySuccessModel();
                        paySuccessModel.setDelivery(jsonObject.getString("delivery"));
                        paySuccessModel.setId(jsonObject.getInt("id"));

                        paySuccessAddressModel.setAddress(jsonObject1.getString("address"));
                        paySuccessAddressModel.setCnee(jsonObject1.getString("cnee"));
                        paySuccessAddressModel.setCneeMobilePhone(jsonObject1.getString("cneeMobilePhone"));
                        paySuccessAddressModel.setName(jsonObject1.getString("name"));
                        paySuccessModel.setPaySuccessAddressModle(paySuccessAddressModel);
                        intent.putExtra("data", paySuccessModel);
                    }
                    // Nothing is paid on this path, so the success screen is given a zero amount.
                    bundle.putDouble("amount", 0.00);
                    intent.putExtras(bundle);
                    intent.setClass(OfflinePayOrderActivity.this, PaySuccess.class);
                    startActivityForResult(intent, 24);
                    finish();
                } else if (code == -1001) {
                    Intent intent = new Intent();
                    intent.putExtra("isConfirmOrder", true);
                    intent.setClass(OfflinePayOrderActivity.this, MsgValidateActivity.class);
                    startActivity(intent);
                } else if (code == -1000) {
                    // Asks for a safe password or fingerprint. Each answer is written into
                    // orderModel and the order is submitted again, which can lead back here with a
                    // new dialog.
                    verPswDialog = new VerPswDialog(OfflinePayOrderActivity.this, Common.isSupportFingerprint(OfflinePayOrderActivity.this), fingerCheckTimes) {
                        @Override
                        public void fingerWrongTimes(int wrongTimes) {
                            fingerCheckTimes = wrongTimes;
                        }

                        @Override
                        public void getPsw(String psw) {
                            // An empty password is ignored and does not resubmit.
                            if (!psw.equals("")) {
                                orderModel.setSafePassword(psw);
                                submitOrder();
                            }
                        }

                        @Override
                        public void getFinger(boolean isFinger) {
                            // Once orderModel carries a true fingerprint flag it stays true;
                            // otherwise the dialog's result is stored. Either way the order is
                            // sent again.
                            if (orderModel.isFingerprint()) {
                            } else {
                                orderModel.setFingerprint(isFinger);
                            }
                            submitOrder();
                        }
                    };

                    verPswDialog.show();
                }


            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    /**
     * Wires the close button and the two deduction switches. Each switch change is sent to the
     * server through setDiscount instead of recalculating locally.
     */
    private void initBind() {
        //退出
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //余额开关
        balance_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBalance = !toggleBalance;
                settlementInfo.setToggleBalance(toggleBalance);
                setDiscount();
            }
        });
        //礼品卡开关
        card_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new gift card choice is saved before the toggle flips, so a later instance
                // of this screen starts from it through the field initializer.
                SPUtils.getInstance().put("isUseGiftCard", !toggleGiftCard);
                toggleGiftCard = !toggleGiftCard;
                settlementInfo.setToggleGiftCard(toggleGiftCard);
                setDiscount();
            }
        });
    }

    /**
     * Fills settlementInfo from the toggles, coupon ids, saved phone and scanned fields and asks
     * the server for the settlement figures. On code 0 it updates every deduction row and the
     * totals and binds the submit button, so submitting stays impossible until one settlement
     * succeeds.
     */
    private void setDiscount() {
        String coupon = "";
        // No selection is sent as an empty string here.
        if (couponIds!=null&&couponIds.size()>0){
              coupon = StringUtils.listToString(couponIds);
        }
         // The phone number comes from the saved "mobilephone" preference and is empty when none
         // is stored.
         String cneeMobilePhone=(String) SPUtils.getInstance().get("mobilephone", "");
        settlementInfo.setToggleGiftCard(toggleGiftCard);
        settlementInfo.setCouponIds(coupon);
        settlementInfo.setToggleBalance(toggleBalance);
        settlementInfo.setCneeMobilePhone(cneeMobilePhone);
        settlementInfo.setToggleFreightCoupon(toggleFreightCoupon);
        // Freight coupon ids are joined the same way as the coupon ids.
        settlementInfo.setFreightCouponIds(StringUtils.listToString(freightCouponIds));
        settlementInfo.setAmount(amount);
        settlementInfo.setOrderno(orderno);
        settlementInfo.setPaycodets(paycodets);
        settlementInfo.setPaycodernd(paycodernd);
        settlementInfo.setDsid(dsid);
        settlementInfo.setPaycodesign(paycodesign);

        Log.e("settlementInfo", GsonUtil.getGson().toJson(settlementInfo));

        //获取各类优惠信息
        Request.getInstance().getOfflinePayOrderInfo(this, settlementInfo, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String message) throws JSONException {
                Log.e("获取优惠信息", result);
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("data");
                    // Every key read from data is required; getString and getBoolean throw
                    // JSONException if one is missing, and the callback passes it on.
                    newBalance = jsonObject.getString("balance");
                    balance_diff = jsonObject.getString("balance_diff");
                    balance_display = jsonObject.getBoolean("balance_display");
                    balance_enabled = jsonObject.getBoolean("balance_enabled");
                    // The server's default replaces the local toggle, and the switch below is set
                    // from it.
                    toggleBalance = jsonObject.getBoolean("balance_default");

                    giftBalance = jsonObject.getString("giftBalance");
                    giftbalance_diff = jsonObject.getString("giftbalance_diff");
                    giftbalance_display = jsonObject.getBoolean("giftbalance_display");
                    giftbalance_enabled = jsonObject.getBoolean("giftbalance_enabled");
                    toggleGiftCard = jsonObject.getBoolean("giftbalance_default");
                    // This local amount is the server's payable total and hides the scanned amount
                    // field inside this block.
                    String amount = jsonObject.getString("amount");
                    // couponAmount must be numeric text or Double.valueOf throws.
                    couponDiscountAmount = Double.valueOf(jsonObject.getString("couponAmount"));
                    freight_free_amount.setText(freightFreeAmount);
                    //划线显示减免前运费
                    freight_free_amount.setPaintFlags(freight_free_amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    freight_free_amount.getPaint().setAntiAlias(true);

                    if (balance_display) {
                        balance_box.setVisibility(View.VISIBLE);
                        allbalanceTv.setText(newBalance);
                        balanceTv.setText(balance_diff);
                        balance_switch.setOpened(toggleBalance);
                        balance_discount.setText("- ¥" + balance_diff);
                    } else {
                        balance_box.setVisibility(View.GONE);
                    }
                    // The zero check compares text, so only "0.00", "0.0" and "0" hide the balance
                    // deduction row; "0.000" would still show it.
                    if (balance_diff.equals("0.00") || balance_diff.equals("0.0") || balance_diff.equals("0")) {
                        free_balance_box.setVisibility(View.GONE);
                    } else {
                        free_balance_box.setVisibility(View.VISIBLE);
                    }

                    if (giftbalance_display) {
                        card_box.setVisibility(View.VISIBLE);
                        card_balance.setText("余额 ¥" + giftBalance);
                        card_deductible.setText("示例礼品卡抵扣 ¥" + giftbalance_diff);
                        card_switch.setOpened(toggleGiftCard);
                        card_balance_discount.setText("- ¥" + giftbalance_diff);
                    } else {
                        card_box.setVisibility(View.GONE);
                    }
                    // Same text comparison for the gift card deduction row.
                    if (giftbalance_diff.equals("0.00") || giftbalance_diff.equals("0.0") || giftbalance_diff.equals("0")) {
                        free_card_box.setVisibility(View.GONE);
                    } else {
                        free_card_box.setVisibility(View.VISIBLE);
                    }
                    // The freight switch is shown in its current state but marked invalid when the
                    // freight coupon is not enabled.
                    if (freightCoupon_display) {
                        fright_discount_box.setVisibility(View.VISIBLE);
                        fright_discount.setVisibility(View.VISIBLE);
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
                    // For a payable amount of "88.00" the payables text becomes "88.00" and the
                    // total "¥88.00"; submitOrder later parses the first one.
                    confirm_order_details_payables.setText(amount);
                    confirm_order_total.setText("¥" + amount);

                    // The order keeps the scanned amount, not the payable total, while the
                    // deductions are parsed to doubles and throw NumberFormatException on
                    // non-numeric text.
                    orderModel.setAmount(OfflinePayOrderActivity.this.amount);
                    orderModel.setBalance(Double.parseDouble(balance_diff));
                    orderModel.setGiftcardbalance(Double.parseDouble(giftbalance_diff));
                    // A fresh listener is bound on every successful response and replaces the
                    // previous one.
                    confirm_order_details_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder();
                        }
                    });

                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

    }

    /**
     * Each cast must match the view type declared in activity_offline_pay_order, or a
     * ClassCastException is thrown when the screen opens.
     */
    private void initView() {
        amount_view = (TextView) findViewById(R.id.amount_view);
        login_title = (RelativeLayout) findViewById(R.id.login_title);
        login_close = (ImageView) findViewById(R.id.login_close);
        line1 = (View) findViewById(R.id.line1);
        confirm_order_coupon_box = (LinearLayout) findViewById(R.id.confirm_order_coupon_box);
        couponText = (TextView) findViewById(R.id.couponText);
        confirm_order_iscoupon = (TextView) findViewById(R.id.confirm_order_iscoupon);
        balance_box = (LinearLayout) findViewById(R.id.balance_box);
        balanceText1 = (TextView) findViewById(R.id.balanceText1);
        balanceText2 = (TextView) findViewById(R.id.balanceText2);
        allbalanceTv = (TextView) findViewById(R.id.allbalanceTv);
        balanceText3 = (TextView) findViewById(R.id.balanceText3);
        balanceTv = (TextView) findViewById(R.id.balanceTv);
        balance_switch = (SwitchView) findViewById(R.id.balance_switch);
        card_box = (RelativeLayout) findViewById(R.id.card_box);
        card_deductible = (TextView) findViewById(R.id.card_deductible);
        card_balance = (TextView) findViewById(R.id.card_balance);
        card_switch = (SwitchView) findViewById(R.id.card_switch);
        fright_discount_box = (RelativeLayout) findViewById(R.id.fright_discount_box);
        left = (TextView) findViewById(R.id.left);
        freight_text = (TextView) findViewById(R.id.freight_text);
        freight_right = (LinearLayout) findViewById(R.id.freight_right);
        fright_switch = (SwitchView) findViewById(R.id.fright_switch);
        msg_box = (LinearLayout) findViewById(R.id.msg_box);
        remark = (EditText) findViewById(R.id.remark);
        total_box = (LinearLayout) findViewById(R.id.total_box);
        amountText = (TextView) findViewById(R.id.amountText);
        confirm_order_total = (TextView) findViewById(R.id.confirm_order_total);
        fright_box = (RelativeLayout) findViewById(R.id.fright_box);
        fright_word = (TextView) findViewById(R.id.fright_word);
        free_price = (TextView) findViewById(R.id.free_price);
        freight_free_amount = (TextView) findViewById(R.id.freight_free_amount);
        fright_notice_box = (RelativeLayout) findViewById(R.id.fright_notice_box);
        notice = (ImageView) findViewById(R.id.notice);
        discount_box = (RelativeLayout) findViewById(R.id.discount_box);
        discountText = (TextView) findViewById(R.id.discountText);
        dicount_coupon = (TextView) findViewById(R.id.dicount_coupon);
        fright_discount = (RelativeLayout) findViewById(R.id.fright_discount);
        discountFrightText = (TextView) findViewById(R.id.discountFrightText);
        free_price_discount = (TextView) findViewById(R.id.free_price_discount);
        free_balance_box = (RelativeLayout) findViewById(R.id.free_balance_box);
        amountTotalText = (TextView) findViewById(R.id.amountTotalText);
        balance_discount = (TextView) findViewById(R.id.balance_discount);
        free_card_box = (RelativeLayout) findViewById(R.id.free_card_box);
        giftCard = (TextView) findViewById(R.id.giftCard);
        card_balance_discount = (TextView) findViewById(R.id.card_balance_discount);
        agreement_view = (LinearLayout) findViewById(R.id.agreement_view);
        agreement_btn_view = (ImageView) findViewById(R.id.agreement_btn_view);
        agreement_link_view = (ImageView) findViewById(R.id.agreement_link_view);
        stockout_llt = (LinearLayout) findViewById(R.id.stockout_llt);
        stockout_tv = (TextView) findViewById(R.id.stockout_tv);
        arrow = (ImageView) findViewById(R.id.arrow);
        stockout_gp = (RadioGroup) findViewById(R.id.stockout_gp);
        wait = (RadioButton) findViewById(R.id.wait);
        dontwant = (RadioButton) findViewById(R.id.dontwant);
        submit_llt = (LinearLayout) findViewById(R.id.submit_llt);
        payText = (TextView) findViewById(R.id.payText);
        confirm_order_details_payables = (TextView) findViewById(R.id.confirm_order_details_payables);
        confirm_order_details_submit = (TextView) findViewById(R.id.confirm_order_details_submit);
        closeEvaluateGuide = (ImageView) findViewById(R.id.closeEvaluateGuide);

    }

    /**
     * Resets the coupon lists and asks for coupons for the current selection and scanned amount.
     * On code 0 or 1 it fills canUseList and cantUseList, sets the coupon label and binds the
     * coupon row to open the picker; other codes only show the message.
     */
    private void loadUseCoupon() {
        couponList = new ArrayList<>();
        couponNameList = new ArrayList<>();
        canUseList = new ArrayList<>();
        cantUseList = new ArrayList<>();
        String coupon = "";
        if (couponIds!=null&&couponIds.size()>0){
            coupon = StringUtils.listToString(couponIds);
        }
        // The lists are new and empty until this response arrives, so upDateCoupon sees whatever
        // the latest completed response left.
        Request.getInstance().getOfflineCoupon(this, couponIds,amount, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String message) throws JSONException, IOException {
                Log.e("优惠券", result);
                if (code == 0 || code == 1) {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray1 = jsonObject.getJSONArray("can");
                    JSONArray jsonArray2 = jsonObject.getJSONArray("cant");

                    if (jsonArray1.length() > 0) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            // A new intros list is made for each coupon, so no coupon keeps
                            // another's lines.
                            intros = new ArrayList<>();
                            CouponModel2 couponModel = new CouponModel2();
                            JSONObject object = jsonArray1.getJSONObject(i);
                            couponModel.setAmount(object.getDouble("amount"));
                            couponModel.setDiscountId(object.getString("discountId"));
                            couponModel.setCommonUse(object.getBoolean("isCommonUse"));
                            couponModel.setId(object.getInt("id"));
                            couponModel.setSummary(object.getString("summary"));
                            couponModel.setSelect(object.getBoolean("isSelect"));
                            couponModel.setCanUsed(object.getInt("canUsed"));
                            couponModel.setExpireddate(object.getString("expireddate"));
                            couponModel.setLimitIntro(object.getString("limitIntro"));
                            couponModel.setDays(object.getInt("days"));
                            couponModel.setRemark(object.getString("remark"));
                            couponModel.setCondition(object.getString("condition"));
                            couponModel.setStartdate(object.getString("startdate"));
                            couponModel.setEnddate(object.getString("enddate"));
                            couponModel.setName(object.getString("name"));
                            couponModel.setAmount_scale(object.getString("amount_scale"));
                            for (int j = 0; j < object.getJSONArray("intros").length(); j++) {
                                intros.add(String.valueOf(object.getJSONArray("intros").get(j)));

                            }
                            // Numbers the intro lines and joins them with "<br>", then cuts the
                            // trailing four-character "<br>": ["A", "B"] gives "1.A<br>2.B", and
                            // no intros give "".
                            String intosStr = "";
                            for (int k = 0; k < intros.size(); k++) {
                                intosStr = intosStr + (k + 1) + "." + intros.get(k) + "<br>";
                                if (k == intros.size() - 1)
                                    intosStr = intosStr.substring(0, intosStr.length() - 4);
                            }
                            couponModel.setIntosStr(intosStr);
                            canUseList.add(couponModel);
                        }
                        // Adds up the amounts of the selected coupons in list order. The label
                        // shows the last selected one's name, or the "use a coupon" text when
                        // none is selected.
                        double selectedAmount = 0;
                        confirm_order_iscoupon.setText("去使用优惠券");
                        for (int j = 0; j < canUseList.size(); j++) {
                            if (canUseList.get(j).isSelect()) {
                                selectedAmount = selectedAmount + canUseList.get(j).getAmount();
                                confirm_order_iscoupon.setText(canUseList.get(j).getName());
                                // The discount text shows the running sum, so selected coupons of
                                // 5 and 3 end at "-¥8.00".
                                dicount_coupon.setText("-¥" + df.format(selectedAmount));
                            }
                        }

                    } else {
                        // With no usable coupons the discount row is hidden.
                        confirm_order_iscoupon.setText("无优惠券可用");
                        discount_box.setVisibility(View.GONE);


                    }
                    // Unusable coupons also carry category and shop id lists; fresh lists per
                    // coupon keep each model's lists separate.
                    if (jsonArray2.length() > 0) {
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            cateIds = new ArrayList<>();
                            shopIds = new ArrayList<>();
                            intros = new ArrayList<>();
                            CouponModel2 couponModel = new CouponModel2();
                            JSONObject object = jsonArray2.getJSONObject(i);

                            couponModel.setAmount(object.getDouble("amount"));
                            couponModel.setDiscountId(object.getString("discountId"));
                            couponModel.setCommonUse(object.getBoolean("isCommonUse"));
                            couponModel.setExpireddate(object.getString("expireddate"));
                            couponModel.setDays(object.getInt("days"));
                            couponModel.setLimitIntro(object.getString("limitIntro"));
                            couponModel.setRemark(object.getString("remark"));
                            couponModel.setCondition(object.getString("condition"));
                            couponModel.setId(object.getInt("id"));
                            for (int j = 0; j < object.getJSONArray("cateIds").length(); j++) {
                                cateIds.add(String.valueOf(object.getJSONArray("cateIds").get(j)));
                            }
                            for (int j = 0; j < object.getJSONArray("shopIds").length(); j++) {
                                shopIds.add(String.valueOf(object.getJSONArray("shopIds").get(j)));
                            }
                            couponModel.setCateIds(cateIds);
                            couponModel.setShopIds(shopIds);
                            couponModel.setSummary(object.getString("summary"));
                            couponModel.setStartdate(object.getString("startdate"));
                            couponModel.setEnddate(object.getString("enddate"));
                            couponModel.setName(object.getString("name"));
                            couponModel.setAmount_scale(object.getString("amount_scale"));
                            for (int j = 0; j < object.getJSONArray("intros").length(); j++) {
                                intros.add(String.valueOf(object.getJSONArray("intros").get(j)));

                            }
                            String intosStr = "";
                            for (int k = 0; k < intros.size(); k++) {
                                intosStr = intosStr + (k + 1) + "." + intros.get(k) + "<br>";
                                if (k == intros.size() - 1)
                                    intosStr = intosStr.substring(0, intosStr.length() - 4);
                            }
                            couponModel.setIntosStr(intosStr);
                            cantUseList.add(couponModel);
                        }

                    }
                    // The picker gets both lists, the current discount, the selected ids and the
                    // scanned amount, and is opened with request 55, which onActivityResult
                    // checks. This listener is bound only after a code 0 or 1 response.
                    confirm_order_coupon_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("canUseList", (Serializable) canUseList);
                            intent.putExtra("cantUseList", (Serializable) cantUseList);
                            intent.putExtra("cheapAmount", couponDiscountAmount);
                            intent.putStringArrayListExtra("couponids", (ArrayList) couponIds);
                            intent.putExtra("isFreight", false);
                            intent.putExtra("isOffLine", true);
                            intent.putExtra("amount", amount);
                            intent.setClass(OfflinePayOrderActivity.this, UseCoupon.class);
                            startActivityForResult(intent, 55);

                        }
                    });
                } else {
                    // For any other code both lists stay empty and the coupon row gets no new
                    // listener.
                    Toast.makeText(OfflinePayOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });

    }

    /**
     * Reads the scanCode extra, drops its first five characters, splits the rest on "&" and takes
     * the text after the first "=" of the first seven pairs by position; keys are not checked.
     */
    private void initData() {
        Intent intent = getIntent();
        scanCode = intent.getStringExtra("scanCode");
        // A missing extra throws NullPointerException here; fewer than seven pairs throw
        // ArrayIndexOutOfBoundsException below.
        String [] scanCodes = scanCode.substring(5).split("&");

        // Each pair must look like "key=value" with a non-empty value: "k=" splits to one piece
        // and index 1 throws, and "k=a=b" yields only "a".
        offlinepay = scanCodes[0].split("=")[1];
        dsid = scanCodes[1].split("=")[1];
        amount = scanCodes[2].split("=")[1];
        paycodets = scanCodes[3].split("=")[1];
        paycodernd = scanCodes[4].split("=")[1];
        paycodesign = scanCodes[5].split("=")[1];
        orderno = scanCodes[6].split("=")[1];
        // Shows the scanned amount at once, before any settlement figures arrive.
        amount_view.setText("¥"+amount);
    }

}
