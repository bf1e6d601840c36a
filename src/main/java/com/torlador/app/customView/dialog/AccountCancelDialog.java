/*
 * Shows a confirmation dialog that reuses the card-binding layout, retitles it as a
 * re-registration prompt and hands the confirm tap to the subclass. onCreate inflates the layout,
 * then initView looks up the views, sets the title, button text and colours, and wires the two
 * buttons. The window type is set after that, so it is in place before the dialog is shown. The
 * back button only dismisses, while the confirm button calls accountCancelLogin and leaves closing
 * the dialog to the implementation.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.view.user.bean.CardPswBean;

public abstract class AccountCancelDialog extends Dialog {
    Context context;

    TextView cardnum;
    TextView price;
    LinearLayout content;
    Button backCartBtn;
    TextView content_text;
    Button removeNoProdBtn;
    TextView noProdDialogTitle;

     int cardid;
     int type;
     CardPswBean.DataBean item;

    /**
     * Keeps the card id, type and card item given by the caller, and forwards the theme resource
     * to Dialog.
     */
    public AccountCancelDialog(Context context, int themeResId, int cardid, int type, CardPswBean.DataBean item) {
        super(context, themeResId);
        this.context = context;
        this.cardid = cardid;
        this.type = type;
        this.item = item;
    }

    /**
     * Uses the default dialog theme, so cardid and type stay zero and item stays null.
     */
    public AccountCancelDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bind_card_dialog);

        // The views exist only after setContentView, so initView must come after it; earlier,
        // findViewById would return null and the setText calls would throw.
        initView();

        // 设置窗口类型为系统级悬浮窗
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // On API 26 and above the type becomes TYPE_APPLICATION_OVERLAY, and below it stays
        // TYPE_SYSTEM_ALERT; the attributes are written back to the window afterwards.
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        // SDK 26及以上使用TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        getWindow().setAttributes(params);
    }

    private void initView() {
        backCartBtn = (Button) findViewById(R.id.backCartBtn);
        content_text = (TextView) findViewById(R.id.content_text);
        removeNoProdBtn = (Button) findViewById(R.id.removeNoProdBtn);
        noProdDialogTitle = (TextView) findViewById(R.id.noProdDialogTitle);

        cardnum = (TextView) findViewById(R.id.cardnum);
        price = (TextView) findViewById(R.id.price);
        content = (LinearLayout) findViewById(R.id.content);

        noProdDialogTitle.setText("确定重新注册吗？");
        removeNoProdBtn.setText("确定");
        backCartBtn.setTextColor(Color.parseColor("#3478f6"));
        removeNoProdBtn.setTextColor(Color.parseColor("#3478f6"));
        content_text.setVisibility(View.VISIBLE);

        backCartBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        removeNoProdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does not dismiss; the subclass decides whether the dialog closes after its
                // confirm action.
                accountCancelLogin();
            }
        });

    }

    public abstract void accountCancelLogin();

}
