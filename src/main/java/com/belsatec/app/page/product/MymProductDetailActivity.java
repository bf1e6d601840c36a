package com.belsatec.app.page.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.order.MymOrderSubmitActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymFlowLayout;
import com.belsatec.app.ui.MymPageShell;
import com.belsatec.app.ui.MymRpx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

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
    private static final String EXTRA_PRODUCT_ID = "mym_product_id";
    private static final String EXTRA_JD_SKU_ID = "mym_jd_sku_id";
    private static final String EXTRA_BRANCH_ID = "mym_branch_id";
    private static final String EXTRA_SKU_ID = "mym_sku_id";
    private static final String EXTRA_SHOP_BRANCH_ID = "mym_shop_branch_id";

    private final MymHttpClient http = new MymHttpClient("0");
    private final List<Call> calls = new ArrayList<>();
    private final List<JsonObject> skus = new ArrayList<>();
    private MymPageShell shell;
    private String productId;
    private String jdSkuId;
    private String branchId;
    private String skuId;
    private String shopBranchId;
    private int count = 1;
    private int stock = Integer.MAX_VALUE;
    private int primary;
    private TextView priceView;
    private TextView stockView;
    private TextView countView;
    private MymFlowLayout skuLayout;
    private LinearLayout skuSection;

    public static void open(Context context, String productId, String jdSkuId, String branchId) {
        open(context, productId, jdSkuId, branchId, "", "");
    }

    public static void open(Context context, String productId, String jdSkuId, String branchId, String skuId) {
        open(context, productId, jdSkuId, branchId, skuId, "");
    }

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

    private static String safe(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        jdSkuId = safe(getIntent().getStringExtra(EXTRA_JD_SKU_ID), "0");
        branchId = safe(getIntent().getStringExtra(EXTRA_BRANCH_ID), "0");
        skuId = safe(getIntent().getStringExtra(EXTRA_SKU_ID), "");
        // The shop branch that sells it; callers that give none mean the product's own branch.
        shopBranchId = safe(getIntent().getStringExtra(EXTRA_SHOP_BRANCH_ID), branchId);
        primary = MymThemeManager.get().primary();
        shell = MymPageShell.install(this, "商品详情", true);
        buildActionBar();
        loadDetail();
    }

    private void buildActionBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        shell.root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MymRpx.px(this, 100)));
        TextView reviews = actionText(bar, "评价", Color.rgb(102, 102, 102), Color.WHITE);
        reviews.setOnClickListener(v -> MymCommentListActivity.open(this, productId, shopBranchId));
        TextView cart = actionText(bar, "加入购物车", Color.WHITE, Color.rgb(255, 149, 0));
        cart.setOnClickListener(v -> addToCart());
        TextView buy = actionText(bar, "立即购买", MymThemeManager.get().primaryText(), primary);
        buy.setOnClickListener(v -> buyNow());
    }

    private TextView actionText(LinearLayout bar, String label, int textColor, int background) {
        TextView view = new TextView(this);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(textColor);
        view.setBackgroundColor(background);
        MymRpx.setTextRpx(view, 28);
        bar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private void loadDetail() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("productId", productId);
        params.put("jdSkuId", jdSkuId);
        params.put("shopBranchId", shopBranchId);
        params.put("skuId", skuId);
        shell.showLoading(true);
        calls.add(http.get("CommunityStore/GetProductDetail", params, false, callback(data -> {
            if (data == null || !data.isJsonObject()) {
                toast("商品不存在或已下架");
                return;
            }
            render(data.getAsJsonObject());
            loadSkus();
        })));
    }

    private void render(JsonObject product) {
        LinearLayout content = shell.content;
        content.removeAllViews();
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.WHITE);
        int width = getResources().getDisplayMetrics().widthPixels;
        content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
        String picture = firstImage(product);
        if (!TextUtils.isEmpty(picture)) {
            Picasso.with(this).load(picture).into(image);
        }

        LinearLayout info = shell.section();
        priceView = shell.text(info, "¥" + text(product, "0", "MinSalePrice", "SalePrice", "Price"), 44, primary);
        String market = text(product, "", "MarketPrice");
        if (!market.isEmpty() && !"0".equals(market)) {
            TextView marketView = shell.text(info, "¥" + market, 24, Color.rgb(153, 153, 153));
            marketView.setPaintFlags(marketView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        TextView name = shell.text(info, text(product, "", "ProductName", "Name"), 32, Color.rgb(51, 51, 51));
        name.setPadding(0, MymRpx.px(this, 12), 0, 0);
        String summary = text(product, "", "ShortDescription", "Summary");
        if (!summary.isEmpty()) {
            shell.text(info, summary, 24, Color.rgb(153, 153, 153));
        }
        stock = integer(product, Integer.MAX_VALUE, "Stock");
        stockView = shell.text(info, stock == Integer.MAX_VALUE ? "" : "库存 " + stock, 24, Color.rgb(153, 153, 153));
        if (TextUtils.isEmpty(skuId)) {
            skuId = text(product, "", "SkuId", "DefaultSkuId");
        }

        skuSection = shell.section();
        shell.text(skuSection, "规格", 28, Color.rgb(51, 51, 51));
        skuLayout = new MymFlowLayout(this);
        skuSection.addView(skuLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        skuSection.setVisibility(android.view.View.GONE);

        LinearLayout quantity = shell.section();
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        quantity.addView(row);
        TextView label = new TextView(this);
        label.setText("数量");
        label.setTextColor(Color.rgb(51, 51, 51));
        MymRpx.setTextRpx(label, 28);
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView minus = stepper(row, "－");
        countView = stepper(row, String.valueOf(count));
        TextView plus = stepper(row, "＋");
        minus.setOnClickListener(v -> changeCount(-1));
        plus.setOnClickListener(v -> changeCount(1));

        String description = text(product, "", "Description", "ProductDescription");
        if (!description.isEmpty()) {
            LinearLayout detail = shell.section();
            shell.text(detail, "商品介绍", 28, Color.rgb(51, 51, 51));
            shell.text(detail, android.text.Html.fromHtml(description), 26, Color.rgb(102, 102, 102));
        }
    }

    private TextView stepper(LinearLayout row, String label) {
        TextView view = new TextView(this);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.rgb(51, 51, 51));
        MymRpx.setTextRpx(view, 28);
        view.setBackground(MymThemeManager.rounded(Color.WHITE, 4, 1, Color.rgb(221, 221, 221), getResources().getDisplayMetrics().density));
        row.addView(view, new LinearLayout.LayoutParams(MymRpx.px(this, 70), MymRpx.px(this, 56)));
        return view;
    }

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
        calls.add(http.get("CommunityStore/GetProductSkus", params, false, callback(data -> {
            skus.clear();
            JsonArray rows = rows(data);
            for (JsonElement element : rows) {
                if (element.isJsonObject()) {
                    skus.add(element.getAsJsonObject());
                }
            }
            renderSkus();
        })));
    }

    private void renderSkus() {
        if (skuLayout == null) {
            return;
        }
        skuLayout.removeAllViews();
        skuSection.setVisibility(skus.size() > 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (TextUtils.isEmpty(skuId) && !skus.isEmpty()) {
            skuId = text(skus.get(0), "", "SkuId", "Id");
        }
        float density = getResources().getDisplayMetrics().density;
        for (final JsonObject sku : skus) {
            final String id = text(sku, "", "SkuId", "Id");
            boolean selected = id.equals(skuId);
            if (selected) {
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

    private void addToCart() {
        if (!readyToOrder()) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        params.put("shopBranchId", shopBranchId);
        params.put("skuId", skuId);
        params.put("quantity", count);
        shell.showLoading(true);
        calls.add(http.get("Cart/getaddToCart", params, false, callback(data -> toast("已加入购物车"))));
    }

    private void buyNow() {
        if (!readyToOrder()) {
            return;
        }
        MymOrderSubmitActivity.openProduct(this, productId, skuId, jdSkuId, count, branchId, shopBranchId, 0, "");
    }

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

    private static String absolute(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return MymApiConfig.image(path);
    }

    private interface DataHandler {
        void onData(JsonElement data);
    }

    private MymHttpClient.ResultCallback callback(final DataHandler handler) {
        return new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpCode, String body) {
                if (isFinishing()) {
                    return;
                }
                shell.showLoading(false);
                JsonObject root;
                try {
                    root = new JsonParser().parse(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    toast("数据加载失败");
                    return;
                }
                JsonElement flag = root.has("success") ? root.get("success") : root.get("Success");
                boolean ok = flag != null && flag.isJsonPrimitive()
                        ? "true".equalsIgnoreCase(flag.getAsString())
                        : "0".equals(text(root, "", "code", "Code"));
                if (!ok) {
                    toast(text(root, "操作失败", "msg", "mes", "message"));
                    return;
                }
                handler.onData(root.has("data") ? root.get("data") : root.get("Data"));
            }

            @Override
            public void onFailure(IOException error) {
                if (!isFinishing()) {
                    shell.showLoading(false);
                    toast("网络异常，请稍后重试");
                }
            }
        };
    }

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

    private static String text(JsonObject object, String fallback, String... keys) {
        for (String key : keys) {
            JsonElement element = object.get(key);
            if (element != null && element.isJsonPrimitive() && !element.getAsString().isEmpty()) {
                return element.getAsString();
            }
        }
        return fallback;
    }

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
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        calls.clear();
        super.onDestroy();
    }
}
