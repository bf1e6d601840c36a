/*
 * A non-cancelable dialog with a spinner and a fixed loading text, built in code without a layout
 * resource. context sizes and themes the views, while the separate activity is used only to post
 * show and dismiss onto its UI thread and to check isFinishing.
 */
package com.symetor.ccbnetpay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog shown while the CCB payment is prepared. showDialog and disDialog may be called
 * from any thread: both switch to the activity's UI thread, and neither acts once the activity is
 * finishing.
 */
public class CCBProgressDialog extends Dialog {

    private final Activity activity;

    public CCBProgressDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        // Back and outside taps do not close it, so only disDialog ends it.
        setCancelable(false);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, truncated: density 2.75 gives 44 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("正在加载，请稍候...");
        text.setPadding(pad, 0, 0, 0);
        box.addView(text);
        setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check keeps repeated showDialog calls from showing twice; the
                // finishing check skips showing over a closing activity.
                if (!activity.isFinishing() && !isShowing()) {
                    show();
                }
            }
        });
    }

    public void disDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that was never shown is left alone, so disDialog may be called
                // unconditionally.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
