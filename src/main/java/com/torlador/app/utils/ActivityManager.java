package com.torlador.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's activity stack (oldest first): one static list, which CacheActivity adds to as well.
 */
public class ActivityManager {
    /** Most instances of one class kept by checkMemoryWithClass; older ones are finished. */
    private static final int MAX_SAME_CLASS = 3;

    private static final List<Activity> STACK = new ArrayList<>();
    private static final ActivityManager INSTANCE = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getScreenManager() {
        return INSTANCE;
    }

    /** The shared list itself; synchronize on it when iterating. */
    public static List<Activity> activities() {
        return STACK;
    }

    public void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (STACK) {
            prune();
            if (!STACK.contains(activity)) {
                STACK.add(activity);
            }
        }
    }

    public void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (STACK) {
            STACK.remove(activity);
        }
    }

    /** Removes the activity from the stack and finishes it. */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        popActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every activity in the stack and empties it. */
    public void popAllActivity() {
        List<Activity> copy;
        synchronized (STACK) {
            copy = new ArrayList<>(STACK);
            STACK.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public boolean isHasThisActivityClass(Class<?> cls) {
        synchronized (STACK) {
            prune();
            for (Activity activity : STACK) {
                if (activity.getClass().equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finishSingleActivityByClass(Class<?> cls) {
        List<Activity> matches = new ArrayList<>();
        synchronized (STACK) {
            for (Activity activity : STACK) {
                if (activity.getClass().equals(cls)) {
                    matches.add(activity);
                }
            }
            STACK.removeAll(matches);
        }
        for (Activity activity : matches) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Keeps at most MAX_SAME_CLASS live instances of cls, finishing the oldest ones. */
    public void checkMemoryWithClass(Class<?> cls) {
        List<Activity> excess = new ArrayList<>();
        synchronized (STACK) {
            prune();
            List<Activity> same = new ArrayList<>();
            for (Activity activity : STACK) {
                if (activity.getClass().equals(cls)) {
                    same.add(activity);
                }
            }
            for (int i = 0; i < same.size() - MAX_SAME_CLASS; i++) {
                excess.add(same.get(i));
            }
            STACK.removeAll(excess);
        }
        for (Activity activity : excess) {
            activity.finish();
        }
    }

    /** Drops activities that are already destroyed (callers rarely pop on destroy). */
    private static void prune() {
        Iterator<Activity> it = STACK.iterator();
        while (it.hasNext()) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
    }
}
