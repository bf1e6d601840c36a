/*
 * Builds the invite and poster activities directly with Robolectric instead of through AppHost,
 * and has no @After. The test waits for the server's two themes and saves the first poster. It
 * then selects the second theme, shares it, and reads the shared words back from the clipboard.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The poster screen, opened from the invite page: themes from the server, a share counted and its words copied. */
@RunWith(RobolectricTestRunner.class)
public class PosterJobsTest {
    static {
        TestShop.start();
    }

    /**
     * The application context, whose clipboard the share is read from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenThemesPosterIsSharedWithItsWords() throws Exception {
        TestShop.signIn("13700001921");
        Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
        invite.findViewById(R.id.createBanner).performClick();
        // The poster screen is built from the intent Invite started, so it gets that intent's
        // extras.
        Intent intent = shadowOf(invite).getNextStartedActivity();
        CreateBannerActivity posters = Robolectric.buildActivity(CreateBannerActivity.class, intent).setup().get();
        RecyclerView themes = posters.findViewById(R.id.ThemeRecyView);
        // Themes load asynchronously; two are expected from the server.
        TestShop.idleUntil(() -> themes.getAdapter() != null && themes.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, posters.findViewById(R.id.xbanner).getVisibility());
        posters.findViewById(R.id.saveBtn).performClick(); // the first of the theme's two posters, shown first
        TestShop.idleUntil(() -> ShadowToast.showedToast("图片保存成功,请前往相册查看"));
        // The RecyclerView has no window, so it is measured and laid out by hand at 1080 by 200;
        // without that, getChildAt(1) has no child to click.
        themes.measure(0, 0);
        themes.layout(0, 0, 1080, 200);
        themes.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, posters.findViewById(R.id.imgView).getVisibility());
        posters.findViewById(R.id.wxhyBtn).performClick();
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        TestShop.idleUntil(clip::hasPrimaryClip); // "复制成功", then the WeChat stand-in's own toast
        // The clipboard holds the chosen theme's share words.
        assertEquals("当季鲜果产地直发，满 49 减 5", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
