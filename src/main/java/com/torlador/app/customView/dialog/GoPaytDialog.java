/*
 * A two-button confirmation dialog whose subclasses decide what each choice does. onCreate
 * inflates the layout, looks up the views and then wires the buttons, so the listeners exist only
 * once the dialog is first shown. Each button dismisses the dialog and then calls its own abstract
 * callback.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlador.app.R;

public abstract class GoPaytDialog extends Dialog {

    Button backCartBtn,confirm_btn;
    TextView commonDialogTitle;
    Context context;

    public GoPaytDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_to_pay_common_dialog);

        initView();
        initBind();

    }

    private void initView() {
        backCartBtn = findViewById(R.id.backCartBtn);
        confirm_btn = findViewById(R.id.confirm_btn);
        commonDialogTitle = findViewById(R.id.commonDialogTitle);
        // Closing by the back key or an outside touch calls neither callback.
        setCancelable(true);
    }

    private void initBind() {
        backCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because dismiss comes first, the dialog is already dismissed when the callback
                // runs.
                dismiss();
                cancelCallBack();
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                confirmCallBack();
            }
        });
    }

    public abstract void confirmCallBack();
    public abstract void cancelCallBack();
}
