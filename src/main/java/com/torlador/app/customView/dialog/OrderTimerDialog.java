/*
 * A message dialog that shows a title and a body passed to its constructor, and closes on its
 * confirm button. initView runs from onCreate, fills both text views and wires the button. It
 * makes no callback, so callers learn of a close only through the Dialog's own dismiss handling.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlador.app.R;

public class OrderTimerDialog extends Dialog {

    Context context;
    String title,content;
    private TextView titleView,container;
    private Button confirmBtn;

    public OrderTimerDialog(@NonNull Context context,String title,String content) {
        super(context, R.style.custom_dialog2);
        this.context = context;
        this.content = content;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_time_dialog);
        initView();
    }

    private void initView() {
        titleView = findViewById(R.id.title);
        container = findViewById(R.id.container);
        confirmBtn = findViewById(R.id.confirm_btn);

        titleView.setText(title);
        container.setText(content);

        // Confirm only dismisses, and the dialog stays cancelable under the Dialog default.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
