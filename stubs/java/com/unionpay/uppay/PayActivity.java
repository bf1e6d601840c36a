/* Stand-in for the UnionPay payment SDK (com.unionpay, not served by any registry): the pay screen. A billing stand-in: it answers at once with
 * pay_result "cancel" (the user left without paying). */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
