/*
 * Shows short toasts from any thread by moving the call to the main looper, using the context
 * stored once by init.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Short toast on the application context; hands the text on to Tt when no context was given. */
public class T {
    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            // Prefers the application context, so the stored context is not an activity that was
            // passed in.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts are made on the main thread; calls from other threads are posted there and run
        // again.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        }
        if (appContext != null) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            Tt.INSTANCE.say(msg);
        }
    }
}
