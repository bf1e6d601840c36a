/*
 * Checks MymSession's logged-in state on both sides of the app's session. The first test clears
 * the session, builds BindLoginActivity with type, openid and access token extras, types an
 * account and password, and waits for isLoggedIn. The second test saves a logged-in session, taps
 * log out on Set, confirms the dialog and runs the main looper before checking.
 */
package com.torlador.app.view.login;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.belsatec.app.net.MymSession;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.view.user.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The belsatec session follows the app's third-party bind login and its log out. */
// Native graphics gives this class a sandbox apart from LaunchTest, whose home page stays open and
// subscribed to the bus: its loading dialog fails on a second reload.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MymSessionJoinTest {
    static {
        TestShop.start();
    }

    @Test
    public void bindLoginSignsInTheBelsatecSide() throws Exception {
        // Clearing first means isLoggedIn can turn true only through this login.
        MymSession.clearLoginData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindLoginActivity.class)
                .putExtra("type", 2).putExtra("openid", "wx-openid").putExtra("accessToken", "wx-token");
        BindLoginActivity activity = Robolectric.buildActivity(BindLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.username_et)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.passwrod_et)).setText("123456");
        activity.findViewById(R.id.login).performClick();
        TestShop.idleUntil(MymSession::isLoggedIn);
    }

    @Test
    public void logOutSignsOutTheBelsatecSide() throws Exception {
        MymSession.save("member-token", "", "0", true);
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        set.findViewById(R.id.login_out_btn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper carries out the work the confirmation posted before the session
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MymSession.isLoggedIn());
    }
}
