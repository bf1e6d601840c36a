/*
 * A single-button notice dialog that shows the text given to its constructor. View lookup, text
 * setting and the close listener all happen in onCreate, so the text is fixed once the dialog is
 * first shown. The button only dismisses the dialog.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlador.app.R;

public class NoticeDialog extends Dialog {
    Context context;
    String content;
    Button close;
    TextView text;

    public NoticeDialog(Context context, String content) {
        super(context, R.style.custom_dialog2);
        this.context = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_notice_dialog);
        close = findViewById(R.id.close);
        text = findViewById(R.id.text);
        text.setText(content);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
