package com.torlador.app.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Countdown view of the product page (R.id.countdownProgress); the page only finds it and shows its container. */
public class CountDownView extends View {
    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
