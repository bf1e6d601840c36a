/*
 * Drives the cashier through two bank routes inside Robolectric, each on a freshly scanned order
 * for its own member. The first test leaves the bank's H5 page by back, marks the trade paid
 * through TestBank, then replays the bank's return with the same query string, which must land on
 * PaySuccess. The second opens the return screen without paying and polls until the cashier
 * reports the order unpaid. Both share the app field, which the @After hook signs out, and both
 * rely on the class-load block having started TestShop first.
 */
package com.torlador.app.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;
import com.symetor.ccbnetpay.H5PayActivity;
import com.torlador.app.R;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.user.FingerSetActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestBank;

/**
 * CCB's H5 bank page (on this machine, by the setting ccb.server) and the e-CNY app's return: unpaid unless the bank says paid;
 * paid, PaySuccess offers fingerprint pay and links to the orders.
 */
@RunWith(RobolectricTestRunner.class)
public class BankPayTest {
    static {
        // Runs once when the class loads, so the shop is up before the first test scans an order.
        com.torlador.app.TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        // Runs after every test, pass or fail, on whatever session that test left in app.
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void ccbBankPageCancelsThenItsPaidReturnShowsPaySuccessAndItsLinks() throws Exception {
        app = OfflinePayOrderTest.scan("13700002157", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        // Box 6 is the method whose button then reads the asserted label and amount; the index
        // follows the order of the method list.
        app.command("click box 6");
        assertEquals("建设银行支付128.50", ((TextView) app.current().findViewById(R.id.confirm_pay_btn)).getText().toString());
        app.command("click confirm_pay_btn");
        app.command("wait");
        assertEquals(H5PayActivity.class, app.current().getClass());
        String url = app.current().getIntent().getStringExtra("url");
        // Only the prefix is fixed: the host comes from the ccb.server system property and the
        // merchant id is constant, while the rest of the query varies with the trade, so url is
        // kept for the return below.
        assertTrue(url, url.startsWith(System.getProperty("ccb.server") + "h5/ccbpay?MERCHANTID=105370000000001&"));
        // Leaving the bank page without a result counts as a user cancel: the cashier comes back
        // and toasts it.
        app.command("back");
        assertEquals(Pay.class, app.current().getClass());
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());

        // The query after the first '?', used both to find the order id and as CCBPARAM for the
        // return.
        String param = url.substring(url.indexOf('?') + 1);
        // The regex keeps the ORDERID value up to the next '&', so MERCHANTID=1&ORDERID=A9&X=2
        // gives A9; it needs a '&' after the value, and if nothing matches, replaceAll returns
        // param unchanged.
        TestBank.paid(HostServer.server(), param.replaceAll(".*ORDERID=([^&]*)&.*", "$1")); // the bank's notice
        Context context = RuntimeEnvironment.getApplication(); // a device with a finger enrolled and a screen lock
        // The hardware flag and one default fingerprint are what the shadow manager reports; the
        // confirm tap below is expected to reach FingerSetActivity only with this setup in place.
        ShadowFingerprintManager finger = Shadow.extract(context.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(context.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
        // Replays the bank's redirect with the same parameters plus SUCCESS=Y; because TestBank
        // has already recorded the payment, the return reaches PaySuccess.
        app.command("open com.torlador.app.view.pay.PayReturnActivity CCBPARAM=" + param + "&SUCCESS=Y");
        assertEquals(PaySuccess.class, app.current().getClass());
        assertEquals("建行支付：", ((TextView) app.current().findViewById(R.id.pay_method)).getText().toString());
        app.command("click confirm"); // the fingerprint-pay offer
        assertEquals(FingerSetActivity.class, app.current().getClass());
        app.command("back");
        app.command("click find_order");
        assertEquals(OrderList.class, app.current().getClass());
        // getIntExtra defaults to 0 here, so -1 shows the link put an explicit status of -1 rather
        // than leaving it out.
        assertEquals(-1, app.current().getIntent().getIntExtra("status", 0));
    }

    @Test
    public void eCnyReturnFindsTheOrderUnpaid() throws Exception {
        // A different member from the first test, so each test works on an order of its own.
        app = OfflinePayOrderTest.scan("13700002158", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        app.command("click box 7");
        app.command("click confirm_pay_btn");
        app.command("click backCartBtn"); // not installed: no download page
        // Opens the wallet's return screen directly, with no result data.
        app.command("open com.torlador.app.view.pay.NumberPayBackActivity");
        // Polls at most 20 waits and stops early once the toast shows the unpaid text; if it never
        // does, the assertion below fails instead of the loop hanging.
        for (int i = 0; i < 20 && !"尚未支付".equals(ShadowToast.getTextOfLatestToast()); i++) {
            app.command("wait"); // back in the cashier, it asks the server three times, 2 s then 3 s apart
        }
        assertEquals(Pay.class, app.current().getClass());
        assertEquals("尚未支付", ShadowToast.getTextOfLatestToast());
    }
}
