/* Stand-in for youth Banner 1.x (com.youth.banner, not served by any registry): the app-supplied loader that makes each page's ImageView and loads its image. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
