/*
 * Sets up a member through the request layer, then builds the checkout directly with Robolectric
 * from TestShop's settle intent. Setup claims a coupon, saves an address and puts four of item
 * 1001 in the cart, awaiting each call in turn so the checkout sees them all. The test picks the
 * coupon from the dialog that the coupon row opens. It checks the total both on screen and in the
 * intent started on submit, and row finds the coupon's line in the dialog's view tree.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.net.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The belsatec checkout offers the member's coupons that the goods meet, and the order takes the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class MymOrderCouponTest {
    static {
        TestShop.start();
    }

    /**
     * The application context, shared by the sign-in and every request.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenCouponComesOffTheOrder() throws Exception {
        TestShop.mymSignIn(context, "13620200331");
        Answer claim = new Answer();
        // The answer is awaited only so the coupon is held before checkout; the 2 is passed as
        // given.
        Request.getInstance().getProdDetailsCoupon(context, 2, claim);
        claim.await();
        Answer address = new Answer();
        Request.getInstance().saveAddress(context, "家", "赵六", "13620200331", "花园路 3 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
        address.await();
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(context, 1001, "4", add);
        add.await();

        Activity submit = Robolectric.buildActivity(MymOrderSubmitActivity.class, TestShop.mymSettle(context)).setup().get();
        // The product name view appears only once the confirm has rendered, so any read before
        // this would see an unfilled page.
        TestShop.idleUntil(() -> submit.findViewById(R.id.mym_order_product_name) != null);
        TextView amount = submit.findViewById(R.id.mym_order_pay_amount);
        // 44.60 is four apples at 9.90 (39.60) plus 5.00 freight.
        assertEquals("实付金额：¥44.60", amount.getText().toString());
        submit.findViewById(R.id.mym_order_coupon).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Picks the dialog row whose text ends with the coupon's name; 44.60 less its 5 gives
        // 39.60.
        row(sheet.getWindow().getDecorView(), "水果满 30 减 5").performClick();
        // four apples at 9.90 and the freight, less the coupon
        assertEquals("实付金额：¥39.60", amount.getText().toString());
        submit.findViewById(R.id.mym_order_submit).performClick();
        TestShop.idleUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        // The Pay intent carries the reduced total, which shows that the coupon reached the order
        // itself.
        assertEquals(39.6, shadowOf(submit).getNextStartedActivity().getDoubleExtra("amount", 0), 0.001);
    }

    /**
     * Depth-first search that returns the first TextView whose text ends with the given text, or
     * null; endsWith lets a row carry a prefix before the name.
     */
    private static View row(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
