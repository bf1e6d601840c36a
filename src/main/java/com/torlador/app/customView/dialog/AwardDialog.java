/*
 * Two-button message dialog showing a title, a name and a content text given by the caller.
 * initView fills the texts and chooses the left button's action from the title. One exact title
 * relabels the buttons for continuing payment or downloading and sends the left tap to
 * cancelCallBack. Any other title makes the left button a plain close. The right button always
 * dismisses and then calls confirmCallBack.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlador.app.R;

public abstract class AwardDialog extends Dialog {

    Button backCartBtn;
    TextView commonDialogContent;
    Button confirm_btn;
    Context context;

    String title;
    String name;
    String content;
    TextView commonDialogTitle;
    TextView commonDialogName;

    public AwardDialog(Context context, String title, String name, String content) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.title = title;
        this.name = name;
        this.content = content;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.award_dialog);

        initView();
        initBind();
    }

    private void initView() {
        backCartBtn = (Button) findViewById(R.id.backCartBtn);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        commonDialogTitle = (TextView) findViewById(R.id.commonDialogTitle);
        commonDialogName = (TextView) findViewById(R.id.commonDialogName);

        commonDialogContent = (TextView) findViewById(R.id.commonDialogContent);
        commonDialogTitle.setText(title);
        commonDialogContent.setText(content);
        commonDialogName.setText(name);
        // Exact string match on the title; title must not be null, or equals throws a
        // NullPointerException.
        if (title.equals("系统未安装农行app，使用H5支付或前往下载")) {
            confirm_btn.setText("继续支付");
            backCartBtn.setText("立即下载");
            // In this mode the left tap does not dismiss; cancelCallBack decides what happens
            // next.
            backCartBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancelCallBack();
                }
            });
        } else {
            // For every other title the left button only closes the dialog and calls no callback.
            backCartBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        //允许取消dialog
        this.setCancelable(true);

    }

    private void initBind() {
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses first, so the dialog is already closing when confirmCallBack runs.
                dismiss();
                confirmCallBack();
            }
        });
    }

    public abstract void cancelCallBack();

    public abstract void confirmCallBack();

}
