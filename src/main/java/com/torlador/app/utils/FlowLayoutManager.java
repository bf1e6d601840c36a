/*
 * Lays out every adapter item on each pass, placing them left to right in rows. Each row is as
 * tall as its tallest item. A single scroll offset shifts all children. onLayoutChildren rebuilds
 * the rows from scratch and records totalHeight. scrollVerticallyBy clamps verticalOffset between
 * 0 and totalHeight minus the visible height. Both methods therefore rely on these two shared
 * fields.
 */
package com.torlador.app.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out left to right and wraps to a new line when the next one does not fit (chip
 * lists). Every item is laid out (the lists are short); content taller than the view scrolls
 * vertically. getTotalHeight() is the content height after the last layout.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Content height in pixels, without the top padding.
     */
    private int totalHeight;
    /**
     * Pixels scrolled down. It survives relayouts, so rebuilt children are placed already shifted
     * by it.
     */
    private int verticalOffset;

    public FlowLayoutManager() {
        setAutoMeasureEnabled(true);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            totalHeight = 0;
            verticalOffset = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // The fallback uses the first item's view only to reach display metrics, then recycles it.
        if (right <= left && getChildCount() == 0 && getItemCount() > 0) {
            // No width yet (measured with an unspecified width): wrap at the screen width.
            View first = recycler.getViewForPosition(0);
            right = first.getResources().getDisplayMetrics().widthPixels - getPaddingRight();
            recycler.recycleView(first);
        }
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // The x > left test keeps an item wider than the row on a line of its own rather than
            // leaving an empty line. With right 1000, an item of width 200 at x 900 wraps, while
            // one of width 1200 at x = left is placed there and overflows.
            if (x + w > right && x > left) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y - verticalOffset, x + w, y + h - verticalOffset);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Example: top padding 10 and rows of 40 and 50 px give a final y of 50, so totalHeight is
        // 50 + 50 - 10 = 90.
        totalHeight = y + lineHeight - getPaddingTop();
        int maxOffset = Math.max(0, totalHeight - verticalSpace());
        // When items were removed and the content shrank, the offset is pulled back and the
        // children are moved down by the difference.
        if (verticalOffset > maxOffset) {
            offsetChildrenVertical(verticalOffset - maxOffset);
            verticalOffset = maxOffset;
        }
    }

    private int verticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, totalHeight - verticalSpace());
        // Example: totalHeight 900 and visible height 600 give maxOffset 300. From offset 250 with
        // dy 100, the target is 300 and travel is 50. Returning 50 tells RecyclerView only that
        // much was consumed.
        int target = Math.max(0, Math.min(verticalOffset + dy, maxOffset));
        int travel = target - verticalOffset;
        verticalOffset = target;
        offsetChildrenVertical(-travel);
        return travel;
    }
}
