/*
 * Sets result code 105 and finishes straight after inflating its layout, so a caller that used
 * startActivityForResult receives 105.
 */
package com.torlador.app.view.pay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torlador.app.R;

public class NumberPayBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_pay_back_acitivty);
        Log.e("我来了","我来了");
        setResult(105);
        finish();
    }
}
