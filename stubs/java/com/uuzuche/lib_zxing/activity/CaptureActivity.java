/* Stand-in for zxing-library's CaptureActivity (com.uuzuche.lib_zxing, not served by any registry).
 * The camera is a device this build does not have, so the "scanned" text is the starting intent's
 * extra "scan.result", else the system property scan.result. The screen answers at once, the way the
 * callers read a scan: RESULT_OK with result_type 1 and result_string, or result_type 2 when there is
 * no text. */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final String EXTRA_SCAN_RESULT = "scan.result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_SCAN_RESULT);
        if (text == null) {
            text = System.getProperty("scan.result");
        }
        Bundle bundle = new Bundle();
        if (text != null && !text.isEmpty()) {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, text);
        } else {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
        }
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }
}
