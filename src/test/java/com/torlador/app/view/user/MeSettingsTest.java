/*
 * Checks that the notice and share-red-packet switches keep their state after their pages are left
 * and reopened. It then checks that logging out clears the LOGIN flag and the token in SPUtils.
 * settings() is static so other tests can reach the screen the same way. switchOn() reads
 * whichever screen is current, so it must follow the click that opens the page.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SwitchView;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings from the Me tab: the notice and share-red-packet switches are saved and read back; log out ends the login. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    /** Signs a new member in on the Me tab (one-key) and opens the settings. */
    static AppHost settings(String phone) throws Exception {
        AppHost app = TestShop.signedInOnMeTab(phone, "click set_btn");
        assertEquals(Set.class, app.current().getClass());
        return app;
    }

    private boolean switchOn() {
        return ((SwitchView) AppHost.find(app.current(), "shareSwitchBtn", 0)).isOpened();
    }

    @Test
    public void switchesAreSavedAndLogOutEndsTheLogin() throws Exception {
        app = settings("13700002501");
        app.command("click open_notice");
        // The notice switch starts on; one click turns it off and the reopened page must read off.
        assertTrue(switchOn());
        app.command("click shareSwitchBtn");
        assertEquals("已关闭通知", ShadowToast.getTextOfLatestToast());
        app.command("back");
        app.command("click open_notice");
        assertFalse(switchOn());
        app.command("back");

        app.command("click redpackBtn");
        // The red-packet switch starts off, the reverse of the notice switch, and one click must
        // leave it on.
        assertFalse(switchOn());
        app.command("click shareSwitchBtn");
        app.command("back");
        app.command("click redpackBtn");
        assertTrue(switchOn());
        app.command("back");

        app.command("click login_out_btn");
        app.command("click \"确定\"");
        // The LOGIN default here is true, so only a stored false passes.
        assertFalse((Boolean) SPUtils.getInstance().get("LOGIN", true));
        assertEquals("", SPUtils.getInstance().get("token", ""));
    }
}
