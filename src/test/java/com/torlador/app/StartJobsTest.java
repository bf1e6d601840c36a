/*
 * Checks what the app shows as it starts: server-supplied tab icons, the first-start coach marks,
 * the hot-product popup and the red-packet float. It also checks the grey mourning mode switched
 * on through TestSite, and the double-back exit on both shells. Each test uses the AppHost field,
 * which @After closes. enter stops once MainActivity shows and closes no pop-up, unlike
 * TestShop.home, so the popup and coach-mark tests still find them. The exit test swaps in a
 * SecurityManager so System.exit can be observed instead of ending the JVM.
 */
package com.torlador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.constant.First;
import com.torlador.app.customView.dialog.HomeProdPopDialog;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import java.security.Permission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestSite;

/** The start of the app: the main shell's tab icons, coach marks, pop-ups, red packet, mourning and the exit of both shells. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void close() {
        app.close();
    }

    /** The launcher, the guide's last page, MainActivity. */
    private void enter() throws Exception {
        app.launch();
        // Answers the location question, moves the guide to its last page, and clicks it to enter
        // MainActivity.
        app.command("click \"取消\"");
        app.command("page viewpager 4");
        app.command("click viewpager");
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void tabIconsComeFromTheServer() throws Exception {
        app.launch();
        TestShop.home(app);
        TextView category = app.current().findViewById(R.id.footer_bar_category);
        // The icons arrive asynchronously; waiting first means the check after the click sees the
        // server icons, not a state still loading.
        TestShop.idleUntil(() -> category.getBackground() instanceof BitmapDrawable);
        app.command("click footer_bar_category_button");
        // the server's highlighted icon, not the bundled animation
        assertTrue(category.getBackground() instanceof BitmapDrawable);
        assertTrue(((TextView) app.current().findViewById(R.id.footer_bar_home)).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void coachMarksShowOnceOverTheHomePage() throws Exception {
        // a fresh install (the preference model outlives the tests before this one)
        First.INSTANCE.setRedpFirst(1);
        // Uses enter rather than TestShop.home, which would tap the coach marks away.
        enter();
        ViewGroup decor = (ViewGroup) app.current().getWindow().getDecorView();
        // A second decor child is the coach-mark overlay laid over the content.
        TestShop.idleUntil(() -> decor.getChildCount() == 2);
        View know = ((ViewGroup) decor.getChildAt(1).findViewById(R.id.splash_lt)).getChildAt(0);
        // Three taps on the overlay's first button step through its marks.
        for (int i = 0; i < 3; i++) know.performClick();
        assertEquals(1, decor.getChildCount());
        // The overlay is gone and the first-start flag is back to 0, so it will not show again.
        assertEquals(0, First.INSTANCE.getRedpFirst());
    }

    @Test
    public void hotProductPopupOpensItsLink() throws Exception {
        enter();
        boolean shown = false;
        // ORs over every dialog ever shown, so any HomeProdPopDialog still showing passes.
        for (Dialog d : ShadowDialog.getShownDialogs()) shown |= d instanceof HomeProdPopDialog && d.isShowing();
        assertTrue(shown);
        app.command("click bg");
        assertEquals(ActiveActivity.class, app.current().getClass());
        // The popup's link is resolved against the server's base URL.
        assertEquals(HostServer.server().baseUrl() + "h5/active/spring", app.current().getIntent().getStringExtra("activeUrl"));
    }

    @Test
    public void redPacketFloatOpensItsPageAndCountsTheVisit() throws Exception {
        app.launch();
        TestShop.home(app);
        app.command("click redPackFloatBtn");
        assertEquals(ActiveActivity.class, app.current().getClass());
        assertEquals("抢红包", ((TextView) app.current().findViewById(R.id.title)).getText().toString());
        app.command("back");
        assertEquals(MainActivity.class, app.current().getClass());
        // One tap on the float stored one visit under redPackClickCount.
        assertEquals(1, (int) SPUtils.getInstance().get("redPackClickCount", 0));
    }

    @Test
    public void mourningDayTurnsTheShellGrey() throws Exception {
        // Sets the site's mourning flag; the finally block resets it so later tests see the normal
        // site.
        TestSite.set(HostServer.server(), "isMourning", 1);
        try {
            enter();
            // The grey look is checked through the decor view's hardware layer type.
            assertEquals(View.LAYER_TYPE_HARDWARE, app.current().getWindow().getDecorView().getLayerType());
        } finally {
            TestSite.set(HostServer.server(), "isMourning", 0);
        }
    }

    @Test
    public void secondBackWithinTwoSecondsExitsEitherShell() throws Exception {
        enter();
        // 0 is the status the shell handed to System.exit.
        assertEquals(0, exitAfterTwoBacks(app.current()));
        assertEquals(0, exitAfterTwoBacks(Robolectric.buildActivity(com.belsatec.app.MainActivity.class).setup().get()));
    }

    /** Presses back twice at once on the shell: the first press warns, the second asks to exit (its status). */
    private static int exitAfterTwoBacks(Activity shell) {
        // An array so the anonymous manager can write into it; -1 means no exit was requested.
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission allows everything else, including restoring the previous
        // manager; checkExit records the status and throws so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            back(shell);
            // The first press only warns with a toast.
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertEquals(-1, exit[0]);
            // Dispatched at once, so it falls within two seconds of the first; its exit call
            // throws the SecurityException caught below.
            back(shell);
        } catch (SecurityException e) {
            // the second press asked to exit
        } finally {
            // Restored even when an assertion fails, so other tests run without this manager.
            System.setSecurityManager(before);
        }
        return exit[0];
    }

    private static void back(Activity shell) {
        // A down and an up event, as one real key press sends.
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
