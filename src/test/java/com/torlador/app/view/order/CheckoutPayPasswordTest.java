/*
 * Takes one member from sign-in on the Me tab through binding a gift card, saving an address and
 * filling the cart, to checkout. Checkout sends the member to set a pay password with an SMS code,
 * then the order is placed again and paid with that password. Setup uses Request calls awaited
 * through TestShop.Answer, not screens; the checkout itself runs as AppHost commands. clear resets
 * the phone property, LOGIN and the token, so later classes start signed out.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;

import com.torlador.app.MainActivity;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.pay.PaySuccess;
import com.torlador.app.view.user.MsgValidateActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import shopserver.TestSms;

/** A member with a gift-card balance and no pay password: checkout asks for one to be set, then pays and goes home. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutPayPasswordTest {
    static {
        TestShop.start();
    }

    /**
     * One host per test instance, closed in clear.
     */
    private final AppHost app = new AppHost();

    @After
    public void clear() {
        System.clearProperty("device.phone");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().remove("token");
        app.close();
    }

    @Test
    public void setsThePayPasswordFromCheckoutThenPaysAndGoesHome() throws Exception {
        System.setProperty("device.phone", "13620200401");
        app.launch();
        // The token and LOGIN are reset after launch so meSignIn starts signed out, and the gift
        // card flag is turned off whatever an earlier test left.
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().put("isUseGiftCard", false);
        TestShop.meSignIn(app);
        // Waits at most 20 steps for sign-in to land on MainActivity, because the Request calls
        // below use the current activity.
        for (int i = 0; i < 20 && !(app.current() instanceof MainActivity); i++) app.command("wait");
        Answer card = new Answer();
        Request.getInstance().bindGiftCard(app.current(), "8800000003", "357913", card);
        // Binding must answer code 0; this card's balance is what card_switch later spends.
        assertEquals(0, card.await().code);
        Answer address = new Answer();
        Request.getInstance().saveAddress(app.current(), "家", "王五", "13620200401", "花园路 2 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
        address.await();
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(app.current(), 1001, "1", add);
        add.await();
        // Card on, submit, slot 5, two confirms, then submit again: with no pay password set, the
        // second submit must open MsgValidateActivity.
        for (String c : new String[]{"click footer_bar_cart_button", "click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide",
                "click card_switch", "click confirm_order_details_submit", "click time123 5", "click confirm_btn", "click confirm_btn",
                "click confirm_order_details_submit"}) {
            app.command(c);
        }
        assertEquals(MsgValidateActivity.class, app.current().getClass());
        app.command("click find_get_reg_code");
        // The SMS code is read from the server after find_get_reg_code has sent it; the password
        // is typed twice, once to set it and once to confirm it.
        for (String c : new String[]{"type find_reg_code " + TestSms.lastCode(HostServer.server(), "13620200401"), "click find_reset_btn",
                "type passwordview 246810", "click find_reset_btn", "type passwordview 246810", "click find_reset_btn"}) {
            app.command(c);
        }
        assertEquals(MainActivity.class, app.current().getClass()); // the password screens close with the order confirmation
        // Checkout again from the cart; this run has no card_switch click.
        for (String c : new String[]{"click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide", "click confirm_order_details_submit",
                "click time123 5", "click confirm_btn", "click confirm_btn", "click confirm_order_details_submit"}) {
            app.command(c);
        }
        // The input is the first EditText found in the latest dialog's views; setting its text and
        // waiting is all it takes to reach PaySuccess.
        ConfirmOrderOptionsTest.field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("246810");
        app.command("wait");
        assertEquals(PaySuccess.class, app.current().getClass());
        app.command("click back_home");
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
