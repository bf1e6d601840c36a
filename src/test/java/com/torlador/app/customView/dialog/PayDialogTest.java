package com.torlador.app.customView.dialog;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.Js;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A red-packet package the Me tab's red-packet page hands to its bridge: a trade each for Alipay (left unpaid) and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void alipayAndWeChatGetATrade() throws Exception {
        app = TestShop.signedInOnMeTab("13700002155", "click red_free_lt");
        ActiveActivity page = (ActiveActivity) app.current();
        Js js = new Js(page, (WebView) page.findViewById(R.id.webView));
        js.sendRedPackage("{\"amount\":\"20.00\",\"count\":5}");
        app.command("click confirm_pay_btn"); // 支付宝, first in the list: its SDK stand-in answers unpaid
        TestShop.idleUntil(() -> ShadowToast.showedToast("支付失败"));
        app.command("click box 1"); // 微信支付
        app.command("click confirm_pay_btn");
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
    }
}
