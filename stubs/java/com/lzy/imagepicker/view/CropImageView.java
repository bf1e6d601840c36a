/* Stand-in for ImagePicker (com.lzy.imagepicker, not served by any registry): only the crop-frame shape setting is used here. */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
