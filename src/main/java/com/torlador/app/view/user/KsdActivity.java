/*
 * Hosts a payment web page where the user can add a coupon and turn balance or gift-card payment
 * on or off, reloading the page whenever a choice changes. Every load goes through getUrl, which
 * builds the query from balancePay, giftcardPay and couponId plus a timestamp and signature, and
 * sends the token and deliverSiteId headers built in initWebView. Turning a switch on first needs
 * a second-level password check, done once per screen and remembered in isValidate. If the account
 * has no such password, the switch type is saved and the user is sent to set one; a SetSwitchEvent
 * on RxBus later turns that switch on. Coupons are fetched on start and offered in a picker built
 * on first use.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.VerPswDialog;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.SetSwitchEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.Js;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SwitchView;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.CouponUnline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class KsdActivity extends RxAppCompatActivity {


    WebView webView;
    /**
     * Request headers attached to every loadUrl call, built once in initWebView from the stored
     * token and deliverSiteId.
     */
    Map<String, String> header;
    ImageView qcode_close, back;
    OptionsPickerView pvOptions1;
    private List<CouponUnline.DataBean> dataBeanList;
    private TextView coupon;
    SwitchView card_switch, balance_switch;
    /**
     * 1 while the balance switch is on and 0 while it is off; sent as the balancePay query value.
     */
    int balancePay = 0;
    /**
     * 1 while the gift-card switch is on and 0 while it is off; sent as the giftcardPay query
     * value.
     */
    int giftcardPay = 0;
    VerPswDialog verPswDialog;
    /**
     * Set once a password check has passed or a SetSwitchEvent arrives; after that, turning a
     * switch on skips the server check and dialog.
     */
    boolean isValidate = false;
    /**
     * Id of the picked coupon as a string, empty until one is picked, and sent in every URL.
     */
    private String couponId = "";
    private RelativeLayout coupon_btn;
    /**
     * Last URL built, overwritten on each getUrl call.
     */
    String url;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ksd);
        initView();
        // initWebView loads the page at once while both flags are still 0 and no coupon is picked,
        // so the first page has neither balance nor gift-card payment.
        initWebView();
        initBind();
        initData();
        loadCoupon();
        // The subscription lasts until onDestroy. The "switchType" value saved in verification
        // picks the switch to turn on: 1 means balance, and any other value, including the -1
        // default, means gift card.
        RxBus.Companion.getDefault().toObservable(SetSwitchEvent.class).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if(((int) SPUtils.getInstance().get("switchType", -1))==1){
                            balancePay=1;
                            balance_switch.setOpened(true);
                        }else {
                            giftcardPay=1;
                            card_switch.setOpened(true);
                        }
                        // Setting a password elsewhere counts as validation, so later switch-ons
                        // skip the check.
                        isValidate = true;
                        webView.loadUrl(getUrl(balancePay, giftcardPay), header);
                    }
                });
    }

    /**
     * Sets what the coupon button does: on code 0 it opens a picker of coupon names, on any other
     * code it shows the server message, and after a request error a tap fetches the coupons again.
     */
    private void loadCoupon() {
        Request.getInstance().getCouponNotOnline(this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String resultMsg) {
                Log.e("获取线下优惠券", result);
                if (code == 0) {
                    CouponUnline couponUnline = GsonUtil.getGson().fromJson(result, CouponUnline.class);
                    dataBeanList = couponUnline.getData();
                    // Names are appended in list order, so the picker index options1 maps straight
                    // back to dataBeanList.get(options1).
                    for (int i = 0; i < dataBeanList.size(); i++) {
                        couponNames.add(dataBeanList.get(i).getName());
                    }
                    coupon_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dataBeanList.size() == 0) {
                                T.showToast("没有可使用的优惠券");
                                return;
                            } else {
                                // Built on the first tap and reused afterwards, holding
                                // couponNames as filled at that time.
                                if (pvOptions1 == null) {
                                    pvOptions1 = new OptionsPickerBuilder(KsdActivity.this, new OnOptionsSelectListener() {
                                        @Override
                                        public void onOptionsSelect(int options1, int option2, int option3, View v) {
                                            coupon.setText(dataBeanList.get(options1).getName());
                                            // For example, a coupon with id 12 sets couponId to
                                            // "12", and the reload then sends couponId=12.
                                            couponId = dataBeanList.get(options1).getId() + "";
                                            webView.loadUrl(getUrl(balancePay, giftcardPay), header);
                                        }
                                    }).build();
                                    pvOptions1.setPicker(couponNames);
                                }
                                pvOptions1.show();
                            }
                        }
                    });
                } else {
                    coupon_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            T.showToast(resultMsg);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                coupon_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCoupon();
                    }
                });
            }
        });
    }

    /**
     * Picker labels, kept parallel to dataBeanList by index.
     */
    private List<String> couponNames = new ArrayList<>();

    /**
     * Handles a tap on either switch, with type 1 for balance and 0 for gift card as passed from
     * initBind. The switch's state after the tap is taken as the request. Turning on when already
     * validated just sets the flag and reloads. Turning on when not validated first asks the
     * server whether a second-level password exists. Turning off clears the flag and reloads.
     */
    private void verification(SwitchView view, int type) {
        if (view.isOpened()) {// 要打开
            if (isValidate) {
                view.setOpened(true);
                if (type == 1) {
                    balancePay = 1;
                } else {
                    giftcardPay = 1;
                }
                webView.loadUrl(getUrl(balancePay, giftcardPay), header);
            } else {
                Request.getInstance().isExistsSecondsPayPsw(this, new CommonCallback() {
                    @Override
                    public void onSuccess(String result, int code, String resultMsg) throws JSONException, IOException {
                        JSONObject object = new JSONObject(result);
                        // The "data" boolean in the reply tells whether a second-level password
                        // has been set.
                        boolean data = object.getBoolean("data");
                        Intent intent = new Intent();
                        if (data) {
                            // getPsw decides the outcome: any non-empty string marks the screen
                            // validated, sets the flag for this type and reloads, while an empty
                            // one turns the switch back off.
                            verPswDialog = new VerPswDialog(KsdActivity.this, -5, 0) {
                                @Override
                                public void getPsw(String psw) {
                                    if (!psw.equals("")) {
                                        isValidate = true;
                                        if (type == 1) {
                                            balancePay = 1;
                                        } else {
                                            giftcardPay = 1;
                                        }
                                        webView.loadUrl(getUrl(balancePay, giftcardPay), header);
                                    } else {
                                        view.setOpened(false);
                                    }
                                }

                                @Override
                                public void fingerWrongTimes(int WrongTimes) {
                                }

                                @Override
                                public void getFinger(boolean isHave) {
                                }
                            };
                            verPswDialog.show();
                        } else {
                            // With no password yet the switch reverts, and the type is saved under
                            // "switchType" so the RxBus handler in onCreate knows which switch to
                            // turn on after MsgValidateActivity.
                            view.setOpened(false);
                            SPUtils.getInstance().put("switchType", type);
                            T.showToast("为保证账户安全，请设置二级密码");
                            intent.setClass(KsdActivity.this, MsgValidateActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        // A failed request leaves the switch off and both flags unchanged.
                        view.setOpened(false);
                    }
                });
            }
        } else {
            // Turning a switch off never needs a password check.
            view.setOpened(false);
            if (type == 1) {
                balancePay = 0;
            } else {
                giftcardPay = 0;
            }
            webView.loadUrl(getUrl(balancePay, giftcardPay), header);
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);//允许JavaScript执行
        // Page scripts can reach a Js object under the name "torlador".
        webView.addJavascriptInterface(new Js(this), "torlador");//添加js监听 这样html就能调用客户端
        header = new HashMap<>();
        // Header values are read once here, so later loads keep sending the token stored when the
        // screen was created.
        header.put("token", (String) SPUtils.getInstance().get("token", ""));
        header.put("deliverSiteId", SPUtils.getInstance().get("deliverSiteId", "") + "");
        webView.loadUrl(getUrl(balancePay, giftcardPay), header);

    }

    /**
     * Signs the same four values that go into the query, taking a new timestamp on each call. For
     * example, balancePay 1, giftcardPay 0 and couponId "12" give KSD_PAY +
     * "?balancePay=1&giftcardPay=0&couponId=12&ts=" + ts + "&sign=" + sign.
     */
    private String getUrl(int balancePay, int giftcardPay) {
        Map<String, String> map = new HashMap<>();
        map.put("balancePay", balancePay + "");
        map.put("giftcardPay", giftcardPay + "");
        map.put("couponId", couponId + "");
        String ts = Encryption.getTs();
        map.put("ts", ts);
        Encryption encryption = new Encryption(map);
        String sign = encryption.getSign();
        url = Constant.KSD_PAY +"?balancePay=" + balancePay + "&giftcardPay=" + giftcardPay + "&couponId=" + couponId + "&ts=" + ts + "&sign=" + sign;
        return url;
    }

    private void initData() {
    }

    private void initBind() {
        qcode_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        card_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 selects the gift-card flag in verification.
                verification(card_switch, 0);
            }
        });
        balance_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 selects the balance flag and matches the "switchType" value the RxBus
                // handler checks.
                verification(balance_switch, 1);
            }
        });
    }

    private void initView() {
        coupon = (TextView) findViewById(R.id.coupon);
        coupon_btn = (RelativeLayout) findViewById(R.id.coupon_btn);

        qcode_close = (ImageView) findViewById(R.id.qcode_close);
        back = (ImageView) findViewById(R.id.back);
        // The web view id comes from the com.nbcb.cashier R class, not the app's own.
        webView = (WebView) findViewById(com.nbcb.cashier.R.id.webView);
        card_switch = (SwitchView) findViewById(R.id.card_switch);
        balance_switch = (SwitchView) findViewById(R.id.balance_switch);
    }
}
