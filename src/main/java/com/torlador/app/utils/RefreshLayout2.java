package com.torlador.app.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** Swipe-to-refresh parent of a CustomViewPager, which switches it off while the pager is dragged. */
public class RefreshLayout2 extends SwipeRefreshLayout {
    public RefreshLayout2(Context context) {
        super(context);
    }

    public RefreshLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
