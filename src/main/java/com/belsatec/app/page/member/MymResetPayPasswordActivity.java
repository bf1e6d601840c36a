/*
 * Resets the payment password in three server steps: read the bound phone number, send an SMS code
 * to it, then verify that code to get a certificate and post the new password with it. `cellPhone`
 * links the steps: `loadPhone` fills it, and `sendCode` and `submit` refuse to run until it is
 * set. The `sending` and `submitting` flags and the `timer` prevent duplicate requests. Every
 * request's `Call` is recorded so `onDestroy` can cancel it along with the timer, and each
 * callback checks `isFinishing` before touching views.
 */
package com.belsatec.app.page.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymResetPayPasswordActivity extends AppCompatActivity {
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Grows with every request and is never pruned; `onDestroy` cancels whatever is still in it.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Empty until `loadPhone` succeeds with a number. While empty, both sending a code and
     * submitting are blocked.
     */
    private String cellPhone = "";
    /**
     * True while the code request is in flight. Together with a non-null `timer`, it blocks a
     * second `sendCode`.
     */
    private boolean sending;
    /**
     * Covers both the verify request and the change request. Only `failed` clears it; on success
     * it stays set because the page closes.
     */
    private boolean submitting;
    private android.os.CountDownTimer timer;
    private TextView phoneView;
    private TextView sendView;
    private TextView submitView;
    private EditText passwordView;
    private EditText confirmView;
    private EditText codeView;

    public static void open(Context context) {
        context.startActivity(new Intent(context, MymResetPayPasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_reset_pay_password);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_reset_password_page));
        phoneView = findViewById(R.id.mym_reset_password_phone);
        sendView = findViewById(R.id.mym_reset_password_send);
        submitView = findViewById(R.id.mym_reset_password_submit);
        passwordView = findViewById(R.id.mym_reset_password_new);
        confirmView = findViewById(R.id.mym_reset_password_confirm);
        codeView = findViewById(R.id.mym_reset_password_code);
        findViewById(R.id.mym_reset_password_back).setOnClickListener(v -> finish());
        sendView.setOnClickListener(v -> sendCode());
        submitView.setOnClickListener(v -> submit());
        int primary = MymThemeManager.get().primary();
        findViewById(R.id.mym_reset_password_toolbar).setBackgroundColor(primary);
        sendView.setTextColor(primary);
        submitView.setBackground(MymThemeManager.rounded(primary, 16f, 0, primary,
                getResources().getDisplayMetrics().density));
        getWindow().setStatusBarColor(primary);
        loadPhone();
    }

    private void loadPhone() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        calls.add(http.get("MemberCenter/GetUser", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                if (isFinishing()) return;
                JsonObject object = parse(body);
                // Success needs a 2xx status and `success` set to true. An unparseable body gives
                // a null object, so `message` falls back to the default text.
                if (!success(code, object)) {
                    phoneView.setText("绑定手机号获取失败，请返回重试");
                    toast(message(object, "获取绑定手机号失败"));
                    return;
                }
                // If `data` is missing, `object` returns null and `value` returns "", so the
                // account is shown as having no bound phone.
                JsonObject data = object(object, "data");
                cellPhone = value(data, "CellPhone");
                if (TextUtils.isEmpty(cellPhone)) {
                    phoneView.setText("当前账号未绑定手机号");
                } else {
                    // Mask the middle digits of the phone number.
                    String masked = cellPhone.length() > 7
                            ? cellPhone.substring(0, 3) + "****" + cellPhone.substring(7)
                            : cellPhone;
                    // The first three and the last characters from the eighth on are kept. For
                    // example, "12345678901" becomes "123****8901", and numbers of seven
                    // characters or fewer are shown unmasked.
                    phoneView.setText("您绑定的手机号码为：" + masked);
                }
            }
            @Override public void onFailure(IOException e) {
                if (isFinishing()) return;
                phoneView.setText("绑定手机号获取失败，请返回重试");
                toast("获取绑定手机号失败");
            }
        }));
    }

    private void sendCode() {
        if (sending || timer != null) return;
        if (TextUtils.isEmpty(cellPhone)) {
            toast("请先获取绑定手机号");
            return;
        }
        sending = true;
        // The button is disabled before the request. It is re-enabled on failure; on success it
        // stays disabled until the countdown ends.
        sendView.setEnabled(false);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        params.put("contact", cellPhone);
        calls.add(http.get("MemberCenter/GetPhoneOrEmailCheckCode", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                if (isFinishing()) return;
                sending = false;
                JsonObject object = parse(body);
                if (!success(code, object)) {
                    sendView.setEnabled(true);
                    toast(message(object, "验证码发送失败"));
                    return;
                }
                toast("验证码已发送至您的手机");
                startCountdown();
            }
            @Override public void onFailure(IOException e) {
                if (isFinishing()) return;
                sending = false;
                sendView.setEnabled(true);
                toast("验证码发送失败，请重试");
            }
        }));
    }

    private void startCountdown() {
        // Runs 60 seconds with one-second ticks. `(ms + 999) / 1000` rounds up, so 59 980 ms shows
        // 60 and 500 ms shows 1, and the label never reads 0.
        timer = new android.os.CountDownTimer(60_000, 1000) {
            @Override public void onTick(long ms) {
                sendView.setText((ms + 999) / 1000 + "s后可重发");
            }
            @Override public void onFinish() {
                // Clearing the timer is what lets `sendCode` run again.
                timer = null;
                sendView.setText("发送验证码");
                sendView.setEnabled(true);
            }
        }.start();
    }

    private void submit() {
        if (submitting) return;
        if (TextUtils.isEmpty(cellPhone)) {
            toast("请先获取绑定手机号");
            return;
        }
        // Input is trimmed, so "  123456 " counts as six characters.
        String password = passwordView.getText().toString().trim();
        String confirm = confirmView.getText().toString().trim();
        String code = codeView.getText().toString().trim();
        // The checks run in order, and only the first one that fails is reported.
        if (password.length() < 6) {
            toast("交易密码长度不能少于6位");
            return;
        }
        if (confirm.length() == 0) {
            toast("请输入确认交易密码");
            return;
        }
        if (!password.equals(confirm)) {
            toast("交易密码输入不一致");
            return;
        }
        if (code.length() == 0) {
            toast("请输入手机验证码");
            return;
        }
        // The flag and the disabled button stay in place across both chained requests until
        // `failed` or the page closing.
        submitting = true;
        submitView.setEnabled(false);
        submitView.setText("提交中…");

        Map<String, String> check = new LinkedHashMap<>();
        check.put("openId", MymSession.openId());
        check.put("checkCode", code);
        check.put("contact", cellPhone);
        calls.add(http.get("MemberCenter/GetCheckPhoneOrEmailCheckCode", check, false, new MymHttpClient.ResultCallback() {
            // Inside this callback `code` is the HTTP status, which hides `submit`'s local `code`
            // variable.
            @Override public void onResponse(int code, String body) {
                if (isFinishing()) return;
                JsonObject object = parse(body);
                if (!success(code, object)) {
                    failed(message(object, "手机验证码校验失败"));
                    return;
                }
                // The verified code yields a certificate needed for the password change.
                JsonElement cert = object == null ? null : object.get("data");
                String certificate = cert == null || cert.isJsonNull() ? "" : cert.getAsString();
                if (TextUtils.isEmpty(certificate)) {
                    failed("验证码凭证为空，请重试");
                    return;
                }
                // The password is the trimmed value captured in `submit` when the user tapped the
                // button.
                resetPassword(password, certificate);
            }
            @Override public void onFailure(IOException e) {
                if (!isFinishing()) failed("手机验证码校验失败，请重试");
            }
        }));
    }

    private void resetPassword(String password, String certificate) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        params.put("certificate", certificate);
        params.put("password", password);
        calls.add(http.post("MemberCenter/PostChangePayPwd", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                if (isFinishing()) return;
                JsonObject object = parse(body);
                if (!success(code, object)) {
                    failed(message(object, "重置交易密码失败"));
                    return;
                }
                toast("新密码设置成功");
                setResult(RESULT_OK);
                // The delay leaves the toast visible before the page closes, and the guard skips
                // `finish` if the user has already left.
                submitView.postDelayed(() -> { if (!isFinishing()) finish(); }, 1500);
            }
            @Override public void onFailure(IOException e) {
                if (!isFinishing()) failed("重置交易密码失败，请重试");
            }
        }));
    }

    /**
     * Shared by both submit steps; it restores the button so the user can try again.
     */
    private void failed(String message) {
        submitting = false;
        submitView.setEnabled(true);
        submitView.setText("提交");
        toast(message);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private static JsonObject parse(String body) {
        // A body that is not JSON, is empty, or is not an object gives null instead of throwing.
        try { return new JsonParser().parse(body).getAsJsonObject(); } catch (Exception ignored) { return null; }
    }
    private static boolean success(int code, JsonObject object) {
        return code >= 200 && code < 300 && object != null && object.has("success") && object.get("success").getAsBoolean();
    }
    private static JsonObject object(JsonObject root, String name) {
        // Returns null for a null root or a missing key; a field of the wrong type throws, is
        // caught, and also gives null.
        try { return root.getAsJsonObject(name); } catch (Exception ignored) { return null; }
    }
    private static String value(JsonObject root, String name) {
        // A null root, a missing field, or a value that isn't a string-readable primitive all give
        // "".
        try { return root.get(name).getAsString(); } catch (Exception ignored) { return ""; }
    }
    private static String message(JsonObject root, String fallback) {
        String text = value(root, "msg");
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    @Override protected void onDestroy() {
        // Cancelling the timer stops `onTick` and `onFinish` from touching views after destroy,
        // and cancelling the calls stops requests still in flight.
        if (timer != null) timer.cancel();
        for (Call call : calls) if (call != null) call.cancel();
        super.onDestroy();
    }
}
