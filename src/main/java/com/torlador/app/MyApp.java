package com.torlador.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity list MainActivity registers with. It is its own list, apart from the screens
 * utils.ActivityManager closes together (popAllActivity after a password or identity step), so
 * those steps close their screens and leave the main screen.
 */
public class MyApp {
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    /** Drops activities that were destroyed without leaving the list. */
    public void init() {
        synchronized (ACTIVITIES) {
            Iterator<Activity> it = ACTIVITIES.iterator();
            while (it.hasNext()) {
                if (it.next().isDestroyed()) {
                    it.remove();
                }
            }
        }
    }

    public void addActivity(Activity activity) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.add(activity);
        }
    }
}
