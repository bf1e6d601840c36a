/*
 * Confirms and submits an order built from a scanned payment code. initData pulls a data string
 * and an amount out of the "payurl" extra. setDiscount sends a SettlementInfo to
 * getMinProgramOrderInfo and redraws the balance, gift card, freight and payable rows from the
 * reply. loadUseCoupon fetches usable and unusable coupons and wires the coupon picker, whose
 * result comes back through onActivityResult. submitOrder posts orderModel as JSON and routes on
 * the returned status. The network callbacks share couponIds, the toggle flags and orderModel, so
 * each request reads whatever the last reply or click left there.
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
 * Widget fields are looked up once in initView and afterwards written only from click handlers and
 * network callbacks; the string fields hold values parsed from the last server reply.
 */
public class MinProgramOrderActivity extends AppCompatActivity {

    private String offlinepay = "";

    /**
     * dsid through orderno are copied into settlementInfo on every setDiscount call; of these,
     * only amount is filled in, by initData, from the scanned code.
     */
    private String dsid = "";
    private String amount = "";
    private String paycodets = "";
    private String paycodernd = "";
    private String paycodesign = "";
    private String orderno = "";

    private ImageView login_close;
    private TextView amount_view;
    private ImageView closeEvaluateGuide;
    private LinearLayout msg_box;
    private TextView confirm_order_iscoupon;
    private EditText remark;
    private TextView balanceText1;
    private TextView balanceText2;
    private TextView allbalanceTv;
    private TextView balanceText3;
    private TextView balanceTv;
    private LinearLayout total_box;
    private TextView balance_discount;
    private TextView amountText;
    private TextView confirm_order_total;
    private RelativeLayout free_balance_box;
    private RelativeLayout fright_box;
    private TextView free_price;
    private RelativeLayout free_card_box;
    private TextView giftCard;
    private TextView card_balance_discount;
    private RelativeLayout discount_box;
    private TextView discountText;
    private TextView dicount_coupon;
    private RelativeLayout fright_discount;
    private TextView discountFrightText;
    private TextView free_price_discount;
    private LinearLayout agreement_view;
    private ImageView agreement_btn_view;
    private ImageView agreement_link_view;
    private TextView payText;
    private TextView confirm_order_details_payables;
    private RelativeLayout fright_notice_box;
    private ImageView notice;
    private LinearLayout confirm_order_coupon_box;
    private LinearLayout balance_box;
    private LinearLayout freight_right;
    private SwitchView balance_switch;
    private RelativeLayout card_box;
    private SwitchView card_switch;
    private RelativeLayout fright_discount_box;
    private TextView confirm_order_details_submit;
    private TextView couponText;
    private TextView freight_text;
    private SwitchView fright_switch;
    private TextView left;
    private TextView fright_word;
    private TextView freight_free_amount;
    private TextView card_deductible;
    private TextView card_balance;
    private TextView amountTotalText;

    private LinearLayout submit_llt;
    private RadioGroup stockout_gp;
    private RadioButton wait;
    private RadioButton dontwant;
    private LinearLayout stockout_llt;
    private TextView stockout_tv;
    private ImageView arrow;
    private View line1;
    private View mask;
    private RelativeLayout login_title;

    /**
     * Ids of the chosen coupons. It is replaced wholesale by the UseCoupon result and joined with
     * StringUtils.listToString for both settlementInfo and orderModel. The ArrayList cast in the
     * coupon click handler depends on this staying an ArrayList.
     */
    private List<String> couponIds = new ArrayList<>();
    private String newBalance;
    private String balance_diff;
    private String giftBalance;
    private String giftbalance_diff;
    private String couponAmount;
    //免运费抵扣
    private String freightCouponFee;
    private List<String> intros = new ArrayList<>();
    private List<String> cateIds = new ArrayList<>();
    private List<String> shopIds = new ArrayList<>();
    private boolean giftbalance_display;
    private boolean giftbalance_enabled;
    /**
     * Always gives two decimals: 8 becomes "8.00" and 12.3 becomes "12.30".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * Taken from "couponAmount" in each successful setDiscount reply; upDateCoupon shows it and
     * the coupon picker receives it as cheapAmount.
     */
    private Double couponDiscountAmount = 0d;

    private boolean balance_display;

    private boolean balance_enabled;

    private SettlementInfo settlementInfo = new SettlementInfo();
    /**
     * The balance switch flips this locally, but every successful setDiscount reply overwrites it
     * with "balance_default", so the server's value wins.
     */
    private boolean toggleBalance = false;
    /**
     * Starts from the value SPUtils holds under "isUseGiftCard", the same key the card switch
     * writes; setDiscount replies overwrite it with "giftbalance_default".
     */
    private boolean toggleGiftCard = (Boolean) SPUtils.getInstance().get("isUseGiftCard", false);
    //免运费

    private boolean toggleFreightCoupon = false;
    /**
     * Nothing is added to this list here, so setDiscount joins an empty list every time.
     */
    private List<String> freightCouponIds = new ArrayList<>();
    private String removeIds = "";
    private String coupons = "";
    /**
     * These four lists are recreated by loadUseCoupon before each coupon request and filled in its
     * callback.
     */
    private List<CouponModel2> couponList;
    private List<String> couponNameList;
    private List<String> deliverTimeStrList = new ArrayList<>();
    private String totalFreightFee;
    private String deliverTimeStr;
    private List<CouponModel2> canUseList;
    private List<CouponModel2> cantUseList;
    /**
     * The freightCoupon flags and feedisplay are only read in setDiscount; feedisplay at its
     * default 0 hides the freight row.
     */
    private boolean freightCoupon_enabled;
    private boolean freightCoupon_display;
    private boolean freightCoupon_default;
    private boolean giftbalance_default;
    private boolean balance_default;
    private int feedisplay;


    private String freightFreeAmount;
    private String oriamount;
    private int freightCouponId;
    private String vipCheap;
    private OrderModel2 orderModel = new OrderModel2();
    /**
     * Created anew each time a submit returns status -1000.
     */
    VerPswDialog verPswDialog;//输入密码的dialog
    /**
     * Handed to each new VerPswDialog and updated through fingerWrongTimes, so the fingerprint
     * failure count carries over from one dialog to the next.
     */
    int fingerCheckTimes = 0;
    private String scanCode;
    /**
     * The value parsed from the scanned code, attached to orderModel on every submit.
     */
    private String jsondata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView must run before initData because initData writes
        // amount_view. initData must run before both requests because they send amount. The two
        // requests are independent and may finish in either order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_pay_order);
        initView();
        initData();
        initBind();
        loadUseCoupon();
        setDiscount();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this pair is handled; 55 is the request code used to launch UseCoupon. Other
        // results, including request 24 from PaySuccess, fall through with no effect.
        if (requestCode == 55 && resultCode == 54) {
            if (data != null) {
                // Replaces the whole selection. upDateCoupon then reprices it through setDiscount,
                // and loadUseCoupon refetches the lists so their isSelect flags follow the new
                // choice.
                couponIds = data.getStringArrayListExtra("couponids");
                Log.e("asda", StringUtils.listToString(couponIds));
                upDateCoupon();
                loadUseCoupon();
            }
        }
    }

    /**
     * Updates the coupon labels for the current couponIds. The amount shown comes from the
     * previous setDiscount reply, and the setDiscount call at the end asks for figures for the new
     * selection. When couponIds is non-empty but canUseList is empty, the labels are left
     * unchanged.
     */
    private void upDateCoupon() {
        if (couponIds.size() > 0) {
            if (canUseList.size() > 0) {
                confirm_order_iscoupon.setText("优惠" + df.format(couponDiscountAmount) + "元");
                discount_box.setVisibility(View.VISIBLE);
                dicount_coupon.setText("-¥" + df.format(couponDiscountAmount));
                orderModel.setCouponIds(StringUtils.listToString(couponIds));
            }
        } else {
            confirm_order_iscoupon.setText("去使用优惠券");
            discount_box.setVisibility(View.GONE);
            // orderModel carries "0" when no coupon is chosen, while settlementInfo gets an empty
            // string in that case.
            orderModel.setCouponIds("0");
        }
        setDiscount();
    }

    /**
     * Sends the order. It can run again from the password or fingerprint dialog, and each run
     * reuses the same orderModel with whatever password or fingerprint flag was set before.
     */
    private void submitOrder() {

        String content = String.valueOf(remark.getText());
        // A blank remark leaves any earlier content on orderModel untouched.
        if (!content.trim().equals("")) {
            orderModel.setContent(content);
        }
        // Counts UTF-16 chars, so each Chinese character counts as one. The check runs after
        // setContent, so an overlong remark stays on the model while the request is skipped.
        if (content.length() > 45) {
            T.showToast("留言长度不能超过45个字");
            return;
        }
        Gson gson = new Gson();
        orderModel.setJsondata(jsondata);
        String orderJson = gson.toJson(orderModel);
        // A toast with msg appears for every status before branching. Status 0 opens Pay, status 1
        // opens PaySuccess with amount 0, -1001 opens MsgValidateActivity, and -1000 asks for a
        // password or fingerprint and then resubmits.
        Request.getInstance().submitMinProgramOrder(this, orderJson, new CommonCallback() {
            @Override
            public void onSuccess(String response, final int status, String msg) throws JSONException {
                Toast.makeText(MinProgramOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                Log.e("小程序线下下单", response);
                if (status == 0) {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    int orderid = data.getInt("orderid");
                    // This screen closes before Pay starts, and Pay is started with CLEAR_TOP.
                    finish();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderid);
                    // Pay receives the payable shown on this screen.
                    bundle.putDouble("amount", Double.parseDouble(confirm_order_details_payables.getText().toString()));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(MinProgramOrderActivity.this, Pay.class);
                    startActivity(intent);
                } else if (status == 1) {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    final Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    PaySuccessAddressModel addressModel;
                    // The address is optional; without it PaySuccess gets no "data" extra, only
                    // the zero amount.
                    if (!data.isNull("address")) {
                        JSONObject objaddress = data.getJSONObject("address");
                        addressModel = new PaySuccessAddressModel();
                        PaySuccessModel paySuccessModel = new PaySuccessModel();
                        paySuccessModel.setDelivery(data.getString("delivery"));
                        paySuccessModel.setId(data.getInt("id"));
                        addressModel.setAddress(objaddress.getString("address"));
                        addressModel.setCnee(objaddress.getString("cnee"));
                        addressModel.setCneeMobilePhone(objaddress.getString("cneeMobilePhone"));
                        addressModel.setName(objaddress.getString("name"));
                        paySuccessModel.setPaySuccessAddressModle(addressModel);
                        intent.putExtra("data", paySuccessModel);
                    }
                    bundle.putDouble("amount", 0);
                    intent.putExtras(bundle);
                    intent.setClass(MinProgramOrderActivity.this, PaySuccess.class);
                    // In this branch the activity is not finished, so it stays beneath PaySuccess.
                    startActivityForResult(intent, 24);
                } else if (status == -1001) {
                    Intent intent = new Intent();
                    // The isConfirmOrder flag tells MsgValidateActivity that this confirmation
                    // screen launched it.
                    intent.putExtra("isConfirmOrder", true);
                    intent.setClass(MinProgramOrderActivity.this, MsgValidateActivity.class);
                    startActivity(intent);
                } else if (status == -1000) {//判断是否开启指纹
                    //开启弹密码窗
                    verPswDialog = new VerPswDialog(MinProgramOrderActivity.this, Common.isSupportFingerprint(MinProgramOrderActivity.this), fingerCheckTimes) {
                        @Override
                        public void fingerWrongTimes(int times) {
                            MinProgramOrderActivity.this.fingerCheckTimes = times;
                        }

                        @Override
                        public void getPsw(String psw) {
                            // An empty password does nothing and sends no resubmit. A non-empty
                            // one is kept on orderModel, so later submits from this screen also
                            // carry it.
                            if (!psw.equals("")) {
                                orderModel.setSafePassword(psw);
                                submitOrder();
                            }
                        }

                        @Override
                        public void getFinger(boolean isFingerOk) {
                            // Once the flag is true it is never set back to false here. The
                            // resubmit happens whatever isFingerOk is.
                            if (!orderModel.isFingerprint()) {
                                orderModel.setFingerprint(isFingerOk);
                            }
                            submitOrder();
                        }
                    };
                    verPswDialog.show();
                }
            }

            @Override
            public void onError(Exception e) {
                // Any transport failure shows the same retry toast, and orderModel keeps its state
                // for the next attempt.
                T.showToast("下单失败，请重试");
            }
        });
    }

    private void initBind() {

        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        balance_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip only decides what is requested; the reply's balance_default then sets
                // both the flag and the switch state.
                toggleBalance = !toggleBalance;
                settlementInfo.setToggleBalance(toggleBalance);
                setDiscount();
            }
        });
        card_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the negation before flipping, so the stored value and the field end up
                // equal. For example, false stores true and the field becomes true.
                SPUtils.getInstance().put("isUseGiftCard", !toggleGiftCard);
                toggleGiftCard = !toggleGiftCard;
                settlementInfo.setToggleGiftCard(toggleGiftCard);
                setDiscount();
            }
        });
    }

    /**
     * Rebuilds every field of settlementInfo from current state and asks the server to price the
     * order. On status 0 it stores the reply in fields, redraws the deduction rows and payable,
     * copies the deductions onto orderModel and (re)attaches the submit handler.
     */
    private void setDiscount() {
        //优惠券
        String couponIds1 = "";
        // An empty or null selection sends an empty string as couponIds.
        if (couponIds != null && couponIds.size() > 0) {
            couponIds1 = StringUtils.listToString(couponIds);
        }
        // Read from SPUtils under "mobilephone", with "" when nothing is stored.
        String mobile = (String) SPUtils.getInstance().get("mobilephone", "");
        settlementInfo.setToggleGiftCard(toggleGiftCard);
        settlementInfo.setCouponIds(couponIds1);
        settlementInfo.setToggleBalance(toggleBalance);
        settlementInfo.setCneeMobilePhone(mobile);
        settlementInfo.setToggleFreightCoupon(toggleFreightCoupon);
        //免运费策略
        settlementInfo.setFreightCouponIds(StringUtils.listToString(freightCouponIds));

        //小程序下单信息
        settlementInfo.setAmount(amount);
        settlementInfo.setOrderno(orderno);
        settlementInfo.setPaycodets(paycodets);
        settlementInfo.setPaycodernd(paycodernd);
        settlementInfo.setDsid(dsid);
        settlementInfo.setPaycodesign(paycodesign);

        Log.e("settlementInfo", GsonUtil.getGson().toJson(settlementInfo));
        Request.getInstance().getMinProgramOrderInfo(this, settlementInfo, new CommonCallback() {
            @Override
            public void onSuccess(String response, int status, String msg) throws JSONException {
                Log.e("获取优惠信息", response);
                if (status == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    newBalance = data.getString("balance");
                    balance_diff = data.getString("balance_diff");
                    balance_display = data.getBoolean("balance_display");
                    balance_enabled = data.getBoolean("balance_enabled");
                    // The server's default replaces whatever the switch click set, and the
                    // switches are redrawn from these flags below.
                    toggleBalance = data.getBoolean("balance_default");

                    giftBalance = data.getString("giftBalance");
                    giftbalance_diff = data.getString("giftbalance_diff");

                    giftbalance_display = data.getBoolean("giftbalance_display");
                    giftbalance_enabled = data.getBoolean("giftbalance_enabled");
                    toggleGiftCard = data.getBoolean("giftbalance_default");
                    // This local shadows the field. It is the server's payable, while the field
                    // keeps the scanned amount.
                    String amount = data.getString("amount");

                    // Double.valueOf throws NumberFormatException when "couponAmount" is not
                    // numeric, which ends this callback before any view is updated.
                    couponDiscountAmount = Double.valueOf(data.getString("couponAmount"));

                    freight_free_amount.setText(freightFreeAmount);
                    // Adds the strike-through flag to the existing paint flags instead of
                    // replacing them.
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

                    // Zero is detected by exact text. "0.00", "0.0" and "0" hide the row, but
                    // "0.000" would still show it.
                    if (balance_diff.equals("0.00") || balance_diff.equals("0.0") || balance_diff.equals("0")) {
                        free_balance_box.setVisibility(View.GONE);
                    } else {
                        free_balance_box.setVisibility(View.VISIBLE);
                    }

                    if (giftbalance_display) {
                        card_box.setVisibility(View.VISIBLE);
                        card_balance.setText("余额" + " ¥" + giftBalance);
                        card_deductible.setText("喵趣礼品卡抵扣" + " ¥" + giftbalance_diff);
                        // setOpened makes the card switch show the toggleGiftCard value from the
                        // reply, not the value from the click.
                        card_switch.setOpened(toggleGiftCard);
                        card_balance_discount.setText("- ¥" + giftbalance_diff);
                    } else {
                        card_box.setVisibility(View.GONE);
                    }

                    // The same text-based zero test as the balance row, applied to the gift card
                    // deduction.
                    if (giftbalance_diff.equals("0.00") || giftbalance_diff.equals("0.0") || giftbalance_diff.equals("0")) {
                        free_card_box.setVisibility(View.GONE);
                    } else {
                        free_card_box.setVisibility(View.VISIBLE);
                    }

                    if (freightCoupon_display) {
                        fright_discount_box.setVisibility(View.VISIBLE);
                        fright_discount.setVisibility(View.VISIBLE);
                        fright_switch.setOpened(toggleFreightCoupon);
                        free_price_discount.setText("- ¥" + freightCouponFee);
                        // The switch is marked invalid when the freight coupon is not enabled.
                        fright_switch.setInvalid(!freightCoupon_enabled);
                    } else {
                        fright_discount_box.setVisibility(View.GONE);
                        fright_discount.setVisibility(View.GONE);
                    }

                    // A feedisplay of 0 hides the freight row; any other value shows it with
                    // totalFreightFee.
                    if (feedisplay == 0) {
                        fright_box.setVisibility(View.GONE);
                    } else {
                        fright_box.setVisibility(View.VISIBLE);
                        free_price.setText("¥" + totalFreightFee);
                    }
                    // The payable is written without a symbol because submitOrder parses it as a
                    // double; the total line carries "¥".
                    confirm_order_details_payables.setText(amount);
                    confirm_order_total.setText("¥" + amount);
                    // Uses the scanned amount field, not the payable above.
                    orderModel.setAmount(MinProgramOrderActivity.this.amount);
                    // Both deductions come from the same reply that drew the rows, so the
                    // submitted balance and gift card amounts match the screen. parseDouble throws
                    // if either one is not numeric.
                    orderModel.setBalance(Double.parseDouble(balance_diff));
                    orderModel.setGiftcardbalance(Double.parseDouble(giftbalance_diff));
                    // The submit button gets its listener only after the first successful reply,
                    // so taps before that do nothing. Each later reply replaces the listener.
                    confirm_order_details_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitOrder();
                        }
                    });
                }
            }

            // On failure the views keep the values from the last successful reply.
            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * Each cast must match the view type in activity_offline_pay_order. A mismatched type throws
     * ClassCastException, and an id missing from that layout gives null.
     */
    private void initView() {
        amount_view = (TextView) findViewById(R.id.amount_view);
        login_title = (RelativeLayout) findViewById(R.id.login_title);
        login_close = (ImageView) findViewById(R.id.login_close);
        line1 = findViewById(R.id.line1);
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
     * Fetches the coupons for the current selection and amount. It fills canUseList and
     * cantUseList, sets the coupon labels from the server's isSelect flags, and wires the coupon
     * row to open UseCoupon. The lists are emptied before the request, so the picker cannot open
     * until a reply arrives.
     */
    private void loadUseCoupon() {
        couponList = new ArrayList<>();
        couponNameList = new ArrayList<>();
        canUseList = new ArrayList<>();
        cantUseList = new ArrayList<>();
        String couponIds2 = "";

        if (couponIds != null && couponIds.size() > 0) {
            couponIds2 = StringUtils.listToString(couponIds);
        }

        // The selection is sent as the list itself.
        Request.getInstance().getOfflineCoupon(MinProgramOrderActivity.this, couponIds, amount, new CommonCallback() {

            @Override
            public void onSuccess(String response, int status, String msg) throws JSONException, IOException {
                Log.e("优惠券", response);
                // Status 0 and status 1 are both parsed as coupon data; any other status only
                // shows msg.
                if (status == 0 || status == 1) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray can = data.getJSONArray("can");
                    JSONArray cant = data.getJSONArray("cant");
                    if (can.length() > 0) {
                        for (int i = 0; i < can.length(); i++) {
                            // Each coupon starts with a fresh intros list, so no two models share
                            // text.
                            intros = new ArrayList<>();
                            CouponModel2 model = new CouponModel2();
                            JSONObject obj = can.getJSONObject(i);
                            model.setAmount(obj.getDouble("amount"));
                            model.setDiscountId(obj.getString("discountId"));
                            model.setCommonUse(obj.getBoolean("isCommonUse"));
                            model.setId(obj.getInt("id"));
                            model.setSummary(obj.getString("summary"));
                            model.setSelect(obj.getBoolean("isSelect"));
                            model.setCanUsed(obj.getInt("canUsed"));
                            model.setExpireddate(obj.getString("expireddate"));
                            model.setLimitIntro(obj.getString("limitIntro"));
                            model.setDays(obj.getInt("days"));
                            model.setRemark(obj.getString("remark"));
                            model.setCondition(obj.getString("condition"));
                            model.setStartdate(obj.getString("startdate"));
                            model.setEnddate(obj.getString("enddate"));
                            model.setName(obj.getString("name"));
                            model.setAmount_scale(obj.getString("amount_scale"));
                            for (int j = 0; j < obj.getJSONArray("intros").length(); j++) {
                                intros.add(String.valueOf(obj.getJSONArray("intros").get(j)));
                            }
                            String IntosStr = "";
                            for (int t = 0; t < intros.size(); t++) {
                                // In "t + 1 + ".."" the numbers are added before concatenation.
                                // For example, intros ["a","b"] build "1.a<br>2.b<br>", and the
                                // last pass cuts the final four chars to leave "1.a<br>2.b". No
                                // intros give "".
                                IntosStr += t + 1 + "." + intros.get(t) + "<br>";
                                if (t == intros.size() - 1) {
                                    IntosStr = IntosStr.substring(0, IntosStr.length() - 4);
                                }
                            }
                            model.setIntosStr(IntosStr);
                            canUseList.add(model);
                        }
                        double dicount_couponint = 0;
                        // This label stays when none of the usable coupons is marked selected.
                        confirm_order_iscoupon.setText("去使用优惠券");
                        // Sums the amounts of coupons the server marks as selected: selected
                        // coupons of 5 and 3 give "-¥8.00". The label ends up set by the last
                        // selected coupon in the list.
                        for (int i = 0; i < canUseList.size(); i++) {
                            if (canUseList.get(i).isSelect()) {
                                dicount_couponint += canUseList.get(i).getAmount();
                                confirm_order_iscoupon.setText(canUseList.get(i).getName());
                                dicount_coupon.setText("-¥" + df.format(dicount_couponint));
                            }
                        }
                    } else {
                        // With no usable coupons the discount row is hidden, whatever is in
                        // couponIds.
                        confirm_order_iscoupon.setText("无优惠券可用");
                        discount_box.setVisibility(View.GONE);
                    }

                    // Unusable coupons carry category and shop id lists but no isSelect or
                    // canUsed.
                    if (cant.length() > 0) {
                        for (int i = 0; i < cant.length(); i++) {
                            // New lists for each coupon, so each model is handed its own list
                            // objects.
                            cateIds = new ArrayList<>();
                            shopIds = new ArrayList<>();
                            intros = new ArrayList<>();
                            CouponModel2 model = new CouponModel2();
                            JSONObject obj = cant.getJSONObject(i);
                            model.setAmount(obj.getDouble("amount"));
                            model.setDiscountId(obj.getString("discountId"));
                            model.setCommonUse(obj.getBoolean("isCommonUse"));
                            model.setExpireddate(obj.getString("expireddate"));
                            model.setDays(obj.getInt("days"));
                            model.setLimitIntro(obj.getString("limitIntro"));
                            model.setRemark(obj.getString("remark"));
                            model.setCondition(obj.getString("condition"));
                            model.setId(obj.getInt("id"));

                            for (int j = 0; j < obj.getJSONArray("cateIds").length(); j++) {
                                cateIds.add(String.valueOf(obj.getJSONArray("cateIds").get(j)));
                            }
                            for (int j = 0; j < obj.getJSONArray("shopIds").length(); j++) {
                                shopIds.add(String.valueOf(obj.getJSONArray("shopIds").get(j)));
                            }
                            model.setCateIds(cateIds);
                            model.setShopIds(shopIds);
                            model.setSummary(obj.getString("summary"));
                            model.setStartdate(obj.getString("startdate"));
                            model.setEnddate(obj.getString("enddate"));
                            model.setName(obj.getString("name"));
                            model.setAmount_scale(obj.getString("amount_scale"));
                            for (int j = 0; j < obj.getJSONArray("intros").length(); j++) {
                                intros.add(String.valueOf(obj.getJSONArray("intros").get(j)));
                            }
                            String IntosStr = "";
                            for (int t = 0; t < intros.size(); t++) {
                                IntosStr += t + 1 + "." + intros.get(t) + "<br>";
                                if (t == intros.size() - 1) {
                                    // The same numbering and trailing "<br>" trim as for usable
                                    // coupons.
                                    IntosStr = IntosStr.substring(0, IntosStr.length() - 4);
                                }
                            }
                            model.setIntosStr(IntosStr);
                            cantUseList.add(model);
                        }
                    }

                    // The handler is attached only after a parsed reply and captures the fields,
                    // so it sends whatever lists and selection are current when tapped.
                    confirm_order_coupon_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("canUseList", (Serializable) canUseList);
                            intent.putExtra("cantUseList", (Serializable) cantUseList);
                            intent.putExtra("cheapAmount", couponDiscountAmount);
                            // This cast needs couponIds to be an ArrayList, which holds for both
                            // its initial value and the getStringArrayListExtra result.
                            intent.putStringArrayListExtra("couponids", (ArrayList<String>) couponIds);
                            // Opens the picker for regular coupons in offline mode, with the
                            // scanned amount.
                            intent.putExtra("isFreight", false);
                            intent.putExtra("isOffLine", true);
                            intent.putExtra("amount", amount);
                            intent.setClass(MinProgramOrderActivity.this, UseCoupon.class);
                            // Request code 55 is the one onActivityResult checks for.
                            startActivityForResult(intent, 55);
                        }
                    });
                } else {
                    // On other statuses the coupon row gets no click handler from this reply.
                    Toast.makeText(MinProgramOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
            }
        });
    }

    /**
     * Splits the scanned text. It drops the first 5 chars, splits the rest on "&", and takes the
     * text after the first "=" in the second and third parts. For example, after the first 5
     * chars, "x&k=ABC&n=12.50" gives jsondata "ABC" and amount "12.50".
     */
    private void initData() {
        scanCode = getIntent().getStringExtra("payurl");
        // A missing "payurl" extra makes scanCode null and this call throws.
        String substring = scanCode.substring(5);
        String[] split = substring.split("&");
        String json = split[1];
        // Fewer than three "&" parts, or a part without "=", throws
        // ArrayIndexOutOfBoundsException. A value that itself contains "=" keeps only the text
        // before its first "=".
        jsondata = json.split("=")[1];
        String amount = split[2];
        this.amount = amount.split("=")[1];
        // The scanned amount is shown as-is, while the payable shown later comes from the server.
        amount_view.setText("¥" + this.amount);
    }
}
