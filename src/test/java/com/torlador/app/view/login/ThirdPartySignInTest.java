/*
 * Tests third-party sign-in on a Robolectric Login screen. Each test calls LoginUtils' listener
 * methods directly, as the SDK would after a grant, then checks the activities Login starts, the
 * dialogs and toasts shown, and the values SPUtils stores. Each test starts from the Login
 * activity built in loginScreen; the screen that Login starts on its own is taken off the queue
 * first. Answers from the server come in later, so every wait goes through TestShop.idleUntil with
 * the condition to reach.
 */
package com.torlador.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.common.LoginUtils;
import com.torlador.app.customView.dialog.AccountCancelDialog;
import com.torlador.app.host.HostServer;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestSms;

/** WeChat sign-in after ShareSDK grants it (played here as the SDK calls LoginUtils back): an unbound account
 *  registers a phone on the bind screen and then signs in by itself; one bound to a cancelled account asks first.
 *  Alipay sign-in hands Alipay the server's auth info. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    static {
        // Runs in the static initialiser, so it has run once before any @Before method builds an
        // activity.
        TestShop.start();
    }

    /**
     * The Login activity of the current test; activities started by sign-in are read off its
     * shadow.
     */
    private Activity login;

    @Before
    public void loginScreen() throws Exception {
        // Set empty for each test and cleared in clear, so no phone number from another test
        // reaches the login screen.
        System.setProperty("device.phone", "");
        login = Robolectric.buildActivity(Login.class).setup().get();
        // Taking this first started activity off the queue leaves it empty, so a later peek in
        // bindScreen or a test sees only what sign-in starts.
        TestShop.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity(); // LoginB, where the WeChat button is
    }

    @After
    public void clear() {
        System.clearProperty("device.phone");
    }

    /** What ShareSDK hands its listener when WeChat grants the sign-in. */
    private static Platform wechat(String openid) {
        // Every value is derived from openid, so two calls with the same openid describe the same
        // user; "wx-24-a" gives token "token-wx-24-a" and name "微信wx-24-a", the nickname the first
        // test expects after binding.
        PlatformDb db = new PlatformDb() {
            @Override public String getUserId() { return openid; }
            @Override public String getToken() { return "token-" + openid; }
            @Override public String getUserName() { return "微信" + openid; }
        };
        // The overrides give a fixed client package, a null from clientMissing and the db built
        // above.
        return new Platform(null, Wechat.NAME, 4) {
            @Override protected String clientPackage() { return "com.tencent.mm"; }
            @Override protected Throwable clientMissing() { return null; }
            @Override public PlatformDb getDb() { return db; }
        };
    }

    /**
     * Reports a completed user-info grant for openid, waits for Login to start an activity and
     * asserts it is BindRegisterActivity. It then builds that activity from the same intent, so
     * the extras sign-in put there reach the bind screen. Any other started activity fails the
     * assertion.
     */
    private Activity bindScreen(String openid) throws Exception {
        LoginUtils.getInstance().onComplete(wechat(openid), Platform.ACTION_USER_INFOR, null);
        TestShop.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(BindRegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BindRegisterActivity.class, intent).setup().get();
    }

    @Test
    public void unboundWechatRegistersAPhoneThenSignsInByItself() throws Exception {
        Activity bind = bindScreen("wx-24-a");
        // Agrees to the latest dialog, the one open once the bind screen is set up.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // With every field empty, register only gives the toast asserted next.
        bind.findViewById(R.id.register).performClick();
        assertEquals("手机号、验证码或密码不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) bind.findViewById(R.id.phone_et)).setText("13624240001");
        bind.findViewById(R.id.code).performClick();
        // The code is read from the server's SMS record for this number once sending has put one
        // there.
        TestShop.idleUntil(() -> TestSms.lastCode(HostServer.server(), "13624240001") != null);
        ((TextView) bind.findViewById(R.id.code_et)).setText(TestSms.lastCode(HostServer.server(), "13624240001"));
        ((TextView) bind.findViewById(R.id.passwrod_et)).setText("abc123");
        bind.findViewById(R.id.register).performClick();
        // Registration ends signed in: mobilephone becomes the bound number and the nickname comes
        // from the user name built in wechat.
        TestShop.idleUntil(() -> "13624240001".equals(SPUtils.getInstance().get("mobilephone", "")));
        assertEquals("微信wx-24-a", SPUtils.getInstance().get("nickname", ""));
        int member = (int) SPUtils.getInstance().get("memberid", 0);

        // Clearing mobilephone lets the next wait detect a new sign-in; the same openid, now
        // bound, must sign in to the account just registered, so memberid must match.
        SPUtils.getInstance().put("mobilephone", "");
        LoginUtils.getInstance().onComplete(wechat("wx-24-a"), Platform.ACTION_USER_INFOR, null);
        TestShop.idleUntil(() -> "13624240001".equals(SPUtils.getInstance().get("mobilephone", "")));
        assertEquals(member, SPUtils.getInstance().get("memberid", 0));
    }

    @Test
    public void wechatOfACancelledAccountAsksThenBindsAnew() throws Exception {
        // This openid leads sign-in to AccountCancelDialog rather than to the bind screen.
        LoginUtils.getInstance().onComplete(wechat("wx-cancelled-10002"), Platform.ACTION_USER_INFOR, null);
        TestShop.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AccountCancelDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定重新注册吗？", ((TextView) ask.findViewById(R.id.noProdDialogTitle)).getText().toString());
        // Confirming re-registration has Login start BindRegisterActivity, checked on Login's
        // started activities.
        ask.findViewById(R.id.removeNoProdBtn).performClick();
        TestShop.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(BindRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipaySignInHandsAlipayTheServersAuthInfo() throws Exception {
        LoginUtils.getInstance().aLiLogin(1); // the Alipay button
        TestShop.idleUntil(() -> ShadowToast.showedToast("支付宝认证失败")); // the Alipay stand-in answers cancelled
        // The first log under tag Login is the auth string handed over. It must start with the API
        // name and app id, and must not contain "null", which Java string concatenation writes for
        // a missing field.
        String asked = ShadowLog.getLogsForTag("Login").get(0).msg; // what Alipay was handed
        assertTrue(asked, asked.startsWith("apiname=com.alipay.account.auth&app_id=2021000000000001&") && !asked.contains("null"));
    }
}
