/*
 * Checks the cashier with a discount chosen: the UnionPay library's first result is a cancel,
 * leaving the order payable, and only after TestBank marks Pay.tradeNo paid does a success result
 * reach PaySuccess. canPay asks the server through Request.canGotoPay and blocks on the Answer,
 * and the test compares its code before and after payment.
 */
package com.torlador.app.view.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.unionpay.UPPayAssistEx;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestBank;

/** The cashier: a pay method and its discount; the UnionPay stand-in cancels, and only a paid trade shows PaySuccess. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void unionPayWithDiscountStaysUnpaidUntilTheBankPays() throws Exception {
        app = OfflinePayOrderTest.scan("13700002101", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        Pay pay = (Pay) app.current();
        app.command("click box 1");
        // Picks discount 1, then main 1 to confirm it; the button's total below reflects the
        // discount.
        app.command("click discount_box 1");
        app.command("click main 1");
        assertEquals("银联云闪付支付116.50", ((TextView) pay.findViewById(R.id.confirm_pay_btn)).getText().toString());
        app.command("click confirm_pay_btn");
        // The library's result in this run is a cancel, which the cashier toasts.
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        int orderId = pay.getIntent().getExtras().getInt("orderid");
        // 0 means the server still lets this order be paid.
        assertEquals(0, canPay(orderId));

        TestBank.paid(HostServer.server(), Pay.tradeNo); // the bank's notice, and UnionPay's answer: paid
        // Calls the activity's result handler directly with the library's request code, RESULT_OK
        // and a success pay_result, as the library would after paying.
        pay.onActivityResult(UPPayAssistEx.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("pay_result", "success").putExtra("result_data", "{}"));
        // settle lets the cashier's server check finish before the screen is asserted.
        app.settle();
        assertEquals(PaySuccess.class, app.current().getClass());
        // 1 after payment, against 0 before.
        assertEquals(1, canPay(orderId));
    }

    /**
     * Blocks until the server answers; the response code is what both checks compare.
     */
    private int canPay(int orderId) throws Exception {
        Answer a = new Answer();
        Request.getInstance().canGotoPay(RuntimeEnvironment.getApplication(), orderId, a);
        return a.await().code;
    }
}
