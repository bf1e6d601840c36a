/*
 * Walks a staff member from the Me tab into the survey screen, choosing site, store and status
 * through dialogs confirmed with 确定. rows() counts the grid adapter's items, so each check reads
 * the list as loaded after the last choice.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Staff market survey from the Me tab: a site's products, a mart's price submitted, then shown and filtered on. */
@RunWith(RobolectricTestRunner.class)
public class MarketResearchTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    private int rows() {
        // Looks the grid up by its id name, index 0, on whatever screen is current.
        return ((GridView) AppHost.find(app.current(), "gridView", 0)).getAdapter().getCount();
    }

    @Test
    public void submittedPriceShowsInTheNextList() throws Exception {
        app = OfflinePayOrderTest.scan("13700002503", "");
        app.command("click lpk");
        assertEquals(MarketResearchActivity.class, app.current().getClass());
        app.command("click select_cate_view");
        // A category needs a site first, so this click only toasts.
        assertEquals("请选择站点", ShadowToast.getTextOfLatestToast());
        app.command("click select_site_view");
        app.command("click \"确定\"");
        assertEquals(10, rows());
        app.command("click select_store_view");
        app.command("click \"确定\"");

        app.command("click main 0");
        app.command("click remove");
        // Submitting the first row with no price is refused; once 9.5 is typed the row shows it.
        assertEquals("请填写市调价格", ShadowToast.getTextOfLatestToast());
        app.command("type price_view 9.5");
        app.command("click remove");
        assertEquals("9.5", ((TextView) AppHost.find(app.current(), "price", 0)).getText().toString());
        app.command("click select_status_view");
        app.command("click \"确定\"");
        // The status filter takes the list from 10 rows to 9.
        assertEquals(9, rows());
    }
}
