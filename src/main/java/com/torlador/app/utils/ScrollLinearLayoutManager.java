package com.torlador.app.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** LinearLayoutManager whose vertical scrolling can be switched off (lists inside a scroll view). */
public class ScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnable = true;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnable && super.canScrollVertically();
    }
}
