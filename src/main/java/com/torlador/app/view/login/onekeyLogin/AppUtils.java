/*
 * Converts between dp and px using the context's display density, and reads the default display's
 * width and height in pixels through the WindowManager.
 */
package com.torlador.app.view.login.onekeyLogin;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtils {
    /**
     * dp to px
     */
    public static int dp2px(Context context, float dp) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            // If the resources or display metrics cannot be read, the input is returned only
            // truncated to int, with no scaling.
            return (int) dp;
        }
        // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28px.
        return (int) (dp * density + 0.5F);
    }

    public static int px2dp(Context context, float px) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) px;
        }
        // Same rounding in reverse: 28px at density 2.75 gives about 10.18, plus 0.5 is 10.68,
        // cast to 10dp.
        return (int) (px / density + 0.5F);
    }

    /**
     * 获得手机宽度, 单位:px
     */
    public static int getPhoneWidthPixels(Context context) {
        int phoneWidth = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // When the window service is null, dm keeps its freshly constructed values, so the width
        // returned is 0.
        phoneWidth = dm.widthPixels;
        return phoneWidth;
    }

    public static int getPhoneHeightPixels(Context context) {
        int phoneHeight = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // Same fallback as the width: no window service leaves heightPixels at 0.
        phoneHeight = dm.heightPixels;
        return phoneHeight;
    }
}
