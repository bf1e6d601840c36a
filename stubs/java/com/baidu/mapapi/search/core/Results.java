/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): hands search results to their listener on the main thread, as the SDK does. */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

public class Results {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Object owner, Runnable deliver) {
        HANDLER.postAtTime(deliver, owner, android.os.SystemClock.uptimeMillis());
    }

    public static void cancel(Object owner) {
        HANDLER.removeCallbacksAndMessages(owner);
    }
}
