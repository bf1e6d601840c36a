/*
 * Tests the SMS-code, registration, password-reset and password login screens by building each
 * next activity from the intent the previous one started. noSim runs before each test: it sets an
 * empty device number and builds Login, which goes on to open the SMS page. next consumes that
 * started intent and builds its activity. code waits until TestSms on the host server has a code
 * for the number. Each test uses its own numbers, and clear removes the device property
 * afterwards.
 */
package com.torlador.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestSms;

/** With no SIM the one-key page gives way to the SMS-code login; from there a new number registers,
 *  and a password reset by SMS is what the password login then checks; signed in from the Me tab, the tab shows the member. */
@RunWith(RobolectricTestRunner.class)
public class SmsAndPasswordLoginTest {
    static {
        TestShop.start();
    }

    private Activity login;

    @Before
    public void noSim() {
        System.setProperty("device.phone", "");
        // Built before every test, so each test begins by waiting for the intent this Login
        // starts.
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @After
    public void clear() {
        System.clearProperty("device.phone");
    }

    private Activity next(Activity from) {
        // getNextStartedActivity consumes the intent, so each call moves one screen on; setup
        // takes the activity through to resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent names its target by class name, which is loaded here to build the
            // activity; the cast is unchecked.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked exception, so callers do not have to handle it.
            throw new IllegalStateException(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String code(String phone) throws InterruptedException {
        // Polls until the server holds a code for this phone, then reads it once more to return
        // it.
        TestShop.idleUntil(() -> TestSms.lastCode(HostServer.server(), phone) != null);
        return TestSms.lastCode(HostServer.server(), phone);
    }

    @Test
    public void smsCodeLogsInAndRegistersWithAPassword() throws Exception {
        TestShop.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity sms = next(login);
        type(sms, R.id.username, "13620240011");
        sms.findViewById(R.id.find_get_reg_code).performClick();
        String sent = code("13620240011");
        // Picks a code that surely differs from the one sent: 000000 is answered with 111111, and
        // anything else with 000000.
        type(sms, R.id.psw, sent.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.chose_btn).performClick();
        sms.findViewById(R.id.login_btn).performClick();
        // The wrong code has to be refused with this toast before the right code is typed.
        TestShop.idleUntil(() -> ShadowToast.showedToast("验证码错误或已过期"));
        type(sms, R.id.psw, sent);
        sms.findViewById(R.id.login_btn).performClick();
        TestShop.idleUntil(() -> "13620240011".equals(SPUtils.getInstance().get("mobilephone", "")));

        sms.findViewById(R.id.login_reg).performClick();
        Activity regA = next(sms);
        type(regA, R.id.username, "13620240012");
        regA.findViewById(R.id.isAgree).performClick();
        regA.findViewById(R.id.find_get_reg_code).performClick();
        type(regA, R.id.find_reg_code, code("13620240012"));
        regA.findViewById(R.id.reg_a_btn).performClick();
        // A correct code starts the password step, and the test waits for that intent before
        // building it.
        TestShop.idleUntil(() -> shadowOf(regA).peekNextStartedActivity() != null);
        Activity regC = next(regA);
        type(regC, R.id.psw, "abc123");
        type(regC, R.id.re_psw, "abc124");
        regC.findViewById(R.id.reg_c_btn).performClick();
        // abc123 against abc124 is refused without any wait, so the mismatch check needs no server
        // answer.
        assertEquals("输入的两次密码要相同", ShadowToast.getTextOfLatestToast());
        type(regC, R.id.re_psw, "abc123");
        regC.findViewById(R.id.reg_c_btn).performClick();
        TestShop.idleUntil(() -> shadowOf(regC).peekNextStartedActivity() != null);
        // Matching passwords lead on to Personal, with the new number stored as signed in.
        assertEquals(Personal.class.getName(), shadowOf(regC).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13620240012", SPUtils.getInstance().get("mobilephone", ""));
    }

    @Test
    public void smsCodeLoginFromTheMeTabShowsTheMemberThere() throws Exception {
        TestShop.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity(); // the SMS-code login that this class's Login opened; the app's own comes next
        SPUtils.getInstance().put("LOGIN", false); // signed out, whatever the other tests here signed in
        AppHost app = new AppHost();
        app.launch();
        // meSignIn opens sign-in from the Me tab; the commands that follow type into whatever
        // screen AppHost shows.
        TestShop.meSignIn(app);
        app.command("type username 13620240015");
        app.command("click find_get_reg_code");
        for (String c : new String[]{"type psw " + code("13620240015"), "click chose_btn", "click login_btn", "wait"}) app.command(c);
        // The name shown carries 0015, the last four digits of the number just signed in.
        assertEquals("用户0015", ((TextView) AppHost.find(app.current(), "me_login_name", 0)).getText().toString());
        app.close();
    }

    @Test
    public void passwordResetBySmsIsWhatTheLoginChecks() throws Exception {
        // TestShop.signIn runs for the number first, before its password is reset.
        TestShop.signIn("13620240013");
        TestShop.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity sms = next(login);
        sms.findViewById(R.id.login_find).performClick();
        Activity find = next(sms);
        type(find, R.id.find_username, "13620240013");
        find.findViewById(R.id.find_get_reg_code).performClick();
        type(find, R.id.find_reg_code, code("13620240013"));
        type(find, R.id.find_psw, "newpass1");
        type(find, R.id.find_re_psw, "newpass1");
        find.findViewById(R.id.find_reset_btn).performClick();
        // The reset page finishing marks success before the toast is read.
        TestShop.idleUntil(find::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        sms.findViewById(R.id.login_psw).performClick();
        Activity account = next(sms);
        assertTrue(((TextView) account.findViewById(R.id.psw)).getTransformationMethod() instanceof PasswordTransformationMethod); // dots, not the password
        type(account, R.id.username, "13620240013");
        // The old password 123456 must be refused after the reset, and only newpass1 then signs
        // the number in.
        type(account, R.id.psw, "123456");
        account.findViewById(R.id.login_btn).performClick();
        TestShop.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(account, R.id.psw, "newpass1");
        account.findViewById(R.id.login_btn).performClick();
        TestShop.idleUntil(() -> "13620240013".equals(SPUtils.getInstance().get("mobilephone", "")));
    }
}
