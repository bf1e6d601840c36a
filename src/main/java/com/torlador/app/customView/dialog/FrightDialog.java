/*
 * Shows a fixed text in a full-width bottom sheet. The constructor stores the text and places the
 * window at the bottom. onCreate inflates fright_dialog and puts the text into its text view,
 * which only exists after setContentView.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlador.app.R;

public class FrightDialog extends Dialog {


    Context context;
    /**
     * Text shown in the sheet; set once and never changed.
     */
    String content;
    TextView text;

    public FrightDialog(Context context,String content) {
        super(context, R.style.BottomDialogStyle);

        this.context=context;
        this.content=content;

        Window window = this.getWindow(); //获取窗口
        window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
        WindowManager.LayoutParams lp = window.getAttributes(); //获取对话框当前的参值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 紧贴底部并且居于水平中间
        window.setAttributes(lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fright_dialog);
        text = (TextView) findViewById(R.id.text);
        // A null content leaves the view empty.
        text.setText(this.content);
    }
}
