/*
 * Keeps a single-line TextView's text inside its width by measuring it with a copy of its paint
 * and stepping the size down from a remembered maximum. The fit runs again when the caller sets a
 * size, when the text changes or when the width changes. The maximum comes from the size at
 * construction and from each outside setTextSize call, and a flag keeps the sizes the fit applies
 * itself out of it.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * One-line TextView that shrinks its text size until the text fits the available width. The size
 * set by the caller (setTextSize) is the largest size used.
 */
public class SingleLineZoomTextView extends AppCompatTextView {
    /**
     * Floor of the shrink loop, in pixels; text still too wide at this size stays at it.
     */
    private static final float MIN_TEXT_PX = 8f;
    private float maxTextPx;
    /**
     * True only while fit applies its size, so nested callbacks neither fit again nor record the
     * shrunk size as the new maximum.
     */
    private boolean adjusting;

    public SingleLineZoomTextView(Context context) {
        super(context);
        init();
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setMaxLines(1);
        // Takes the size from the layout attributes as the starting maximum.
        maxTextPx = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!adjusting) {
            maxTextPx = getTextSize();
            fit(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone leaves the available width as it was, so it is skipped.
        if (w != oldw) {
            fit(w);
        }
    }

    private void fit(int viewWidth) {
        // maxTextPx is 0 until init runs, and a view not laid out yet has width 0; both return
        // with the size untouched.
        if (adjusting || viewWidth <= 0 || maxTextPx <= 0) {
            return;
        }
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String text = getText() == null ? "" : getText().toString();
        // Measuring on a copy leaves the view's own paint unchanged until the result is applied.
        Paint paint = new Paint(getPaint());
        float size = maxTextPx;
        paint.setTextSize(size);
        // Steps of 1 px: starting from 40 px, at most 32 passes reach the 8 px floor.
        while (size > MIN_TEXT_PX && paint.measureText(text) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // Skips the set when the size is already right, so no needless relayout is requested.
        if (Math.abs(size - getTextSize()) > 0.01f) {
            adjusting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            adjusting = false;
        }
    }
}
