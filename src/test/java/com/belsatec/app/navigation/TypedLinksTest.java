/*
 * Drives MymNavigationRouter.navigate with link types 23, 48 and 40 from a plain activity and
 * reads the intents it starts. A dialer is registered first so the phone link has an activity to
 * resolve to. The address type is tried once signed out, where it toasts and starts Login, and
 * again after Login signs in. The service type needs a server reply, so its intent is awaited.
 */
package com.belsatec.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.address.MymAddressListActivity;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.torlador.app.TestShop;
import com.torlador.app.view.login.Login;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Links that the router reads by their type: a phone number (23), a service address (40), the address list (48). */
// Native graphics: the sandbox of the other login tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypedLinksTest {
    static {
        TestShop.start();
    }

    @Test
    public void phoneServiceAndAddressTypes() throws Exception {
        // a device's dialer
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity for ACTION_DIAL with the tel scheme so the dial intent resolves.
        ComponentName dialer = new ComponentName("com.android.dialer", "DialtactsActivity");
        packages.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, dial);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MymNavigationRouter.navigate(from, 23, "400-000-0000");
        // The number is placed after tel: unchanged.
        assertEquals("tel:400-000-0000", shadowOf(from).getNextStartedActivity().getData().toString());
        MymSession.clearLoginData();
        MymNavigationRouter.navigate(from, 48, "address");
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(Login.class).setup();
        TestShop.idleUntil(MymSession::isLoggedIn);
        // Same link as before, now with a session, so the address list opens instead of Login.
        MymNavigationRouter.navigate(from, 48, "address");
        assertEquals(MymAddressListActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // Type 40 resolves the service address through the server, hence the wait. The web view's
        // url extra must carry a memberid query.
        MymNavigationRouter.navigate(from, 40, "Home/GetJdMovieUrl");
        TestShop.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(MymWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/h5/jdmovie?memberid="));
    }
}
