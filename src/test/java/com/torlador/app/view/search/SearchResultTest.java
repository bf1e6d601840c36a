/*
 * Tests the search result screen in two ways. One builds SearchResultActivity directly with a
 * keyword extra. The others start an AppHost session through TestShop.signedInOnMeTab and drive it
 * with text commands. The keyword test reads the rendered row names through names, then checks
 * that a non-matching product is absent. The host tests check the product sheet and cart badge, or
 * a weighed item's quantity dialog and the option it carries to the cart row. Each host test
 * clears device.phone and closes the host in finally, so a failed assertion leaves nothing behind
 * for the next test.
 */
package com.torlador.app.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.product.ProductDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A search opens the result screen, whose list shows the shop's matching products; a row opens its sheet, + adds it. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    static {
        // Runs once, when the test class is initialized, so all tests in the class share the
        // started shop.
        TestShop.start();
    }

    @Test
    public void keywordListsTheMatchingProducts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "苹果");
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list fills asynchronously. The absence check that follows only means something once
        // a matching row has appeared, because an empty list would also lack the other product.
        TestShop.idleUntil(() -> names(list).contains("红富士苹果"));
        assertFalse(names(list).contains("上海青"));
    }

    @Test
    public void aRowOpensItsSheetAndPlusAddsToTheCart() throws Exception {
        // The script signs in, goes home, searches 水果, waits, taps row 0 and waits. This leaves
        // the product sheet open over the result screen.
        AppHost app = TestShop.signedInOnMeTab("13700004301", "click footer_bar_home_button", "click home_search",
                "type search 水果", "enter search", "wait", "click main 0", "wait");
        try {
            SearchResultActivity screen = (SearchResultActivity) app.current();
            // The sheet is looked up by the fragment tag "dialog", so it must have been shown
            // under that tag.
            ProductDialog sheet = (ProductDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog");
            String row = ((TextView) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.name)).getText().toString();
            // Ties the tapped row to the sheet: the sheet's name must equal the text of the first
            // attached row.
            assertEquals(row, ((TextView) sheet.getDialog().findViewById(R.id.prod_name)).getText().toString());
            // "back" closes the sheet first, so the add taps reach the list. After adds on rows 0
            // and 1, each followed by a wait, the badge is expected to read 2.
            for (String c : new String[]{"back", "click add 0", "wait", "click add 1", "wait"}) app.command(c);
            assertEquals("2", ((TextView) screen.findViewById(R.id.cate_cart_num)).getText().toString());
        } finally {
            System.clearProperty("device.phone");
            app.close();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWeighedRowsDialogStepsItsQuantityAndAddsIt() throws Exception {
        // Adding row 0 of the 排骨 results opens a quantity dialog. The script then taps plus twice
        // and minus once, a net one step above where it opened.
        AppHost app = TestShop.signedInOnMeTab("13700004302", "click footer_bar_home_button", "click home_search",
                "type search 排骨", "enter search", "wait", "click add 0", "wait", "click plus_btn", "click plus_btn", "click minus_btn");
        try {
            // The dialog is read through ShadowDialog because it is the most recently shown one,
            // not a tagged fragment.
            assertEquals("1000g", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prod_buy_num)).getText().toString());
            // Option 0 of the dialog's text list is chosen before the add, and that option is what
            // the cart row must show later.
            for (String c : new String[]{"click text 0", "click prod_add_cart_btn", "wait"}) app.command(c);
            assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
            // the chosen option shows on the cart row
            for (String c : new String[]{"back", "back", "click footer_bar_cart_button", "wait"}) app.command(c);
            // AppHost.find with index 0 takes the first machiningTagsBox on the cart screen, which
            // the two backs and the cart tab lead to.
            assertEquals("虾笨加工服务:剁小段", ((TextView) AppHost.find(app.current(), "machiningTagsBox", 0)).getText().toString());
        } finally {
            System.clearProperty("device.phone");
            app.close();
        }
    }

    /**
     * Joins each attached row's name with a newline, so contains can match a whole name. Rows that
     * are not attached as children are not included.
     */
    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append('\n');
        }
        return out.toString();
    }
}
