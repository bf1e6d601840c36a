/*
 * Checks the pay-the-bill page reached from the home store list. TestShop signs in on the me tab
 * and runs the listed steps, which end by tapping submit on an empty form. The test then types an
 * amount and follows the order into Pay and back to the order list. clear removes the device.phone
 * system property and signs the app out.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.pay.Pay;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay the bill at a branch from the belsatec home's store list: the typed amount becomes an unpaid order to pay. */
@RunWith(RobolectricTestRunner.class)
public class MymBuyOrderTest {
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
    public void typedAmountBecomesAnUnpaidOrderAtTheCashier() throws Exception {
        app = TestShop.signedInOnMeTab("13700002151", "click footer_bar_home_button", "click close", "click category 0",
                "click tab_home", "click mym_store_name 1", "click mym_showcase_pay", "click mym_buy_order_submit");
        assertEquals("城西店", text(R.id.mym_buy_order_title));
        // This toast comes from the last setup step, the submit with no amount.
        assertEquals("请输入消费总额", ShadowToast.getTextOfLatestToast());
        // The typed 36.505 is shown as ¥36.50, so only two decimals are kept, and the Pay intent
        // carries 36.5.
        app.command("type mym_buy_order_amount 36.505");
        assertEquals("¥36.50", text(R.id.mym_buy_order_real_amount));
        app.command("click mym_buy_order_submit");
        assertEquals(Pay.class, app.current().getClass());
        assertEquals(36.5, app.current().getIntent().getDoubleExtra("amount", 0), 0.001);
        // Backing out of Pay lands on the order list, where the first row is the new order for
        // 36.50, still unpaid.
        app.command("back");
        assertEquals(OrderList.class, app.current().getClass());
        assertEquals("¥36.50", text(R.id.order_item_total));
        assertEquals("待付款", text(R.id.order_item_status));
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }
}
