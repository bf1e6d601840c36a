/*
 * Abstract confirm dialog whose button labels and left-button action depend on the exact title
 * text, while subclasses supply the actions through cancelCallBack and confirmCallBack. onCreate
 * sets the layout, then initView shows the title, labels the buttons and wires the left one, and
 * initBind wires the right one.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlador.app.R;

public abstract class CommonSetDialog extends Dialog {

    TextView commonDialogTitle;
    //业务
    Context context;
    String title;

    Button backCartBtn;
    Button confirm_btn;

    public CommonSetDialog(Context context,String title) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_common_dialog);
        initView();
        initBind();
    }


    private void initView() {
        backCartBtn = (Button) findViewById(R.id.backCartBtn);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        commonDialogTitle = (TextView) findViewById(R.id.commonDialogTitle);
        commonDialogTitle.setText(title);

        // title must be non-null. Only exact matches of the two strings below change the labels;
        // any other title keeps the layout's default labels and a left button that only dismisses.
        if (title.equals("系统未安装农行app，使用H5支付或前往下载")) {
            confirm_btn.setText("继续支付");
            backCartBtn.setText("立即下载");
            // In this case the left button calls cancelCallBack without dismissing, so the
            // subclass decides whether the dialog closes.
            backCartBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //下载
                    cancelCallBack();
                }
            });

        } else if (title.equals("未安装数字人民币APP，请下载数字人民币APP")) {
            confirm_btn.setText("去下载");
            // parseColor accepts this #RRGGBB form, which turns the confirm label red.
            confirm_btn.setTextColor(Color.parseColor("#ff0000"));
            backCartBtn.setText("取消");
            backCartBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            backCartBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        setCancelable(true);
    }


    private void initBind() {
        confirm_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For every title, the dialog is dismissed before the callback runs, so
                // confirmCallBack runs while the dialog is already closing.
                dismiss();
                confirmCallBack();
            }
        });
    }

    public abstract void cancelCallBack();
    public abstract void confirmCallBack() ;
}
