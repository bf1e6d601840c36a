package com.torlador.app.bean;

import android.graphics.Bitmap;
import android.os.Binder;

/**
 * Carries a bitmap in a Bundle (putBinder/getBinder) from the splash screen to MainActivity,
 * without parcelling it. Works only inside one process.
 */
public class ImageBinder extends Binder {
    private final Bitmap bitmap;

    public ImageBinder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
