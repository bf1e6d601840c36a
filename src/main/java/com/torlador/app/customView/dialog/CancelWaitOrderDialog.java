/*
 * Confirmation dialog showing a message from the caller, with a close icon and two buttons. Close
 * only dismisses, while the cancel and confirm buttons hand off to the subclass without
 * dismissing.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlador.app.R;

public abstract class CancelWaitOrderDialog extends Dialog {
    Context context;
    private ImageView close;
    String message;
    private TextView text;
    private Button cancel;
    private Button confirmBtn;

    public CancelWaitOrderDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cancel_wait_order_dialog);
        close = (ImageView)findViewById(R.id.close);
        text = (TextView)findViewById(R.id.text);
        cancel = (Button)findViewById(R.id.cancel);
        confirmBtn = (Button)findViewById(R.id.confirm_btn);

        text.setText(message);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls the abstract cancel() declared below, which overrides Dialog.cancel().
                // Back presses and other system cancels of this dialog therefore also run the
                // subclass code.
                cancel();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirm();
            }
        });

    }

    public abstract void cancel();

    public abstract void confirm();
}
