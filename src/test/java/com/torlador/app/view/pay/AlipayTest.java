/*
 * Pays an offline order with Alipay from the Pay screen in two ways: with PayTask as it is, where
 * payment fails and the Pay screen stays, and with PaidAlipay replacing PayTask.pay so the trade
 * is first marked paid on the host server. OfflinePayOrderTest.scan returns a signed-in host for
 * the order, and signOut cleans up after each test. The paid test then also buys a red packet
 * package from the activity page and waits for the server's check to write to the log.
 */
package com.torlador.app.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.utils.Js;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestBank;

/** Alipay: its SDK stand-in leaves the order unpaid; where a test's Alipay answers paid, the server's check shows it paid. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    static {
        // Runs TestShop.start once, when the class loads.
        TestShop.start();
    }

    /** Tests only: Alipay paying the trade (the pay data is the trade number) and telling the server so. */
    @Implements(className = "com.alipay.sdk.app.PayTask", isInAndroidSdk = false)
    public static class PaidAlipay {
        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            // orderInfo is passed through as the trade to mark paid on the host server.
            TestBank.paid(HostServer.server(), orderInfo);
            // Returns a result string with status 9000, which is what lets the paid test reach
            // PaySuccess.
            return "resultStatus={9000};memo={};result={}";
        }
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void alipayLeftUnpaidFails() throws Exception {
        app = OfflinePayOrderTest.scan("13700002161", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        app.command("click box 8");
        // Box 8 picks the ninth payment row, Alipay, and the button's label then shows the method
        // and the amount.
        assertEquals("支付宝支付128.50", ((TextView) app.current().findViewById(R.id.confirm_pay_btn)).getText().toString());
        app.command("click confirm_pay_btn");
        // The failure arrives later, so the test idles until its toast has been shown.
        TestShop.idleUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals(Pay.class, app.current().getClass());
        // the Alipay row, whatever row it was drawn in before (WeChat's, with its discount), shows no discount of its own
        RecyclerView methods = app.current().findViewById(R.id.recyclerView);
        methods.scrollToPosition(8);
        app.command("wait");
        // Row 8 is scrolled into view and the host waits so it gets bound;
        // findViewHolderForAdapterPosition returns null for a row that is not bound.
        View alipay = methods.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("支付宝", ((TextView) alipay.findViewById(R.id.text)).getText().toString());
        assertFalse(alipay.findViewById(R.id.discount_text).isShown());
    }

    @Test
    @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk")
    public void alipayPaidShowsPaySuccessAndARedPacketPackagePaid() throws Exception {
        app = OfflinePayOrderTest.scan("13700002162", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        app.command("click box 8");
        app.command("click confirm_pay_btn");
        // Success comes later, so the test idles until PaySuccess is on top.
        TestShop.idleUntil(() -> app.current() instanceof PaySuccess);
        assertEquals("支付宝支付：", ((TextView) app.current().findViewById(R.id.pay_method)).getText().toString());

        app.close();
        // A new host, signed in on the Me tab with the same number, opens the red packet page.
        app = TestShop.signedInOnMeTab("13700002162", "click red_free_lt");
        ActiveActivity page = (ActiveActivity) app.current();
        // Calls the page's script bridge directly with a package of 20.00 split into 5.
        new Js(page, (WebView) page.findViewById(R.id.webView)).sendRedPackage("{\"amount\":\"20.00\",\"count\":5}");
        app.command("click confirm_pay_btn"); // 支付宝, first in the list
        TestShop.idleUntil(() -> !ShadowLog.getLogsForTag("data").isEmpty()); // the server's check: that package paid
        // The first log line under the data tag must start with R.
        assertTrue(ShadowLog.getLogsForTag("data").get(0).msg.startsWith("R"));
    }
}
