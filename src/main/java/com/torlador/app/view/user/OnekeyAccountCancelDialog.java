/*
 * Screen shown as a dialog that displays the text passed in the "msg" extra and offers two
 * choices. Each button posts an event on the RxBus and closes the screen: backCartBtn sends
 * RequestLoginCancelEvent, removeNoProdBtn sends RequestLoginEvent.
 */
package com.torlador.app.view.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.event.RequestLoginCancelEvent;
import com.torlador.app.event.RequestLoginEvent;
import com.torlador.app.event.RxBus;

public class OnekeyAccountCancelDialog extends AppCompatActivity {

    private TextView content_text,backCartBtn,removeNoProdBtn;
    private String msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onekey_account_cancel_dialog);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"),true);

        content_text=findViewById(R.id.content_text);
        backCartBtn=findViewById(R.id.backCartBtn);
        removeNoProdBtn=findViewById(R.id.removeNoProdBtn);

        // Missing extra gives null, which leaves the text view empty.
        msg=getIntent().getStringExtra("msg");
        content_text.setVisibility(View.VISIBLE);
        content_text.setText(msg);

        backCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting before finish lets subscribers act on the user's choice after this
                // screen is gone.
                RxBus.Companion.getDefault().post(new RequestLoginCancelEvent());
                OnekeyAccountCancelDialog.this.finish();
            }
        });

         removeNoProdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.Companion.getDefault().post(new RequestLoginEvent());
                OnekeyAccountCancelDialog.this.finish();
            }
        });
    }


}
