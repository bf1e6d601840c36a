package com.torlador.app.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * One page of a ConvenientBanner fed with bitmaps (UCommonAdapter): the page shows the bitmap at
 * its position, stretched over the banner.
 */
class BannerHolder implements Holder<Bitmap> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
