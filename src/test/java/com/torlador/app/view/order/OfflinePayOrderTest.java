package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.pay.Pay;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A cashier's offline pay code, scanned from the Me tab: the store's amount for it, less coupon and gift card. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePayOrderTest {
    static {
        TestShop.start();
    }

    public static final String CODE = "xb://offlinepay=1&dsid=12&amount=128.50&paycodets=1766000000&paycodernd=4821"
            + "&paycodesign=ab12&orderno=XB202612170002";

    /** Signs the number in (one-key, the app's request), goes to the Me tab and scans the code there. */
    public static AppHost scan(String phone, String code) throws Exception {
        System.setProperty("scan.result", code);
        AppHost app = new AppHost();
        app.launch();
        Answer login = new Answer();
        Request.getInstance().oneKeyLogin(RuntimeEnvironment.getApplication(), "onekey-" + phone, "", 1, login);
        SPUtils.getInstance().put("token", new JSONObject(login.await().body).getJSONObject("data").getString("token"));
        SPUtils.getInstance().put("LOGIN", true);
        SPUtils.getInstance().put("isUseGiftCard", false); // the card off, whatever an earlier pay screen left
        TestShop.home(app);
        app.command("click footer_bar_me_button");
        if (app.current().findViewById(R.id.closeEvaluateGuide).isShown()) app.command("click closeEvaluateGuide");
        app.command("click scan");
        return app;
    }

    /** Ends the app, signs out and forgets the scan, so the next test starts as the app does. */
    public static void signOut(AppHost app) {
        if (app != null) app.close();
        System.clearProperty("scan.result");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().remove("token");
    }

    private AppHost app;

    @After
    public void clear() {
        signOut(app);
    }

    @Test
    public void scannedCodeTakesCouponAndGiftCardOffTheStoresAmount() throws Exception {
        app = scan("13800000000", CODE);
        assertEquals(OfflinePayOrderActivity.class, app.current().getClass());
        assertEquals("128.50", text(app, R.id.confirm_order_details_payables));
        app.command("type remark " + new String(new char[46]).replace('\0', '很'));
        app.command("click confirm_order_details_submit");
        assertEquals("留言长度不能超过45个字", ShadowToast.getTextOfLatestToast());
        app.command("click confirm_order_coupon_box");
        app.command("click coupon_list 0");
        app.command("click confirm_use_coupon_btn");
        assertEquals("118.50", text(app, R.id.confirm_order_details_payables));
        assertEquals("满 49 减 10", text(app, R.id.confirm_order_iscoupon)); // the first of two coupons
        app.command("click card_switch");
        assertEquals("68.50", text(app, R.id.confirm_order_details_payables));
        // the gift card is taken only with the pay password
        app.command("type remark 放门口");
        app.command("click confirm_order_details_submit");
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        ConfirmOrderOptionsTest.field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("123456");
        app.command("wait");
        assertEquals(Pay.class, app.current().getClass());
        assertEquals(68.5, app.current().getIntent().getDoubleExtra("amount", 0), 0.001); // the payable, not the scanned amount
    }

    private static String text(AppHost app, int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }
}
