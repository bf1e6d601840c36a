/*
 * Keeps the login credentials, login flag and default shipping address in SPUtils key-value
 * storage, and swallows storage failures so readers get fallbacks instead of exceptions. A
 * process-wide revision counter advances on every successful save and on every clear. Callers can
 * record revision() before asynchronous work and check isCurrentRevision afterwards to discard
 * results that belong to an earlier session. handleUnauthorized wipes the stored data and then
 * routes to the Login screen through openLogin. openLogin uses the context captured by initialize
 * when none is given, and it throttles repeated redirects.
 */
package com.belsatec.app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.login.Login;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/** Persists the current MYM authentication response and clears it when the session becomes unauthorized. */
public final class MymSession {
    public static final String KEY_TOKEN = "mymToken";
    public static final String KEY_PROVIDER = "mymProvider";
    public static final String KEY_APP_ID = "mymAppId";
    public static final String KEY_LOGIN_SUCCESS = "mymLoginSuccess";
    public static final String KEY_DEFAULT_SHIPPING_ADDRESS = "DefalutShippingAddress";
    public static final String KEY_DEFAULT_SHIPPING_ID = "mymDefaultShippingId";

    /**
     * Atomic because saves, clears and revision checks may come from different threads.
     */
    private static final AtomicLong SESSION_REVISION = new AtomicLong();
    /**
     * Holds the application context rather than an Activity, so no screen is retained; it stays
     * null until initialize is called.
     */
    private static Context appContext;
    /**
     * elapsedRealtime of the last Login redirect; it is read and written only under the class lock
     * in openLogin.
     */
    private static long lastLoginRedirectAt;

    private MymSession() {
    }

    /**
     * Must run before handleUnauthorized can open anything, since openLogin returns silently when
     * both the argument and appContext are null.
     */
    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void save(JSONObject data) {
        if (data == null) {
            return;
        }
        // Credentials are overwritten only when at least one credential key is present, with
        // missing ones defaulting to "", "", "0" and false. A response carrying only an address
        // leaves the login untouched.
        if (data.has(KEY_TOKEN) || data.has(KEY_PROVIDER) || data.has(KEY_APP_ID) || data.has(KEY_LOGIN_SUCCESS)) {
            save(
                    data.optString(KEY_TOKEN, ""),
                    data.optString(KEY_PROVIDER, ""),
                    data.optString(KEY_APP_ID, "0"),
                    data.optBoolean(KEY_LOGIN_SUCCESS, false));
        }
        // Runs even when no credential keys are present; if the address key is absent, opt returns
        // null and any stored address is cleared.
        saveDefaultShippingAddress(data.opt(KEY_DEFAULT_SHIPPING_ADDRESS));
    }

    public static void save(String token, String provider, Object appId, boolean loginSuccess) {
        try {
            SPUtils sp = SPUtils.getInstance();
            sp.put(KEY_TOKEN, clean(token));
            sp.put(KEY_PROVIDER, clean(provider));
            // A null or empty appId is stored as "0", the same "no id" marker that appId(fallback)
            // treats as absent.
            sp.put(KEY_APP_ID, appId == null || TextUtils.isEmpty(String.valueOf(appId)) ? "0" : String.valueOf(appId));
            sp.put(KEY_LOGIN_SUCCESS, loginSuccess);
            // The revision advances only after all four puts succeed. If a put throws
            // IllegalStateException, earlier puts remain and the revision is unchanged.
            SESSION_REVISION.incrementAndGet();
        } catch (IllegalStateException ignored) {
        }
    }

    public static String openId() {
        return string(KEY_TOKEN, "");
    }

    public static String shopBranchId() {
        String value = string("shopBranchId", "0");
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    public static String provider() {
        String value = string(KEY_PROVIDER, "");
        // An empty stored provider reads as "WeiXinSmallProg".
        return TextUtils.isEmpty(value) ? "WeiXinSmallProg" : value;
    }

    /**
     * A stored "0" or empty value counts as absent. For example, stored "12" returns "12", while
     * stored "0" with fallback "" returns "0".
     */
    public static String appId(String fallback) {
        String value = string(KEY_APP_ID, "0");
        if (!TextUtils.isEmpty(value) && !"0".equals(value)) {
            return value;
        }
        return TextUtils.isEmpty(fallback) ? "0" : fallback;
    }

    public static boolean isLoggedIn() {
        // The flag defaults to true, so a non-empty token saved without the flag still counts as
        // logged in.
        return !TextUtils.isEmpty(openId()) && bool(KEY_LOGIN_SUCCESS, true);
    }

    /** Advances on each saved login and on log-out. */
    static long revision() {
        return SESSION_REVISION.get();
    }

    static boolean isCurrentRevision(long expected) {
        return SESSION_REVISION.get() == expected;
    }

    public static void saveDefaultShippingAddress(Object addressValue) {
        // A JSON null from org.json clears the address just as a Java null does.
        if (addressValue == null || JSONObject.NULL.equals(addressValue)) {
            clearDefaultShippingAddress();
            return;
        }
        try {
            // Non-string values such as a JSONObject are turned into their text form with
            // String.valueOf and re-parsed below.
            String raw = addressValue instanceof String ? (String) addressValue : String.valueOf(addressValue);
            if (TextUtils.isEmpty(raw) || "null".equalsIgnoreCase(raw)) {
                clearDefaultShippingAddress();
                return;
            }

            JSONObject address = new JSONObject(raw);
            // Takes the first non-empty value among the four id spellings; if none is found, any
            // previously stored id is removed below.
            String shippingId = first(address, "Id", "id", "ShippingId", "shippingId");
            SPUtils sp = SPUtils.getInstance();
            sp.put(KEY_DEFAULT_SHIPPING_ADDRESS, address.toString());
            if (TextUtils.isEmpty(shippingId)) {
                sp.remove(KEY_DEFAULT_SHIPPING_ID);
            } else {
                sp.put(KEY_DEFAULT_SHIPPING_ID, shippingId);
            }
        } catch (Exception ignored) {
        }
    }

    private static void clearDefaultShippingAddress() {
        try {
            SPUtils sp = SPUtils.getInstance();
            sp.remove(KEY_DEFAULT_SHIPPING_ADDRESS);
            sp.remove(KEY_DEFAULT_SHIPPING_ID);
        } catch (Exception ignored) {
        }
    }

    public static String defaultShippingId() {
        return string(KEY_DEFAULT_SHIPPING_ID, "");
    }

    public static String defaultAddressPath() {
        return defaultAddressValue("AddressPath", "addressPath");
    }

    public static String defaultAddressNo() {
        String value = defaultAddressValue("AddressNo", "addressNo");
        // Falls back to the AddressDetail spelling when no AddressNo is stored.
        return TextUtils.isEmpty(value) ? defaultAddressValue("AddressDetail", "addressDetail") : value;
    }

    private static String defaultAddressValue(String... keys) {
        try {
            // The "{}" fallback means that when no address is stored, every lookup returns "".
            JSONObject address = new JSONObject(string(KEY_DEFAULT_SHIPPING_ADDRESS, "{}"));
            return first(address, keys);
        } catch (Exception ignored) {
            return "";
        }
    }

    private static String first(JSONObject object, String... keys) {
        for (String key : keys) {
            // clean turns a literal "null" string into "", so such values are skipped in favour of
            // the next key.
            String value = clean(object.optString(key, ""));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public static void clearLoginData() {
        // Incremented before anything is removed, so work started under the old session is already
        // stale even if clearing throws.
        SESSION_REVISION.incrementAndGet();
        try {
            SPUtils sp = SPUtils.getInstance();
            sp.put("LOGIN", false);
            sp.put(KEY_LOGIN_SUCCESS, false);
            String[] keys = {
                    "token", KEY_TOKEN, KEY_PROVIDER, KEY_APP_ID, KEY_DEFAULT_SHIPPING_ADDRESS,
                    KEY_DEFAULT_SHIPPING_ID, "memberid", "nickname", "mobilephone", "avatarUrl",
                    "job", "location", "gender", "birthday", "inviteUrl", "inviteIcon",
                    "inviteTitle", "inviteImage", "inviteQrCodeUrl", "address_name", "longitude",
                    "latitude", "imagePath", "deliverSiteId"};
            for (String key : keys) {
                sp.remove(key);
            }
            // The cart count is reset to 0 rather than removed.
            sp.put("shoppingcart_count", 0);
        } catch (IllegalStateException ignored) {
        }
    }

    public static void handleUnauthorized() {
        clearLoginData();
        openLogin(appContext);
    }

    public static void openLogin(Context context) {
        Context target = context == null ? appContext : context;
        if (target == null) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        synchronized (MymSession.class) {
            // Redirects within 1500 ms of the previous one are dropped, so several simultaneous
            // unauthorized responses open Login once. The check and the update share one lock.
            if (now - lastLoginRedirectAt < 1500L) {
                return;
            }
            lastLoginRedirectAt = now;
        }

        Intent intent = new Intent(target, Login.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing Login instance to the front instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(target instanceof Activity)) {
            // Starting an activity from a non-Activity context such as the application context
            // requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        target.startActivity(intent);
    }

    private static String string(String key, String fallback) {
        try {
            return String.valueOf(SPUtils.getInstance().get(key, fallback));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static boolean bool(String key, boolean fallback) {
        try {
            // If the stored value is not a Boolean, the cast throws and the fallback is returned.
            return (Boolean) SPUtils.getInstance().get(key, fallback);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String clean(String value) {
        return value == null || "null".equalsIgnoreCase(value) ? "" : value;
    }
}
