package com.belsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.constant.Veriosn;
import com.torlador.app.host.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The belsatec shell's cart badge (the other shell's: LaunchTest), and the belsatec shell's offer of the server's newer version. */
@RunWith(RobolectricTestRunner.class)
public class ShellCartAndUpdateTest {
    static {
        TestShop.start();
    }

    @After
    public void forgetThePhone() {
        System.clearProperty("device.phone");
    }

    @Test
    public void cartBadgeCountsTheCart() throws Exception {
        System.setProperty("device.phone", "13700000171");
        AppHost app = new AppHost();
        app.launch();
        app.command("page viewpager 4");
        app.command("click viewpager");
        app.command("click close");
        app.command("click footer_bar_me_button");
        app.command("click me_login_button");
        app.command("click footer_bar_home_button");
        app.command("click close");
        app.command("click plate_prod 0");
        app.command("click prod_add_cart_btn");
        app.command("back");
        // a home menu icon's category link opens the belsatec shell
        app.command("click \"新鲜水果\"");
        assertEquals(MainActivity.class, app.current().getClass());
        TextView mymBadge = app.current().findViewById(R.id.mym_main_cart_count);
        assertEquals(View.VISIBLE, mymBadge.getVisibility());
        assertEquals("1", mymBadge.getText().toString());
        app.close();
    }

    @Test
    public void newerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        version("1.0.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestShop.idleUntil(() -> "1.0.0".equals(Veriosn.INSTANCE.getAndroiveriosn()));
        // the same version: no offer
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        version("0.9.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestShop.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0.0", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已开始后台下载新版本", ShadowToast.getTextOfLatestToast());
    }

    private static void version(String name) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = name;
    }
}
