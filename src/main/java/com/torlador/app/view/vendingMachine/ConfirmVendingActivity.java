/*
 * Shows the confirmation screen for buying one vending-machine product, splits its price between
 * the account balance and a gift card, and submits the order. onCreate binds views and listeners,
 * reads the product from the launching Intent, then starts a chain: loadCardBalance fetches the
 * card balance and continues into loadBalance, whose reply feeds setBalanceDiscount.
 * setBalanceDiscount is the one place that writes both the on-screen amounts and the balance and
 * gift-card parts of orderModel. The two switches rerun it with new amounts, and submitOrder
 * serializes orderModel and may rerun itself after a password or fingerprint check.
 */
package com.torlador.app.view.vendingMachine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.loveplusplus.update.AppUtils;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.DatePickDialog;
import com.torlador.app.customView.dialog.FrightDialog;
import com.torlador.app.customView.dialog.VerPswDialog;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.SetSecondPswEvent;
import com.torlador.app.net.Cart;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.BalanceService;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SwitchView;
import com.torlador.app.utils.T;
import com.torlador.app.view.home.bean.CartSectionModel;
import com.torlador.app.view.order.bean.CouponModel2;
import com.torlador.app.view.order.bean.InvoiceModel;
import com.torlador.app.view.order.bean.OrderModel;
import com.torlador.app.view.order.bean.ShopsModel;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.pay.PaySuccess;
import com.torlador.app.view.pay.bean.PaySuccessAddressModel;
import com.torlador.app.view.pay.bean.PaySuccessModel;
import com.torlador.app.view.user.MsgValidateActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 确认订单
 */
public class ConfirmVendingActivity extends RxAppCompatActivity {

    private LinearLayout confirm_order_package_box_single,confirm_order_address_box2,confirm_order_package_box;
    private RecyclerView confirm_order_package,packageRecyclerView;
    private ImageView confirm_order_package_prod_img;
    private TagTextView confirm_order_package_prod_name;
    private TextView confirm_order_package_prod_specification, confirm_order_package_prod_price,
        confirm_order_package_nameUnit, confirm_order_package_quantity,  confirm_order_package_nameUnit_b
    ,confirm_order_total,confirm_order_details_submit,balance_discount,allbalanceTv,balanceTv;
    private LinearLayout allbalance_box;
    private LinearLayout balance_box;
    private ImageView login_close;
    private SwitchView balance_switch, card_switch;
    private RelativeLayout free_card_box, free_balance_box;
    private RelativeLayout card_box;
    private TextView card_balance;
    private TextView card_deductible;
    private TextView card_balance_discount;
    private ImageView mzConfirmOrderPackageProdImg;
    private TextView mzConfirmOrderPackageProdName;
    private TextView mzConfirmOrderPackageProdSpecification;
    private TextView mzConfirmOrderPackageNameUnitB;
    private TextView mzConfirmOrderPackageQuantity;
    private View addline, mask;
    private ImageView arrow, notice, spring_img;
    private RelativeLayout confirm_order_address_box, fright_notice_box, one_prod_total_box;
    private LinearLayout confirm_order_address_hasAddress, confirm_order_coupon_box, confirm_order_invoice_box,
        confirm_order_package_list, machiningTagsContent, nextDay_box, spring_box, stockout_llt, submit_llt, today_box;
    private TextView confirm_order_address_details, confirm_order_address_hasNoAddress, confirm_order_address_name,
        confirm_order_address_tel, confirm_order_confirm_time_btn, confirm_order_iscoupon, confirm_order_isinvoice,
        confirm_order_package_num, confirm_order_time_section, dicount_coupon, free_price, machiningTagsBox,
        nextDay_date, oTag, one_prod_total, stockout_tv, today_btn, today_date, tomorow_btn;
    private List<CouponModel2> couponList;
    private List<String> couponNameList, discountids, options1Items, options2Items, optionsIsfullTipsItems, sectionList;
    private List<Boolean> optionsIsfullItems1, optionsIsfullItems2;
    private DatePickDialog datePickDialog;
    private FrightDialog frightDialog;
    private RadioButton dontwant, wait;
    private RadioGroup stockout_gp;
    private EditText remark;

    private List<CartSectionModel> cartSectionModelList = new ArrayList<>();
    private InvoiceModel invoiceModel = new InvoiceModel();
    /**
     * Formats amounts with at least one integer digit and exactly two decimals, e.g. 7.5 becomes
     * "7.50"; amounts stored in orderModel are rounded by formatting with it and parsing the text
     * back.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private Cart cart = new Cart();
    private TextView confirm_order_details_payables;
    /**
     * Request body for submitOrder: initData fills product, quantity and amount,
     * setBalanceDiscount fills the balance and gift-card parts, and the password and fingerprint
     * flag come from the RxBus event and the verification dialog.
     */
    private OrderModel orderModel = new OrderModel();

    //可使用优惠券列表
    private List<CouponModel2> canUseList = new ArrayList<>();
    private List<CouponModel2> cantUseList = new ArrayList<>();

    private List<ShopsModel> shopsModelList;

    private double behindDiscount = 0;

    /**
     * Order total, count times unit price, set once in initData; every setBalanceDiscount call
     * starts from it.
     */
    private double total = 0;
    List<String> couponIds = new ArrayList<>();
    private List<String> noStockProdIdList = new ArrayList<>();
    private List<String> cateIds = new ArrayList<>();
    private List<String> shopIds = new ArrayList<>();
    /**
     * Passed as the coupon discount to every setBalanceDiscount call; nothing in this class
     * assigns it, so it stays 0 and payable equals total.
     */
    private Double couponDiscountAmount = 0D;
    /**
     * Account balance from the last loadBalance reply, forced to 0 when the reply is zero.
     */
    private Double balance = 0D;
    /**
     * Balance actually applied: equal to balance while balance_switch is on, otherwise 0; passed
     * as setBalanceDiscount's balanceAmount.
     */
    private Double currectbalance = 0D;
    /**
     * Gift-card amount applied, cardBalance2 while card_switch is on and 0 otherwise; passed as
     * setBalanceDiscount's third argument.
     */
    private Double cardBalance = 0D;
    /**
     * Written by setBalanceDiscount; in most branches it is the gift-card deduction, but in the
     * no-balance branch where the card covers only part, it holds the amount still to pay.
     */
    private Double cardDeductible = 0D;
    /**
     * Full gift-card balance from loadCardBalance, kept so card_switch can apply it again after
     * being switched off.
     */
    private Double cardBalance2 = 0D;
    /**
     * Gift-card switch choice saved by the card_switch listener; read when the activity is
     * constructed so initData can restore the switch and loadCardBalance can decide whether to
     * show the deduction row.
     */
    boolean isUseGiftCard = (boolean) SPUtils.getInstance().get("isUseGiftCard", false);
    private String cardOrBalancePayPsw = "";
    VerPswDialog verPswDialog;
    /**
     * Failed fingerprint attempts reported by the dialog, handed to the next dialog built in
     * submitOrder so the count carries across retries.
     */
    int fingerCheckTimes = 0;
    String prodName, spec, unit, imgUrl;
    /**
     * From the Intent extras; -1 when an extra is absent.
     */
    int id, count;
    /**
     * Unit price from the "price" extra, -1 when absent; multiplied by count to give total.
     */
    double realPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_vending);
        // initView must run first: initBind and initData call methods on the view fields it
        // assigns, which are null before it.
        initView();
        initBind();
        // initData runs before loadCardBalance so card_switch already reflects the saved
        // preference when the card-balance reply checks it.
        initData();
        loadCardBalance();
        // Until the activity is destroyed, each SetSecondPswEvent stores its password in
        // orderModel so the next submitOrder sends it; the order is not resubmitted from here.
        RxBus.Companion.getDefault().toObservable(SetSecondPswEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                String psw = (((SetSecondPswEvent) obj).getPsw());
                orderModel.setSafePassword(psw);
            }
        });
    }

    /**
     * Fetches the gift-card balance. On code 0 with a positive value it shows the card row and
     * applies the amount only while card_switch is on; with 0 or less no card view changes and
     * cardBalance keeps its value, 0 on first load.
     */
    private void loadCardBalance() {
        Request.getInstance().loadCardBalance(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("加载礼品卡余额response", response);
                if (code == 0) {
                    cardBalance2 = new JSONObject(response).getDouble("data");
                    if (cardBalance2 > 0) {
                        // free_card_box, the deduction row, follows the saved preference, while
                        // card_box with the switch is shown whenever the card has money.
                        if (isUseGiftCard) {
                            free_card_box.setVisibility(View.VISIBLE);
                        }
                        card_box.setVisibility(View.VISIBLE);
                        // Appended without df, so e.g. 12.5 shows as 12.5 rather than 12.50.
                        card_balance.setText("余额 ¥" + cardBalance2 + "");
                        if (card_switch.isOpened()) {
                            cardBalance = new JSONObject(response).getDouble("data");
                        } else cardBalance = 0D;
                    }
                    // Also runs on any other code and on error, so the balance is still loaded and
                    // the totals are worked out.
                    loadBalance();
                } else {
                    T.showToast(msg);
                    loadBalance();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                loadBalance();
            }
        });
    }

    /**
     * 设置所有折扣
     */
    private void setBalanceDiscount(Double couponDiscount, Double balanceAmount, Double cardDeductible) {

        // Payable is total less the coupon discount, floored at 0 so a coupon larger than the
        // total cannot make it negative. The rest spends the balance first, then the gift card,
        // and writes both the labels and orderModel.
        Double payable;
        if (total > couponDiscount) {
            payable = total - couponDiscount;
        } else {
            payable = 0D;
        }

        // balanceAmount only selects the branch: when it is non-zero, the field balance, not the
        // argument, is what gets deducted.
        if (balanceAmount != 0D) {
            free_balance_box.setVisibility(View.VISIBLE);
            if (balance >= payable) {
                // 余额足够支付

                balanceTv.setText(df.format(payable));
                balance_discount.setText("- ¥" + df.format(payable));

                // When the balance alone covers payable the card is not used, so its row shows 0
                // and orderModel's gift-card part is set to 0.
                if (cardDeductible != 0D) {
                    card_deductible.setText("虾笨礼品卡抵扣 ¥" + df.format(0));
                    card_balance_discount.setText("- ¥" + df.format(0));
                }

                orderModel.setBalance(payable);
                orderModel.setGiftcardbalance(0D);
                confirm_order_details_payables.setText("0.00");
            } else {
                if (cardDeductible != 0D) {
                    // The balance is spent in full and the card covers the rest up to its value.
                    // Example: payable 30, balance 10, card 50: the remaining 20 fits, so 20 is
                    // deducted and 0 is left; with card 15, 15 is deducted and 30 - 15 - 10 = 5 is
                    // left.
                    if (cardDeductible >= (payable - balance)) {
                        this.cardDeductible = payable - balance;
                        confirm_order_details_payables.setText("" + df.format(0));
                    } else {
                        this.cardDeductible = cardDeductible;

                        confirm_order_details_payables.setText(df.format(payable - this.cardDeductible - balance));
                    }

                    card_deductible.setText("虾笨礼品卡抵扣 ¥" + df.format(this.cardDeductible));
                    card_balance_discount.setText("- ¥" + df.format(this.cardDeductible));
                    balance_discount.setText("- ¥" + df.format(balance));
                    // Formatting and parsing back stores the gift-card part at two decimals.
                    orderModel.setGiftcardbalance(Double.parseDouble(df.format(this.cardDeductible)));
                    orderModel.setBalance(balance);
                    balanceTv.setText(df.format(balance));
                } else {
                    //虾笨礼品卡 不抵扣
                    card_deductible.setText("虾笨礼品卡抵扣 ¥" + df.format(0));
                    // No card: the whole balance is deducted and payable minus balance remains,
                    // e.g. 30 - 10 = 20.
                    balanceTv.setText(df.format(balance));
                    balance_discount.setText("- ¥" + df.format(balance));
                    orderModel.setBalance(balance);
                    confirm_order_details_payables.setText(df.format(payable - balance));
                }
            }
        } else {//不使用余额

            // Shows the full payable first; overwritten below when a card amount applies.
            confirm_order_details_payables.setText(df.format(payable));

            if (cardDeductible != 0D) {
                // Strictly greater: a card exactly equal to payable takes the else branch, which
                // gives the same outcome, 0 left and the whole card deducted.
                if (cardDeductible > payable) {
                    //卡余额足够支付
                    this.cardDeductible = payable;
                    confirm_order_details_payables.setText("" + df.format(0));
                    card_deductible.setText("虾笨礼品卡抵扣 ¥" + df.format(payable));
                    orderModel.setGiftcardbalance(Double.parseDouble(df.format(payable)));
                    card_balance_discount.setText("- ¥" + df.format(payable));
                } else {
                    // Example: payable 30 and card 12 leave 18, which this field holds and the
                    // screen shows, while 12.00 goes to orderModel as the gift-card part.
                    this.cardDeductible = payable - cardDeductible;
                    confirm_order_details_payables.setText("" + df.format(this.cardDeductible));
                    //设置虾笨礼品卡抵扣明细
                    card_deductible.setText("虾笨礼品卡抵扣 ¥" + df.format(cardDeductible));
                    orderModel.setGiftcardbalance(Double.parseDouble(df.format(cardDeductible)));
                    card_balance_discount.setText("- ¥" + df.format(cardDeductible));
                }
            } else {
                // 虾笨卡抵扣0
                card_deductible.setText("虾笨礼品卡抵扣 ¥" + df.format(0));
            }
            //使用卡抵扣，不适用余额
            free_balance_box.setVisibility(View.GONE);

            // Without the balance, its row is hidden and the order carries a zero balance part.
            orderModel.setBalance(0D);
            balanceTv.setText("" + df.format(0));
        }

    }

    /**
     * Requests the account balance for the stored delivery site and token, with the app version
     * name, on an IO thread, and handles the reply on the main thread. On success it shows or
     * hides the balance rows and recomputes; on failure it only prints the stack trace, leaving
     * the amounts already on screen.
     */
    private void loadBalance() {
        RetrofitProvider.getInstance().create(BalanceService.class).getBalance((String) SPUtils.getInstance().get("deliverSiteId", ""), (String) SPUtils.getInstance().get("token", ""), AppUtils.getVersionName(this), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BalanceService.BalanceRes>() {
                    @Override
                    public void call(BalanceService.BalanceRes res) {
                        balance = res.getData();
                        // Zero is detected by the Double's string form. A zero balance then
                        // reaches setBalanceDiscount as balanceAmount 0, selecting its no-balance
                        // branch.
                        if (balance.toString().equals("0") || balance.toString().equals("0.0") || balance.toString().equals("0.00")) {

                            balance_box.setVisibility(View.GONE);
                            free_balance_box.setVisibility(View.GONE);
                            currectbalance = 0D;
                            balance = 0D;
                            orderModel.setBalance(0D);
                        } else {
                            balance_box.setVisibility(View.VISIBLE);
                            free_balance_box.setVisibility(View.VISIBLE);
                            // A nonzero balance is applied only while balance_switch is on.
                            currectbalance = balance_switch.isOpened() ? balance : 0D;
                            allbalanceTv.setText(df.format(balance));
                        }
                        // Runs after both branches, so this is where payable and deductions are
                        // first shown once loading finishes.
                        setBalanceDiscount(couponDiscountAmount, currectbalance, cardBalance);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void initBind() {
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The handler reads the switch state, maps it to the applied balance and recomputes every
        // amount, so switching off restores the payable less any card part.
        balance_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (balance_switch.isOpened()) {
                    currectbalance = balance;
                    setBalanceDiscount(couponDiscountAmount, currectbalance, cardBalance);
                } else {
                    currectbalance = 0D;
                    setBalanceDiscount(couponDiscountAmount, currectbalance, cardBalance);
                }
            }
        });
        // Switching on applies the full card balance from cardBalance2 and saves the choice.
        // Switching off also sets orderModel's gift-card part to 0 here, because
        // setBalanceDiscount with a zero card amount does not set it in every branch.
        card_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card_switch.isOpened()) {
                    cardBalance = cardBalance2;
                    free_card_box.setVisibility(View.VISIBLE);
                    SPUtils.getInstance().put("isUseGiftCard", true);
                    setBalanceDiscount(couponDiscountAmount, currectbalance, cardBalance);

                } else {
                    SPUtils.getInstance().put("isUseGiftCard", false);
                    free_card_box.setVisibility(View.GONE);
                    orderModel.setGiftcardbalance(0D);
                    cardBalance = 0D;
                    setBalanceDiscount(couponDiscountAmount, currectbalance, cardBalance);
                }
            }
        });

        confirm_order_details_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    private void initData() {
        // Reads the product from the Intent extras; id, count and price fall back to -1 when
        // missing.
        Intent intent = getIntent();
        prodName = intent.getStringExtra("name");
        spec = intent.getStringExtra("spec");
        unit = intent.getStringExtra("unit");
        imgUrl = intent.getStringExtra("imgUrl");
        id = intent.getIntExtra("id", -1);
        realPrice = intent.getDoubleExtra("price", -1);
        count = intent.getIntExtra("count", -1);

        // Picasso loads the image asynchronously into the product view.
        Picasso.with(this).load(imgUrl).into(confirm_order_package_prod_img);
        confirm_order_package_prod_name.setText(prodName);
        confirm_order_package_prod_specification.setText(spec);
        confirm_order_package_prod_price.setText(realPrice + "");
        confirm_order_package_nameUnit.setText("/" + unit);
        confirm_order_package_quantity.setText("数量：" + count);
        confirm_order_package_nameUnit_b.setText(unit);

        // Example: count 3 at price 2.5 gives total 7.5, shown as "7.50"; orderModel's amount
        // keeps this unrounded total, which submitOrder rounds before passing it to Pay.
        total = count * realPrice;
        confirm_order_total.setText(df.format(total));

        orderModel.setQuantity(count);
        orderModel.setProductId(id);
        orderModel.setAmount(total);

        // Restores the switch from the saved preference before loadCardBalance reads
        // card_switch.isOpened().
        if (isUseGiftCard) {
            card_switch.setOpened(true);
        } else {
            card_switch.setOpened(false);
        }

    }

    private void submitOrder() {
        // The whole orderModel is serialized, including the balance and gift-card parts set by the
        // last setBalanceDiscount call; the reply code picks what happens next.
        String json = new Gson().toJson(orderModel);
        Log.e("订单json", "productId=" + id + ", quantity=" + count);
        Request.getInstance().submitOrderForVending(this, json, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("确定订单", response);
                // The server message is toasted for every reply code, including those handled
                // below.
                Toast.makeText(ConfirmVendingActivity.this, msg, Toast.LENGTH_SHORT).show();
                if (code == 0) {

                    // Code 0: the order id from data goes to the Pay screen. This activity
                    // finishes first, so going back from Pay does not return here; the amount
                    // passed is the total rounded to two decimals, not the payable left after
                    // deductions.
                    int orderId = new JSONObject(response).getJSONObject("data").getInt("orderid");
                    finish();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderId);
                    bundle.putBoolean("isvmc", true);
                    bundle.putDouble("amount", Double.parseDouble(df.format(orderModel.getAmount())));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(ConfirmVendingActivity.this, Pay.class);
                    startActivity(intent);
                } else if (code == 1) {
                    // Code 1: a delivery value, an id and the address fields from data go into a
                    // PaySuccessModel, and the pay-success screen opens directly with amount 0
                    // instead of Pay; this activity stays open.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    JSONObject addrJO = jsonObject.getJSONObject("address");
                    PaySuccessAddressModel addressModel = new PaySuccessAddressModel();
                    PaySuccessModel model = new PaySuccessModel();
                    model.setDelivery(jsonObject.getString("delivery"));
                    model.setId(jsonObject.getInt("id"));
                    addressModel.setAddress(addrJO.getString("address"));
                    addressModel.setCnee(addrJO.getString("cnee"));
                    addressModel.setCneeMobilePhone(addrJO.getString("cneeMobilePhone"));
                    addressModel.setName(addrJO.getString("name"));
                    model.setPaySuccessAddressModle(addressModel);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("amount", 0D);
                    bundle.putBoolean("isvmc", true);
                    intent.putExtras(bundle);
                    intent.putExtra("data", model);
                    intent.setClass(ConfirmVendingActivity.this, PaySuccess.class);
                    startActivityForResult(intent, 24);
                } else if (code == -1001) {
//                            设置安全验证
                    Intent intent = new Intent();
                    // Code -1001 opens MsgValidateActivity marked as coming from order
                    // confirmation; a password then reaches orderModel only through the
                    // SetSecondPswEvent subscription in onCreate, and submit must be pressed
                    // again.
                    intent.putExtra("isConfirmOrder", true);
                    intent.setClass(ConfirmVendingActivity.this, MsgValidateActivity.class);
                    startActivity(intent);
                } else if (code == -1000) {
//                        验证安全密码
                    verPswDialog = new VerPswDialog(ConfirmVendingActivity.this, Common.isSupportFingerprint(ConfirmVendingActivity.this), fingerCheckTimes) {
                        @Override
                        public void fingerWrongTimes(int times) {
                            fingerCheckTimes = times;
                        }

                        @Override
                        public void getPsw(String psw) {
                            // An empty password is ignored and nothing is resubmitted; otherwise
                            // the order is sent again with the password attached.
                            if (!psw.equals("")) {
                                orderModel.setSafePassword(psw);
                                submitOrder();
                            }
                        }

                        @Override
                        public void getFinger(boolean isSuccess) {
                            // The fingerprint flag is only ever raised: once true, a later failed
                            // attempt does not clear it. Each fingerprint result resubmits the
                            // order.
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
            public void onError(Exception e) throws IOException, JSONException {
                // On a request error only a fixed failure toast appears; orderModel is unchanged,
                // so pressing submit again sends the same body.
                Toast.makeText(ConfirmVendingActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void initView() {
        // Assigns each view field that the other methods use; calls on any of them before this
        // runs would hit null.
        confirm_order_details_submit = (TextView) findViewById(R.id.confirm_order_details_submit);
        confirm_order_total = (TextView) findViewById(R.id.confirm_order_total);
        allbalanceTv = (TextView) findViewById(R.id.allbalanceTv);
//        单品
        confirm_order_package_prod_img = (ImageView) findViewById(R.id.confirm_order_package_prod_img);
        confirm_order_package_prod_name = (TagTextView) findViewById(R.id.confirm_order_package_prod_name);
        confirm_order_package_prod_specification = (TextView) findViewById(R.id.confirm_order_package_prod_specification);
        confirm_order_package_prod_price = (TextView) findViewById(R.id.confirm_order_package_prod_price);
        confirm_order_package_nameUnit = (TextView) findViewById(R.id.confirm_order_package_nameUnit);
        confirm_order_package_quantity = (TextView) findViewById(R.id.confirm_order_package_quantity);
        confirm_order_package_nameUnit_b = (TextView) findViewById(R.id.confirm_order_package_nameUnit_b);
        login_close = (ImageView) findViewById(R.id.login_close);
        card_switch = (SwitchView) findViewById(R.id.card_switch);
        balance_switch = (SwitchView) findViewById(R.id.balance_switch);
        free_card_box = (RelativeLayout) findViewById(R.id.free_card_box);
        free_balance_box = (RelativeLayout) findViewById(R.id.free_balance_box);
        balance_box = (LinearLayout) findViewById(R.id.balance_box);
        balanceTv = (TextView) findViewById(R.id.balanceTv);
        balance_discount = (TextView) findViewById(R.id.balance_discount);
        card_deductible = (TextView) findViewById(R.id.card_deductible);
        card_balance_discount = (TextView) findViewById(R.id.card_balance_discount);
        confirm_order_details_payables = (TextView) findViewById(R.id.confirm_order_details_payables);

        card_box = (RelativeLayout) findViewById(R.id.card_box);
        card_balance = (TextView) findViewById(R.id.card_balance);
    }

}
