/*
 * Tests setting and changing the pay password and turning on password-free pay, reaching account
 * and security from the Me tab. accountSecurity, smsCode and editText are static so other tests
 * can reuse them, and smsCode reads the server's private code map by reflection. toastAfter runs
 * commands in order and returns only the latest toast, so earlier toasts in a run are not checked.
 * @After closes the host and resets LOGIN and token directly in SPUtils.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Me tab, settings, account and security, password settings: the pay password set by SMS code, then changed;
 * password-free pay with a limit. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    /** Starts the app and signs the number in on the Me tab, then opens account and security. */
    static AppHost accountSecurity(String phone) throws Exception {
        // close is clicked before set_btn, then accountBox opens account and security.
        AppHost app = TestShop.signedInOnMeTab(phone, "click close", "click set_btn", "click accountBox");
        assertEquals(AccountSaveActivity.class, app.current().getClass());
        return app;
    }

    /** The last code the stand-in server sent to the phone. */
    static String smsCode(String phone) throws Exception {
        // Reads server.store.smsCodes by reflection; with no code stored for the phone the lookup
        // gives null and toString throws.
        Field store = HostServer.server().getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(HostServer.server());
        Field codes = s.getClass().getDeclaredField("smsCodes");
        codes.setAccessible(true);
        return ((Map<?, ?>) codes.get(s)).get(phone).toString();
    }

    @After
    public void clear() {
        // app is still null if accountSecurity threw before the assignment.
        if (app != null) app.close();
        System.clearProperty("device.phone");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().remove("token");
    }

    private String toastAfter(String... commands) {
        for (String c : commands) app.command(c);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setsThePayPasswordByCodeThenChangesIt() throws Exception {
        app = accountSecurity("13926000001");
        app.command("click edit_psw_box");
        app.command("click payPswBox");
        assertEquals(MsgValidateActivity.class, app.current().getClass());
        // 000000 is rejected as a wrong code; only the code fetched next is accepted.
        assertEquals("验证码错误", toastAfter("type find_reg_code 000000", "click find_reset_btn"));
        app.command("click find_get_reg_code");
        app.command("type find_reg_code " + smsCode("13926000001"));
        // Submitting empty, then 112233 and a differing 112234, ends in the mismatch toast, the
        // only one checked.
        assertEquals("两次密码不相同", toastAfter("click find_reset_btn", "type passwordview 112233", "click find_reset_btn",
                "type passwordview 112234", "click find_reset_btn"));
        // Confirming 112233 a second time completes the setting.
        assertEquals("支付密码设置成功", toastAfter("type passwordview 112233", "click find_reset_btn"));
        app.command("click payPswBox"); // a password is set now: the change screen asks for it
        assertEquals("支付密码错误", toastAfter("type passwordview 999999", "click find_reset_btn"));
        // A change needs the old 112233 first, then the new 445566 twice.
        assertEquals("支付密码修改成功", toastAfter("type passwordview 112233", "click find_reset_btn",
                "type passwordview 445566", "click find_reset_btn", "type passwordview 445566", "click find_reset_btn"));
        // After the change, the old 112233 is refused.
        assertEquals("支付密码错误", toastAfter("click payPswBox", "type passwordview 112233", "click find_reset_btn"));
    }

    @Test
    public void opensPasswordFreePayWithALimitThenClosesIt() throws Exception {
        app = accountSecurity("13926000002");
        TestShop.Answer sent = new TestShop.Answer();
        Request.getInstance().findPsw(app.current(), "13926000002", sent);
        sent.await();
        TestShop.Answer set = new TestShop.Answer();
        Request.getInstance().msgValidate(app.current(), smsCode("13926000002"), "246810", set);
        set.await();
        app.command("click edit_psw_box");
        app.command("click pswFreeBox");
        // Opening without a chosen limit is refused.
        assertEquals("请设置免密额度", toastAfter("click open", "click open_btn"));
        // Picks limit item 1, which the screens later show as 500.0.
        app.command("click text 1");
        app.command("click open_btn");
        // The dialog's field is found by walking its decor view depth first.
        EditText psw = editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // VerPswDialog's field
        psw.setText("135790");
        // Setting the text is enough to submit; the wrong 135790 must fail before 246810 succeeds.
        TestShop.idleUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        psw.setText("246810");
        TestShop.idleUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        app.command("wait"); // back on the password settings
        assertEquals("支付金额≤500.0元/笔时无需输入密码", text(R.id.psw_free_text));
        app.command("click pswFreeBox");
        assertEquals("礼品卡、余额支付金额≤500.0元/笔时无需输入密码", text(R.id.psw_free_amount_text));
        // Choosing item 2 and opening it stays on PswFreeActivity with a dialog showing instead of
        // saving.
        app.command("click pswFreeBox"); // a higher limit asks for the password first
        app.command("click text 2");
        app.command("click open_btn");
        assertEquals(PswFreeActivity.class, app.current().getClass());
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        app.command("back");
        app.command("click open"); // 关闭免密
        app.command("wait");
        // After closing, the limit text is gone.
        assertEquals("您尚未开通免密功能", text(R.id.psw_free_text));
    }

    /**
     * Depth-first search returning the view itself if it is an EditText, else the first one among
     * its descendants, or null when the tree has none.
     */
    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Reads from whichever screen is current.
     */
    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }
}
