package com.torlador.app.utils;

import android.app.Dialog;
import android.content.Context;

/** Plain tip dialog; callers only check isShowing() and dismiss it. */
public class TipsDialog extends Dialog {
    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
