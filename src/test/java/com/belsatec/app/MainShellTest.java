/*
 * Robolectric tests of MainActivity that start it through shell with an intent built by tab, which
 * names a tab index. Each test then checks the fragment manager, a view or a stored preference.
 * Tests that depend on server replies or a background sign-in poll with TestShop.idleUntil instead
 * of asserting at once.
 */
package com.belsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.category.NewCategoryFragment;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.search.SearchResultActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The belsatec shell: declared, its tabs' fragments, the profile tab and the delivery-site check. */
// Native graphics gives this class a sandbox apart from LaunchTest, whose home page stays open and
// subscribed to the bus: its loading dialog fails on a second reload.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainShellTest {
    static {
        // Runs once when the class loads, before the runner creates any test, so every test finds
        // TestShop already started.
        TestShop.start();
    }

    private static MainActivity shell(Intent intent) {
        // setup drives the activity through create, start and resume, so the fragments of the
        // selected tab exist when the test reads them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent tab(int index) {
        // The index travels in MainActivity.EXTRA_SELECTED_TAB. Below, index 0 gives the fragment
        // tagged mym_tab_0 and index 4 the view holding the member's name.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_SELECTED_TAB, index);
    }

    @Test
    public void manifestDeclaresTheShellAndSearchResults() {
        for (Class<?> cls : new Class<?>[]{MainActivity.class, SearchResultActivity.class}) {
            // resolveActivity returns null when the manifest lacks the activity, and the class
            // name passed as the message tells which one is missing.
            assertNotNull(cls.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(new Intent(RuntimeEnvironment.getApplication(), cls), 0));
        }
    }

    @Test
    public void categoryLinkAddsOneCategoryFragment() {
        MainActivity activity = shell(tab(1).putExtra("mym_category_id", "1"));
        // Counting rather than using findFragmentByTag means a duplicate added by the category
        // extra would show as 2 instead of passing.
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewCategoryFragment) count++;
        }
        assertEquals(1, count);
    }

    @Test
    public void homeIsHiddenUnderAnotherTab() {
        MainActivity activity = shell(tab(0));
        activity.findViewById(R.id.tab_cart).performClick();
        // The click only commits a fragment transaction. Executing pending ones first makes
        // isHidden reflect the tab switch.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mym_tab_0").isHidden());
    }

    @Test
    public void profileTabShowsTheMemberAfterLogin() throws Exception {
        // Building Login signs in in the background, and the wait makes the profile tab open with
        // a session already in place.
        Robolectric.buildActivity(Login.class).setup();
        TestShop.idleUntil(MymSession::isLoggedIn);
        MainActivity activity = shell(tab(4));
        assertEquals("测试会员", ((TextView) activity.findViewById(R.id.me_login_name)).getText().toString());
    }

    @Test
    public void deliverySiteComesFromTheStoredLocation() throws Exception {
        // Signed out, the stored longitude and latitude are what the shell has to go on. The test
        // passes only once deliverSiteId becomes "2".
        MymSession.clearLoginData();
        SPUtils.getInstance().put("longitude", "116.9");
        SPUtils.getInstance().put("latitude", "36.7");
        shell(tab(3));
        TestShop.idleUntil(() -> "2".equals(SPUtils.getInstance().get("deliverSiteId", "")));
    }
}
