package com.torlador.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.customView.dialog.CombinedPaymentDialog;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.pay.Pay;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * An unpaid order's pay button in the order list: an order that shares no discount opens the cashier; the orders of one
 * checkout's packages (a 常温 and a 冷藏 product), sharing its freight, are paid and cancelled together.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinedPaymentTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
        System.clearProperty("device.phone");
    }

    @Test
    public void orderListPaysAnOrderThatSharesNoDiscount() throws Exception {
        app = OfflinePayOrderTest.scan("13700002153", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        int orderId = app.current().getIntent().getIntExtra("orderid", 0);
        app.command("click pay_close");
        assertEquals(OrderList.class, app.current().getClass());
        app.command("click order_item_pay_btn 0");
        assertEquals(Pay.class, app.current().getClass());
        assertEquals(orderId, app.current().getIntent().getIntExtra("orderid", 0));
        assertEquals(128.5, app.current().getIntent().getDoubleExtra("amount", 0), 0.001);
    }

    @Test
    public void packagesOfOneCheckoutArePaidAndCancelledTogether() throws Exception {
        app = TestShop.signedInOnMeTab("13700002159");
        Answer address = new Answer();
        Request.getInstance().saveAddress(app.current(), "家", "李四", "13700002159", "花园路 1 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
        address.await();
        for (int product : new int[]{1001, 2101}) {
            Answer add = new Answer();
            Request.getInstance().addShoppingCart(app.current(), product, "1", add);
            add.await();
        }
        for (String c : new String[]{"click footer_bar_cart_button", "click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide"}) {
            app.command(c);
        }
        // the page's scroll view gives the list the height of both packages (it has nothing left to scroll), the second reached by swipes of the page
        RecyclerView packages = app.current().findViewById(R.id.packageRecyclerView);
        assertFalse(packages.canScrollVertically(1));
        View second = packages.getLayoutManager().findViewByPosition(1);
        for (int i = 0; i < 3 && !second.getGlobalVisibleRect(new Rect()); i++) app.command("swipe packageRecyclerView up");
        assertTrue(second.getGlobalVisibleRect(new Rect()));
        // a member who has never ordered, back with the guide closed: the package list shows again
        for (String c : new String[]{"back", "click cart_check_btn", "click confirm_btn"}) app.command(c);
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.packageRecyclerView).getVisibility());
        // a slot for each package: the plain goods' today and tomorrow (今日 and its three, then 明日's first), the cold goods' days (明天, its second)
        for (String c : new String[]{"click confirm_order_details_submit", "click time123 5", "click confirm_btn", "click datename 1",
                "click time123 9", "click confirm_btn 1"}) {
            app.command(c);
        }
        assertEquals("明天 09:00-12:00", ((TextView) AppHost.find(app.current(), "packageTime", 0)).getText().toString());
        app.command("click confirm_order_details_submit"); // then the pay button of one of the two orders
        Answer first = new Answer(); // the first package's order goes in on the day chosen for it
        Request.getInstance().getOrderDetails(app.current(), app.current().getIntent().getIntExtra("orderid", 0), first);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        JSONObject order = new JSONObject(first.await().body).getJSONObject("data");
        assertEquals(tomorrow + " 09:00 - " + tomorrow + " 12:00", order.getString("delivery"));
        // its details add up: 商品总额 (the apple's 15.80) less 优惠 (with its price cut), 余额 and 礼品卡, plus 运费, is 实付款
        assertEquals(order.getDouble("amount"), order.getDouble("originalAmount") - order.getDouble("discountAmount")
                - order.getDouble("balance") - order.getDouble("giftcardbalance") + order.getDouble("deliveryFee"), 0.001);
        app.command("click pay_close");
        app.command("click order_item_pay_btn 0");
        assertEquals("已下订单需要一起付款", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        app.command("click pay");
        assertEquals(Pay.class, app.current().getClass());
        app.command("click box 0");
        // the apple 9.90 and the greens 1.99 with the freight 5.00
        assertEquals("微信支付16.89", ((TextView) app.current().findViewById(R.id.confirm_pay_btn)).getText().toString());
        for (String c : new String[]{"click pay_close", "click order_list_item_prod_title 0", "click order_details_cancel", "click cancel",
                "click order_details_cancel"}) {
            app.command(c);
        }
        int master = ((CombinedPaymentDialog) ShadowDialog.getLatestDialog()).orderMasterId; // 暂不取消 closed the first
        app.command("click pay");
        app.command("back");
        app.command("click status_all");
        assertEquals(2, ((RecyclerView) app.current().findViewById(R.id.list_box)).getAdapter().getItemCount());
        assertEquals("已取消", ((TextView) AppHost.find(app.current(), "order_item_status", 0)).getText().toString());
        assertEquals("已取消", ((TextView) AppHost.find(app.current(), "order_item_status", 1)).getText().toString());
        Answer again = new Answer();
        Request.getInstance().combineCancelPay(app.current(), master, again);
        assertEquals("订单不存在或已取消", new JSONObject(again.await().body).getString("msg")); // what the dialog toasts
    }
}
