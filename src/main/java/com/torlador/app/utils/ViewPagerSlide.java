package com.torlador.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.torlador.app.customView.LazyViewPager;

/** Package pages of the delivery-time dialog: a LazyViewPager used with its own page listener. */
public class ViewPagerSlide extends LazyViewPager {
    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
