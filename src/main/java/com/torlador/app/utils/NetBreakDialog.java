/*
 * Shows a shared dialog for a lost connection, whose refresh button restarts the current activity
 * with optional string extras. getInstance keeps one static instance. Each way of closing it
 * clears that instance so the next call builds a fresh one bound to the caller's context: the
 * close button, refresh, the back key, or a touch outside the window.
 */
package com.torlador.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;

import java.util.HashMap;
import java.util.Map;

public class NetBreakDialog extends Dialog {
    Context context;
    LinearLayout refresh_btn;
    ImageView closeDialogBtn;
    /**
     * String extras copied into the restart intent. It is null when the one-argument constructor
     * is used, and then refresh adds none.
     */
    HashMap<String, String> hashMap;
    public void closeInstance(){
        instance = null;
    }
    private static NetBreakDialog instance = null;
    /**
     * The arguments are used only when no usable instance exists. Later calls get the existing
     * dialog and ignore them, unless its activity is finishing or destroyed.
     */
    public static NetBreakDialog getInstance(Context context, HashMap<String, String> hashMap){
        if (instance == null || isStale(instance)){
            synchronized (NetBreakDialog.class){
                if (instance == null || isStale(instance)){
                    instance = new NetBreakDialog(context, hashMap);
                }
            }
        }
        return instance;
    }
    /**
     * Non-Activity contexts are never stale, so such an instance is kept until closeInstance runs.
     */
    private static boolean isStale(NetBreakDialog dialog) {
        if (!(dialog.context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) dialog.context;
        return activity.isFinishing() || activity.isDestroyed();
    }
    public NetBreakDialog(Context context, HashMap<String, String> hashMap) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.hashMap = hashMap;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.net_load_dialog);
        initView();
        initBind();
    }
    private void initView(){
        refresh_btn =  findViewById(R.id.refresh_btn);
        closeDialogBtn =  findViewById(R.id.dialog_close_btn);
    }

    private void initBind(){
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                closeInstance();
            }
        });
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                closeInstance();
                refresh();
            }
        });
    }
    public NetBreakDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }
    /**
     * The context must be an Activity. It is finished and a new intent for the same class is
     * started; for example, a map entry id to 7 becomes a string extra id with value "7". The zero
     * transitions suppress the switch animation.
     */
    private void refresh(){
        ((Activity)context).finish();
        Intent intent = new Intent(context, context.getClass());
        Log.e("url", Constant.BASE);
        if (hashMap != null && !hashMap.isEmpty()) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : hashMap.entrySet()){
                bundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0,0);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the static reference is cleared here; whether the dialog closes is left to the base
        // Dialog handling.
        if (isOutOfBounds(getContext(), event)) {
            closeInstance();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // With a slop of 8 and a decor view 600 pixels wide, x = -9 or x = 609 count as outside,
        // while x = -8 and x = 608 do not.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and clears the instance itself, then returns false to report
        // the key as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();//取消该自定义只接口弹窗
            closeInstance();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
