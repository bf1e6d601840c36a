/*
 * Measures a RecyclerView so it can sit inside another scrolling container, sizing itself from its
 * FlowLayoutManager instead of from the given height limit.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class NestedRecyclerView extends RecyclerView {


    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    //非精确尺寸时，宽度取屏幕宽度，高度取FlowLayoutManager的总高度
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Any other layout manager makes this cast throw. A missing one throws at getTotalHeight
        // when the height is not exact.
        FlowLayoutManager lm = (FlowLayoutManager) getLayoutManager();
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int width;
        int height;
        if(widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // An AT_MOST limit is ignored as well: a total height of 500 with padding 10 and 10
            // gives 520 even if the parent allowed 300.
            height = lm.getTotalHeight()+getPaddingTop()+getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }
}
