/*
 * Follows the link strings the app's menus carry to the screens they open. follow hands a link to
 * Common.Link from a plain activity and returns the intent it started, and open builds the
 * activity that intent names, as the system would. Each test then waits with TestShop.idleUntil
 * for server data on the opened page. The three tests cover shell tabs, pages that need a
 * signed-in member, and MymNavigationRouter.navigate for products, web addresses and routes with
 * no native page.
 */
package com.belsatec.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belsatec.app.MainActivity;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.address.MymAddressListActivity;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.common.Common;
import com.torlador.app.view.login.Login;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The router's links that the app's menus carry (home icons, the Me menu, the seckill page), each to its screen. */
// Native graphics: the sandbox of the other login tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouterLinksTest {
    static {
        TestShop.start();
    }

    /** What a link opens from a screen of the app (the menus hand their links to Common.Link). */
    private static Intent follow(String link) {
        // A bare Activity is enough as the caller, and its shadow records what it starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Common.Link(from, link, "0");
        // Returns null if the link started nothing, and open would then fail on getComponent.
        return shadowOf(from).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The cast to T is unchecked. A caller expecting a different activity type fails with
        // ClassCastException where the result is assigned.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void categoryAndStoreHomeLinksOpenTheShellOnTheirTab() throws Exception {
        // The category link with id=2 opens the shell. The first category name loaded on tab 1
        // must be the one named here.
        MainActivity shell = open(follow("/pages/categories/categories?id=2"));
        TestShop.idleUntil(() -> "蔬菜豆品".equals(text(shell, R.id.first_cate_name_view)));
        assertTrue(shell.getSupportFragmentManager().findFragmentByTag("mym_tab_1").isVisible());
        // the seckill page's link, followed inside the shell
        MymNavigationRouter.navigate(shell, 0, "/pages/storehome/storehome?deliverTypes=0");
        // The navigation only commits a fragment transaction, so it is executed before checking
        // which tab is visible.
        shell.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shell.getSupportFragmentManager().findFragmentByTag("mym_tab_2").isVisible());
    }

    @Test
    public void memberLinksShowTheMembersCouponsAddressesAndInvites() throws Exception {
        // signed in (CommonLinkTest: signed out, these links open Login)
        Robolectric.buildActivity(Login.class).setup();
        TestShop.idleUntil(MymSession::isLoggedIn);

        Activity coupons = open(follow("/pages/coupon/coupon"));
        // Each member page fills feature_content or its list from the server, so the checks poll
        // instead of reading once.
        TestShop.idleUntil(() -> texts(coupons.findViewById(R.id.feature_content)).contains("水果满 30 减 5"));
        assertTrue(texts(coupons.findViewById(R.id.feature_content)).contains("订单满49.0元可用"));

        MymAddressListActivity addresses = open(follow("/pages/seleAllAddress/seleAllAddress"));
        RecyclerView list = addresses.findViewById(R.id.mym_address_list);
        // The signed-in member's list holds two addresses.
        TestShop.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        Activity invite = open(follow("/pages/invite/invite"));
        TestShop.idleUntil(() -> texts(invite.findViewById(R.id.feature_content)).contains("已邀请人数：2人"));
    }

    @Test
    public void productLinkChecksTheSaleAndOtherLinksOpenTheWebOrSayTheyAreNotNativeYet() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // the store home's float ad (type 1): a product not on sale opens nothing
        MymNavigationRouter.navigate(from, 1, "/pages/productdetail/productdetail?id=9999");
        // A fixed wait followed by running the queued main-thread work. Only after the check for
        // id 9999 has answered can the absence of a started activity be trusted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(from).getNextStartedActivity());
        MymNavigationRouter.navigate(from, 1, "/pages/productdetail/productdetail?id=1001");
        // Product 1001 is on sale, so a page opens after the server check. peek leaves the intent
        // for getNextStartedActivity to take.
        TestShop.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity product = open(shadowOf(from).getNextStartedActivity());
        TestShop.idleUntil(() -> "红富士苹果".equals(text(product, R.id.mym_product_name)));
        // a banner's page
        MymNavigationRouter.navigate(from, 0, "http://127.0.0.1/h5/active/spring");
        // An absolute http address opens the in-app web view at once, with no wait.
        assertEquals(MymWebViewActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        MymNavigationRouter.navigate(from, 0, "/pages/unknown/unknown?id=1");
        // An unknown path opens nothing and shows a toast that names the path without its query.
        assertEquals("页面正在原生化：/pages/unknown/unknown", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // A TextView adds its text and a newline. Groups are walked depth first, so contains finds
        // text anywhere below the given view.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
