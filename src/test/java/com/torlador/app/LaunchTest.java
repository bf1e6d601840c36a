package com.torlador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belsatec.app.net.MymSession;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app from its launcher, as the start command runs it: guide, MainActivity, its four tabs with data. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static {
        TestShop.start();
    }

    @Test
    public void guideLeadsToMainWhoseTabsShowTheShopsData() throws Exception {
        AppHost app = new AppHost();
        assertEquals(SplashActivity.class, app.launch().getClass());
        app.command("page viewpager 4");
        app.command("click viewpager");
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(texts(app).contains("红富士苹果"));
        // the start loaded the site settings that other screens read
        assertEquals("baidu", SPUtils.getInstance().get("MapUse", ""));

        app.command("click footer_bar_category_button");
        assertTrue(texts(app).contains("新鲜水果"));

        app.command("click footer_bar_me_button");
        app.command("click me_login_button");
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(texts(app).contains("测试会员"));
        // the login reaches the belsatec side too
        assertTrue(MymSession.isLoggedIn());

        app.command("click footer_bar_home_button");
        app.command("click plate_addprod");
        app.command("click footer_bar_cart_button");
        assertTrue(texts(app).contains("红富士苹果"));
    }

    private static String texts(AppHost app) {
        StringBuilder out = new StringBuilder();
        collect(app.current().getWindow().getDecorView(), out);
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
