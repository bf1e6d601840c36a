/*
 * Draws one hollow dot per page and a single filled dot for the current page, both in circleColor,
 * with the row centred in the view. onPageScrolled places the filled dot between two dots by the
 * scroll fraction, and onPageSelected snaps it onto one page. Dot radius, gap and stroke are fixed
 * dp values scaled by the screen density.
 */
package com.torlador.app.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Row of page dots, centred: every page is a hollow circle in circleColor and the current page
 * is a filled one that slides with the pager's scroll offset.
 */
public class CircleNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final float strokeWidth;
    private int circleCount;
    private int circleColor = 0xFF888888;
    private int currentIndex;
    private float offset;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        spacing = 8f * density;
        strokeWidth = 1f * density;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 3 dots at density 2 (radius 7, spacing 16, stroke 2) this asks for 42 + 32 + 4 = 78
        // px by 14 + 4 = 18 px, plus padding.
        int wantedWidth = (int) (circleCount * radius * 2 + Math.max(0, circleCount - 1) * spacing + strokeWidth * 2) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (radius * 2 + strokeWidth * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) {
            return;
        }
        float total = circleCount * radius * 2 + (circleCount - 1) * spacing;
        // Centres the row by its dot widths and gaps, leaving out the stroke, and moves to the
        // first dot's centre.
        float startX = (getWidth() - total) / 2f + radius;
        float cy = getHeight() / 2f;
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(startX + i * (radius * 2 + spacing), cy, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // The filled dot slides between neighbours: at index 1 with offset 0.5 it sits halfway
        // between the second and third dots.
        float x = startX + (currentIndex + offset) * (radius * 2 + spacing);
        canvas.drawCircle(x, cy, radius, paint);
    }

    @Override
    public void onAttachToMagicIndicator() {
        invalidate();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (circleCount <= 0) {
            return;
        }
        currentIndex = Math.min(position, circleCount - 1);
        // On the last dot there is no next one, so the offset is dropped and the filled dot cannot
        // slide past the row.
        offset = currentIndex == circleCount - 1 ? 0f : positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Clamped to 0 through count − 1, and to 0 when there are no dots, so an out-of-range page
        // still lands on the row.
        currentIndex = Math.max(0, Math.min(position, Math.max(0, circleCount - 1)));
        offset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
