package com.torlador.app.view.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.torlador.app.R;

/**
 * Full-screen view of one image of a feedback reply. OpinionDetails passes the encoded image as
 * the byte[] extra "bitmap" and animates it in as the shared element "111"; a tap (or back)
 * animates it back.
 */
public class ActivityTransitionToActivity extends AppCompatActivity {

    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition_to);
        image = (ImageView) findViewById(R.id.transition_img);
        // Must match the name OpinionDetails gives makeSceneTransitionAnimation.
        ViewCompat.setTransitionName(image, "111");
        byte[] bytes = getIntent().getByteArrayExtra("bitmap");
        if (bytes != null && bytes.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
