/*
 * Opens the online customer service entry on the Me tab and checks the extras of the page it
 * starts. The host comes from OfflinePayOrderTest.scan, and clear signs it out through
 * OfflinePayOrderTest.signOut after the test.
 */
package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer service on the Me tab: the online entry opens the service page. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void onlineServiceOpensItsPage() throws Exception {
        app = OfflinePayOrderTest.scan("13700002508", "");
        app.command("click me_tel_btn");
        app.command("click kefuOnlineBox");
        // The page starts asynchronously, so the test idles until ActiveActivity is current before
        // reading its intent.
        TestShop.idleUntil(() -> app.current() instanceof ActiveActivity);
        assertEquals("在线客服", app.current().getIntent().getStringExtra("activeName"));
        // Only the URL prefix is fixed: the server from shop.server, the path, and the start of
        // the address query.
        assertTrue(app.current().getIntent().getStringExtra("activeUrl").startsWith(System.getProperty("shop.server") + "h5/kefu?address="));
    }
}
