/*
 * Resets the pay password from the belsatec checkout. An item is added to the cart, and the order
 * submit activity is built from the settle intent. Switching on the balance raises the password
 * dialog, whose forget link starts the reset activity. The reset is submitted with the texted
 * code, and the new password is then checked through the request API.
 */
package com.belsatec.app.page.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import com.belsatec.app.page.order.MymOrderSubmitActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestSms;

/** The belsatec checkout's "forgot the pay password": a code to the bound phone, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class MymResetPayPasswordTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void forgottenPayPasswordIsResetWithTheCodeSentToThePhone() throws Exception {
        // The cart must hold an item before mymSettle can give the submit activity an order to
        // settle.
        TestShop.mymSignIn(context, "13800000000");
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(context, 1001, "1", add);
        add.await();
        Activity submit = Robolectric.buildActivity(MymOrderSubmitActivity.class, TestShop.mymSettle(context)).setup().get();
        // The balance row appears only after the order loads, so the switch is not clicked before
        // then.
        TestShop.idleUntil(() -> submit.findViewById(R.id.mym_order_capital_row).isShown());
        // balance asks for the pay password, whose dialog offers the reset
        submit.findViewById(R.id.mym_order_capital_switch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The forget link only starts an intent; the reset activity is built from it by hand.
        dialog.findViewById(R.id.mym_password_forget).performClick();
        Activity reset = Robolectric.buildActivity(MymResetPayPasswordActivity.class, shadowOf(submit).getNextStartedActivity()).setup().get();
        TextView phone = reset.findViewById(R.id.mym_reset_password_phone);
        // The bound phone loads asynchronously and is shown with its middle digits masked.
        TestShop.idleUntil(() -> phone.getText().toString().startsWith("您绑定"));
        assertEquals("您绑定的手机号码为：138****0000", phone.getText().toString());

        ((EditText) reset.findViewById(R.id.mym_reset_password_new)).setText("654321");
        ((EditText) reset.findViewById(R.id.mym_reset_password_confirm)).setText("654321");
        reset.findViewById(R.id.mym_reset_password_submit).performClick();
        // Matching new passwords alone are not enough; submitting without a code must be refused.
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        reset.findViewById(R.id.mym_reset_password_send).performClick();
        // The code is entered only after the send toast, and it is read from the test SMS server
        // for that phone.
        TestShop.idleUntil(() -> "验证码已发送至您的手机".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reset.findViewById(R.id.mym_reset_password_code)).setText(TestSms.lastCode(HostServer.server(), "13800000000"));
        reset.findViewById(R.id.mym_reset_password_submit).performClick();
        TestShop.idleUntil(() -> "新密码设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // the new password is the one checkout now takes
        Answer check = new Answer();
        Request.getInstance().validateSecondsPsw(context, "654321", check);
        assertEquals(0, check.await().code);
    }
}
