/*
 * Shows a themed page with a banner image whose height follows the loaded picture's proportions,
 * and a button that asks the server for a movie activity address and opens it in the in-app web
 * view. A tap starts a request whose Call is kept in a field so onDestroy can cancel it. The
 * response is parsed with Gson, and the address is read through value. The spinner is hidden on
 * both success and failure, before any toast or navigation.
 */
package com.belsatec.app.page.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;

public final class MymActiveMovieActivity extends AppCompatActivity {

    /**
     * A null context makes this a silent no-op, so callers need no check of their own.
     */
    public static void open(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MymActiveMovieActivity.class));
    }

    private final MymHttpClient http = new MymHttpClient("0");
    private ProgressBar loading;
    /**
     * Holds only the most recent request; another tap replaces it, so onDestroy cancels only the
     * latest one.
     */
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_active_movie);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_active_movie_page));

        View toolbar = findViewById(R.id.mym_active_movie_toolbar);
        toolbar.setBackgroundColor(MymThemeManager.get().primary());
        TextView back = findViewById(R.id.mym_active_movie_back);
        back.setTextColor(MymThemeManager.get().primaryText());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = findViewById(R.id.mym_active_movie_title);
        title.setTextColor(MymThemeManager.get().primaryText());

        loading = findViewById(R.id.mym_active_movie_loading);

        SimpleDraweeView image = findViewById(R.id.mym_active_movie_image);
        // The banner goes through setWidthFixImage so its height is fitted to the picture once
        // Fresco reports the real size.
        setWidthFixImage(image, MymApiConfig.image("Images/jdmovie1.jpg"));

        SimpleDraweeView button = findViewById(R.id.mym_active_movie_button);
        button.setImageURI(Uri.parse(MymApiConfig.image("Images/jdmoviebtn.png")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMovieUrl();
            }
        });
    }

    private void openMovieUrl() {
        // The spinner is shown before the request and hidden in both callbacks, so every outcome
        // clears it.
        loading.setVisibility(View.VISIBLE);
        call = http.get("Home/GetJdMovieUrl", Collections.emptyMap(), false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                loading.setVisibility(View.GONE);
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    JsonObject data = root.getAsJsonObject("data");
                    // The lower-case key is tried first, then the capitalised one, then an empty
                    // string; for example {"data":{"Url":"x"}} yields x. A missing data passes
                    // null, which value turns into the fallback.
                    String url = value(data, "url", value(data, "Url", ""));
                    if (url.length() > 0) {
                        MymWebViewActivity.open(MymActiveMovieActivity.this, url);
                    } else {
                        Toast.makeText(MymActiveMovieActivity.this, "电影活动地址为空", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MymActiveMovieActivity.this, "电影活动打开失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Network errors get their own message, which asks the user to check the
                // connection.
                loading.setVisibility(View.GONE);
                Toast.makeText(MymActiveMovieActivity.this, "电影活动打开失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setWidthFixImage(final SimpleDraweeView view, String url) {
        // Passing the old controller lets Fresco reuse the view's existing controller when it
        // builds the new one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        // The ratio is set only for a positive width and height, which avoids
                        // dividing by zero. For example, a 750x1200 image gives 0.625, so the
                        // view's height becomes its width divided by 0.625.
                        if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                            view.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }

    /**
     * Returns the named member as a string, or fallback when the object is null, the key is absent
     * or JSON null, or getAsString throws, as it does for a nested object.
     */
    private static String value(JsonObject object, String name, String fallback) {
        try {
            if (object == null || !object.has(name) || object.get(name).isJsonNull()) {
                return fallback;
            }
            return object.get(name).getAsString();
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the last pending request so it does not keep running after the page is closed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
