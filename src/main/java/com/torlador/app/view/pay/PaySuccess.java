/*
 * Shows the result of a payment. The intent must carry a PaySuccessModel under data and an amount
 * extra, and may carry isgiftcard and isvmc flags that replace the address section with other
 * text. The pay-method label comes from the static Pay.PAY value, and an advert image and link
 * come from the setup-data request. Back, close and the home button return to MainActivity, while
 * the order button opens OrderList; both paths post a HomeShowEvent. At the end of onCreate it
 * shows IsFingerCheckDialog if neither stored fingerprint flag is set and the device passes every
 * capability check.
 */
package com.torlador.app.view.pay;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.dialog.IsFingerCheckDialog;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.pay.bean.PaySuccessAddressModel;
import com.torlador.app.view.pay.bean.PaySuccessModel;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付成功返回界面
 */

public class PaySuccess extends AppCompatActivity implements View.OnClickListener {

    private Button back_home, find_order;
    private ImageView pay_success_close;
    private TextView pay_method, delivery_time, name, tel, address, price_a, price_b;
    private PaySuccessModel data;
    private double amount;
    private boolean isgiftcard, isvmc;
    private TextView pay_success_top1, pay_success_top2;
    private ImageView ad;
    private int orderid;
    private PaySuccessAddressModel addressData;

    private IsFingerCheckDialog isFingerCheckDialog;
    LinearLayout address_box;
    View line4;

    /**
     * Formats with at least one integer digit and exactly two decimals, so 5 becomes 5.00 and 0.5
     * becomes 0.50.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // data must be present: its address model and id are read at once, and initView
        // dereferences addressData, so a missing extra throws here.
        data = (PaySuccessModel) getIntent().getSerializableExtra("data");
        Bundle bundle = getIntent().getExtras();
        amount = bundle.getDouble("amount");
        addressData = data.getPaySuccessAddressModle();
        isgiftcard = bundle.getBoolean("isgiftcard", false);
        isvmc = bundle.getBoolean("isvmc", false);
        orderid = data.getId();
        // initView must run before the flag handling below, because that code writes to views it
        // looks up; loadAd is asynchronous and fills ad later.
        initView();
        initBind();
        loadAd();
        // Gift-card mode hides the address box and the line4 divider and replaces the delivery
        // text; otherwise the model's delivery string is shown.
        if (isgiftcard == true) {
            address_box.setVisibility(View.GONE);
            pay_success_top1.setText("礼品卡购买成功");
            delivery_time.setText("如需使用，请绑定到账户");
            line4.setVisibility(View.GONE);
        } else {
            delivery_time.setText(data.getDelivery());
        }
        // Checked after the gift-card branch, so when both flags are set these texts win, while
        // line4 stays hidden from the gift-card branch.
        if (isvmc == true) {
            delivery_time.setText("请前往虾笨自动售货机取货");
            pay_success_top1.setText("您购买的商品待提货");
            address_box.setVisibility(View.GONE);
        }

        // Seeds both preference keys with false when they are absent.
        if (!SPUtils.getInstance().contains("isOpenFingerCheckDialog")){
            SPUtils.getInstance().put("isOpenFingerCheckDialog", false);
        }
        if (!SPUtils.getInstance().contains("isOpenFingerCheck")){
            SPUtils.getInstance().put("isOpenFingerCheck", false);
        }
        boolean isOpenFingerCheckDialog = (Boolean) SPUtils.getInstance().get("isOpenFingerCheckDialog", false);
        boolean isOpenFingerCheck = (Boolean) SPUtils.getInstance().get("isOpenFingerCheck", false);
        // The dialog is only considered when both flags are false and the device runs API 23 or
        // later, where FingerprintManager exists.
        if (!isOpenFingerCheck && !isOpenFingerCheckDialog){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                // Each failed check returns from onCreate early, which only skips the dialog
                // because these are the last steps. The checks are: no fingerprint service, no
                // sensor, no secure lock screen, or no enrolled fingerprint.
                if(fingerprintManager == null){
                    return;
                }
                if (!fingerprintManager.isHardwareDetected()){
                    return;
                }
                if (!keyguardManager.isKeyguardSecure()){
                    return;
                }
                if (!fingerprintManager.hasEnrolledFingerprints()){
                    return;
                }
                isFingerCheckDialog = new IsFingerCheckDialog(this);
                isFingerCheckDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PaySuccess"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PaySuccess");
    }

    /**
     * Expects data.adPayFinishPanel with imageUrl, content and name. Picasso loads the image into
     * ad, and a tap logs an analytics event and passes content and name to Common.Link. A missing
     * key throws before the click listener is attached.
     */
    private void loadAd() {
        //加载广告
        Request.getInstance().loadSetupData(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("支付成功后广告response",response);
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject adpayfinishpanel = data.getJSONObject("adPayFinishPanel");
                final String imgurl = adpayfinishpanel.getString("imageUrl");
                final String adLinkUrl = adpayfinishpanel.getString("content");
                final String adName = adpayfinishpanel.getString("name");
                Picasso.with(PaySuccess.this).load(imgurl).into(ad);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(PaySuccess.this,"paySucessAdClick");
                        Common.Link(PaySuccess.this, adLinkUrl, adName);
                    }
                });
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

        });
    }

    private void initBind() {
        pay_success_close.setOnClickListener(this);
        find_order.setOnClickListener(this);
        back_home.setOnClickListener(this);
    }

    private void initView() {
        pay_success_top1 = (TextView) findViewById(R.id.pay_success_top1);
        address_box = (LinearLayout) findViewById(R.id.address_box);
        pay_method = (TextView) findViewById(R.id.pay_method);
        delivery_time = (TextView) findViewById(R.id.delivery_time);
        line4 = (View) findViewById(R.id.line4);
        name = (TextView) findViewById(R.id.name);
        ad = (ImageView) findViewById(R.id.ad);
        tel = (TextView) findViewById(R.id.tel);
        address = (TextView) findViewById(R.id.address);
        price_a = (TextView) findViewById(R.id.price_a);
        price_b = (TextView) findViewById(R.id.price_b);
        pay_success_close = (ImageView) findViewById(R.id.pay_success_close);
        find_order = (Button) findViewById(R.id.find_order);
        back_home = (Button) findViewById(R.id.back_home);

        // Address fields are filled even when a flag hides address_box, so addressData is needed
        // in every mode.
        name.setText(addressData.getCnee());
        tel.setText(addressData.getCneeMobilePhone());
        address.setText(addressData.getAddress());
        // Both price views show the same amount; for example, 19.9 is displayed as ¥19.90.
        price_a.setText("¥" + df.format(amount));
        price_b.setText("¥" + df.format(amount));

        // Values 0 to 3 each select a specific method label; any other value falls back to the
        // generic online-payment label.
        if (Pay.PAY == 0) {
            pay_method.setText("支付宝支付：");
        } else if (Pay.PAY == 1) {
            pay_method.setText("微信支付：");
        } else if (Pay.PAY == 2) {
            pay_method.setText("工行支付：");
        } else if (Pay.PAY == 3) {
            pay_method.setText("建行支付：");
        } else {
            pay_method.setText("在线支付：");
        }
    }

    @Override
    public void onClick(View v) {
        // Neither target finishes PaySuccess directly; FLAG_ACTIVITY_CLEAR_TOP removes it only
        // when the started activity already sits below it in the task.
        switch (v.getId()) {
            case R.id.back_home:
                toHome();
                break;
            case R.id.find_order:
                toOrderDetails();
                break;
            case R.id.pay_success_close:
                toHome();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to toHome instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toHome();
            return false;//防止调用默认 finish() 方法
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above an
     * existing MainActivity in the task, then posts HomeShowEvent(true) on RxBus.
     */
    private void toHome() {
        Intent intent = new Intent();
        intent.setClass(PaySuccess.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        RxBus.Companion.getDefault().post(new HomeShowEvent(true));
    }

    private void toOrderDetails() {
        Intent intent = new Intent();
        intent.putExtra("status", -1);//从支付详情到订单列表
        intent.setClass(PaySuccess.this, OrderList.class);
        // setFlags replaces existing flags rather than adding to them, but the intent has none set
        // yet, so the result matches the addFlags call in toHome.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        RxBus.Companion.getDefault().post(new HomeShowEvent(true));
    }
}
