package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.NoProdDialog;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.user.SimilarActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Similar products of a cart line, and the checkout's warning about a line another member bought up meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class SoldOutTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        System.clearProperty("device.phone");
        app.close();
    }

    /** Signs the number in from the Me tab and puts one of each product in its cart. */
    private void cartOf(String phone, int... products) throws Exception {
        System.setProperty("device.phone", phone);
        app.launch();
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        TestShop.meSignIn(app);
        for (int id : products) {
            Answer add = new Answer();
            Request.getInstance().addShoppingCart(app.current(), id, "1", add);
            add.await();
        }
    }

    /** Another member buys all that is left of the product. */
    private void buyUp(String phone, int product, int stock) throws Exception {
        String token = (String) SPUtils.getInstance().get("token", "");
        Answer other = new Answer();
        Request.getInstance().oneKeyLogin(app.current(), "onekey-" + phone, "", 1, other);
        SPUtils.getInstance().put("token", new JSONObject(other.await().body).getJSONObject("data").getString("token"));
        Answer buy = new Answer();
        Request.getInstance().submitOrder(app.current(), "{\"selfflg\":1,\"shops\":[{\"id\":" + product + ",\"quantity\":" + stock + "}]}", buy);
        buy.await();
        SPUtils.getInstance().put("token", token);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws it: the card's words at their real width
    public void similarProductsOfACartLineGoIntoTheCart() throws Exception {
        cartOf("13620200321", 1001);
        app.command("click footer_bar_cart_button");
        // a finger swipes the line left to show its menu, 找相似 in it
        app.command("swipe swipe_layout left");
        app.command("click similar 0");
        assertEquals(SimilarActivity.class, app.current().getClass());
        app.command("click add 0");
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        app.command("back");
        assertEquals("去结算(2)", ((TextView) app.current().findViewById(R.id.cart_check_btn)).getText().toString());
    }

    @Test
    public void checkoutDropsWhatSoldOutMeanwhile() throws Exception {
        cartOf("13620200323", 1001, 1101);
        for (String c : new String[]{"click footer_bar_cart_button", "click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide",
                "click confirm_order_details_submit"}) app.command(c);
        assertEquals("请填写详细的收货地址", ShadowToast.getTextOfLatestToast());
        Answer address = new Answer();
        Request.getInstance().saveAddress(app.current(), "家", "王五", "13620200323", "花园路 2 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
        address.await();
        // the screen reads the address again when the member comes back from the address list (its 下单提示 shows again)
        for (String c : new String[]{"click confirm_order_address_box2", "back", "click confirm_btn", "click confirm_order_details_submit", "click time123 5",
                "click confirm_btn", "click confirm_btn"}) app.command(c);
        buyUp("13620200324", 1101, 60);
        app.command("click confirm_order_details_submit");
        NoProdDialog warning = (NoProdDialog) ShadowDialog.getLatestDialog();
        app.command("click removeNoProdBtn");
        assertEquals(false, warning.isShowing());
        // the apple at 9.90 and the freight
        assertEquals("14.90", ((TextView) app.current().findViewById(R.id.confirm_order_details_payables)).getText().toString());
        app.command("click confirm_order_details_submit");
        assertEquals(Pay.class, app.current().getClass());
    }
}
