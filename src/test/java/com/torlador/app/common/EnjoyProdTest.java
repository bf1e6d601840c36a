/*
 * Checks that once the home fragment has loaded and stored its list under the "enjoyProds"
 * preference key, Common.isHasEnjoyProd answers true for product 3201 at 19.9 and false for
 * product 1001 at the same price.
 */
package com.torlador.app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.home.HomeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The add-to-cart check knows the member-offer products the home page stored. */
@RunWith(RobolectricTestRunner.class)
public class EnjoyProdTest {
    static {
        // Runs once when the class loads, so it comes before any activity is built.
        TestShop.start();
    }

    @Test
    public void enjoyProductStoredByTheHomePageIsKnownAtItsPrice() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before the fragment is added, so its views inflate under the app's theme.
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance("", "")).commitNow();
        // The checks below read the stored list, so the test waits until the key exists.
        TestShop.idleUntil(() -> SPUtils.getInstance().contains("enjoyProds"));
        // the page's add-to-cart passes the product's float price
        assertTrue(Common.isHasEnjoyProd(3201, 19.9f));
        // Same price with another id gives no match, so the price alone does not decide.
        assertFalse(Common.isHasEnjoyProd(1001, 19.9f));
    }
}
