/*
 * Shows the gift-card list layout and wires its single button to open MsgValidateActivity;
 * initView runs before initBind because the listener goes on the button that initView looks up.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.torlador.app.R;

public class GiftCardListActivity extends AppCompatActivity {

    Button btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_list);

        initView();
        initBind();
    }

    private void initView() {
        btn = (Button) findViewById(R.id.btn);
    }

    private void initBind() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new MsgValidateActivity with no extras, and this screen stays
                // beneath it.
                startActivity(new Intent(GiftCardListActivity.this,MsgValidateActivity.class));
            }
        });
    }
}
