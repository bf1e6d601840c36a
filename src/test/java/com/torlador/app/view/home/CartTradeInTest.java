/*
 * Drives a signed-in shopper through the cart's trade-in section. Pears are added through the
 * shop's request API, and the screens are steered with AppHost text commands. Totals are then read
 * back from the cart, the order confirmation and the mym cart screens. signIn has to run before
 * addPear, because the request goes through the current activity. Each test signs in a different
 * number.
 */
package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.common.ChangePurchase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A trade-in section of the cart: once its goods reach the amount, a swap is taken at its swap price into the cart and the order. */
@RunWith(RobolectricTestRunner.class)
public class CartTradeInTest {
    static {
        // Runs once per class in the static initializer, before any test or AppHost is built.
        TestShop.start();
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and clear
     * closes only that one.
     */
    private final AppHost app = new AppHost();

    @After
    public void clear() {
        // Cleared so that a later test does not start with this test's number still set.
        System.clearProperty("device.phone");
        app.close();
    }

    private String text(int id) throws Exception {
        // A command can leave a new screen still loading, so this waits until the view exists in
        // the current activity; the cast then requires that view to be a TextView.
        TestShop.idleUntil(() -> app.current().findViewById(id) != null);
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    private void addPear() throws Exception {
        Answer add = new Answer();
        // Adds one unit of product 1002 with the current activity as context; await blocks until
        // the answer arrives, so the cart already holds it when the UI opens it.
        Request.getInstance().addShoppingCart(app.current(), 1002, "1", add);
        add.await();
    }

    /** A new member, signed in from the Me tab, back on the home page. */
    private void signIn(String phone) throws Exception {
        System.setProperty("device.phone", phone);
        app.launch();
        // Token and LOGIN flag are reset after launch so meSignIn starts signed out, even if an
        // earlier test stored a session.
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        TestShop.meSignIn(app);
        // Sends wait up to 20 times until MainActivity is current again, so a slow sign-in does
        // not leave the test on a login screen.
        for (int i = 0; i < 20 && !(app.current() instanceof MainActivity); i++) app.command("wait");
    }

    @Test
    public void aSwapIsTakenOnceTheSectionReachesItsAmount() throws Exception {
        signIn("13620200421");
        addPear();
        app.command("click footer_bar_cart_button");
        // 16.90 is below 30.00, so the section still prompts for more goods instead of offering
        // the swap.
        assertEquals("去凑单", text(R.id.section_word)); // one pear, 16.90 of 30.00
        addPear();
        // Going home and back shows the cart with the second pear, and 2 × 16.90 = 33.80 passes
        // 30.00; the discount box then opens ChangePurchase.
        for (String c : new String[]{"click footer_bar_home_button", "click footer_bar_cart_button", "click all_discount_box"}) app.command(c);
        assertEquals(ChangePurchase.class, app.current().getClass());
        // Selecting the first swap must both show the success toast and turn its button into the
        // cancel choice.
        app.command("click itemSelectBtn 0");
        assertEquals("换购成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消选择", ((TextView) app.current().findViewById(R.id.itemSelectBtn)).getText().toString());
        app.command("back");
        // two pears at 16.90 and the greens swapped for 1.00
        assertEquals("¥34.80", text(R.id.cart_all_total));
        for (String c : new String[]{"click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide"}) app.command(c);
        // 39.80 − 34.80 leaves 5.00 of freight on the confirmation page.
        assertEquals("39.80", text(R.id.confirm_order_details_payables)); // and the freight
        // the belsatec shell's cart prices the swap the same
        for (String c : new String[]{"back", "click footer_bar_home_button", "click \"新鲜水果\"", "click tab_cart"}) app.command(c);
        // The same 34.80 appears, with a prefix, after going through home and the fruit entry to
        // this cart tab.
        assertEquals("总价: ¥34.80", text(R.id.mym_cart_total));
        // the shop's header over its two lines; a third pear, then the pears deleted, then the greens
        assertTrue(TestShop.shows(app.current(), R.id.mym_cart_list).startsWith("城东店\n编辑\n"));
        assertEquals(3, ((RecyclerView) app.current().findViewById(R.id.mym_cart_list)).getAdapter().getItemCount());
        for (String c : new String[]{"click mym_cart_plus 0", "wait"}) app.command(c);
        // The plus on row 0 adds a third pear: 3 × 16.90 + 1.00 = 51.70.
        assertEquals("总价: ¥51.70", text(R.id.mym_cart_total));
        for (String c : new String[]{"click mym_cart_shop_edit", "click mym_cart_delete 0", "click \"确定\"", "wait"}) app.command(c);
        assertEquals(2, ((RecyclerView) app.current().findViewById(R.id.mym_cart_list)).getAdapter().getItemCount());
        // With the pear line gone, only the greens remain in the total at their swap price of
        // 1.00.
        assertEquals("总价: ¥1.00", text(R.id.mym_cart_total));
        for (String c : new String[]{"click mym_cart_shop_edit", "click mym_cart_delete 0", "click \"确定\"", "wait"}) app.command(c);
        // After the last line goes, only the empty-state text shows, and the bottom bar and the
        // list show no text at all.
        assertEquals("购物车空空如也~\n", TestShop.shows(app.current(), R.id.mym_cart_state));
        assertEquals("", TestShop.shows(app.current(), R.id.mym_cart_bottom) + TestShop.shows(app.current(), R.id.mym_cart_list));
    }

    @Test
    public void theSwapIsOrderedInThePackageOfItsTradeIn() throws Exception {
        signIn("13620200422");
        Answer address = new Answer();
        // Saves a delivery address before submitting, and await makes sure it is stored first.
        Request.getInstance().saveAddress(app.current(), "家", "李四", "13620200422", "花园路 1 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
        address.await();
        addPear();
        addPear();
        // the greens (冷藏) swapped in with the pears go with them: plain goods at the confirmation, so one order
        for (String c : new String[]{"click footer_bar_cart_button", "click all_discount_box", "click itemSelectBtn 0", "back",
                "click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide", "click confirm_order_details_submit",
                "click time123 5", "click confirm_btn", "click confirm_btn", "click confirm_order_details_submit", "click pay_close"}) {
            app.command(c);
        }
        // One package in list_box whose count reads two kinds is how the single order is checked.
        assertEquals(1, ((RecyclerView) app.current().findViewById(R.id.list_box)).getAdapter().getItemCount());
        assertEquals("共2种", ((TextView) AppHost.find(app.current(), "confirm_order_package_num", 0)).getText().toString());
    }
}
