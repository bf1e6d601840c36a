package com.torlador.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

/**
 * Opens the QR/bar-code scanner for an activity: asks for the camera permission first when it is
 * missing (the activity's onRequestPermissionsResult then opens the scanner itself).
 */
public class UseCamera {
    /** Request code shared with the callers (SearchActivity.REQUEST_QRCODE). */
    public static final int REQUEST_QRCODE = 1;

    private final Activity activity;

    private UseCamera(Activity activity) {
        this.activity = activity;
    }

    public static UseCamera getInstance(Activity activity) {
        return new UseCamera(activity);
    }

    public void initCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_QRCODE);
        } else {
            activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_QRCODE);
        }
    }
}
