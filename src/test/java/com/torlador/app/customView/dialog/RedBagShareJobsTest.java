/*
 * Opens a product from the home tab and waits for its red-packet sheet to become claimable. It
 * then opens the packet, copies its share code and checks the clipboard text. After the test,
 * device.phone is cleared and the user signed out, so the next test starts without this session.
 */
package com.torlador.app.customView.dialog;

import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's red packet, opened on its sheet after the countdown, shared by its copied share code. */
@RunWith(RobolectricTestRunner.class)
public class RedBagShareJobsTest {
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
    public void productRedPacketIsSharedByItsCode() throws Exception {
        app = TestShop.signedInOnMeTab("13700002716", "click footer_bar_home_button", "click close", "click plate_prod 0");
        // The sheet is the latest dialog, and its notice switches to the claim prompt when the
        // countdown ends.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.redBagNotice);
        // Each wait is a full settle of the app. The loop stops after ten of them, whether or not
        // the text has changed.
        for (int i = 0; i < 10 && !"点击领取红包".equals(notice.getText().toString()); i++) app.command("wait"); // its countdown
        app.command("click redbag_md_md");
        app.command("click bag_share");
        app.command("click klView");
        TestShop.idleUntil(() -> ShadowToast.showedToast("复制成功, 快去粘贴给其他小伙伴吧～"));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The text has the product name in 【】, then one or more digits and P1001 between ¥ signs.
        // For example, "【红富士苹果】复制口令 ¥42P1001¥" matches.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().matches("【红富士苹果】复制口令 ¥\\d+P1001¥"));
    }
}
