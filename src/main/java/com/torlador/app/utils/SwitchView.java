/*
 * Draws a pill-shaped switch with a round knob and keeps two flags: opened picks the track colour
 * and the knob's side, and invalid fades the drawing and blocks taps. A tap goes through
 * performClick, which flips opened and redraws before the listener runs, while setOpened changes
 * the state without calling the listener. The wanted size is 51 × 31 dp plus padding.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Toggle switch. A tap flips the state before the click listener runs, so the listener reads the
 * new state with isOpened(). An invalid switch is drawn faded and ignores taps.
 */
public class SwitchView extends View {
    private static final int COLOR_ON = Color.rgb(76, 217, 100);
    private static final int COLOR_OFF = Color.rgb(229, 229, 229);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private boolean invalid;

    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Lets taps reach performClick even when no click listener is set.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /** true: shown disabled, taps neither toggle nor reach the click listener. */
    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
        invalidate();
    }

    @Override
    public boolean performClick() {
        if (invalid) {
            // Returns before super.performClick, so neither the state nor the listener is touched.
            return false;
        }
        opened = !opened;
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the wanted size is 102 × 62 px plus padding; resolveSize lets an exact or
        // smaller parent spec win.
        int width = resolveSize((int) (51 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (31 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        // Padding larger than the view leaves nothing to draw.
        if (right - left <= 0 || h <= 0) {
            return;
        }
        int alpha = invalid ? 100 : 255;
        track.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        // Set after setColor, which also replaces the alpha.
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, h / 2f, h / 2f, paint);

        // The knob sits 6 % of the height inside the track: at h = 62 it is 3.72 px in with radius
        // 27.28, so its centre is 31 px from the chosen end.
        float inset = h * 0.06f;
        float knobRadius = h / 2f - inset;
        float cx = opened ? right - inset - knobRadius : left + inset + knobRadius;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setShadowLayer(inset, 0, inset / 2f, Color.argb(60, 0, 0, 0));
        canvas.drawCircle(cx, top + h / 2f, knobRadius, paint);
        // Without this the shadow would also fall on the next frame's track.
        paint.clearShadowLayer();
    }
}
