/*
 * Loads one bank activity by id and shows its title and picture, switching between a loading, an
 * empty and a content state. onCreate binds the views and themes the toolbar, then load sends the
 * id taken from the intent. The response must carry success true and a data object before the
 * title text and image address are read. Every failure path, including network errors and parse
 * exceptions, goes through showEmpty. The request is kept so onDestroy can cancel it.
 */
package com.belsatec.app.page.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.ConnectDialog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public final class MymBankActiveActivity extends AppCompatActivity {

    /**
     * A null or empty id is replaced with "0", so the extra is always present when the activity is
     * started through here; a null context aborts silently.
     */
    public static void open(Context context, String id) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MymBankActiveActivity.class)
                .putExtra(EXTRA_ID, TextUtils.isEmpty(id) ? "0" : id));
    }

    /**
     * Key written by open and read back in onCreate; the two must match.
     */
    private static final String EXTRA_ID = "mym_bank_active_id";

    private final MymHttpClient http = new MymHttpClient("0");
    private SimpleDraweeView image;
    private TextView title;
    private View loading;
    private View empty;
    private View bottom;
    /**
     * Pending request, kept only so onDestroy can cancel it.
     */
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_bank_active);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_bank_active_page));

        image = findViewById(R.id.mym_bank_active_image);
        title = findViewById(R.id.mym_bank_active_title);
        loading = findViewById(R.id.mym_bank_active_loading);
        empty = findViewById(R.id.mym_bank_active_empty);
        bottom = findViewById(R.id.mym_bank_active_bottom);
        findViewById(R.id.mym_bank_active_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        findViewById(R.id.mym_bank_active_back).setOnClickListener(v -> finish());
        findViewById(R.id.mym_bank_active_action).setOnClickListener(v -> new ConnectDialog(this, true, true).show());

        // getStringExtra gives null when the activity is started without open, and that null goes
        // into the parameter map as is.
        load(getIntent().getStringExtra(EXTRA_ID));
    }

    private void load(String id) {
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        call = http.get("Home/GetBankActiveById", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // A missing, false or unreadable success field is treated as failure through
                    // bool.
                    if (!bool(root, "success")) {
                        showEmpty();
                        return;
                    }
                    JsonObject data = root.getAsJsonObject("data");
                    if (data == null) {
                        showEmpty();
                        return;
                    }
                    // When the field is absent or empty, the title keeps the text it already has.
                    String message = text(data, "sendmessagetitle");
                    if (!TextUtils.isEmpty(message)) {
                        title.setText(message);
                    }
                    String url = text(data, "sendmessageimg");
                    // Absolute http or https addresses are used unchanged; anything else, for
                    // example Images/a.png, is passed through MymApiConfig.image first.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = MymApiConfig.image(url);
                    }
                    if (TextUtils.isEmpty(url)) {
                        showEmpty();
                        return;
                    }
                    // Content state: hide the spinner and the placeholder and show the bottom bar,
                    // then load the image, which setWidthFixImage makes visible.
                    loading.setVisibility(View.GONE);
                    empty.setVisibility(View.GONE);
                    bottom.setVisibility(View.VISIBLE);
                    setWidthFixImage(image, url);
                } catch (Exception e) {
                    showEmpty();
                }
            }

            @Override
            public void onFailure(IOException e) {
                showEmpty();
            }
        });
    }

    private void setWidthFixImage(final SimpleDraweeView target, String url) {
        // showEmpty hides the image, so visibility is restored whenever a picture is set.
        target.setVisibility(View.VISIBLE);
        target.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setOldController(target.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        // The ratio is width over height only when both are positive. For example,
                        // 1080x540 gives 2.0, making the view half as tall as it is wide.
                        if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                            target.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }

    /**
     * Hides the spinner, the image and the bottom bar together, so that only the placeholder
     * remains.
     */
    private void showEmpty() {
        loading.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
    }

    private static boolean bool(JsonObject object, String name) {
        try {
            // A missing key short-circuits to false; an object or array value makes getAsBoolean
            // throw, which is also read as false.
            return object.has(name) && object.get(name).getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(JsonObject object, String name) {
        try {
            // Returns an empty string for missing or JSON null members and for values getAsString
            // rejects, so callers such as the startsWith checks need no null test.
            return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the last pending request so it does not keep running after the page is destroyed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
