/*
 * Loads an image URL into an ImageView with Picasso and scales it down to the view's width.
 * imgShow posts to the view so its size is known, stores that size, and starts a load with RGB_565
 * pixels, no memory cache and no fade. The load uses the Transformation from dealPic. That
 * transformation keeps a source narrower than the target and otherwise scales it to the target
 * width with its aspect ratio kept.
 */
package com.torlador.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

//处理图片压缩
public class ImgCompress {

    ImageView imageView;
    Context context;
    String url;
    Transformation transformation;

    Bitmap bitmap;
    /**
     * volatile because they are written on the view's thread and read in transform on Picasso's
     * worker thread.
     */
    volatile int targetWidth;
    volatile int targetHeight;

    public ImgCompress(ImageView imageView, Context context,String url) {
        this.imageView = imageView;
        this.context = context;
        this.url=url;
    }

    public Transformation dealPic(){
        transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {


                // The sizes are read on the view's thread in imgShow() before the load starts.
                int width = targetWidth;


                if (source.getWidth() == 0) {
                    return source;
                }


                // For example, a target of 540 and a source of 1080x720 give 540x360; a source 400
                // wide is returned unchanged.
                if (source.getWidth() < width) {
                    //如果图片小于设置的宽度，则返回原图
                    return source;
                } else {
                    //如果图片大小大于等于设置的宽度，则按照设置的宽度比例来缩放
                    double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                    int height = (int) (width * aspectRatio);
                    // A target width of 0 (a view not laid out yet) reaches this branch and
                    // returns the source unscaled.
                    if (height != 0 && width != 0) {
                        Bitmap result = Bitmap.createScaledBitmap(source, width, height, false);
                        if (result != source) {
                            // Same bitmap is returned if sizes are the same
                            source.recycle();
                        }
                        return result;
                    } else {
                        return source;
                    }
                }
            }

            @Override
            public String key() {
                // Picasso includes this text in the request key; it is the same for every target
                // width.
                return "transformation desiredWidth";
            }
        };
        return transformation;
    }

    //进行照片加载
    public void imgShow(){
        // Posting delays the reads until the view has been attached and laid out, so getWidth() is
        // past its first-frame value of 0.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                targetWidth = imageView.getWidth();
                targetHeight = imageView.getHeight();
                Picasso.with(context)
                        .load(url)
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .noFade()
                        .transform(dealPic())
                        .into(imageView);
            }
        });
    }



}
