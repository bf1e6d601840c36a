/*
 * Walks one store page reached from the home store list in a single test, with every step done by
 * AppHost commands on one app that is closed at the end. Product order is read with names after a
 * tab change and again after two taps of price sort. The test then visits the description web page
 * and the share sheet with no WeChat installed. It runs the in-store search, and tries pay the
 * bill first as a guest, then as a signed-in member.
 */
package com.belsatec.app.page.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.order.MymBuyOrderActivity;
import com.belsatec.app.page.search.MymSearchActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A store's page from the belsatec home's store list: category tabs, price sort both ways, description, share, the search inside it, pay the bill. */
@RunWith(RobolectricTestRunner.class)
public class MymShowcaseTest {
    static {
        TestShop.start();
    }

    @Test
    public void storePageFiltersByTabSortsByPriceAndSearches() throws Exception {
        AppHost app = new AppHost();
        app.launch();
        TestShop.home(app);
        app.command("click category 0");
        app.command("click tab_home");
        app.command("click mym_store_name 0");
        Activity page = app.current();
        assertEquals(MymShowcaseActivity.class, page.getClass());
        assertEquals("城东店", ((TextView) page.findViewById(R.id.mym_showcase_name)).getText().toString());
        // startsWith is used because names reads only the rows laid out on screen, and the full
        // list may run past them.
        assertTrue(names(page, R.id.mym_showcase_products).startsWith("红富士苹果,库尔勒香梨,"));
        app.command("click \"蔬菜豆品\"");
        assertEquals("上海青,黄心土豆,", names(page, R.id.mym_showcase_products));
        app.command("click mym_showcase_sort_price");
        // Two taps on price sort reverse the tab's order, so 黄心土豆 now comes before 上海青.
        app.command("click mym_showcase_sort_price");
        assertEquals("黄心土豆,上海青,", names(page, R.id.mym_showcase_products));
        // the shop description page, and the share sheet's mini-program card (no WeChat on this device)
        app.command("click mym_showcase_image");
        assertEquals(MymWebViewActivity.class, app.current().getClass());
        // The description page is a web view whose url ends in /h5/shopdesc/101.
        assertTrue(app.current().getIntent().getStringExtra("url").endsWith("/h5/shopdesc/101"));
        app.command("back");
        app.command("click mym_showcase_share");
        app.command("click \"发送给好友\"");
        // With no WeChat installed, the share option stops at a toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        app.command("click mym_showcase_search");
        app.command("type mym_history_input 土豆");
        app.command("click mym_history_search");
        assertEquals(MymSearchActivity.class, app.current().getClass());
        // The search results hold only the potato, read with the same names helper.
        assertEquals("黄心土豆,", names(app.current(), R.id.mym_search_products));
        // pay the bill sends a guest to sign in (the one-key stand-in signs in), then opens; no amount is refused
        app.command("back");
        // Two backs leave the results and the search input page and return to the store page.
        app.command("back");
        app.command("click mym_showcase_pay");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MymShowcaseActivity.class, app.current().getClass());
        // The second tap, now signed in, opens the buy page, where submitting with no amount is
        // refused.
        app.command("click mym_showcase_pay");
        assertEquals(MymBuyOrderActivity.class, app.current().getClass());
        app.command("click mym_buy_order_submit");
        assertEquals("请输入消费总额", ShadowToast.getTextOfLatestToast());
        app.close();
    }

    /**
     * Joins the product names of the laid-out rows, each followed by a comma; a row that
     * findViewByPosition returns as null, or that has no name view, is skipped, so the result can
     * be shorter than the item count.
     */
    public static String names(Activity page, int listId) {
        RecyclerView list = page.findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView name = row == null ? null : row.findViewById(R.id.mym_cate_product_name);
            if (name != null) out.append(name.getText()).append(',');
        }
        return out.toString();
    }
}
