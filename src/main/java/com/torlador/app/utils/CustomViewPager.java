/*
 * A ViewPager that sets its height to that of its tallest child and splits touch gestures between
 * itself and its parents. onMeasure measures every child with an unbounded height and fixes the
 * pager to the largest result. dispatchTouchEvent blocks parent interception on each down event.
 * On each move it compares the horizontal and vertical travel since the previous event: for a
 * mostly horizontal move it keeps the gesture and disables the refresh layout, otherwise it gives
 * both back. setParentView must be called before the first move event arrives.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class CustomViewPager extends ViewPager {
    int lastX = -1;
    int lastY = -1;
    private RefreshLayout2 refreshLayout;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // An UNSPECIFIED height lets each child report its natural height; children of 200,
            // 350 and 300 px give an EXACTLY spec of 350.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setParentView(RefreshLayout2 refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw coordinates are relative to the screen, so moving the pager itself does not distort
        // the deltas.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        int dealtX = 0;
        int dealtY = 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("CustomViewPager", "y:" + y);
                lastX = x;
                lastY = y;
                ViewParent parent = getParent();
                parent.requestDisallowInterceptTouchEvent(true);  //禁止父view拦截touch事件
                break;
            case MotionEvent.ACTION_MOVE:
                // dealtX and dealtY start at 0 on each call, so they hold only the travel since
                // the previous event.
                dealtX += Math.abs(x - lastX);
                dealtY += Math.abs(y - lastY);
                // 以左右滑动为主时禁止父view拦截
                if (dealtX >= dealtY - 2) {
                    parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(true);  //禁止父view拦截touch事件
                    refreshLayout.setEnabled(false);
                } else {
                    parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(false);  //允许父view拦截touch事件
                    refreshLayout.setEnabled(true);
                }
                // Updated on every move, so the next comparison measures the step from this event,
                // not from the down event.
                lastX = x;
                lastY = y;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
