/*
 * Shows a two-button prompt from edit_address_ask_dialog and posts CartRefresh as soon as it is
 * created, before any choice is made. The close button dismisses the prompt and finishes the host
 * Activity; the remove button only dismisses it.
 */
package com.torlador.app.customView.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torlador.app.R;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.RxBus;

public class EditAddressAskDialog extends Dialog {

    Context context;
    private Button close;
    private Button remove;
    private CartFullDialog cartFullDialog;

    public EditAddressAskDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address_ask_dialog);
        //通知刷新购物车
        RxBus.Companion.getDefault().post(new CartRefresh(true));

        initView();
        initBind();
    }

    private void initBind() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAddressAskDialog.this.dismiss();
                ((Activity) context).finish();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses only, keeping the host screen open.
                EditAddressAskDialog.this.dismiss();

            }
        });
    }

    private void initView() {
        close = (Button) findViewById(R.id.close);
        remove = (Button) findViewById(R.id.remove);
    }


}
