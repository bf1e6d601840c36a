/*
 * Builds the dialog's whole view tree in code inside onCreate, with no layout resource, and reads
 * the address back in submit when Send is tapped. Cancel only dismisses the dialog. Send never
 * dismisses it, so the dialog stays open while an address is rejected or until another screen
 * closes it. Sizes given in dp and sp are converted through the screen density.
 */
package com.torlador.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlador.app.event.RxBus;
import com.torlador.app.event.SendEmail;

/**
 * Invoice e-mail form: an address field with cancel and send buttons. Send checks the address and
 * posts SendEmail(true, email) on RxBus; the invoice screen sends the mail and dismisses this
 * dialog when the server accepts it.
 */
public class MyDialog extends Dialog {
    /**
     * Created in onCreate; submit is only reached through the Send button, so the field is never
     * read before it is set.
     */
    private EditText emailInput;

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        float density = ctx.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts dp to pixels: with density 3, 20 dp gives 60 px, and the 12 dp bottom pad gives
        // 36 px.
        int pad = (int) (20 * density);
        root.setPadding(pad, pad, pad, (int) (12 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        TextView title = new TextView(ctx);
        title.setText("发送电子发票到邮箱");
        title.setTextColor(Color.rgb(51, 51, 51));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emailInput = new EditText(ctx);
        emailInput.setHint("请输入邮箱地址");
        emailInput.setSingleLine(true);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = (int) (16 * density);
        root.addView(emailInput, inputParams);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = (int) (16 * density);
        root.addView(buttons, buttonsParams);

        Button cancel = new Button(ctx);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row equally between Cancel and Send.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button send = new Button(ctx);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        buttons.addView(send, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Sets the width to 85% of the screen width, so a 1080 px wide screen gives a 918 px
            // wide dialog; the height wraps the content.
            window.setLayout((int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void submit() {
        // The address is trimmed first, so one typed with surrounding spaces passes the checks and
        // is posted without them.
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            T.showToast("请输入邮箱地址");
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            T.showToast("邮箱格式不正确");
            return;
        }
        // Reached only for a non-empty address that matches Android's EMAIL_ADDRESS pattern; each
        // tap posts again, so repeated taps post repeated events.
        RxBus.Companion.getDefault().post(new SendEmail(true, email));
    }
}
