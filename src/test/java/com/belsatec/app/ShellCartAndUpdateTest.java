/*
 * End-to-end checks of MainActivity. The first adds a product through the whole app, driven by
 * AppHost commands, and reads the shell's cart badge. The second tests the update offer by
 * changing the versionName the package manager reports. It first sets it equal to the server's
 * version and expects no dialog, then lowers it to get the offer and accepts it. Finally it marks
 * the stored DownloadManager request successful and broadcasts completion, and expects the app to
 * start an install intent.
 */
package com.belsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.constant.Veriosn;
import com.torlador.app.host.AppHost;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The belsatec shell's cart badge (the other shell's: LaunchTest), and the belsatec shell's offer of the server's newer version, its download and install. */
@RunWith(RobolectricTestRunner.class)
public class ShellCartAndUpdateTest {
    static {
        TestShop.start();
    }

    @After
    public void forgetThePhone() {
        // Only one test sets the phone property. Clearing it after every test keeps it out of the
        // next one.
        System.clearProperty("device.phone");
    }

    @Test
    public void cartBadgeCountsTheCart() throws Exception {
        // Set before launch so the sign-in below runs with this number.
        System.setProperty("device.phone", "13700000171");
        AppHost app = new AppHost();
        // The commands sign in, go home, close what the home screen shows, then open the first
        // product on a plate and add it to the cart, so the cart holds one item.
        app.launch();
        TestShop.meSignIn(app);
        app.command("click footer_bar_home_button");
        app.command("click close");
        app.command("click plate_prod 0");
        app.command("click prod_add_cart_a");
        app.command("back");
        // a home menu icon's category link opens the belsatec shell
        app.command("click \"新鲜水果\"");
        assertEquals(MainActivity.class, app.current().getClass());
        TextView mymBadge = app.current().findViewById(R.id.mym_main_cart_count);
        // The badge is visible and reads 1 only if the shell loaded the cart count that includes
        // the item added above.
        assertEquals(View.VISIBLE, mymBadge.getVisibility());
        assertEquals("1", mymBadge.getText().toString());
        app.close();
    }

    @Test
    public void newerVersionOnTheServerIsOfferedDownloadedAndInstalled() throws Exception {
        // The installed version equals the server's 1.0.0, so no dialog may appear.
        version("1.0.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the version fetched from the server is in Veriosn, because a missing dialog
        // proves nothing before the check has run.
        TestShop.idleUntil(() -> "1.0.0".equals(Veriosn.INSTANCE.getAndroiveriosn()));
        // the same version: no offer
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 0.9.0 is lower than the server's 1.0.0, so a second shell is expected to offer the
        // update.
        version("0.9.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestShop.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0.0", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work and its toast are queued on the main looper, and idling runs
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已开始后台下载新版本", ShadowToast.getTextOfLatestToast());

        // the download finishes: the system's installer is asked to install the file (installs from this app allowed)
        Context context = RuntimeEnvironment.getApplication();
        // Allowing package installs and registering an activity for content URIs of the APK type
        // gives the app's install intent an activity to resolve to.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // The app stored the DownloadManager id under downloadId in the mym_update preferences.
        // The default of -1 would match no request.
        long id = context.getSharedPreferences("mym_update", 0).getLong("downloadId", -1);
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // Marks the queued request successful and creates its destination file, so the completion
        // handler finds a finished download with a file in place.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // This is the broadcast the system sends at the end of a download. The app's receiver
        // handles it on the main looper, which the next line idles.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is handed over as a content URI under the FileProvider authority, which matches
        // the content scheme of the filter registered above.
        assertEquals("com.torlador.app.fileprovider", install.getData().getAuthority());
    }

    private static void version(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // Rewrites the versionName the package manager reports for this package, so code that
        // reads the installed version sees the given name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }
}
