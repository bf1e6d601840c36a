package com.torlador.app.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Countdown progress view of the product page; the page only declares it, so it has no state of its own yet. */
public class CountDownProgress extends View {
    public CountDownProgress(Context context) {
        super(context);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
