/*
 * Opens the activity and service pages the way a home menu icon does. icon passes the link to
 * Common.Link with an empty second argument and builds whatever activity the started intent names.
 * Each test then waits with TestShop.idleUntil for server content and checks titles and lists. For
 * buttons that lead further, it checks the next intent's URL extra. The last test signs out and
 * back in around the type 50 service link, which answers with Login while no member is signed in.
 */
package com.belsatec.app.page.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.common.Common;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.login.Login;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity and service pages that the home page's menu icons and the router's service links open. */
// Native graphics: the sandbox of the other login tests, apart from LaunchTest's open home page.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPagesTest {
    static {
        TestShop.start();
    }

    /** The page a home menu icon opens: MyPagerAdapter hands the icon's link to Common.Link. */
    @SuppressWarnings("unchecked")
    private static Activity icon(String link) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Common.Link(home, link, "");
        // A link that starts nothing leaves next null, and the following line throws on
        // getComponent.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void seckillAndBankIconsShowTheirDiscountsAndService() throws Exception {
        Activity seckill = icon("/pages/active/active?id=1");
        // The seckill page adds one child per product, and there are two once its data has loaded.
        TestShop.idleUntil(() -> ((ViewGroup) seckill.findViewById(R.id.mym_active_products)).getChildCount() == 2);
        assertEquals("限时特价", text(seckill, R.id.mym_active_title));
        Activity bank = icon("/packageE/pages/bankactive/bankactive?id=3");
        TestShop.idleUntil(() -> "新人尝鲜价 每人限购 1 份".equals(text(bank, R.id.mym_bank_active_title)));
        // its service button: the online service page of the city
        SPUtils.getInstance().put("userLocation", "济南");
        // The action opens a service dialog, and its online box then starts the service page after
        // a server reply.
        bank.findViewById(R.id.mym_bank_active_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.kefuOnlineBox).performClick();
        TestShop.idleUntil(() -> shadowOf(bank).peekNextStartedActivity() != null);
        Intent service = shadowOf(bank).getNextStartedActivity();
        assertEquals(ActiveActivity.class.getName(), service.getComponent().getClassName());
        // The city saved as userLocation appears in the activeUrl extra in percent-encoded form.
        assertTrue(service.getStringExtra("activeUrl").contains("/h5/kefu?address=%E6%B5%8E%E5%8D%97"));
        // an activity the server does not have: the page's empty state
        Activity gone = icon("/packageE/pages/bankactive/bankactive?id=99");
        // An unknown id ends with the empty-state view visible.
        TestShop.idleUntil(() -> gone.findViewById(R.id.mym_bank_active_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void promotionIconShowsEveryDiscountAsATabWithItsGoods() throws Exception {
        Activity page = icon("/pages/newactive/newactive?id=2");
        // Texts are gathered from the whole window because the discounts and their goods sit in
        // different views, and all three must have loaded.
        TestShop.idleUntil(() -> {
            String texts = texts(page.getWindow().getDecorView(), new StringBuilder()).toString();
            return texts.contains("新人尝鲜价") && texts.contains("库尔勒香梨") && texts.contains("精选猪肋排");
        });
        // Read after the wait, once the promotion data has filled the title.
        assertEquals("满49减5", text(page, R.id.mym_new_active_title));
    }

    @Test
    public void movieAndWashServicesOpenTheirPages() throws Exception {
        Activity movie = icon("/packageE/pages/activemovie/activemovie");
        movie.findViewById(R.id.mym_active_movie_button).performClick();
        // The movie button needs a server reply before it starts the web view, hence the wait.
        TestShop.idleUntil(() -> shadowOf(movie).peekNextStartedActivity() != null);
        Intent web = shadowOf(movie).getNextStartedActivity();
        assertEquals(MymWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/h5/jdmovie"));

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Signed out, type 50 toasts and starts Login.
        MymSession.clearLoginData();
        MymNavigationRouter.navigate(page, 50, "");
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Set only for this sign-in and cleared in finally, even if the wait throws, so later
        // tests start without it.
        System.setProperty("device.phone", "13900001717");
        try {
            Robolectric.buildActivity(Login.class).setup();
            TestShop.idleUntil(MymSession::isLoggedIn);
        } finally {
            System.clearProperty("device.phone");
        }
        MymNavigationRouter.navigate(page, 50, "");
        // Signed in, the same link waits on the server and opens a URL carrying a memberid query.
        TestShop.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").contains("/h5/wash?memberid="));
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Appends every TextView's text and a newline into one builder, walking groups depth
        // first, and returns that builder for the caller to read.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
