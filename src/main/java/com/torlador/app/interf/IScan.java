/*
 * Contract for handling a scan screen's result: the onActivityResult arguments plus a fragment
 * manager for dialogs.
 */
package com.torlador.app.interf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

public interface IScan {
    void scanCb(Context context,int requestCode, Intent data, int resultCode, FragmentManager fragmentManager);
}
