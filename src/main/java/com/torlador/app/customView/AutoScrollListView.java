package com.torlador.app.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView that can bring a row to the top of the list (used to keep the selected category in view). */
public class AutoScrollListView extends ListView {
    private static final int SCROLL_DURATION = 200;

    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scrolls so that position is the first visible row; positions below 0 are taken as 0 and
     * positions past the end as the last row.
     */
    public void smoothPositionTo(int position, boolean smooth) {
        int count = getCount();
        if (count <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(position, count - 1));
        if (smooth) {
            smoothScrollToPositionFromTop(target, 0, SCROLL_DURATION);
        } else {
            setSelectionFromTop(target, 0);
        }
    }
}
