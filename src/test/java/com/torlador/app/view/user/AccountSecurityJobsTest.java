/*
 * Tests the account-security flows, each starting a signed-in host through
 * PayPasswordJobsTest.accountSecurity and reading SMS codes with PayPasswordJobsTest.smsCode. The
 * phone-change test tries a wrong old-number code and then the right one. On the new-number step
 * it has a registered number refused before a free one is accepted. The cancel test confirms once
 * with no code and once with the sent one. It then puts back the old token to see how the server
 * answers it. The @After method closes the host and resets device.phone, LOGIN and token, so one
 * test's session cannot reach the next.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and security: the bound phone changed in two SMS steps, the old number's code, then the new one's; the account cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        if (app != null) app.close();
        System.clearProperty("device.phone");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().remove("token");
    }

    /**
     * Runs the commands in order and returns the latest toast. If none of them shows one, the text
     * may come from an earlier step.
     */
    private String toastAfter(String... commands) {
        for (String c : commands) app.command(c);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changesTheBoundPhoneByTheOldThenTheNewNumbersCode() throws Exception {
        app = PayPasswordJobsTest.accountSecurity("13926000003");
        app.command("click phone_box");
        // 000000 is expected to be refused, and the test stays on the old-number step for the real
        // code.
        assertEquals("验证码错误或已过期", toastAfter("click getCode", "type input 000000", "click next"));
        app.command("type input " + PayPasswordJobsTest.smsCode("13926000003"));
        app.command("click next");
        assertEquals(CertifiedPhoneActivity2.class, app.current().getClass());
        // 13800000000 is expected to be refused as already registered before any code is sent for
        // it.
        assertEquals("该手机号已注册", toastAfter("type phone 13800000000", "click getCode"));
        app.command("type phone 13926000004");
        app.command("click getCode");
        app.command("type input " + PayPasswordJobsTest.smsCode("13926000004"));
        assertEquals("手机号修改成功", toastAfter("click next", "wait"));
        assertEquals(AccountSaveActivity.class, app.current().getClass());
        // The number is shown masked: first three digits, four stars, last four, so 13926000004
        // reads 139****0004.
        assertEquals("139****0004", ((TextView) app.current().findViewById(R.id.account_phone)).getText().toString());
    }

    @Test
    public void cancelsTheAccountWithTheCodeSentToItsPhone() throws Exception {
        app = PayPasswordJobsTest.accountSecurity("13926000005");
        // Saved before cancelling, so it can be restored after the cancel.
        String token = (String) SPUtils.getInstance().get("token", "");
        app.command("click cancel_box");
        app.command("click \"继续注销\"");
        app.command("click \"获取验证码\"");
        assertEquals("验证码不能为空", toastAfter("click \"确认注销\""));
        // The code is typed straight into the EditText found in the cancel dialog's decor view,
        // not through a host command.
        PayPasswordJobsTest.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .setText(PayPasswordJobsTest.smsCode("13926000005"));
        assertEquals("账号已注销", toastAfter("click \"确认注销\"", "wait"));
        assertEquals(MainActivity.class, app.current().getClass());
        SPUtils.getInstance().put("token", token); // the cancelled member's session is refused
        TestShop.Answer asked = new TestShop.Answer();
        Request.getInstance().checkCancel(app.current(), asked);
        assertEquals(-99, asked.await().code);
    }
}
