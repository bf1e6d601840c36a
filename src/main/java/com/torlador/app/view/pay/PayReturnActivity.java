/*
 * Relays the CCBPARAM intent extra to RxBus subscribers as a JHPayResult, then finishes without
 * ever setting a layout.
 */
package com.torlador.app.view.pay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torlador.app.event.RxBus;

/**
 * 建行支付完回调
 */

public class PayReturnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ccb_param = getIntent().getStringExtra("CCBPARAM");

        // Null or empty values post nothing; the activity closes either way.
        if(null!=ccb_param&&!ccb_param.equals("")){
            RxBus.Companion.getDefault().post(new JHPayResult(ccb_param));
        }
        finish();
    }
}
