/*
 * Signs the seeded member in with no scanned code, then hands Js.miniProgramOrder a pay URL as the
 * H5 page would. The order screen must show the URL's amount, and the card switch must take it to
 * 0.00 and back. Submitting then opens Pay.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.Js;
import com.torlador.app.view.pay.Pay;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mini-program order's pay URL from the H5 bridge (Js.miniProgramOrder): its amount less the gift card, then Pay. */
@RunWith(RobolectricTestRunner.class)
public class MinProgramOrderTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void payUrlTakesTheGiftCardAndOpensPay() throws Exception {
        app = OfflinePayOrderTest.scan("13800000000", "");
        // The amount parameter, 36.50, is what the payable must show; settle lets the started
        // activity come up before the checks.
        new Js(app.current()).miniProgramOrder("xb://payway=0&jsondata=MP2026121701&amount=36.50");
        app.settle();
        assertEquals(MinProgramOrderActivity.class, app.current().getClass());
        assertEquals("36.50", text(app));
        // The card covers all 36.50, so turning it on shows 0.00; it is turned off before submit,
        // so submit goes to Pay without the card.
        app.command("click card_switch");
        assertEquals("0.00", text(app));
        app.command("click card_switch");
        app.command("click confirm_order_details_submit");
        assertEquals(Pay.class, app.current().getClass());
    }

    private static String text(AppHost app) {
        return ((TextView) app.current().findViewById(R.id.confirm_order_details_payables)).getText().toString();
    }
}
