/* Stand-in for the ICBC payment SDK (com.icbc, not served by any registry): makes the API object. */
package com.icbc.icbcfactory;

import android.content.Context;

import com.icbc.paysdk.ICBCAPI;

public class ICBCPAPIFactory {

    public ICBCAPI createICBCAPI(Context context) {
        return new ICBCAPI();
    }
}
