/* Stand-in for the ICBC payment SDK (com.icbc, not served by any registry): sends an order to the bank. A billing stand-in: the bank is
 * not reachable, so nothing is paid; the app finds the order unpaid when it checks on return. */
package com.icbc.paysdk;

import android.app.Activity;
import android.util.Log;

import com.icbc.paysdk.model.PayReq;

public class ICBCAPI {

    public ICBCAPI() {
    }

    public void sendReq(Activity activity, PayReq req) {
        Log.i("ICBCAPI", "payment not sent, bank unavailable: " + (req == null ? null : req.getInterfaceName()));
    }
}
