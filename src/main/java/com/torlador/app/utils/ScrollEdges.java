package com.torlador.app.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Top/bottom edge detection shared by MyScrollView and MyNestedScrollView: reports reaching the
 * top or the bottom once per arrival (leaving the edge re-arms it).
 */
final class ScrollEdges {
    private boolean atTop = true;
    private boolean atBottom;

    void onScroll(ViewGroup scrollView, int scrollY, MyScrollView.IScrollChangedListener listener) {
        boolean top = scrollY <= 0;
        boolean bottom = false;
        if (scrollView.getChildCount() > 0) {
            View child = scrollView.getChildAt(0);
            int contentBottom = child.getMeasuredHeight() + scrollView.getPaddingBottom() + scrollView.getPaddingTop();
            bottom = scrollY + scrollView.getHeight() >= contentBottom && scrollY > 0;
        }
        if (listener != null) {
            if (top && !atTop) {
                listener.onScrolledToTop();
            }
            if (bottom && !atBottom) {
                listener.onScrolledToBottom();
            }
        }
        atTop = top;
        atBottom = bottom;
    }
}
