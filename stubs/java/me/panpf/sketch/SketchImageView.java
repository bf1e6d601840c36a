/* Stand-in for Sketch's SketchImageView (me.panpf.sketch, not served by any registry): an ImageView
 * that loads an image from a URI; the loading is done by Picasso, which the project already uses. */
package me.panpf.sketch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SketchImageView extends ImageView {

    private final DisplayOptions options = new DisplayOptions();

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SketchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayOptions getOptions() {
        return options;
    }

    /** Shows the image at uri; an empty uri clears the view. */
    public void displayImage(String uri) {
        if (TextUtils.isEmpty(uri)) {
            setImageDrawable(null);
            return;
        }
        Picasso.with(getContext()).load(uri).into(this);
    }

    /** Display options of this view. */
    public static class DisplayOptions {
        private boolean decodeGifImage;

        public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
            this.decodeGifImage = decodeGifImage;
            return this;
        }
    }
}
