package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help centre (opened by class: nothing in the app opens it) lists the service menu; its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {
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
    public void entriesOpenTheirScreens() throws Exception {
        app = TestShop.signedInOnMeTab("13700002505"); // signs in on the Me tab (one-key), as the address list asks
        app.command("open com.torlador.app.view.user.ServiceHelpMoreActivity");
        assertEquals(1, ((ListView) AppHost.find(app.current(), "listview", 0)).getAdapter().getCount());
        app.command("click main 2"); // 帮助中心
        assertEquals(ActiveActivity.class, app.current().getClass());
        assertEquals(System.getProperty("shop.server") + "h5/help", app.current().getIntent().getStringExtra("activeUrl"));
        app.command("back");
        app.command("click main 0"); // 我的地址
        assertEquals("com.belsatec.app.page.address.MymAddressListActivity", app.current().getClass().getName());
    }
}
