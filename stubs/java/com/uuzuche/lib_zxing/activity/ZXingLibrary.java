/* Stand-in for zxing-library's ZXingLibrary (com.uuzuche.lib_zxing, not served by any registry): the
 * library measured the screen here for its camera frame; the stand-in scan screen has no frame, so
 * there is nothing to set up. */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
