package com.torlador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belsatec.app.net.MymSession;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.ComfirmOrder;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** The app from its launcher, as the start command runs it: guide, MainActivity, its four tabs with data. */
@RunWith(RobolectricTestRunner.class)
// the guide's test first, on the fresh start it looks at (the app's stored state outlives a test)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {
    static {
        TestShop.start();
    }

    @After
    public void forgetThePhone() {
        System.clearProperty("device.phone");
    }

    @Test
    public void guideTabsLoginProductSheetCartAndOrderConfirmation() throws Exception {
        // a new member (one-key sign-in registers the device's number), so the cart starts empty
        System.setProperty("device.phone", "13700000015");
        AppHost app = new AppHost();
        assertEquals(SplashActivity.class, app.launch().getClass());
        TestShop.home(app);
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(texts(app).contains("红富士苹果"));
        // the start loaded the site settings that other screens read
        assertEquals("baidu", SPUtils.getInstance().get("MapUse", ""));

        app.command("click footer_bar_category_button");
        assertTrue(texts(app).contains("新鲜水果"));

        app.command("click footer_bar_me_button");
        app.command("click me_login_button");
        app.command("click closeEvaluateGuide");
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(texts(app).contains("用户0015"));
        // the login reaches the belsatec side too
        assertTrue(MymSession.isLoggedIn());

        app.command("click footer_bar_home_button");
        app.command("click close");
        app.command("click plate_prod 0");
        app.command("click prod_add_cart_a");
        assertEquals("1", ((TextView) AppHost.find(app.current(), "prod_cart_num", 0)).getText().toString());
        app.command("back");
        app.command("click footer_bar_cart_button");
        assertEquals("1", ((TextView) app.current().findViewById(R.id.footBarCartNum)).getText().toString());
        assertTrue(texts(app).contains("脆甜红富士苹果"));

        app.command("click cart_check_btn");
        assertEquals(ComfirmOrder.class, app.current().getClass());
        app.command("click confirm_btn");
        app.command("click closeEvaluateGuide");
        assertTrue(texts(app).contains("脆甜红富士苹果"));
        // 9.90 and the freight under 49, less the freight coupon
        assertEquals("14.90", ((TextView) app.current().findViewById(R.id.confirm_order_details_payables)).getText().toString());
    }

    /** As from a link or a shortcut: extras without the splash picture. */
    @Test
    public void otherExtrasStillShowTheSplash() throws Exception {
        AppHost app = new AppHost();
        app.command("open com.torlador.app.SplashActivity from=shortcut");
        assertEquals(SplashActivity.class, app.current().getClass());
    }

    @Test
    public void theSheetAddsASecondProductToACartThatHoldsOne() throws Exception {
        // a new member's first add, then a second product's sheet, whose bar shows the cart's count beside 加入购物车
        System.setProperty("device.phone", "13700000016");
        AppHost app = new AppHost();
        app.launch();
        try {
            // signed out of the member before, a new member signs in
            SPUtils.getInstance().remove("token");
            SPUtils.getInstance().put("LOGIN", false);
            TestShop.meSignIn(app);
            app.command("click footer_bar_home_button");
            app.command("click plate_prod 0");
            app.command("click prod_add_cart_a");
            assertEquals("1", ((TextView) AppHost.find(app.current(), "prod_cart_num2", 0)).getText().toString());
            app.command("back");
            // a second product's sheet opens with the count in its bar
            app.command("click plate_prod 1");
            app.command("click prod_add_cart_a");
            assertEquals("2", ((TextView) AppHost.find(app.current(), "prod_cart_num2", 0)).getText().toString());
        } finally {
            app.close();
        }
    }

    private static String texts(AppHost app) {
        StringBuilder out = new StringBuilder();
        for (View window : AppHost.windows(app.current())) collect(window, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
