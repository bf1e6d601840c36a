/*
 * A full-width dialog pinned to the bottom of the screen shows a fixed HTML notice about weighed
 * goods and a close button. It is shared through a lazily created static instance. getInstance
 * returns the cached dialog and creates one with the given context only when none is cached. The
 * close button, the back key, a touch outside and detaching from the window all clear the cache
 * through closeInstance, so the next getInstance builds a fresh dialog.
 */
package com.torlador.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torlador.app.R;

public class BottomStyleDialog extends Dialog {

    /**
     * The static field holds the dialog, and with it its context, until closeInstance sets it to
     * null.
     */
    private static BottomStyleDialog instance;
    TextView instruct_content;
    Button closeDialogBtn;

    public static BottomStyleDialog getInstance(Context context) {
        // Double-checked creation; when a dialog is already cached, the context argument is
        // ignored.
        if (instance == null) {
            synchronized (BottomStyleDialog.class) {
                if (instance == null) {
                    instance = new BottomStyleDialog(context);
                }
            }
        }
        return instance;
    }
    public void closeInstance(){
        instance=null;
    }

    Context context;

    public BottomStyleDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
        // The dialog's own context, which its later getInstance() calls pass along.
        this.context=context;
        Window window = this.getWindow();
        View decor = window.getDecorView();
        // Zero decor padding together with MATCH_PARENT width lets the content reach both screen
        // edges, and the gravity centres it at the bottom.
        decor.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById would not find the two views.
        setContentView(R.layout.view_dialog);
        initView();
        initBind();

    }

    private void initView(){
        instruct_content=findViewById(R.id.instruct_content);
        closeDialogBtn=findViewById(R.id.closeDialogBtn);
    }


    private void initBind(){
        // Html.fromHtml turns each <br> into a line break between the two bullet lines.
        instruct_content.setText(Html.fromHtml(
                "·该生鲜商品属于称重商品"+ "<br>"+
                "·示例商城会按照商品最大规格扣款，若您收到的商品实际规格小于最大规格，示例商城会在您收到商品后，由系统退还差价给您"
                )
        );

        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While this dialog is cached, getInstance(context) returns this same object, so
                // these calls dismiss it and then drop the cache.
                BottomStyleDialog.getInstance(context).dismiss();
                BottomStyleDialog.getInstance(context).closeInstance();
            }
        });

    }

    // However the window goes (dismissed, or its screen destroyed), the shared instance is
    // released, so no later screen gets a dialog of a finished one.
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeInstance();
    }

    //触摸屏幕，判断是否超出边界，如果超出边界，释放单例
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOutOfBounds(getContext(), event)) {
                // Only the cache is cleared here; the touch is still passed to the Dialog's
                // default handling below.
                getInstance(context).closeInstance();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        //窗口外触摸的容差距离
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // The coordinates are relative to the window. For example, with a slop of 16 px and a
        // width of 1080, x=-20 is outside while x=1090 is still inside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            getInstance(context).dismiss();
            getInstance(context).closeInstance();
            // Returns false after dismissing, so the key is reported as not handled.
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
