/*
 * Signs the seeded member in through OfflinePayOrderTest.scan with an empty code, goes from home
 * to the message centre and opens a message. It then checks that ActiveActivity is started with
 * the URL and name the message links. clear signs out after each test.
 */
package com.torlador.app.view.msg;

import static org.junit.Assert.assertEquals;

import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message with a link: reading it opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class MessageLinksTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void readMessageOpensItsLink() throws Exception {
        app = OfflinePayOrderTest.scan("13800000000", ""); // the seeded member, its activity message links the spring page
        app.command("click footer_bar_home_button");
        app.command("click home_msg");
        // myGridview is clicked twice: first index 1 in the message centre, then index 0 in the
        // list that opens, which uses the same view id.
        app.command("click myGridview 1");
        app.command("click myGridview 0");
        TestShop.idleUntil(() -> app.current() instanceof ActiveActivity);
        // The expected URL is the shop.server property plus the page path, so it follows whatever
        // server the run uses.
        assertEquals(System.getProperty("shop.server") + "h5/active/spring", app.current().getIntent().getStringExtra("activeUrl"));
        assertEquals("春季鲜果节", app.current().getIntent().getStringExtra("activeName"));
    }
}
