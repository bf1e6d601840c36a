package com.torlador.app;

import android.app.Activity;

import com.torlador.app.utils.ActivityManager;

import java.util.Iterator;
import java.util.List;

/**
 * The activity list MainActivity registers with. It is the one shared list kept by
 * utils.ActivityManager (also filled through CacheActivity), so finishing "all activities" there
 * covers these too.
 */
public class MyApp {

    /** Drops activities that were destroyed without leaving the shared list. */
    public void init() {
        List<Activity> activities = ActivityManager.activities();
        synchronized (activities) {
            Iterator<Activity> it = activities.iterator();
            while (it.hasNext()) {
                if (it.next().isDestroyed()) {
                    it.remove();
                }
            }
        }
    }

    public void addActivity(Activity activity) {
        ActivityManager.getScreenManager().pushActivity(activity);
    }
}
