package com.torlador.app.utils;

import android.app.Activity;

/** Adds an activity to the one shared activity stack kept by ActivityManager. */
public class CacheActivity {
    public static void addActivity(Activity activity) {
        ActivityManager.getScreenManager().pushActivity(activity);
    }
}
