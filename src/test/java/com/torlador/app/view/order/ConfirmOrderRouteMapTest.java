/*
 * Sets the site's map to tianditu, signs the seeded member in and checks out one item. It then
 * compares the URLs loaded in the confirmation's WebView and in SelfMotionMapActivity's with
 * Constant.TIANDITU_LOCATION_LINE plus the member's stored coordinates. clear sets the map back to
 * baidu for the tests that follow.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.constant.Constant;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shopserver.TestSite;

/** With the site's map set to other than Baidu, the order confirmation and the pickup map show the route page at the member's place. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderRouteMapTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        TestSite.set(HostServer.server(), "mapUse", "baidu");
        System.clearProperty("device.phone");
        app.close();
    }

    /**
     * The last URL loaded into the WebView with this id in the current activity, read through its
     * Robolectric shadow.
     */
    private String route(int id) {
        return shadowOf((WebView) app.current().findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void theRoutePageShowsWhereTheMapIsNotBaidu() throws Exception {
        TestSite.set(HostServer.server(), "mapUse", "tianditu");
        System.setProperty("device.phone", "13800000000");
        app.launch();
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        TestShop.meSignIn(app);
        for (int i = 0; i < 20 && !(app.current() instanceof MainActivity); i++) app.command("wait");
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(app.current(), 1001, "1", add);
        add.await();
        for (String c : new String[]{"click footer_bar_cart_button", "click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide"}) {
            app.command(c);
        }
        // The coordinates are stored as strings in SPUtils and parsed to double, so the text
        // matches Java's double formatting: "117.12" prints as 117.12, while an empty value throws
        // NumberFormatException.
        String at = "?lng=" + Double.parseDouble((String) SPUtils.getInstance().get("longitude", ""))
                + "&lat=" + Double.parseDouble((String) SPUtils.getInstance().get("latitude", ""));
        // The confirmation's URL also carries a dsid after the coordinates; its value is not
        // checked.
        assertTrue(route(R.id.webView), route(R.id.webView).startsWith(Constant.TIANDITU_LOCATION_LINE + at + "&dsid="));
        app.command("click tianditu_click_view");
        assertEquals(SelfMotionMapActivity.class, app.current().getClass());
        // The map screen's WebView id comes from com.nbcb.cashier.R, and only the prefix with the
        // coordinates is checked.
        assertTrue(route(com.nbcb.cashier.R.id.webView).startsWith(Constant.TIANDITU_LOCATION_LINE + at));
    }
}
