/* Stand-in for ImagePicker (com.lzy.imagepicker, not served by any registry): shows the selected image of EXTRA_IMAGE_ITEMS; tapping it removes it from the list; leaving returns the list with RESULT_CODE_BACK. */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDelActivity extends Activity {
    private final ArrayList<ImageItem> mImageItems = new ArrayList<>();
    private int mCurrentPosition;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (extra instanceof List) {
            for (Object o : (List<?>) extra) {
                if (o instanceof ImageItem) {
                    mImageItems.add((ImageItem) o);
                }
            }
        }
        mCurrentPosition = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        mImageView = new ImageView(this);
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition >= 0 && mCurrentPosition < mImageItems.size()) {
                    mImageItems.remove(mCurrentPosition);
                }
                if (mImageItems.isEmpty()) {
                    onBackPressed();
                } else {
                    mCurrentPosition = Math.min(mCurrentPosition, mImageItems.size() - 1);
                    showCurrent();
                }
            }
        });
        setContentView(mImageView);
        showCurrent();
    }

    private void showCurrent() {
        ImagePicker picker = ImagePicker.getInstance();
        if (picker.getImageLoader() != null && mCurrentPosition >= 0 && mCurrentPosition < mImageItems.size()) {
            picker.getImageLoader().displayImage(this, mImageItems.get(mCurrentPosition).path, mImageView,
                    getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, mImageItems);
        setResult(ImagePicker.RESULT_CODE_BACK, data);
        super.onBackPressed();
    }
}
