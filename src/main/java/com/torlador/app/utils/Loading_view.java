/*
 * Builds its content in code when the dialog is first created. A vertical LinearLayout with
 * padding, a translucent black rounded background and a minimum size holds a 40dp spinner with a
 * white 13sp label below it. Every size is a dp value multiplied by screen density. The theme
 * given to the constructor sets the window look, and back-press cancelling keeps the Dialog
 * default.
 */
package com.torlador.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Loading spinner dialog: a rounded dark box with a spinner and "加载中...", not cancelable by touch outside. */
public class Loading_view extends Dialog {
    public Loading_view(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density turns dp into pixels: at 3.0, the 16dp padding is 48 px and the minimum box is
        // 300 by 300 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the box is about 80% opaque black.
        bg.setColor(Color.argb(0xCC, 0, 0, 0));
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        box.setMinimumWidth((int) (100 * density));
        box.setMinimumHeight((int) (100 * density));

        ProgressBar progress = new ProgressBar(getContext());
        box.addView(progress, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        TextView text = new TextView(getContext());
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (8 * density);
        box.addView(text, textParams);
        setContentView(box);
        setCanceledOnTouchOutside(false);
    }
}
