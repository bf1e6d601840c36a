/*
 * Runs a new member's checkout from cart to payment. It adds two of item 1001 to the cart and
 * opens the confirm from TestShop's settle intent, where submit is first refused for lack of an
 * address. After an address is saved, the same intent builds a new confirm, and its total and the
 * Pay intent it starts are checked. The order list from the request layer is then matched to that
 * intent's order id.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.view.pay.Pay;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The belsatec checkout of cart items: the confirm computed by the server, then the order and its payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MymOrderSubmitTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity through setup and waits until the product name view exists, which is
     * when the confirm has been drawn.
     */
    private static Activity confirm(Intent open) throws Exception {
        Activity submit = Robolectric.buildActivity(MymOrderSubmitActivity.class, open).setup().get();
        TestShop.idleUntil(() -> submit.findViewById(R.id.mym_order_product_name) != null);
        return submit;
    }

    @Test
    public void cartItemsBecomeAnOrderToPay() throws Exception {
        TestShop.mymSignIn(context, "13620200011");
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(context, 1001, "2", add);
        add.await();

        Intent open = TestShop.mymSettle(context);
        Activity first = confirm(open);
        assertEquals("红富士苹果", ((TextView) first.findViewById(R.id.mym_order_product_name)).getText().toString());
        // a member with no address can't have it delivered
        first.findViewById(R.id.mym_order_submit).performClick();
        assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
        Answer address = new Answer();
        Request.getInstance().saveAddress(context, "家", "李四", "13620200011", "花园路 1 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
        address.await();

        // A second activity from the same intent, because the first one loaded without an address.
        Activity submit = confirm(open);

        // two apples at the special price and the freight under the free-delivery amount
        assertEquals("实付金额：¥24.80", ((TextView) submit.findViewById(R.id.mym_order_pay_amount)).getText().toString());
        submit.findViewById(R.id.mym_order_submit).performClick();
        // Submit is asynchronous, so the wait ends only once an activity has been started from the
        // page.
        TestShop.idleUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        Intent pay = shadowOf(submit).getNextStartedActivity();
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals(24.8, pay.getDoubleExtra("amount", 0), 0.001);
        Answer orders = new Answer();
        Request.getInstance().getOrderList(context, -1, 0, orders);
        // Reads the first row of the order list and checks that it is the order named by the Pay
        // intent, with the apple as its first product.
        JSONObject row = new JSONObject(orders.await().body).getJSONObject("data").getJSONArray("rows").getJSONObject(0);
        assertEquals(pay.getIntExtra("orderid", 0), row.getInt("id"));
        assertEquals("红富士苹果", row.getJSONArray("shops").getJSONObject(0).getString("name"));
    }
}
