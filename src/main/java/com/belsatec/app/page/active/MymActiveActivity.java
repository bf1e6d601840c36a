package com.belsatec.app.page.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

/** MYM 活动页面：按活动 ID 加载活动信息并展示商品列表。 */
public final class MymActiveActivity extends AppCompatActivity {
    /**
     * Intent extra key shared by open and onCreate.
     */
    private static final String EXTRA_ID = "mym_active_id";
    private static final String HOME_BOTTOM_IMAGE = "Storage/template/0/20250321/6387816788686585483451598.jpg";
    private final MymHttpClient http = new MymHttpClient("0");
    private String activeId;
    /**
     * Stays "" until a response arrives, so tapping the footer earlier navigates with an empty
     * link.
     */
    private String linkUrl = "";
    private GridLayout products;
    private SimpleDraweeView head;
    private SimpleDraweeView foot;
    private View loading;
    private TextView title;
    private TextView invalid;
    /**
     * The in-flight request; it is replaced on each load and cancelled in onDestroy.
     */
    private Call call;

    public static void open(Context context, String activeId) {
        // A null context or an empty id opens nothing.
        if (context == null || TextUtils.isEmpty(activeId)) return;
        Intent intent = new Intent(context, MymActiveActivity.class);
        intent.putExtra(EXTRA_ID, activeId);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_active);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_active_page));
        // Null when the activity is started without the extra, and load then sends it as-is.
        activeId = getIntent().getStringExtra(EXTRA_ID);
        products = findViewById(R.id.mym_active_products);
        head = findViewById(R.id.mym_active_head);
        foot = findViewById(R.id.mym_active_foot);
        loading = findViewById(R.id.mym_active_loading);
        title = findViewById(R.id.mym_active_title);
        invalid = findViewById(R.id.mym_active_invalid);
        findViewById(R.id.mym_active_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        findViewById(R.id.mym_active_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });
        foot.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { MymNavigationRouter.navigate(MymActiveActivity.this, 0, linkUrl); }
        });
        ((SimpleDraweeView) findViewById(R.id.mym_active_copyright))
                .setImageURI(Uri.parse(MymApiConfig.image("Storage/copyright.jpg")));
        // The footer is shown at once with a fixed image, independent of the response, and
        // showInvalid leaves it visible.
        foot.setVisibility(View.VISIBLE);
        setWidthFixImage(foot, MymApiConfig.image(HOME_BOTTOM_IMAGE));
        load();
    }

    private void load() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("SeckillId", activeId);
        call = http.get("Home/GetStoreSeckillById", params, false,
                new MymHttpClient.ResultCallback() {
                    @Override public void onResponse(int statusCode, String body) {
                        // The loading view is hidden on every response path, including the ones
                        // that end in showInvalid.
                        loading.setVisibility(View.GONE);
                        try {
                            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                            // A missing or non-boolean success field counts as failure.
                            if (!success(root)) {
                                showInvalid();
                                return;
                            }
                            JsonObject data = root.getAsJsonObject("data");
                            // A missing data object is thrown so that it takes the same catch path
                            // to showInvalid.
                            if (data == null) throw new IllegalStateException();
                            title.setText(text(data, "ActiveName", "活动页"));
                            setWidthFixImage(head, image(text(data, "HeadImage", "")));
                            linkUrl = text(data, "LinkUrl", "");
                            invalid.setVisibility(View.GONE);
                            // Defaults to white. A value that Color.parseColor rejects, such as
                            // "abc", also falls back to opaque white, while "#FF0000" applies red.
                            String color = text(data, "BgColor", "#FFFFFF");
                            try {
                                products.setBackgroundColor(Color.parseColor(color));
                            } catch (Exception ignored) {
                                products.setBackgroundColor(0xFFFFFFFF);
                            }
                            // Cards are rebuilt from scratch, because bindProducts removes all
                            // existing views first.
                            bindProducts(array(data, "Data"));
                        } catch (Exception e) {
                            showInvalid();
                        }
                    }

                    @Override public void onFailure(IOException error) {
                        loading.setVisibility(View.GONE);
                        showInvalid();
                    }
                });
    }

    /**
     * Resets the page to its empty state: the header is hidden, cards are removed and the title is
     * reset, but the footer stays.
     */
    private void showInvalid() {
        loading.setVisibility(View.GONE);
        head.setVisibility(View.GONE);
        products.removeAllViews();
        invalid.setVisibility(View.VISIBLE);
        title.setText("活动页");
    }

    private static boolean success(JsonObject root) {
        try { return root.has("success") && root.get("success").getAsBoolean(); }
        catch (Exception e) { return false; }
    }

    private void bindProducts(JsonArray items) {
        products.removeAllViews();
        // The 238.5 design-unit card width is converted to pixels once and reused for every card.
        int cell = MymRpx.px(this, 238.5f);
        for (JsonElement element : items) {
            if (!element.isJsonObject()) continue;
            JsonObject item = element.getAsJsonObject();
            // Inflated against the grid for correct layout attributes but not attached; it is
            // added below with explicit GridLayout params.
            View view = LayoutInflater.from(this).inflate(R.layout.item_mym_active_product, products, false);
            MymRpx.scaleDesignTree(this, view);
            ((SimpleDraweeView) view.findViewById(R.id.mym_active_product_image))
                    .setImageURI(Uri.parse(image(text(item, "ProductImage", ""))));
            ((TextView) view.findViewById(R.id.mym_active_product_name)).setText(text(item, "ProductName", ""));
            String originalText = text(item, "MarketPrice", "");
            String priceText = text(item, "MinSalePrice", "");
            TextView original = view.findViewById(R.id.mym_active_product_old_price);
            // Unparseable prices count as 0. For example, MarketPrice "59.9" with MinSalePrice
            // "39.9" shows a struck-through "¥59.9", while an empty MarketPrice hides the old
            // price.
            if (number(originalText) > number(priceText)) {
                SpannableString text = new SpannableString("¥" + originalText);
                text.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                original.setText(text);
            } else {
                original.setText("");
            }
            ((TextView) view.findViewById(R.id.mym_active_product_price)).setText("¥" + priceText);
            // Each card gets its own rounded red background built at the screen's density.
            view.findViewById(R.id.mym_active_product_buy).setBackground(
                    MymThemeManager.rounded(0xFFEA4237, 25f, 0, 0,
                            getResources().getDisplayMetrics().density));
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Opens the product detail using the ProductId of the item captured for this
                    // card.
                    MymProductDetailActivity.open(MymActiveActivity.this,
                            text(item, "ProductId", ""), "0", "0");
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(5, 5, 5, 5);
            params.width = cell;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            products.addView(view, params);
        }
    }

    /**
     * Absolute http or https URLs pass through unchanged and relative paths go through
     * MymApiConfig.image. An empty path stays empty, which makes setWidthFixImage hide the view.
     */
    private static String image(String path) {
        return TextUtils.isEmpty(path)
                || path.startsWith("http://") || path.startsWith("https://")
                ? path : MymApiConfig.image(path);
    }

    /**
     * Returns the fallback when the field is missing, JSON null, or not convertible with
     * getAsString. Numbers become strings, for example 12.5 becomes "12.5".
     */
    private static String text(JsonObject object, String name, String fallback) {
        try { return object.has(name) && !object.get(name).isJsonNull()
                ? object.get(name).getAsString() : fallback; }
        catch (Exception e) { return fallback; }
    }

    private static JsonArray array(JsonObject object, String name) {
        // A Data value of the wrong type throws on the cast and is replaced with an empty array.
        try { return object.getAsJsonArray(name); } catch (Exception e) { return new JsonArray(); }
    }

    private static double number(String value) {
        // Empty or non-numeric text parses as 0, which only matters for the price comparison.
        try { return Double.parseDouble(value); } catch (Exception e) { return 0d; }
    }

    private void setWidthFixImage(final SimpleDraweeView view, String uri) {
        if (TextUtils.isEmpty(uri)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // Passing the old controller lets Fresco reuse it when the view is rebound.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(uri))
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        // Width divided by height gives the ratio, for example 750x300 gives 2.5.
                        // The view then derives its height from its laid-out width; zero-sized or
                        // missing info leaves the ratio unchanged.
                        if (info != null && info.getWidth() > 0 && info.getHeight() > 0) {
                            view.setAspectRatio((float) info.getWidth() / info.getHeight());
                        }
                    }
                })
                .build());
    }

    @Override protected void onDestroy() {
        // Cancels any unfinished request when the page closes.
        if (call != null) call.cancel();
        super.onDestroy();
    }
}
