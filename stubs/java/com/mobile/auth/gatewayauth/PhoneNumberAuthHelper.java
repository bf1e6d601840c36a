/* Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth, not served by any registry): one-key sign-in with the phone number of the SIM. The carrier
 * check is a service this build cannot reach, so the SIM's number is a setting: the system property
 * device.phone (default 13800000000). getLoginToken answers the listener on the main thread, first
 * with code 600001 (page shown), then with code 600000 and the token "onekey-<phone number>", which
 * the app sends to its server. An empty device.phone means no SIM: the answer is onTokenFailed with
 * code 600008. */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {

    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_ERROR_NO_SIM = "600008";
    public static final String DEFAULT_PHONE = "13800000000";

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private TokenResultListener listener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig uiConfig;
    private String sdkInfo;

    private PhoneNumberAuthHelper() {
    }

    /** The one helper; listener becomes its token listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void getLoginToken(Context context, int timeoutMs) {
        final String phone = System.getProperty("device.phone", DEFAULT_PHONE).trim();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (phone.isEmpty()) {
                    if (listener != null) listener.onTokenFailed(ret(CODE_ERROR_NO_SIM, "无SIM卡", null));
                    return;
                }
                if (listener != null) listener.onTokenSuccess(ret(CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null));
                if (listener != null) listener.onTokenSuccess(ret(CODE_SUCCESS, "获取token成功", "onekey-" + phone));
            }
        });
    }

    private static String ret(String code, String msg, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            if (token != null) json.put("token", token);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign-in page has no loading state of its own here. */
    public void hideLoginLoading() {
    }

    /** No sign-in page is shown here, so there is nothing to close; answers still arrive. */
    public void quitLoginPage() {
    }
}
