/*
 * Runs the one-key Login with a device number whose account is cancelled. The test takes the
 * OnekeyAccountCancelDialog intent that Login starts, builds that activity and confirms it.
 * Afterwards the stored mobilephone and member id show a sign-in with a member id other than
 * 10002. The device property is cleared in finally.
 */
package com.torlador.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.OnekeyAccountCancelDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One-key login with the number of a cancelled account asks first, then registers the number anew. */
@RunWith(RobolectricTestRunner.class)
public class CancelledAccountLoginTest {
    static {
        TestShop.start();
    }

    @Test
    public void cancelledNumberIsRegisteredAgainAfterAsking() throws Exception {
        System.setProperty("device.phone", "13800000009");
        try {
            Activity login = Robolectric.buildActivity(Login.class).setup().get();
            // peekNextStartedActivity waits without consuming the intent, and
            // getNextStartedActivity then takes it.
            TestShop.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent ask = shadowOf(login).getNextStartedActivity();
            assertEquals(OnekeyAccountCancelDialog.class.getName(), ask.getComponent().getClassName());
            Activity dialog = Robolectric.buildActivity(OnekeyAccountCancelDialog.class, ask).setup().get();
            assertEquals("该账号已注销，继续登录将重新注册新账号", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
            dialog.findViewById(R.id.removeNoProdBtn).performClick();
            // Confirming leads to a sign-in that stores the number asynchronously, so the test
            // polls for it.
            TestShop.idleUntil(() -> "13800000009".equals(SPUtils.getInstance().get("mobilephone", "")));
            assertNotEquals(10002, SPUtils.getInstance().get("memberid", 0));
        } finally {
            System.clearProperty("device.phone");
        }
    }
}
