/* Stand-in for the Agricultural Bank of China caller (com.example.caller, not served by any
 * registry): the ABC app is looked up in the PackageManager and started with the payment; a billing
 * stand-in never reports a payment itself. */
package com.example.caller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BankABCCaller {

    public static final String BANK_ABC_PACKAGE = "com.android.bankabc";

    public static boolean isBankABCAvaiable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_ABC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the ABC app, which returns to callbackPackage/callbackClassName when done. */
    public static void startBankABC(Context context, String callbackPackage, String callbackClassName, String method,
                                    String tokenId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(BANK_ABC_PACKAGE);
        if (intent == null) return;
        intent.putExtra("callbackPackage", callbackPackage);
        intent.putExtra("callbackClassName", callbackClassName);
        intent.putExtra("method", method);
        intent.putExtra("tokenId", tokenId);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
