/* Stand-in for android-auto-update's AppUtils (com.loveplusplus.update, not served by any registry):
 * reads the installed version of this app from the PackageManager. */
package com.loveplusplus.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** versionName of the installed app, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** versionCode of the installed app, 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
