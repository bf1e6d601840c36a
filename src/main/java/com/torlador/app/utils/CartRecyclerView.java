/*
 * RecyclerView made to sit inside another scrolling parent. Every constructor turns nested
 * scrolling off, and onMeasure gives the height a huge AT_MOST bound so the view grows to fit all
 * its items.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** Non-scrolling inner list of a cart section: measured at the full height of its items. */
public class CartRecyclerView extends RecyclerView {
    public CartRecyclerView(Context context) {
        super(context);
        setNestedScrollingEnabled(false);
    }

    public CartRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    public CartRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec leaves for the size, since the
        // top two bits hold the mode. The width spec from the parent is passed through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
