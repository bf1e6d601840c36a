/*
 * Tests Me-tab account screens under Robolectric, each test signing a number in through
 * TestShop.signedInOnMeTab, or accountSecurity for the fingerprint test, and driving the host by
 * commands. toastAfter and text read from whatever screen is current, so they must follow the
 * command that opens that screen. @After closes the host and removes the login, token and
 * fingerprint keys from SPUtils directly, so no such flag carries into the next test. picked()
 * builds the intent a gallery pick returns, pointing at a small temporary file.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;
import com.lzy.imagepicker.bean.ImageItem;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.login.VerifyIdentity;
import com.torlador.app.view.login.VerifyStatusActivity;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

/** Me tab: the profile edited field by field (an untouched one is not saved), real-name verification with ID-card photos, face verification;
 * the linked QQ, WeChat and Alipay accounts; fingerprint pay turned on and off. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        // app is still null if signing in threw before the assignment.
        if (app != null) app.close();
        System.clearProperty("device.phone");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().remove("isOpenFingerCheck");
    }

    /** Starts the app and signs the number in on the Me tab (unset: the seeded member). */
    private void meTab(String phone) throws Exception {
        app = TestShop.signedInOnMeTab(phone, "click close");
    }

    private String toastAfter(String... commands) {
        for (String c : commands) app.command(c);
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void editsTheProfileFieldByFieldThenShowsIt() throws Exception {
        meTab("13926000011");
        app.command("click me_header_img");
        assertEquals(PerfectInfoActivity.class, app.current().getClass());
        app.command("click nickname_btn");
        ((TextView) app.current().findViewById(R.id.editview)).setText("");
        // With the nickname emptied, saving is refused with the incomplete-profile toast.
        assertEquals("请完整填写个人资料", toastAfter("click save", "click save"));
        // Fills nickname, job, sex, place and birthday in turn; each field's editor is saved
        // before the next opens, and the birthday takes the picker's value as shown, confirmed
        // with 确定.
        for (String c : new String[]{"click nickname_btn", "type editview 小明", "click save", "click job_btn", "type editview 厨师",
                "click save", "click sex_btn", "click set_female", "click save", "click place_btn", "type editview 青岛", "click save",
                "click birth_btn", "click \"确定\""}) {
            app.command(c);
        }
        // The final save on the profile screen returns to MainActivity, whose Me tab then shows
        // the new nickname.
        assertEquals("保存成功", toastAfter("click save", "wait"));
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals("小明", ((TextView) AppHost.find(app.current(), "me_login_name", 0)).getText().toString());
        app.command("click me_header_img");
        // Reopening the profile shows the saved job, sex and place.
        assertEquals("厨师 女 青岛", text(R.id.job) + " " + text(R.id.sex) + " " + text(R.id.place));
    }

    @Test
    public void aNewMembersUntouchedProfileIsNotSaved() throws Exception {
        meTab("13926000015");
        app.command("click me_header_img");
        // A new member's job shows the placeholder, and saving the untouched profile keeps the
        // screen open.
        assertEquals("请填写", text(R.id.job));
        assertEquals("请完整填写个人资料", toastAfter("click save", "wait"));
        assertEquals(PerfectInfoActivity.class, app.current().getClass());
    }

    @Test
    public void submitsTheRealNameWithBothIdCardPhotosForReview() throws Exception {
        meTab("13926000012");
        app.command("click me_header_img");
        app.command("click cerBox");
        assertEquals("未提交实名认证", text(R.id.statusText));
        app.command("click box");
        VerifyIdentity verify = (VerifyIdentity) app.current();
        // A name and number without photos are refused first.
        assertEquals("请上传身份证照片", toastAfter("type inputName 张三", "type inputCer 37010219900101123", "click upload"));
        // onActivityResult is not public, so it is reached by reflection; each call gets its own
        // one-file intent from picked().
        Method result = VerifyIdentity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(verify, 100, 1004, picked()); // the gallery's answers for the front and the back
        result.invoke(verify, 200, 1004, picked());
        // With both photos set, the 17-character number fails the format check, while the
        // 18-character one ending in X passes.
        assertEquals("身份证号格式不正确", toastAfter("click upload", "wait"));
        assertEquals("提交成功，请等待审核", toastAfter("type inputCer 37010219900101123X", "click upload", "wait"));
        assertEquals(PerfectInfoActivity.class, app.current().getClass());
        app.command("click cerBox");
        assertEquals(VerifyStatusActivity.class, app.current().getClass());
        // The status screen then shows the review as pending, with the submitted name.
        assertEquals("正在审核中 张三", text(R.id.statusText) + " " + text(R.id.cerName));
    }

    private static Intent picked() throws Exception {
        File file = File.createTempFile("idcard", ".png");
        // Writes eight fixed bytes, so the path names a non-empty file.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Carries the one-item list under extra_result_items; the result code is passed to
        // onActivityResult separately.
        return new Intent().putExtra("extra_result_items", items);
    }

    @Test
    public void faceVerificationLeftByTheUserIsRecordedAsNotPassed() throws Exception {
        meTab("13926000013");
        app.command("click lpklist");
        // Opening face verification without finishing it ends with the not-passed toast and a
        // return to MainActivity.
        TestShop.idleUntil(() -> ShadowToast.showedToast("人脸认证未通过"));
        app.command("wait");
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void unlinksALinkedAccountButNotOneLinkedThisMonth() throws Exception {
        meTab(null);
        app.command("open com.torlador.app.view.user.RelieveBind");
        // The seeded member starts with the first and third accounts linked and the second not.
        assertEquals("已关联 未关联 已关联", text(R.id.qq_bind_state) + " " + text(R.id.wx_bind_state) + " " + text(R.id.al_bind_state));
        // The second account's button only gives the install-app toast here.
        assertEquals("请安装最新版微信", toastAfter("click wx_bind_btn"));
        // Confirming unlinks the first account, and its state then reads unlinked.
        assertEquals("解绑成功", toastAfter("click qq_bind_btn", "click \"确认\"", "wait"));
        assertEquals("未关联", text(R.id.qq_bind_state));
        TestShop.Answer linked = new TestShop.Answer();
        // Links a new account of type 1 straight through Request and expects code 0.
        Request.getInstance().relation(app.current(), 1, "qq-token", "qq-openid-new", linked);
        assertEquals(0, linked.await().code);
        app.command("back");
        app.command("open com.torlador.app.view.user.RelieveBind");
        app.command("click qq_bind_btn");
        app.command("click \"确认\"");
        app.command("wait");
        assertEquals("已关联", text(R.id.qq_bind_state));
        // Unlinking the account just linked is refused: its state stays linked and the alert title
        // reports the failure.
        assertEquals("解除关联失败", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void turnsFingerprintPayOnAfterAFingerAndThePayPassword() throws Exception {
        app = PayPasswordJobsTest.accountSecurity("13926000014");
        TestShop.Answer sent = new TestShop.Answer();
        Request.getInstance().findPsw(app.current(), "13926000014", sent);
        sent.await();
        TestShop.Answer set = new TestShop.Answer();
        Request.getInstance().msgValidate(app.current(), PayPasswordJobsTest.smsCode("13926000014"), "246810", set);
        set.await();
        // Robolectric's fingerprint and keyguard shadows are set before the screen opens, so the
        // device counts as having a finger enrolled and a secure lock screen.
        ShadowFingerprintManager finger = Shadow.extract(app.current().getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true); // a device with a finger enrolled
        finger.setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(app.current().getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true); // a lock screen set
        app.command("click edit_psw_box");
        app.command("click fingerBox");
        assertEquals("同意协议并开通", text(R.id.open));
        app.command("click open");
        // A failed finger only toasts; the success that follows opens CardCheckActivity for the
        // pay password.
        finger.authenticationFails();
        assertEquals("指纹认证失败", toastAfter("wait"));
        finger.authenticationSucceeds();
        app.command("wait");
        assertEquals(CardCheckActivity.class, app.current().getClass());
        // The EditText inside passwordview is found by a depth-first search.
        android.widget.EditText psw = PayPasswordJobsTest.editText(app.current().findViewById(R.id.passwordview));
        psw.setText("135790");
        // The wrong 135790 is refused; then 246810, set above, turns fingerprint pay on and
        // returns to EditPswActivity.
        assertEquals("支付密码错误", toastAfter("wait"));
        psw.setText("246810");
        assertEquals("已开启指纹支付", toastAfter("wait"));
        assertEquals(EditPswActivity.class, app.current().getClass());
        app.command("click fingerBox");
        // Clicking open again on the fingerprint page turns fingerprint pay off.
        assertEquals("已关闭指纹支付", toastAfter("click open"));
    }
}
