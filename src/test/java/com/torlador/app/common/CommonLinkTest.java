/*
 * Calls Common.Link on a bare Activity with three kinds of link and reads the Intent it started
 * through the Robolectric shadow. A cart path opens the other shell on tab 3, a member-only path
 * while signed out opens Login, and an https link opens ActiveActivity with its URL and name as
 * extras. Unlike the other test classes, this one starts no server.
 */
package com.torlador.app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.login.Login;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Common.Link opens web links in the app's page and hands the other links on to the belsatec router. */
@RunWith(RobolectricTestRunner.class)
public class CommonLinkTest {

    @Test
    public void cartLinkOpensTheShellOnItsCartTab() {
        // A plain Activity is enough, since only the Intent it is asked to start is examined.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Common.Link(activity, "/pages/cart/cart", "0");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belsatec.app.MainActivity.class.getName(), next.getComponent().getClassName());
        // The same tab index TestShop.mymSettle passes to open the cart tab.
        assertEquals(3, next.getIntExtra("mym_selected_tab", -1));
    }

    @Test
    public void memberLinkWithoutLoginOpensLogin() {
        // SPUtils state persists between tests, so the signed-out state is set here rather than
        // assumed.
        SPUtils.getInstance().put("mymToken", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Common.Link(activity, "/pages/seleAllAddress/seleAllAddress", "name");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void webLinkOpensTheActivePageUnderItsName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument becomes the activeName extra, shown as the page's name.
        Common.Link(activity, "https://m.shop.example/h5/spring", "春季鲜果节");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.shop.example/h5/spring", next.getStringExtra("activeUrl"));
        assertEquals("春季鲜果节", next.getStringExtra("activeName"));
    }
}
