/* Stand-in for android-auto-update's UpdateChecker (com.loveplusplus.update, not served by any
 * registry): a manual check asks the shop's version endpoint through the app's own checker
 * (MymAppUpdateChecker), which compares the version offered with the installed one. */
package com.loveplusplus.update;

import android.app.Activity;
import android.content.Context;

import com.belsatec.app.update.MymAppUpdateChecker;

public class UpdateChecker {

    public static void checkForDialog(Context context) {
        MymAppUpdateChecker.check((Activity) context, false);
    }
}
