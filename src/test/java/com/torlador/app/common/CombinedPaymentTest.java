package com.torlador.app.common;

import static org.junit.Assert.assertEquals;

import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.order.OrderList;
import com.torlador.app.view.pay.Pay;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An unpaid order's pay button in the order list: the server finds no orders sharing its discount, so the cashier opens. */
@RunWith(RobolectricTestRunner.class)
public class CombinedPaymentTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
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
}
