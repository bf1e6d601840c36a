package com.torlador.app.common;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.net.MymApiConfig;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.active.ActiveActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Small helpers shared by the screens: sizes, links, device state. */
public class Common {
    private static final String TAG = "Common";

    /** Values of isSupportFingerprint; only FINGER_USABLE (> 0) offers the fingerprint. */
    private static final int FINGER_USABLE = 1;
    private static final int FINGER_NO_HARDWARE = 0;
    private static final int FINGER_NO_SECURE_LOCK = -1;
    private static final int FINGER_NONE_ENROLLED = -2;
    private static final int FINGER_SWITCHED_OFF = -3;

    private final Context context;

    public Common(Context context) {
        this.context = context;
    }

    /** dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Opens a configured link. The third argument is the link type when it is a number (e.g.
     * String.valueOf(linkType)); otherwise it is only a display name and the type is 0. A web
     * (http/https) link opens in ActiveActivity under that name; any other link is dispatched by
     * MymNavigationRouter.navigate.
     */
    public static void Link(Context context, String link, String typeOrName) {
        int linkType = 0;
        String name = typeOrName;
        if (typeOrName != null && typeOrName.trim().matches("-?\\d{1,9}")) {
            linkType = Integer.parseInt(typeOrName.trim());
            name = "";
        }
        if (link != null && (link.trim().startsWith("http://") || link.trim().startsWith("https://"))) {
            Intent intent = new Intent(context, ActiveActivity.class);
            intent.putExtra("activeUrl", link.trim());
            intent.putExtra("activeName", name);
            context.startActivity(intent);
            return;
        }
        MymNavigationRouter.navigate(context, linkType, link);
    }

    /**
     * Whether the product just added to the cart is an "enjoy" (member offer) product at its enjoy
     * price: one of the list HomeFragment keeps under "enjoyProds" (productId, price), to the cent.
     */
    public static boolean isHasEnjoyProd(int pid, double price) {
        try {
            JSONArray enjoyProds = new JSONArray((String) SPUtils.getInstance().get("enjoyProds", "[]"));
            for (int i = 0; i < enjoyProds.length(); i++) {
                JSONObject prod = enjoyProds.getJSONObject(i);
                if (prod.optInt("productId") == pid && Math.abs(prod.optDouble("price") - price) < 0.005) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * Whether fingerprint payment can be offered: FINGER_USABLE (1) with API 23+, fingerprint
     * hardware, a secure lock screen, an enrolled finger and the user's "isOpenFingerCheck" switch
     * on; otherwise one of the other FINGER_* values (all <= 0).
     */
    public static int isSupportFingerprint(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return FINGER_NO_HARDWARE;
        }
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        try {
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                return FINGER_NO_HARDWARE;
            }
            if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                return FINGER_NO_SECURE_LOCK;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return FINGER_NONE_ENROLLED;
            }
        } catch (SecurityException e) {
            // USE_FINGERPRINT not granted.
            return FINGER_NO_HARDWARE;
        }
        Object open = SPUtils.getInstance().get("isOpenFingerCheck", false);
        return Boolean.TRUE.equals(open) ? FINGER_USABLE : FINGER_SWITCHED_OFF;
    }

    /** Hides the soft keyboard of the activity's focused view (or its window). */
    public static void hintKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The installed versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Absolute URL of an image: absolute URLs stay as they are, paths go onto the image host. */
    public static String jointUrl(String urlOrPath) {
        if (urlOrPath == null || urlOrPath.isEmpty()) {
            return "";
        }
        String lower = urlOrPath.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return urlOrPath;
        }
        if (urlOrPath.startsWith("//")) {
            return "https:" + urlOrPath;
        }
        return MymApiConfig.image(urlOrPath);
    }

    /** Screen size in pixels: "width" gives the width, anything else the height. */
    public static int getAndroiodScreenProperty(Context context, String property) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return "width".equals(property) ? dm.widthPixels : dm.heightPixels;
    }

    /**
     * Opens the online customer service: asks the server for the service page of this city
     * (GET_CONNECT_URL; "data" is the URL, or an object with "url") and opens it as a link.
     */
    public static void getCustomerService(String city, final Context context) {
        int width = getAndroiodScreenProperty(context, "width");
        int height = getAndroiodScreenProperty(context, "height");
        Request.getInstance().getConnectUrl(context, city == null ? "" : city, width, height, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException {
                if (code != 0) {
                    T.showToast(msg);
                    return;
                }
                Object data = new JSONObject(response).opt("data");
                String url = "";
                if (data instanceof JSONObject) {
                    url = ((JSONObject) data).optString("url", "");
                } else if (data instanceof String) {
                    url = (String) data;
                }
                if (url.isEmpty()) {
                    T.showToast(msg);
                    return;
                }
                Link(context, url, "在线客服");
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "customer service url", e);
                T.showToast(Constant.NET_BREAK);
            }
        });
    }

    /** Network type for request parameters: "WIFI", "2G", "3G", "4G", "5G", "MOBILE", "none". */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "none";
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return "none";
        }
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /** Whether an app with this package name is installed. */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sets this window's brightness, 0..255 (values outside are clamped). */
    public static void setWindowBrightness(int brightness, Activity activity) {
        int value = Math.max(0, Math.min(255, brightness));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
