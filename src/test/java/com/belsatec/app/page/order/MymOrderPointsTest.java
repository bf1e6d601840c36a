/*
 * Earns points by a sign-in call, saves an address and puts one item in the cart, then builds the
 * checkout from TestShop's settle intent. Turning on the points switch lowers the total. After
 * submit, the member's available points are read back as zero. post reaches the two member-center
 * paths directly through MymHttpClient.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import com.belsatec.app.net.MymHttpClient;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.net.Request;
import java.io.IOException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The belsatec checkout offers the member's points (a day's sign-in) and the order spends them. */
@RunWith(RobolectricTestRunner.class)
public class MymOrderPointsTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private JSONObject post(String path) throws Exception {
        // A one-slot array lets the callback set the answer from inside the anonymous class;
        // idleUntil polls until it is set.
        String[] answer = new String[1];
        new MymHttpClient("0").post(path, null, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpCode, String responseText) {
                answer[0] = responseText;
            }

            @Override
            public void onFailure(IOException error) {
                // A failure becomes an empty object so the wait still ends; a caller's
                // getJSONObject("data") on it would then throw JSONException.
                answer[0] = "{}";
            }
        });
        TestShop.idleUntil(() -> answer[0] != null);
        return new JSONObject(answer[0]);
    }

    @Test
    public void signInPointsComeOffTheOrder() throws Exception {
        TestShop.mymSignIn(context, "13620200431");
        // The sign-in answer isn't checked; the points it gives show up in the checkout's points
        // text.
        post("membercenter/Sign");
        Answer address = new Answer();
        Request.getInstance().saveAddress(context, "家", "钱七", "13620200431", "花园路 4 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
        address.await();
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(context, 1001, "1", add);
        add.await();

        Activity submit = Robolectric.buildActivity(MymOrderSubmitActivity.class, TestShop.mymSettle(context)).setup().get();
        TestShop.idleUntil(() -> submit.findViewById(R.id.mym_order_product_name) != null);
        // Five points are worth ¥0.05, one cent each.
        assertEquals("可用5积分抵扣 ¥0.05", ((TextView) submit.findViewById(R.id.mym_order_integral_text)).getText().toString());
        // Switching points on takes 0.05 off 14.90, which is 9.90 plus 5.00 freight.
        submit.findViewById(R.id.mym_order_integral_switch).performClick();
        // an apple at 9.90 and the freight, less the five points
        assertEquals("实付金额：¥14.85", ((TextView) submit.findViewById(R.id.mym_order_pay_amount)).getText().toString());
        submit.findViewById(R.id.mym_order_submit).performClick();
        TestShop.idleUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        // Waiting for the started activity makes sure the order is placed before the points are
        // read; all five have been spent.
        assertEquals(0, post("membercenter/GetSignInDetail").getJSONObject("data").getInt("MemberAvailableIntegrals"));
    }
}
