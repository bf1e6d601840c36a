/*
 * Opens the order detail with AppHost open commands after creating orders through the request
 * layer, one test per order state. The first test places a self-pickup order for two of item 1001.
 * It checks the status, product and amount rows, follows the primary button to Pay, then opens an
 * id that has no order. The second test pays with balance and pay password on submit and checks
 * the pickup code on its own page. app is a fresh AppHost per test instance, and clear closes it.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.view.pay.Pay;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The belsatec order detail (its list has no host, so it is opened as the list's tap would): an order's state, goods and pay; an unknown order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MymOrderDetailTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        app.close();
    }

    @Test
    public void anOrderShowsItsStateAndGoodsAndGoesToPay() throws Exception {
        app.launch();
        TestShop.mymSignIn(app.current(), "13620202205");
        Answer buy = new Answer();
        Request.getInstance().submitOrder(app.current(), "{\"selfflg\":1,\"shops\":[{\"id\":1001,\"quantity\":2}]}", buy);
        // The new order's id is read from data.orderid in the answer and used both to open the
        // detail and to check Pay.
        int id = new JSONObject(buy.await().body).getJSONObject("data").getInt("orderid");

        app.command("open com.belsatec.app.page.order.MymOrderDetailActivity orderId=" + id);
        assertEquals("待付款", ((TextView) app.current().findViewById(R.id.mym_order_detail_shop_status)).getText().toString());
        assertEquals("红富士苹果", ((TextView) app.current().findViewById(R.id.mym_order_product_name)).getText().toString());
        // 商品金额 at the original prices, less 满减 (the price cuts), is 实付金额
        ViewGroup amounts = app.current().findViewById(R.id.mym_order_detail_amounts);
        // Joins each amount row's label and value with a space, one row per line, so the whole
        // breakdown is compared in one assert.
        String rows = "";
        for (int i = 0; i < amounts.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) amounts.getChildAt(i);
            rows += ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + "\n";
        }
        // 31.60 is two at 15.80, and less 11.80 it is 19.80; this breakdown has no freight row.
        assertEquals("商品金额 ￥31.60\n满减 -￥11.80\n实付金额 ￥19.80\n", rows);
        // For an unpaid order, the primary button goes to Pay with the order's id.
        app.command("click mym_order_detail_primary");
        assertEquals(Pay.class, app.current().getClass());
        assertEquals(id, app.current().getIntent().getIntExtra("orderid", 0));

        // An id with no order shows a toast instead of a detail.
        app.command("open com.belsatec.app.page.order.MymOrderDetailActivity orderId=99999");
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidPickupOrderShowsItsCode() throws Exception {
        app.launch();
        TestShop.mymSignIn(app.current(), "13800000000");
        // paid from the member's balance (with its pay password)
        Answer buy = new Answer();
        // The password is sent as Str2MD5's MD5 of 123456 along with a balance of 100, and the
        // order comes back already paid, showing the pickup status.
        Request.getInstance().submitOrder(app.current(), "{\"selfflg\":1,\"balance\":100,\"safePassword\":\"" + com.torlador.app.utils.Str2MD5.md5("123456")
                + "\",\"shops\":[{\"id\":1001,\"quantity\":1}]}", buy);
        int id = new JSONObject(buy.await().body).getJSONObject("data").getInt("orderid");

        app.command("open com.belsatec.app.page.order.MymOrderDetailActivity orderId=" + id);
        assertEquals("待自提", ((TextView) app.current().findViewById(R.id.mym_order_detail_shop_status)).getText().toString());
        // The code is read from the detail before the tap, so the code page is checked against the
        // same value, which has six characters.
        String code = ((TextView) app.current().findViewById(R.id.mym_order_detail_pickup_content)).getText().toString();
        app.command("click mym_order_detail_pickup");
        assertEquals(MymPickupCodeActivity.class, app.current().getClass());
        assertEquals(code, ((TextView) app.current().findViewById(R.id.mym_pickup_code)).getText().toString());
        assertEquals(6, code.length());
    }
}
