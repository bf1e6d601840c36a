/* Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): SDK start-up; the
 * stand-in needs only the application context. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
