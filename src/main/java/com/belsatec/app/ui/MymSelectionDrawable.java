/*
 * Draws a round selection indicator, 20 dp square, in one of three looks fixed at construction.
 * Selected and enabled gives a filled primary-colour circle with a white tick. Enabled but
 * unselected gives a mid-grey ring. Disabled gives a lighter ring with a diagonal slash, whatever
 * the selected flag is. A state change needs a new instance.
 */
package com.belsatec.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class MymSelectionDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean selected;
    private final boolean enabled;
    private final int primary;
    private final int size;

    public MymSelectionDrawable(Context context, boolean selected, boolean enabled, int primary) {
        this.selected = selected;
        this.enabled = enabled;
        this.primary = primary;
        // 20 dp converted to pixels and rounded; at density 3 this is 60 px, and the bounds start
        // as that square.
        this.size = Math.round(20f * context.getResources().getDisplayMetrics().density);
        setBounds(0, 0, size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // The stroke scales with size but never drops below 2 px. The radius is reduced by a full
        // stroke so the ring stays inside the bounds. At 60 px the stroke is 4.5 and the radius is
        // 30 − 4.5 = 25.5.
        float stroke = Math.max(2f, size * 0.075f);
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f - stroke;
        paint.setStrokeWidth(stroke);
        if (selected && enabled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(primary);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(Math.max(2.5f, size * 0.11f));
            paint.setColor(Color.WHITE);
            Path check = new Path();
            // The tick's points are fractions of the radius, so the mark scales with the circle.
            // The return skips the grey ring drawn below.
            check.moveTo(cx - radius * 0.48f, cy - radius * 0.02f);
            check.lineTo(cx - radius * 0.12f, cy + radius * 0.34f);
            check.lineTo(cx + radius * 0.52f, cy - radius * 0.38f);
            canvas.drawPath(check, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        int ring = enabled ? 145 : 195;
        paint.setColor(Color.rgb(ring, ring, ring));
        canvas.drawCircle(cx, cy, radius, paint);
        // The slash runs from lower left to upper right and reaches half the radius from the
        // centre each way.
        if (!enabled) {
            paint.setStrokeWidth(Math.max(2f, size * 0.08f));
            float inset = radius * 0.5f;
            canvas.drawLine(cx - inset, cy + inset, cx + inset, cy - inset, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Reports translucent because only the circle's pixels are painted and the corners stay
     * transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
