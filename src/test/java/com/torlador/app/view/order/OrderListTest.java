/*
 * Exercises the order list reached from the Me tab, each test signing in with its own phone number
 * so that only its own orders are listed. ordersOf sets the device.phone system property, signs in
 * from a signed-out state, and places one pickup order per product id directly through Request,
 * blocking on each answer. The UI commands then check tab counts, the order details screen, buying
 * again, deletion, often-bought products and vending machines against those orders. clearPhone
 * removes the property and closes the host after each test.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.pay.Pay;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My orders from the Me tab: the status tabs list the member's orders; cancel, buy again and delete change them. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    static {
        // Runs TestShop.start once, when the class loads, before any host launches.
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    /** Signs the number in from the Me tab and orders each product for pickup. */
    static AppHost ordersOf(AppHost app, String phone, int... products) throws Exception {
        // The phone is set before launch, so the sign-in that follows uses this number.
        System.setProperty("device.phone", phone);
        app.launch();
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        TestShop.meSignIn(app);
        for (int id : products) {
            Answer buy = new Answer();
            // The order body sets selfflg 1 for pickup and one shop line with the product id and a
            // quantity of 1; each id makes a separate order, so repeated ids give several orders.
            Request.getInstance().submitOrder(app.current(), "{\"selfflg\":1,\"shops\":[{\"id\":" + id + ",\"quantity\":1}]}", buy);
            // await blocks until the answer arrives; any code other than 0 fails the test here,
            // during setup, rather than later in the list checks.
            assertEquals(0, buy.await().code);
        }
        return app;
    }

    @After
    public void clearPhone() {
        // Cleared after every test, so the next sign-in does not pick up this number.
        System.clearProperty("device.phone");
        app.close();
    }

    private int rows() {
        RecyclerView list = app.current().findViewById(R.id.list_box);
        // A hidden list counts as 0 rows, whatever its adapter still holds.
        return list.getVisibility() == android.view.View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    private String text(int id) {
        return ((android.widget.TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListTheOrdersAndPayOpensTheCashier() throws Exception {
        ordersOf(app, "13620202201", 1001, 2101);
        app.command("click daifu_btn");
        // The two unpaid orders both appear on the to-pay tab, and none appear on the delivering
        // tab.
        assertEquals(2, rows());
        app.command("click status_peisong");
        assertEquals(0, rows());
        app.command("click status_daifu");
        // Index 1 picks the pay button of the second row.
        app.command("click order_item_pay_btn 1");
        assertEquals(Pay.class, app.current().getClass());
        // The amount extra is a double, so it is compared within a tolerance of 0.001.
        assertEquals(9.9, app.current().getIntent().getDoubleExtra("amount", 0), 0.001); // the apple, ordered first
    }

    @Test
    public void swipesReachTheSixthOrder() throws Exception {
        // Six orders of the same product give list rows at positions 0 to 5.
        ordersOf(app, "13620202209", 1001, 1001, 1001, 1001, 1001, 1001);
        app.command("click order_btn");
        for (int i = 0; i < 6; i++) app.command("swipe list_box up");
        // the page's scroll view lays out every row of the list in it
        View last = ((RecyclerView) app.current().findViewById(R.id.list_box)).getLayoutManager().findViewByPosition(5);
        // findViewByPosition(5) is the sixth row; it must exist and getGlobalVisibleRect must
        // report part of it on screen.
        assertTrue(last != null && last.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void detailsCancelThenBuyAgainAndDelete() throws Exception {
        ordersOf(app, "13620202202", 1001);
        app.command("click order_btn");
        app.command("click order_list_item_prod_title 0");
        assertEquals(OrderDetails.class, app.current().getClass());
        // The lines shown come back joined, each ending in a newline: the unpaid header and the
        // 30-minute cancel notice.
        assertEquals("订单待付款\n订单待支付，30 分钟内未支付将自动取消\n", TestShop.shows(app.current(), R.id.order_status));
        app.command("click order_details_cancel");
        // The cancel is confirmed by tapping the dialog button with this text.
        app.command("click \"确定\"");
        // the closed header replaces the steps and their pay notice
        assertEquals("订单已取消\n", TestShop.shows(app.current(), R.id.order_close_box));
        assertEquals("", TestShop.shows(app.current(), R.id.order_status));
        app.command("click order_item_buy_again_btn");
        // Buying again from the cancelled order's details opens the cart.
        assertEquals(CartActivity.class, app.current().getClass());
        app.command("back");
        app.command("click order_details_remove");
        app.command("click removeNoProdBtn");
        assertEquals(OrderList.class, app.current().getClass());
        // Deleting the only order returns to the list, which now has no rows.
        assertEquals(0, rows());
    }

    @Test
    public void oftenBoughtListsWhatWasOrderedAndAddsItToTheCart() throws Exception {
        // Three orders but only two distinct products, since 2101 is ordered twice.
        ordersOf(app, "13620202203", 2101, 2101, 1001);
        app.command("click order_btn");
        app.command("click list_btn");
        assertEquals(OftenOrderListAcitivity.class, app.current().getClass());
        // the two products ordered, in the header's list
        assertEquals(2, ((RecyclerView) AppHost.find(app.current(), "recyelerView", 1)).getAdapter().getItemCount());
        app.command("click cart 0");
        assertEquals("已加入购物车", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Adding the first product shows the toast and puts the cart count at 1.
        assertEquals("1", ((android.widget.TextView) app.current().findViewById(R.id.cate_cart_num)).getText().toString());
    }

    @Test
    public void aVendingOrderFindsItsMachines() throws Exception {
        // Signs in without ordering anything, so the vending order is the only one.
        ordersOf(app, "13620202204");
        Answer buy = new Answer();
        // The vending order goes through its own request, taking a product id and a quantity.
        Request.getInstance().submitOrderForVending(app.current(), "{\"productId\":1001,\"quantity\":1}", buy);
        assertEquals(0, buy.await().code);
        app.command("click daifu_btn");
        app.command("click findSet 0");
        assertEquals(com.torlador.app.view.vendingMachine.VendingMachineLocationActivity.class, app.current().getClass());
        // findSet on the first to-pay row opens the machine location screen, whose grid lists 2
        // machines.
        assertEquals(2, ((android.widget.GridView) app.current().findViewById(R.id.gridview)).getCount());
    }
}
