/*
 * Drives the Me tab's scanner through four kinds of code in one signed-in session. The scanner's
 * result comes from the "scan.result" system property, set before each scan, and each assertion
 * checks the screen that opened.
 */
package com.torlador.app.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.user.ExCouponActivity;
import com.torlador.app.view.user.NotFoundActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scans on the Me tab: an activity page opens it, a coupon code its exchange, a bar code its product or not-found. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodesTest {
    static {
        // Runs once when the class loads, before any test builds an app.
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        // Runs after the test, whatever its outcome, with the host the test left in app.
        OfflinePayOrderTest.signOut(app);
    }

    private void scanAgain(String code) {
        // Back leaves the screen the previous scan opened, so the scan button is reachable again.
        app.command("back");
        System.setProperty("scan.result", code);
        app.command("click scan");
    }

    @Test
    public void eachKindOfCodeOpensItsScreen() throws Exception {
        String page = System.getProperty("shop.server") + "h5/active/spring";
        app = OfflinePayOrderTest.scan("13700002502", page);
        assertEquals(ActiveActivity.class, app.current().getClass());
        assertEquals(page, app.current().getIntent().getStringExtra("activeUrl"));

        // The exchange screen's code field must hold only the part of the scanned text after the
        // word Coupon.
        scanAgain("a20180227Coupon20261217000123");
        assertEquals(ExCouponActivity.class, app.current().getClass());
        assertEquals("20261217000123", ((EditText) AppHost.find(app.current(), "couponEt", 0)).getText().toString());

        // This code is expected to resolve to a product, whose page has the add-to-cart button;
        // the next code is expected not to, and opens the not-found page.
        scanAgain("6901234510017");
        assertNotNull(AppHost.find(app.current(), "prod_add_cart_a", 0));
        scanAgain("6900000000000");
        assertEquals(NotFoundActivity.class, app.current().getClass());
    }
}
