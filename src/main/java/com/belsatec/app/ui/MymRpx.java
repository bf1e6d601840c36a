package com.belsatec.app.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlador.app.R;

/**
 * Design-unit scaling. The pages are designed 750 rpx wide (or 375 dp wide), so a size in rpx is
 * widthPixels * rpx / 750 on screen, rounded.
 */
public final class MymRpx {
    private static final float DESIGN_WIDTH_RPX = 750f;
    private static final float DESIGN_WIDTH_DP = 375f;

    private MymRpx() {
    }

    public static int px(Context context, float rpx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels * rpx / DESIGN_WIDTH_RPX);
    }

    /** The same size as px(context, rpx), in sp (for TextView.setTextSize(float)). */
    public static float sp(Context context, float rpx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scaled = metrics.scaledDensity > 0 ? metrics.scaledDensity : metrics.density;
        return (metrics.widthPixels * rpx / DESIGN_WIDTH_RPX) / scaled;
    }

    /** A size in dp on the 375-dp-wide design (2 rpx per dp), in px. */
    public static int designDpPx(Context context, float dp) {
        return px(context, dp * 2f);
    }

    public static void setTextRpx(TextView view, float rpx) {
        if (view == null) {
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(view.getContext(), rpx));
    }

    /**
     * Rescales a tree inflated from a dp layout to this screen's width: fixed widths and heights,
     * margins, paddings and TextView sizes are multiplied by widthPixels / (375 * density). Each
     * view is scaled once (marked with the R.id.mym_rpx_scaled tag), so calling again is harmless.
     */
    public static void scaleDesignTree(Context context, View root) {
        if (context == null || root == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float ratio = metrics.widthPixels / (DESIGN_WIDTH_DP * metrics.density);
        if (ratio <= 0 || Math.abs(ratio - 1f) < 0.01f) {
            return;
        }
        scale(root, ratio);
    }

    private static void scale(View view, float ratio) {
        if (view.getTag(R.id.mym_rpx_scaled) == null) {
            view.setTag(R.id.mym_rpx_scaled, Boolean.TRUE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                if (params.width > 0) {
                    params.width = Math.round(params.width * ratio);
                }
                if (params.height > 0) {
                    params.height = Math.round(params.height * ratio);
                }
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                    boolean relative = margins.isMarginRelative();
                    int start = margins.getMarginStart();
                    int end = margins.getMarginEnd();
                    margins.leftMargin = Math.round(margins.leftMargin * ratio);
                    margins.topMargin = Math.round(margins.topMargin * ratio);
                    margins.rightMargin = Math.round(margins.rightMargin * ratio);
                    margins.bottomMargin = Math.round(margins.bottomMargin * ratio);
                    if (relative) {
                        margins.setMarginStart(Math.round(start * ratio));
                        margins.setMarginEnd(Math.round(end * ratio));
                    }
                }
                view.setLayoutParams(params);
            }
            view.setPadding(Math.round(view.getPaddingLeft() * ratio), Math.round(view.getPaddingTop() * ratio),
                    Math.round(view.getPaddingRight() * ratio), Math.round(view.getPaddingBottom() * ratio));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * ratio);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), ratio);
            }
        }
    }
}
