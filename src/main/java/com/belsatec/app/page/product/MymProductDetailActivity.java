/*
 * Shows one product's page and lets the user choose a specification and quantity before adding it
 * to the cart or going to order submit. onCreate reads the ids from the intent, colours the
 * toolbar and buttons, and calls loadDetail. Its answer goes to render, which then calls loadSkus,
 * and renderSkus draws the returned rows as chips. Every request passes through callback, which
 * hides the loading view, unwraps the success flag and data, and shows a toast on any failure.
 * Each Call is kept in calls so that onDestroy can cancel it. The fields skuId, stock and count
 * are shared: render and applySku set them, and readyToOrder checks them before either order
 * action.
 */
package com.belsatec.app.page.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.order.MymOrderSubmitActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymFlowLayout;
import com.belsatec.app.ui.MymRpx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Product detail: picture, name, prices, description and stock from
 * CommunityStore/GetProductDetail, specifications from CommunityStore/GetProductSkus, a quantity
 * stepper, and the actions reviews, add to cart (Cart/getaddToCart) and buy now (order submit).
 */
public class MymProductDetailActivity extends AppCompatActivity {
    /**
     * Intent extra keys. open writes them and onCreate reads them, so both must use the same
     * strings.
     */
    private static final String EXTRA_PRODUCT_ID = "mym_product_id";
    private static final String EXTRA_JD_SKU_ID = "mym_jd_sku_id";
    private static final String EXTRA_BRANCH_ID = "mym_branch_id";
    private static final String EXTRA_SKU_ID = "mym_sku_id";
    private static final String EXTRA_SHOP_BRANCH_ID = "mym_shop_branch_id";

    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Holds every request this page starts, so onDestroy can cancel any still running. The list
     * only grows until then.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Holds the specification rows from the last GetProductSkus answer. Each new answer clears and
     * refills it.
     */
    private final List<JsonObject> skus = new ArrayList<>();
    private View loading;
    private String productId;
    private String jdSkuId;
    private String branchId;
    private String skuId;
    private String shopBranchId;
    private int count = 1;
    /**
     * MAX_VALUE means the stock is unknown. The stepper then has no upper limit, the stock text
     * stays empty, and readyToOrder's sold-out check passes.
     */
    private int stock = Integer.MAX_VALUE;
    private int primary;
    private TextView priceView;
    private TextView stockView;
    private TextView countView;
    private MymFlowLayout skuLayout;
    private View skuSection;

    /**
     * The shorter overloads pass "" for the missing skuId and shopBranchId.
     */
    public static void open(Context context, String productId, String jdSkuId, String branchId) {
        open(context, productId, jdSkuId, branchId, "", "");
    }

    public static void open(Context context, String productId, String jdSkuId, String branchId, String skuId) {
        open(context, productId, jdSkuId, branchId, skuId, "");
    }

    /**
     * Does nothing without a context or product id. An empty jdSkuId or branchId becomes "0", and
     * an empty skuId or shopBranchId becomes "". A context that is not an Activity has no task to
     * start into, so it needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void open(Context context, String productId, String jdSkuId, String branchId, String skuId, String shopBranchId) {
        if (context == null || TextUtils.isEmpty(productId)) {
            return;
        }
        Intent intent = new Intent(context, MymProductDetailActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_JD_SKU_ID, safe(jdSkuId, "0"));
        intent.putExtra(EXTRA_BRANCH_ID, safe(branchId, "0"));
        intent.putExtra(EXTRA_SKU_ID, safe(skuId, ""));
        intent.putExtra(EXTRA_SHOP_BRANCH_ID, safe(shopBranchId, ""));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns fallback when value is null or empty, otherwise value.
     */
    private static String safe(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        // The defaults are applied again here, so an intent built without open still gets "0" and
        // "".
        jdSkuId = safe(getIntent().getStringExtra(EXTRA_JD_SKU_ID), "0");
        branchId = safe(getIntent().getStringExtra(EXTRA_BRANCH_ID), "0");
        skuId = safe(getIntent().getStringExtra(EXTRA_SKU_ID), "");
        // The shop branch that sells it; callers that give none mean the product's own branch.
        shopBranchId = safe(getIntent().getStringExtra(EXTRA_SHOP_BRANCH_ID), branchId);
        // The colour is read once, and this page never calls the theme manager's load. If the
        // theme has not been fetched yet, the page keeps the default red.
        primary = MymThemeManager.get().primary();
        getWindow().setStatusBarColor(primary);
        setContentView(R.layout.activity_mym_product_detail);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_product_page));
        int onPrimary = MymThemeManager.get().primaryText();
        findViewById(R.id.mym_product_toolbar).setBackgroundColor(primary);
        ((TextView) findViewById(R.id.mym_product_title)).setTextColor(onPrimary);
        TextView back = findViewById(R.id.mym_product_back);
        back.setTextColor(onPrimary);
        back.setOnClickListener(v -> finish());
        loading = findViewById(R.id.mym_product_loading);
        priceView = findViewById(R.id.mym_product_price);
        stockView = findViewById(R.id.mym_product_stock);
        countView = findViewById(R.id.mym_product_count);
        skuLayout = findViewById(R.id.mym_product_skus);
        skuSection = findViewById(R.id.mym_product_sku_section);
        findViewById(R.id.mym_product_reviews).setOnClickListener(v -> MymCommentListActivity.open(this, productId, shopBranchId));
        findViewById(R.id.mym_product_add_cart).setOnClickListener(v -> addToCart());
        TextView buy = findViewById(R.id.mym_product_buy);
        buy.setTextColor(onPrimary);
        buy.setBackgroundColor(primary);
        buy.setOnClickListener(v -> buyNow());
        // Starts the chain: first the detail, then the specifications.
        loadDetail();
    }

    /**
     * skuId may still be empty here; render fills it from the answer.
     */
    private void loadDetail() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("productId", productId);
        params.put("jdSkuId", jdSkuId);
        params.put("shopBranchId", shopBranchId);
        params.put("skuId", skuId);
        loading.setVisibility(View.VISIBLE);
        // Only a JSON object counts as a product. Null or any other shape shows a toast and
        // returns, so render never makes the content visible and loadSkus never runs.
        calls.add(http.get("CommunityStore/GetProductDetail", params, false, callback(data -> {
            if (data == null || !data.isJsonObject()) {
                toast("商品不存在或已下架");
                return;
            }
            render(data.getAsJsonObject());
            // The specifications are requested only after render, so that render's default skuId
            // is set before renderSkus decides which chip is selected.
            loadSkus();
        })));
    }

    private void render(JsonObject product) {
        findViewById(R.id.mym_product_content).setVisibility(View.VISIBLE);
        ImageView image = findViewById(R.id.mym_product_image);
        String picture = firstImage(product);
        if (!TextUtils.isEmpty(picture)) {
            Picasso.with(this).load(picture).into(image);
        }

        // Uses the first non-empty value of MinSalePrice, SalePrice or Price, or "0". For example,
        // {"SalePrice":"59.9"} shows ¥59.9. The selected specification's price in applySku can
        // replace it later.
        priceView.setText("¥" + text(product, "0", "MinSalePrice", "SalePrice", "Price"));
        priceView.setTextColor(primary);
        String market = text(product, "", "MarketPrice");
        // The struck-through market price stays hidden when it is empty or exactly the text "0".
        if (!market.isEmpty() && !"0".equals(market)) {
            TextView marketView = findViewById(R.id.mym_product_market_price);
            marketView.setText("¥" + market);
            marketView.setPaintFlags(marketView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            marketView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.mym_product_name)).setText(text(product, "", "ProductName", "Name"));
        String summary = text(product, "", "ShortDescription", "Summary");
        if (!summary.isEmpty()) {
            TextView summaryView = findViewById(R.id.mym_product_summary);
            summaryView.setText(summary);
            summaryView.setVisibility(View.VISIBLE);
        }
        // A missing or non-numeric Stock keeps MAX_VALUE, shown as empty text. A Stock of 12.7
        // becomes 12, because integer truncates the value.
        stock = integer(product, Integer.MAX_VALUE, "Stock");
        stockView.setText(stock == Integer.MAX_VALUE ? "" : "库存 " + stock);
        // A skuId from the intent takes precedence. Otherwise SkuId or DefaultSkuId is used, and
        // the result may still be empty.
        if (TextUtils.isEmpty(skuId)) {
            skuId = text(product, "", "SkuId", "DefaultSkuId");
        }

        float density = getResources().getDisplayMetrics().density;
        for (int id : new int[]{R.id.mym_product_minus, R.id.mym_product_count, R.id.mym_product_plus}) {
            findViewById(id).setBackground(MymThemeManager.rounded(Color.WHITE, 4, 1, Color.rgb(221, 221, 221), density));
        }
        // The stepper gets its listeners only here, so it does nothing until a detail answer has
        // arrived.
        findViewById(R.id.mym_product_minus).setOnClickListener(v -> changeCount(-1));
        findViewById(R.id.mym_product_plus).setOnClickListener(v -> changeCount(1));

        String description = text(product, "", "Description", "ProductDescription");
        if (!description.isEmpty()) {
            // Description is treated as HTML markup.
            findViewById(R.id.mym_product_detail).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mym_product_description)).setText(android.text.Html.fromHtml(description));
        }
    }

    /**
     * A step that would go below 1 or above stock shows a toast and leaves count unchanged. For
     * example, with stock 3 and count 3, plus gives 4 > 3 and is refused. With unknown stock
     * (MAX_VALUE) the upper check never fires.
     */
    private void changeCount(int delta) {
        int next = count + delta;
        if (next < 1) {
            toast("受不了了，宝贝不能再减少啦");
            return;
        }
        if (next > stock) {
            toast("库存不足");
            return;
        }
        count = next;
        countView.setText(String.valueOf(count));
    }

    private void loadSkus() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("productId", productId);
        params.put("shopBranchId", shopBranchId);
        // A failed answer never reaches this handler, so skus and the chips keep their previous
        // state.
        calls.add(http.get("CommunityStore/GetProductSkus", params, false, callback(data -> {
            skus.clear();
            // Elements that are not objects are skipped.
            JsonArray rows = rows(data);
            for (JsonElement element : rows) {
                if (element.isJsonObject()) {
                    skus.add(element.getAsJsonObject());
                }
            }
            renderSkus();
        })));
    }

    /**
     * Rebuilds every chip from scratch, both on load and after each tap. The tap listener sets
     * skuId and calls this method again.
     */
    private void renderSkus() {
        if (skuLayout == null) {
            return;
        }
        skuLayout.removeAllViews();
        // The section shows only for two or more rows. A single row is still added as a chip and
        // still applied, just hidden.
        skuSection.setVisibility(skus.size() > 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        // With no choice yet, the first row's SkuId or Id becomes the selection.
        if (TextUtils.isEmpty(skuId) && !skus.isEmpty()) {
            skuId = text(skus.get(0), "", "SkuId", "Id");
        }
        float density = getResources().getDisplayMetrics().density;
        for (final JsonObject sku : skus) {
            final String id = text(sku, "", "SkuId", "Id");
            // Selection is plain string equality. If skuId matches no row, no chip is selected and
            // applySku never runs, so the detail's price and stock stay.
            boolean selected = id.equals(skuId);
            if (selected) {
                // Runs on every rebuild, so tapping a chip re-applies that row's price and stock.
                applySku(sku);
            }
            TextView chip = new TextView(this);
            chip.setText(skuName(sku));
            chip.setGravity(Gravity.CENTER);
            chip.setTextColor(selected ? primary : Color.rgb(51, 51, 51));
            MymRpx.setTextRpx(chip, 24);
            chip.setPadding(MymRpx.px(this, 24), 0, MymRpx.px(this, 24), 0);
            chip.setBackground(MymThemeManager.rounded(selected ? MymThemeManager.get().primaryLight() : Color.rgb(245, 245, 245), 14,
                    selected ? 1 : 0, primary, density));
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MymRpx.px(this, 56));
            params.rightMargin = MymRpx.px(this, 16);
            params.topMargin = MymRpx.px(this, 16);
            chip.setLayoutParams(params);
            chip.setOnClickListener(v -> {
                skuId = id;
                renderSkus();
            });
            skuLayout.addView(chip);
        }
    }

    /**
     * The price is replaced only when the row has a non-empty one, and the stock only when the row
     * has a numeric Stock. count is then clamped. For example, stock 2 with count 5 gives count 2.
     * Stock 0 gives count 1, and readyToOrder then refuses as sold out.
     */
    private void applySku(JsonObject sku) {
        String price = text(sku, "", "SalePrice", "Price");
        if (!price.isEmpty() && priceView != null) {
            priceView.setText("¥" + price);
        }
        int skuStock = integer(sku, Integer.MAX_VALUE, "Stock");
        if (skuStock != Integer.MAX_VALUE) {
            stock = skuStock;
            stockView.setText("库存 " + stock);
            if (count > Math.max(1, stock)) {
                count = Math.max(1, stock);
                countView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Uses SkuName or Name if present. Otherwise it joins Color, Size and Version with spaces, so
     * Color "Red" and Size "XL" give "Red XL". With none of these it returns a fixed default
     * label.
     */
    private static String skuName(JsonObject sku) {
        String name = text(sku, "", "SkuName", "Name");
        if (!name.isEmpty()) {
            return name;
        }
        StringBuilder parts = new StringBuilder();
        for (String key : new String[]{"Color", "Size", "Version"}) {
            String value = text(sku, "", key);
            if (!value.isEmpty()) {
                if (parts.length() > 0) {
                    parts.append(' ');
                }
                parts.append(value);
            }
        }
        return parts.length() > 0 ? parts.toString() : "默认";
    }

    /**
     * Checks, in order, that the user is logged in, that stock is above 0 and that a skuId is
     * chosen. The first check that fails shows its toast and returns false.
     */
    private boolean readyToOrder() {
        if (!MymSession.isLoggedIn()) {
            toast("请先登录");
            return false;
        }
        if (stock <= 0) {
            toast("商品已售罄");
            return false;
        }
        if (TextUtils.isEmpty(skuId)) {
            toast("请选择规格");
            return false;
        }
        return true;
    }

    /**
     * Success only shows a toast. The loading view shown here is hidden again by callback on any
     * answer or failure.
     */
    private void addToCart() {
        if (!readyToOrder()) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        params.put("shopBranchId", shopBranchId);
        params.put("skuId", skuId);
        params.put("quantity", count);
        loading.setVisibility(View.VISIBLE);
        calls.add(http.get("Cart/getaddToCart", params, false, callback(data -> toast("已加入购物车"))));
    }

    private void buyNow() {
        if (!readyToOrder()) {
            return;
        }
        // Sends no request; it hands the chosen ids and count to the order submit page.
        MymOrderSubmitActivity.openProduct(this, productId, skuId, jdSkuId, count, branchId, shopBranchId, 0, "");
    }

    /**
     * Takes the first string in the first array key that has one. An array whose first element is
     * an object is skipped. Otherwise it falls back to the single-value image keys, and any
     * relative path is made absolute.
     */
    private String firstImage(JsonObject product) {
        for (String key : new String[]{"ImagePaths", "Images", "ProductImages"}) {
            JsonElement element = product.get(key);
            if (element != null && element.isJsonArray() && element.getAsJsonArray().size() > 0
                    && element.getAsJsonArray().get(0).isJsonPrimitive()) {
                return absolute(element.getAsJsonArray().get(0).getAsString());
            }
        }
        return absolute(text(product, "", "ProductImage", "ImagePath", "Picture", "Image"));
    }

    /**
     * Empty values and full http or https URLs are returned unchanged; anything else goes through
     * MymApiConfig.image.
     */
    private static String absolute(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return MymApiConfig.image(path);
    }

    private interface DataHandler {
        void onData(JsonElement data);
    }

    /**
     * Wraps a DataHandler so that each request shares one way of parsing the answer and reporting
     * errors.
     */
    private MymHttpClient.ResultCallback callback(final DataHandler handler) {
        return new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpCode, String body) {
                // Answers that arrive after the page is finishing are ignored, so views and toasts
                // are not touched.
                if (isFinishing()) {
                    return;
                }
                // The loading view is hidden before parsing, so a bad body does not leave it
                // showing.
                loading.setVisibility(View.GONE);
                JsonObject root;
                try {
                    root = new JsonParser().parse(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    toast("数据加载失败");
                    return;
                }
                // A primitive success or Success flag decides the result: "true" in any case means
                // ok. Without such a flag, code or Code must be "0". For example, {"code":0} is
                // ok, while {"success":false,"msg":"x"} shows x.
                JsonElement flag = root.has("success") ? root.get("success") : root.get("Success");
                boolean ok = flag != null && flag.isJsonPrimitive()
                        ? "true".equalsIgnoreCase(flag.getAsString())
                        : "0".equals(text(root, "", "code", "Code"));
                if (!ok) {
                    toast(text(root, "操作失败", "msg", "mes", "message"));
                    return;
                }
                // Passes data, or Data if that is absent. The value may be null, and both handlers
                // accept null.
                handler.onData(root.has("data") ? root.get("data") : root.get("Data"));
            }

            @Override
            public void onFailure(IOException error) {
                if (!isFinishing()) {
                    loading.setVisibility(View.GONE);
                    toast("网络异常，请稍后重试");
                }
            }
        };
    }

    /**
     * Accepts a bare array, or an object holding an array under one of the listed keys. Null or
     * any other shape gives an empty array.
     */
    private static JsonArray rows(JsonElement data) {
        if (data == null) {
            return new JsonArray();
        }
        if (data.isJsonArray()) {
            return data.getAsJsonArray();
        }
        if (data.isJsonObject()) {
            for (String key : new String[]{"Skus", "skus", "rows", "Rows", "list", "List"}) {
                JsonElement element = data.getAsJsonObject().get(key);
                if (element != null && element.isJsonArray()) {
                    return element.getAsJsonArray();
                }
            }
        }
        return new JsonArray();
    }

    /**
     * Returns the first key whose value is a non-empty primitive, as text, so the number 59.9
     * gives "59.9". JSON null is not a primitive and is skipped.
     */
    private static String text(JsonObject object, String fallback, String... keys) {
        for (String key : keys) {
            JsonElement element = object.get(key);
            if (element != null && element.isJsonPrimitive() && !element.getAsString().isEmpty()) {
                return element.getAsString();
            }
        }
        return fallback;
    }

    /**
     * Truncates the value toward zero through a double. A non-numeric string such as "" or "abc"
     * throws, and the next key is tried.
     */
    private static int integer(JsonObject object, int fallback, String... keys) {
        for (String key : keys) {
            JsonElement element = object.get(key);
            if (element != null && element.isJsonPrimitive()) {
                try {
                    return (int) element.getAsDouble();
                } catch (RuntimeException ignored) {
                }
            }
        }
        return fallback;
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request this page started, including ones already finished.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        calls.clear();
        super.onDestroy();
    }
}
