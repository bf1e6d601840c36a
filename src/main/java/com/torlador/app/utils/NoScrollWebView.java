/*
 * A WebView that takes touch gestures away from an enclosing ScrollView and SwipeRefreshLayout
 * while a finger is on it, and reports press and release to an optional listener. Both parents
 * must be set through their setters before any touch arrives, since dispatchTouchEvent uses them
 * without a null check. Dispatch runs first and then passes the event to super, which reaches
 * onTouchEvent, where the listener is called.
 */
package com.torlador.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

public class NoScrollWebView extends WebView {
    /**
     * Optional; a null listener just skips the press and release calls.
     */
    private OnTouchScreenListener onTouchScreenListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scroll;
    @SuppressLint("NewApi")
    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    public void setSwipeRefreshLayout( SwipeRefreshLayout swipeRefreshLayout){
        this.swipeRefreshLayout = swipeRefreshLayout;
    }
    public void setScroll( ScrollView scroll){
        this.scroll = scroll;
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context) {
        super(context);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compares the raw action, so only the first finger's press and the last finger's release
        // match. The event is always passed on to WebView afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN && onTouchScreenListener != null) {
            onTouchScreenListener.onTouchScreen();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && onTouchScreenListener != null) {
            onTouchScreenListener.onReleaseScreen();
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchScreenListener {
        void onTouchScreen();
        void onReleaseScreen();
    }

    public void setOnTouchScreenListener(OnTouchScreenListener onTouchScreenListener) {
        this.onTouchScreenListener = onTouchScreenListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move disable both parents. Up and cancel enable them
        // again.
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                scroll.setEnabled(false);
                swipeRefreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_DOWN:
                // Also asks ancestors not to intercept the rest of this gesture, so they keep
                // passing moves here.
                requestDisallowInterceptTouchEvent(true);
                scroll.setEnabled(false);
                swipeRefreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                scroll.setEnabled(true);
                swipeRefreshLayout.setEnabled(true);
                break;
            case MotionEvent.ACTION_UP:
                scroll.setEnabled(true);
                swipeRefreshLayout.setEnabled(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
