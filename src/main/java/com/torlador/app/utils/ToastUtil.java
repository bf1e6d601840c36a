package com.torlador.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Short toast through the given context (falls back to T when the context is null). */
public class ToastUtil {
    public static void showToast(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (context == null) {
            T.showToast(msg);
            return;
        }
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, msg, Toast.LENGTH_SHORT).show();
    }
}
