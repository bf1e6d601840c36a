/* Stand-in for android-auto-update's UpdateChecker (com.loveplusplus.update, not served by any
 * registry): the app names no update feed, so a manual check reports the installed version as the
 * latest. */
package com.loveplusplus.update;

import android.content.Context;
import android.widget.Toast;

public class UpdateChecker {

    public static void checkForDialog(Context context) {
        Toast.makeText(context, "当前已是最新版本 " + AppUtils.getVersionName(context), Toast.LENGTH_SHORT).show();
    }
}
