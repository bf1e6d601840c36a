/*
 * Forwards each vertical scroll offset to a ScrollEdges helper, the same kind MyScrollView uses,
 * which decides when to call the listener's top and bottom callbacks.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/** NestedScrollView with MyScrollView's top/bottom edge reporting. */
public class MyNestedScrollView extends NestedScrollView {
    private final ScrollEdges edges = new ScrollEdges();
    private IScrollChangedListener scrollViewListener;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(IScrollChangedListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset t is passed on; horizontal movement is ignored.
        edges.onScroll(this, t, scrollViewListener);
    }

    /**
     * Extends MyScrollView's listener, so one implementation serves both scroll views.
     */
    public interface IScrollChangedListener extends MyScrollView.IScrollChangedListener {
    }
}
