/*
 * A non-cancelable prompt that offers to open FingerSetActivity or to decline. Each time onCreate
 * runs, it writes isOpenFingerCheckDialog as true through SPUtils. Confirm starts the activity and
 * closes the prompt; cancel closes it and writes isOpenFingerCheck as false.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torlador.app.R;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.FingerSetActivity;

/**
 * 指纹功能是否开启弹框
 */

public class IsFingerCheckDialog extends Dialog {
    Context context;
    Button confirm,cancel;
    public IsFingerCheckDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_check_dialog);
        // Only the two buttons can close the prompt, because the back key is ignored.
        setCancelable(false);
        initView();
        initBind();
        // This runs on every creation, before either button is pressed.
        SPUtils.getInstance().put("isOpenFingerCheckDialog",true);
    }

    private void initView() {
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);
    }

    private void initBind() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the dialog's context before the prompt is
                // dismissed, and this path writes nothing to SPUtils.
                context.startActivity(new Intent(context,FingerSetActivity.class));
                IsFingerCheckDialog.this.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsFingerCheckDialog.this.dismiss();
                SPUtils.getInstance().put("isOpenFingerCheck",false);
            }
        });
    }
}
