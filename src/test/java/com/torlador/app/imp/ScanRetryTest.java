/*
 * Scans a code that matches no product, then uses the not-found page's retry, which scans again.
 * The new "scan.result" value must lead to a product page.
 */
package com.torlador.app.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.user.NotFoundActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Me-tab scan that finds nothing: the not-found page's retry scans again, and the new code is looked up. */
@RunWith(RobolectricTestRunner.class)
public class ScanRetryTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void retryOnTheNotFoundPageScansAgain() throws Exception {
        app = OfflinePayOrderTest.scan("13700002505", "6900000000000");
        assertEquals(NotFoundActivity.class, app.current().getClass());
        // Set before the click, so the retry's scan reads the new code.
        System.setProperty("scan.result", "6901234510017");
        app.command("click again");
        assertNotNull(AppHost.find(app.current(), "prod_add_cart_a", 0));
    }
}
