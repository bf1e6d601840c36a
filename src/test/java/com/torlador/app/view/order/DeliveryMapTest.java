/*
 * Signs the seeded member in from the Me tab, then opens the delivering order's detail through
 * peisong_btn and the first item image. It sends a tap to the detail's map WebView, which must
 * start MapActivity. That page must load the order's map URL. The page's JavaScript interface call
 * is then invoked directly.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.constant.Constant;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The seeded member's order on its way (902): a finger lifted off the detail's map opens the map page, whose page calls the courier. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryMapTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        app.close();
    }

    @Test
    public void theMapOpensFromTheOrderAndItsPageCallsTheCourier() throws Exception {
        app.launch();
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        TestShop.home(app);
        for (String c : new String[]{"click footer_bar_me_button",
                "click me_login_button", "click peisong_btn", "click confirm_order_img_item_img 0"}) app.command(c);
        View map = app.current().findViewById(R.id.webView);
        assertEquals(View.VISIBLE, map.getVisibility());
        // Both events share down time t; the up comes 50 ms later at the same point (10, 10), so
        // the pair makes a tap, not a move.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        app.command("wait");

        assertEquals(MapActivity.class, app.current().getClass());
        WebView page = app.current().findViewById(R.id.webView);
        // The URL names order 902, the order whose detail was opened.
        assertEquals(Constant.M_BASE + "/Delivery/map?orderid=902", shadowOf(page).getLastLoadedUrl());
        ((MapActivity.Js) shadowOf(page).getJavascriptInterface("torlador")).call("13900000002");
        // With the permission not granted in the test, the call ends in the permission toast.
        assertEquals("请开启权限，否则会导致功能缺失", ShadowToast.getTextOfLatestToast());
    }
}
