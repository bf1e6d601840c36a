/*
 * Lowers the installed version name to 0.9.0 in Robolectric's package manager, opens Set and taps
 * check_version. It then waits for a dialog whose title offers version 1.0.0.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings' version check offers the server's newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    static {
        TestShop.start();
    }

    @Test
    public void olderAppIsOfferedTheServersVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo edits the same package info the app reads, so Set sees
        // 0.9.0 as the running version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9.0";
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        set.findViewById(R.id.check_version).performClick();
        TestShop.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
