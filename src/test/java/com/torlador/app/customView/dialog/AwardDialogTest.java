/*
 * Signs in through a scan that yields an award code, confirms it, scans again and confirms once
 * more. The first toast must report success and the second that the prize is already redeemed.
 */
package com.torlador.app.customView.dialog;

import static org.junit.Assert.assertEquals;

import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A lucky-wheel award code scanned on the Me tab: the prize shows, is redeemed once, and not twice. */
@RunWith(RobolectricTestRunner.class)
public class AwardDialogTest {
    static {
        TestShop.start();
    }

    /**
     * Kept in a field so clear() can sign out the host this test made.
     */
    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void awardCodeIsRedeemedOnce() throws Exception {
        app = OfflinePayOrderTest.scan("13700002301", "xb://weixinevent=1&id=1&encryption=AW7D1M5P");
        app.command("click confirm_btn");
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        // The same code scanned again opens the dialog a second time, and its confirm must now be
        // refused.
        app.command("click scan");
        app.command("click confirm_btn");
        assertEquals("该奖品已核销", ShadowToast.getTextOfLatestToast());
    }
}
