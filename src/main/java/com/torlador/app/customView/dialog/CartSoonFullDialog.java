/*
 * Warning dialog for a cart that is close to full, and creating it posts a CartRefresh so the cart
 * reloads. Close only dismisses. Remove dismisses and shows a CartFullDialog, created on the first
 * tap and reused afterwards.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torlador.app.R;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.RxBus;

public class CartSoonFullDialog extends Dialog {
    Context context;
    private CartFullDialog cartFullDialog;
    private Button remove;
    private Button close;

    public CartSoonFullDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cart_soon_full_dialog);
        // Posted on every onCreate, before the views are set up, so the cart refreshes even if no
        // button is tapped.
        RxBus.Companion.getDefault().post(new CartRefresh(true));
        initView();
        initBind();
    }


    private void initBind() {
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // Kept in a field, so later remove taps show the same instance instead of building
                // a new one.
                if (cartFullDialog == null) {
                    cartFullDialog = new CartFullDialog(context);
                }
                cartFullDialog.show();
            }
        });
    }

    private void initView() {
        close = (Button) findViewById(R.id.close);
        remove = (Button) findViewById(R.id.remove);
    }

}
