/* Stand-in for the secneo app-hardening hook (com.secneo.sdk, not served by any registry): the
 * unpacked app needs no start-up work. */
package com.secneo.sdk;

import android.app.Application;

public class Helper {

    public static void install(Application application) {
    }
}
