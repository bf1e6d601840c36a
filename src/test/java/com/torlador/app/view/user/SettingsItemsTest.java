/*
 * Walks the settings screen through AppHost commands, starting from a 4096-byte file written into
 * the cache dir before login. The font size page is opened twice to see the chosen size shown
 * again. Clearing the cache must delete that file. The version check must report the app is
 * current, and about us must show the version and open the licence link.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.order.WebViewActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: the font size chosen is shown again, the cache is cleared, the version is checked and shown on about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsItemsTest {
    static {
        TestShop.start();
    }

    /**
     * Kept in a field so clear() can sign out whatever session the test opened.
     */
    private AppHost app;

    @After
    public void clear() {
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    private String text(String id) {
        return ((TextView) AppHost.find(app.current(), id, 0)).getText().toString();
    }

    private float titleSize() {
        return ((TextView) AppHost.find(app.current(), "title", 0)).getTextSize();
    }

    @Test
    public void fontSizeCacheVersionAndAboutUs() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[4096]);
        app = MeSettingsTest.settings("13700002507");
        app.command("click font_size_view");
        assertEquals(14f, titleSize(), 0f); // standard: the layout's size
        app.command("click big_btn");
        app.command("back");
        app.command("click font_size_view");
        // 19 after big_btn, so the choice survives leaving and reopening the font size page.
        assertEquals(19f, titleSize(), 0f);
        app.command("click bz_btn");
        app.command("back");

        app.command("click clear_cache");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());
        // With the only cache file deleted, the size label reads 0K.
        assertEquals("0K", text("cacheBox"));
        app.command("click check_version");
        // showedToast checks every toast shown so far, not only the latest, while the version
        // request is still pending.
        TestShop.idleUntil(() -> ShadowToast.showedToast("当前已是最新版本"));
        assertEquals("1.0.0", text("versionNum"));

        app.command("click about_us");
        assertEquals("版本号：1.0.0", text("version"));
        app.command("click licence");
        assertEquals(WebViewActivity.class, app.current().getClass());
        // The licence opens WebViewActivity with the business-licence route under M_BASE as its
        // url extra.
        assertEquals(com.torlador.app.constant.Constant.M_BASE + "index.html#/about/business-licence", app.current().getIntent().getStringExtra("url"));
    }
}
