/*
 * Gives every RecyclerView item the same fixed pixel insets.
 */
package com.torlador.app.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Fixed space (px) on each side of every item. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets the same insets, so in a vertical list neighbours are separated by bottom
        // plus top, e.g. 8 + 8 = 16 px.
        outRect.set(left, top, right, bottom);
    }
}
