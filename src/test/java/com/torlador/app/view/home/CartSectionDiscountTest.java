/*
 * Signs a member in from the Me tab, using the phone number held in the device.phone property, and
 * puts two of product 1201 in the cart. It then picks the second whole-cart cut in the discount
 * sheet. The toast, the cart total and the section's label must all follow that choice.
 */
package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cart's delivery section takes the whole-cart cut the member chooses (AllDiscountDialog). */
@RunWith(RobolectricTestRunner.class)
public class CartSectionDiscountTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        // device.phone is a JVM-wide system property, so it is cleared after every test whatever
        // its outcome.
        System.clearProperty("device.phone");
        app.close();
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void theChosenSectionCutPricesTheCart() throws Exception {
        System.setProperty("device.phone", "13620200311");
        app.launch();
        // The token and LOGIN flag are reset so meSignIn starts from a signed-out member.
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        TestShop.meSignIn(app);
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(app.current(), 1201, "2", add);
        add.await();
        app.command("click footer_bar_cart_button");
        // two boxes of cherries at 59.00, less 5.00 of the full cut
        assertEquals("¥113.00", text(R.id.cart_all_total));
        app.command("click all_discount_set_box");
        // select_box 1 is the second option in the sheet.
        app.command("click select_box 1");
        assertEquals("已切换为全场满99减10", ShadowToast.getTextOfLatestToast());
        // With a cut of 10 in place of 5, 2 × 59.00 = 118.00 less 10.00 gives 108.00.
        assertEquals("¥108.00", text(R.id.cart_all_total));
        assertEquals("全场满99减10", text(R.id.set_text));
    }
}
