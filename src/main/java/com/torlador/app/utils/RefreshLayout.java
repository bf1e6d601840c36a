/*
 * Configures the classic pull-to-refresh frame once per instance: every constructor calls init, so
 * the settings hold whether the view is built in code or inflated.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/** Pull-to-refresh layout with the classic header; ignores pulls that start as horizontal drags. */
public class RefreshLayout extends PtrClassicFrameLayout {
    public RefreshLayout(Context context) {
        super(context);
        init();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        disableWhenHorizontalMove(true);
        // The header stays visible while a refresh is running instead of sliding back.
        setKeepHeaderWhenRefresh(true);
    }
}
