/*
 * Signs member 13800000000 in through OfflinePayOrderTest.scan and goes from the member QR to the
 * pay code screen. It then checks that turning on balance opens a VerPswDialog, since that member
 * has a pay password set, and @After signs out.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlador.app.TestShop;
import com.torlador.app.customView.dialog.VerPswDialog;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The in-store pay code (Me tab, member QR, pay code): balance asks for the pay password the member has set. */
@RunWith(RobolectricTestRunner.class)
public class KsdActivityTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void balanceAsksForThePayPassword() throws Exception {
        app = OfflinePayOrderTest.scan("13800000000", "");
        app.command("click qr");
        app.command("click ksd_pay_btn");
        assertEquals(KsdActivity.class, app.current().getClass());
        // Only the dialog's type is checked; no password is typed.
        app.command("click balance_switch");
        assertTrue(ShadowDialog.getLatestDialog() instanceof VerPswDialog);
    }
}
