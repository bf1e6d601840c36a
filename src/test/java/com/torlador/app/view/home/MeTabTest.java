package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Me tab signed in: the member's name and wallet figures; customer service asks for the call permission; a menu entry opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    private int recommends() {
        return ((RecyclerView) app.current().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private String text(String id) {
        return ((TextView) AppHost.find(app.current(), id, 0)).getText().toString();
    }

    @Test
    public void showsTheMembersFiguresAndOpensMenuEntries() throws Exception {
        app = TestShop.signedInOnMeTab(null, "click close"); // the seeded member signs in (one-key, no device number set)
        assertEquals("测试会员", text("me_login_name"));
        assertEquals("¥128.50", text("balance"));
        assertEquals("2", text("inviteCount"));
        // the recommendations are loaded anew each time the tab shows, not appended again
        int recommends = recommends();
        for (String c : new String[]{"click footer_bar_home_button", "click footer_bar_me_button", "wait"}) app.command(c);
        assertEquals(recommends, recommends());
        app.command("click me_tel_btn");
        app.command("click phoneBox"); // no call permission granted yet
        assertEquals("请开启权限，否则会导致功能缺失", ShadowToast.getTextOfLatestToast());
        app.command("back");
        app.command("click \"帮助中心\"");
        assertEquals(ActiveActivity.class, app.current().getClass());
        assertEquals(System.getProperty("shop.server") + "h5/help", app.current().getIntent().getStringExtra("activeUrl"));
    }
}
