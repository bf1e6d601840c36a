/*
 * Two VIP tests from the Me tab, each signed in with its own phone number. The first reaches the
 * order screen at 99.00 and has its payment end in a cancelled toast. isVip() then stays false
 * until TestBank marks Pay.tradeNo paid, after which the server reports VIP. The second checks
 * that the VIP page's header spans the full list width and that the cart button opens
 * CartActivity.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.order.VipOrderActivity;
import com.torlador.app.view.pay.Pay;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestBank;

/** VIP from the Me tab: the membership's price, its order at the cashier (unpaid), VIP once a test's bank pays it. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        // Clears the process-wide device.phone property and signs out, so the next test starts
        // with no session.
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void boughtVipShowsOncePaid() throws Exception {
        // signedInOnMeTab runs the extra commands after reaching the Me tab, so the test starts on
        // the VIP order screen.
        app = TestShop.signedInOnMeTab("13700002704", "click vip", "click buy_vip_btn");
        assertEquals("99.00", ((TextView) app.current().findViewById(R.id.price)).getText().toString());
        assertEquals(VipOrderActivity.class, app.current().getClass());
        app.command("click pay");
        assertEquals(Pay.class, app.current().getClass());
        app.command("click box 1"); // 银联云闪付
        app.command("click confirm_pay_btn");
        // The payment ends with the cancelled toast, and the next check shows the member still has
        // no VIP.
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertFalse(isVip());
        // Sets status 1 on every order and package trade carrying Pay.tradeNo, as the bank's paid
        // notice would.
        TestBank.paid(HostServer.server(), Pay.tradeNo);
        assertTrue(isVip());
    }

    @Test
    public void headerTakesTheRowOverTheTwoColumns() throws Exception {
        app = TestShop.signedInOnMeTab("13700002705", "click vip", "wait");
        android.support.v7.widget.RecyclerView list = app.current().findViewById(R.id.recyclerView);
        // Position 0's view is as wide as the RecyclerView, so the header takes a whole row of the
        // two-column grid.
        assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(0).itemView.getWidth()); // the menu, 99.0元/年 and 开通
        assertEquals("99.0元/年", ((TextView) app.current().findViewById(R.id.vip_price)).getText().toString());
        app.command("click prod_cart_below_btn"); // the first tap opens the cart
        assertEquals(CartActivity.class, app.current().getClass());
    }

    /**
     * Asks the server through getVipData and reads data.isVIP; await blocks until the answer
     * arrives, and a missing key throws JSONException.
     */
    private static boolean isVip() throws Exception {
        Answer vip = new Answer();
        Request.getInstance().getVipData(RuntimeEnvironment.getApplication(), vip);
        return new JSONObject(vip.await().body).getJSONObject("data").getBoolean("isVIP");
    }
}
