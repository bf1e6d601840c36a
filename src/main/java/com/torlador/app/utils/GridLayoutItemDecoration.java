package com.torlador.app.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even gaps between the cells of a grid of spanCount columns: horizontal gaps between columns and
 * vertical gaps between rows, none on the outer edges. Defaults to 5dp both ways.
 */
public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private int horizontal;
    private int vertical;

    public GridLayoutItemDecoration(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
        int fiveDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, Resources.getSystem().getDisplayMetrics());
        horizontal = fiveDp;
        vertical = fiveDp;
    }

    public void setDivideParams(int horizontalPx, int verticalPx) {
        horizontal = horizontalPx;
        vertical = verticalPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same total width: column * h / n on the left and
        // h - (column + 1) * h / n on the right.
        outRect.left = column * horizontal / spanCount;
        outRect.right = horizontal - (column + 1) * horizontal / spanCount;
        outRect.top = position >= spanCount ? vertical : 0;
        outRect.bottom = 0;
    }
}
