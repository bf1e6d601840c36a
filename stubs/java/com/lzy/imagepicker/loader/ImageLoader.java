/* Stand-in for ImagePicker (com.lzy.imagepicker, not served by any registry): the app-supplied loader that shows a local image file in an ImageView. */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
