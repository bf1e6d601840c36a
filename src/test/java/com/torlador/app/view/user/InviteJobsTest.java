package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.utils.Js;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Invite friends from an H5 page's bridge: the member's invite figures, the invite QR code, the red-packet withdrawal page; a promoter's page;
 *  the invite page's flipper of invite records with none to show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // windows show, as the host's do: the invite page's flipper runs
public class InviteJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    /** Signs in from the Me tab and calls the red-packet page's 邀请好友 (Js.invitefriend). */
    private void inviteFriends(String phone) throws Exception {
        app = TestShop.signedInOnMeTab(phone, "click red_free_lt");
        ActiveActivity page = (ActiveActivity) app.current();
        new Js(page, (WebView) page.findViewById(R.id.webView)).invitefriend();
        app.command("wait");
    }

    @Test
    public void invitePageShowsTheMembersInvitesAndItsCode() throws Exception {
        inviteFriends(null);
        assertEquals(Invite.class, app.current().getClass());
        assertEquals("2人", ((TextView) app.current().findViewById(R.id.invite_num)).getText().toString());
        app.command("click scanInvite");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the invite QR code
        app.command("back");
        app.command("click getCash");
        assertEquals("红包提现", app.current().getIntent().getStringExtra("activeName"));
        assertEquals(HostServer.server().baseUrl() + "h5/redpackage", app.current().getIntent().getStringExtra("activeUrl"));
    }

    @Test
    public void promoterGetsThePromoterPage() throws Exception {
        inviteFriends("13800000003");
        assertEquals(PromoterActivity.class, app.current().getClass());
        assertEquals("1人", ((TextView) app.current().findViewById(R.id.yaoqing_num)).getText().toString());
    }

    @Test
    public void invitePageWithNoRecordsKeepsTurningItsFlipper() throws Exception {
        TestShop.signIn("13700003601");
        Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
        TestShop.idleUntil(() -> ((ViewFlipper) invite.findViewById(R.id.filpper)).isFlipping()); // INVITE_INIT: no records
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // it turns every 3 s
        assertEquals("0人", ((TextView) invite.findViewById(R.id.invite_num)).getText().toString());
    }
}
