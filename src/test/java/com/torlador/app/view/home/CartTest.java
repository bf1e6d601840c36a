package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.net.Request;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The cart tab of a member of its own: editing lines, clearing sold-out ones, a line's discount, the full-cart sheet. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    /** Signs the number in from the Me tab, puts the products in its cart and opens the cart tab. */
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
        app.command("click footer_bar_cart_button");
    }

    @After
    public void clearPhone() {
        System.clearProperty("device.phone");
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    /** The texts of the shown views with that id, one a line. */
    private String shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String out = v.getId() == id ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += shown(((ViewGroup) v).getChildAt(i), id);
        return out;
    }

    @Test
    public void plusUnselectAndRemoveChangeTheCart() throws Exception {
        cartOf("13620200001", 2101, 3201);
        assertEquals("去结算(2)", text(R.id.cart_check_btn));
        // 总额 less 立减 is 合计: the greens at 1.99 (4.50) and the eggs at 29.90 (32.00)
        assertEquals("总额¥36.50 立减4.61 ¥31.89", text(R.id.cart_prod_all) + " " + text(R.id.cart_prod_all_cheap) + " " + text(R.id.cart_all_total));
        app.command("click cart_prod_plus_btn 0");
        assertEquals("去结算(3)", text(R.id.cart_check_btn));
        app.command("click cart_select_icon 0");
        assertEquals("去结算(1)", text(R.id.cart_check_btn));
        // a line's own 删除 lies in its swipe menu, off the line's right edge until a finger swipes it (the host
        // has no swipe): the selected line goes with the bar's 删除, confirmed
        app.command("click cart_prod_remove_btn");
        app.command("click \"确定\"");
        assertEquals("去结算(0)", text(R.id.cart_check_btn));
        View screen = app.current().getWindow().getDecorView();
        assertEquals("¥0.00\n", shown(screen, R.id.cart_all_total));
        assertEquals("", shown(screen, R.id.cart_empty_btn));
        // the last line gone: the empty cart alone, no total and no settle button
        app.command("click cart_select_icon 0");
        app.command("click cart_prod_remove_btn");
        app.command("click \"确定\"");
        assertEquals("去逛逛\n", shown(screen, R.id.cart_empty_btn));
        assertEquals("", shown(screen, R.id.cart_all_total) + shown(screen, R.id.cart_check_btn) + shown(screen, R.id.collect_order_tag_view));
    }

    /** The bottom on the screen of the lowest shown view in v. */
    private static int lowest(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int low = at[1] + v.getHeight();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (i == 0) low = at[1];
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) low = Math.max(low, lowest(((ViewGroup) v).getChildAt(i)));
        }
        return low;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws it: the lines' words at their real width
    public void eachLineOfTwoSectionsIsLaidOut() throws Exception {
        cartOf("13620200009", 1001, 1002, 2101, 1101);
        // each line is as tall as what it shows, with no blank band under it
        for (int s = 0; s < 2; s++) {
            ViewGroup lines = (ViewGroup) AppHost.find(app.current(), "cart_prod_recyclerView", s);
            for (int i = 0; i < lines.getChildCount(); i++) {
                int[] at = new int[2];
                lines.getChildAt(i).getLocationOnScreen(at);
                assertEquals(at[1] + lines.getChildAt(i).getHeight(), lowest(lines.getChildAt(i)));
            }
        }
        for (int i = 0; i < 4; i++) app.command("swipe scroll up");
        assertEquals("满减香甜库尔勒香梨\n特价满减当季脆甜红富士苹果\n特价当日采摘上海青\n满减当季赣南脐橙\n",
                shown(app.current().getWindow().getDecorView(), R.id.cart_prod_name));
    }

    @Test
    public void linesOutOfStockAreClearedTogether() throws Exception {
        cartOf("13620200004", 2201, 3201);
        String token = (String) SPUtils.getInstance().get("token", "");
        Answer cart = new Answer();
        Request.getInstance().getCartData(app.current(), cart);
        JSONObject line = new JSONObject(cart.await().body).getJSONObject("data").getJSONArray("sections").getJSONObject(0)
                .getJSONArray("items").getJSONObject(0);
        // the member takes all that is left, then another member buys one
        Answer all = new Answer();
        Request.getInstance().updateCart(app.current(), line.getString("scid"), line.getInt("stockquantity") - 1, all);
        all.await();
        Answer other = new Answer();
        Request.getInstance().oneKeyLogin(app.current(), "onekey-13620200005", "", 1, other);
        SPUtils.getInstance().put("token", new JSONObject(other.await().body).getJSONObject("data").getString("token"));
        Answer buy = new Answer();
        Request.getInstance().submitOrder(app.current(), "{\"selfflg\":1,\"shops\":[{\"id\":" + line.getInt("id") + ",\"quantity\":1}]}", buy);
        buy.await();
        SPUtils.getInstance().put("token", token);
        for (String c : new String[]{"click footer_bar_me_button", "click footer_bar_cart_button", "click clear_btn 0", "click \"确定\""}) app.command(c);
        Answer after = new Answer();
        Request.getInstance().getCartData(app.current(), after);
        assertEquals(1, new JSONObject(after.await().body).getJSONObject("data").getJSONArray("sections").length());
    }

    @Test
    public void aLineInTwoDiscountsTakesTheOneChosen() throws Exception {
        // the apple has the special price and the full cut
        cartOf("13620200002", 1001);
        app.command("click editDiscount");
        app.command("click select_box 1");
        assertEquals("已切换为满49减5", ShadowToast.getTextOfLatestToast());
        assertEquals("满49减5\n", shown(app.current().getWindow().getDecorView(), R.id.discountName));
    }

    @Test
    public void fullCartSheetMovesTheChosenToFollows() throws Exception {
        cartOf("13620200003", 2101, 3201);
        CartFullDialog sheet = new CartFullDialog(app.current());
        sheet.show();
        app.command("wait");
        assertEquals("现有2件商品，购物车容量上限为60件", ((TextView) sheet.findViewById(R.id.word)).getText().toString());
        app.command("click follow");
        assertEquals("未选中商品", ShadowToast.getTextOfLatestToast());
        app.command("click item 0");
        app.command("click follow");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("现有1件商品，购物车容量上限为60件", ((TextView) sheet.findViewById(R.id.word)).getText().toString());
    }
}
