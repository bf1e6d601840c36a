/*
 * Searches the seeded member's orders from the order list's search screen and counts the rows of
 * its orderList. The scanner's result is supplied through the scan.result system property, which
 * is set just before each scan click and removed in clear so it cannot reach another test. Sign-in
 * here goes through the Me tab's login button on a freshly launched host.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The seeded member's orders searched from the order list: by a word, by a scanned code, and an unknown code; a new word lists only its orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {
    static {
        // Runs TestShop.start once, when the class loads.
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        System.clearProperty("scan.result");
        app.close();
    }

    private int rows() {
        RecyclerView list = app.current().findViewById(R.id.orderList);
        return list.getVisibility() == android.view.View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    @Test
    public void aWordOrAScannedCodeFindsTheOrder() throws Exception {
        app.launch();
        TestShop.home(app);
        for (String c : new String[]{"click footer_bar_me_button",
                "click me_login_button", "click order_btn", "click searchBtn"}) app.command(c);
        // The code is set before the scan click, so it is what the scan returns.
        System.setProperty("scan.result", "P901");
        app.command("click scan");
        // the code's order number is searched (coming back from the scanner also reloads the last word's list)
        assertEquals("T2026121009100901", ((EditText) app.current().findViewById(R.id.input)).getText().toString());
        System.setProperty("scan.result", "P999");
        app.command("click scan");
        // An unknown code gives the not-found toast.
        assertEquals("未找到该订单", ShadowToast.getTextOfLatestToast());
        app.command("click input");
        app.command("type input 脐橙");
        ((EditText) app.current().findViewById(R.id.input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search key is fired through onEditorAction, as the keyboard would fire it; the wait
        // lets the search's answer arrive before the rows are counted.
        app.command("wait");
        assertEquals(1, rows());
    }

    @Test
    public void aNewWordListsOnlyItsOrders() throws Exception {
        app.launch();
        TestShop.home(app);
        for (String c : new String[]{"click footer_bar_me_button", "click me_login_button", "click order_btn", "click searchBtn",
                "type input 鸡蛋", "enter input", "wait"}) app.command(c);
        assertEquals(4, rows());
        for (String c : new String[]{"type input 苹果", "enter input", "wait"}) app.command(c);
        // The second word's count, 3, replaces the first word's 4, so the list is rebuilt for the
        // new word rather than added to.
        assertEquals(3, rows());
    }
}
