/*
 * Single activity that builds one of five commerce screens from the feature string in its intent,
 * using sections already in the layout that each branch makes visible or fills. Every request goes
 * through callback, which hides the shared loading view, checks the success flag and hands the
 * reply's data element to a handler lambda that renders it. Some screens chain requests:
 * commission records load only after the account succeeds, product statistics only after order
 * statistics, and taking a product off sale reloads the list. Each Call is added to calls so that
 * onDestroy can cancel them all.
 */
package com.belsatec.app.page.commerce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Host of the commerce-centre pages, chosen by the feature key given to open():
 * "showcase_apply" and "store_apply" (application forms), "showcase_products" (the showcase's
 * products, each can be taken off sale), "commission" (commission account and its records) and
 * "data_board" (order and product statistics). All requests go to the store API (fenxiao base).
 */
public class MymCommerceFeatureActivity extends AppCompatActivity {
    /**
     * Feature keys that onCreate handles; any other value closes the screen with a toast.
     */
    public static final String FEATURE_SHOWCASE_PRODUCTS = "showcase_products";
    public static final String FEATURE_SHOWCASE_APPLY = "showcase_apply";
    public static final String FEATURE_COMMISSION = "commission";
    public static final String FEATURE_STORE_APPLY = "store_apply";
    public static final String FEATURE_DATA_BOARD = "data_board";

    private static final String EXTRA_FEATURE = "mym_commerce_feature";
    /**
     * Records are fetched as one page of 20; the showcase list asks for five times that, 100, also
     * as page 1 only.
     */
    private static final int PAGE_SIZE = 20;

    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every request started here, kept so onDestroy can cancel any still running; entries are not
     * removed before then.
     */
    private final List<Call> calls = new ArrayList<>();
    private View loading;
    private String feature;
    /**
     * Theme primary colour, read once in onCreate and reused for buttons, prices and cards.
     */
    private int primary;

    public static void open(Context context, String feature) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MymCommerceFeatureActivity.class);
        // A null feature is stored as "", which onCreate's switch sends to the default branch.
        intent.putExtra(EXTRA_FEATURE, feature == null ? "" : feature);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feature = getIntent().getStringExtra(EXTRA_FEATURE);
        // Switching on a null String throws NullPointerException, so a missing extra is replaced
        // by "" before the switch.
        if (feature == null) {
            feature = "";
        }
        primary = MymThemeManager.get().primary();
        int onPrimary = MymThemeManager.get().primaryText();
        getWindow().setStatusBarColor(primary);
        setContentView(R.layout.activity_mym_commerce_feature);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_commerce_feature_page));
        findViewById(R.id.mym_commerce_feature_toolbar).setBackgroundColor(primary);
        TextView titleView = findViewById(R.id.mym_commerce_feature_title);
        titleView.setText(title());
        titleView.setTextColor(onPrimary);
        TextView back = findViewById(R.id.mym_commerce_feature_back);
        back.setTextColor(onPrimary);
        back.setOnClickListener(v -> finish());
        loading = findViewById(R.id.mym_commerce_feature_loading);
        // Each branch shows only its own section; the default branch closes the screen right after
        // the toast, before anything loads.
        switch (feature) {
            case FEATURE_SHOWCASE_APPLY:
                renderApplyForm(true);
                break;
            case FEATURE_STORE_APPLY:
                renderApplyForm(false);
                break;
            case FEATURE_SHOWCASE_PRODUCTS:
                loadShowcaseProducts();
                break;
            case FEATURE_COMMISSION:
                loadCommission();
                break;
            case FEATURE_DATA_BOARD:
                loadDataBoard();
                break;
            default:
                Toast.makeText(this, "页面不存在", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Toolbar title per feature; an unknown feature gets an empty title, though the screen then
     * closes at once.
     */
    private String title() {
        switch (feature) {
            case FEATURE_SHOWCASE_APPLY:
                return "申请开通橱窗";
            case FEATURE_STORE_APPLY:
                return "申请开店";
            case FEATURE_SHOWCASE_PRODUCTS:
                return "橱窗商品";
            case FEATURE_COMMISSION:
                return "我的佣金";
            case FEATURE_DATA_BOARD:
                return "数据看板";
            default:
                return "";
        }
    }

    // ---- application forms ----

    private void renderApplyForm(final boolean showcase) {
        // The form section is shared: showcase and store applications differ only in the two
        // labels and hints set through input, the request keys and the endpoint.
        findViewById(R.id.mym_commerce_form).setVisibility(View.VISIBLE);
        final EditText name = input(R.id.mym_commerce_name_label, R.id.mym_commerce_name, showcase ? "橱窗名称" : "店铺名称");
        final EditText contact = findViewById(R.id.mym_commerce_contact);
        final EditText phone = findViewById(R.id.mym_commerce_phone);
        final EditText extra = input(R.id.mym_commerce_extra_label, R.id.mym_commerce_extra, showcase ? "橱窗简介" : "店铺地址");
        TextView submit = findViewById(R.id.mym_commerce_submit);
        submit.setTextColor(MymThemeManager.get().primaryText());
        submit.setBackground(MymThemeManager.rounded(primary, 22, 0, 0, getResources().getDisplayMetrics().density));
        submit.setOnClickListener(v -> {
            String nameText = name.getText().toString().trim();
            String contactText = contact.getText().toString().trim();
            String phoneText = phone.getText().toString().trim();
            String extraText = extra.getText().toString().trim();
            // Name and contact are required; the third field may be left empty and is then sent as
            // "".
            if (nameText.isEmpty() || contactText.isEmpty()) {
                toast("请完整填写申请信息");
                return;
            }
            // Eleven digits, a leading 1 then 3 to 9, e.g. "15900000000" passes and "10900000000"
            // fails.
            if (!phoneText.matches("^1[3-9]\\d{9}$")) {
                toast("请填写正确的手机号码");
                return;
            }
            Map<String, Object> params = new LinkedHashMap<>();
            // The application is tied to the session's openId; the keys for the name and the third
            // field switch between the showcase and store forms.
            params.put("openId", MymSession.openId());
            params.put(showcase ? "ShowCaseName" : "StoreName", nameText);
            params.put("ContactName", contactText);
            params.put("ContactPhone", phoneText);
            params.put(showcase ? "ShopDesc" : "Address", extraText);
            loading.setVisibility(View.VISIBLE);
            calls.add(http.postFenxiao(showcase ? "StoreRegister/PostShowCaseApply" : "StoreRegister/PostOpenStoreApply", params,
                    callback(data -> {
                        // The reply's data is ignored; success alone opens the status page for the
                        // same application type and closes this form.
                        toast("提交成功，请等待审核");
                        MymCommerceStatusActivity.open(this, showcase, 2, "");
                        finish();
                    })));
        });
    }

    /**
     * Sets the label and builds the hint from it, so a label of "店铺名称" gives the hint "请输入店铺名称".
     */
    private EditText input(int labelId, int inputId, String label) {
        ((TextView) findViewById(labelId)).setText(label);
        EditText input = findViewById(inputId);
        input.setHint("请输入" + label);
        return input;
    }

    // ---- showcase products ----

    private void loadShowcaseProducts() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        params.put("pageNo", 1);
        // Only the first page, up to 100 rows, is requested.
        params.put("pageSize", PAGE_SIZE * 5);
        loading.setVisibility(View.VISIBLE);
        calls.add(http.getFenxiao("StoreProduct/GetShowCaseProductList", params, callback(data -> {
            LinearLayout list = findViewById(R.id.mym_commerce_products);
            // Cleared on every load, so the reload after taking a product off sale replaces the
            // rows instead of appending to them.
            list.removeAllViews();
            JsonArray rows = rows(data);
            list.setVisibility(rows.size() == 0 ? View.GONE : View.VISIBLE);
            // The empty text is hidden first and shown again only when the reply has no rows, so a
            // list that empties after a removal still shows the message.
            findViewById(R.id.mym_commerce_empty).setVisibility(View.GONE);
            if (rows.size() == 0) {
                empty("橱窗里还没有商品");
                return;
            }
            for (JsonElement element : rows) {
                // Entries that are not objects are skipped without a row.
                if (!element.isJsonObject()) {
                    continue;
                }
                final JsonObject product = element.getAsJsonObject();
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinimumHeight(MymRpx.px(this, 110));
                LinearLayout texts = new LinearLayout(this);
                texts.setOrientation(LinearLayout.VERTICAL);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                line(texts, text(product, "", "ProductName", "productName", "Name"), 28, Color.rgb(51, 51, 51));
                // Price falls back to "0", so a product with none of the price keys shows "¥0".
                line(texts, "¥" + text(product, "0", "MinSalePrice", "SalePrice", "price"), 26, primary);
                TextView off = new TextView(this);
                off.setText("下架");
                off.setGravity(Gravity.CENTER);
                off.setTextColor(primary);
                MymRpx.setTextRpx(off, 24);
                off.setBackground(MymThemeManager.rounded(Color.WHITE, 12, 1, primary, getResources().getDisplayMetrics().density));
                row.addView(off, new LinearLayout.LayoutParams(MymRpx.px(this, 110), MymRpx.px(this, 52)));
                // The product object is captured for the click, and its id is read at click time
                // from the first non-empty of the three keys; an empty id makes unSale do nothing.
                off.setOnClickListener(v -> unSale(text(product, "", "ProductId", "productId", "Id")));
                list.addView(row);
            }
        })));
    }

    private void unSale(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        // The single product id is sent under productIds.
        params.put("productIds", productId);
        loading.setVisibility(View.VISIBLE);
        calls.add(http.getFenxiao("StoreProduct/GetBatchUnSale", params, callback(data -> {
            toast("已下架");
            // After success the whole list is fetched again rather than the row being removed
            // locally.
            loadShowcaseProducts();
        })));
    }

    // ---- commission ----

    private void loadCommission() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        loading.setVisibility(View.VISIBLE);
        calls.add(http.getFenxiao("StoreCapital/GetCapital", params, callback(data -> {
            // A missing or non-object data becomes an empty object, so every figure then falls
            // back to "0.00".
            JsonObject capital = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            View card = findViewById(R.id.mym_commerce_capital);
            card.setVisibility(View.VISIBLE);
            card.setBackgroundColor(primary);
            TextView balance = findViewById(R.id.mym_commerce_balance);
            TextView totals = findViewById(R.id.mym_commerce_capital_totals);
            balance.setText(text(capital, "0.00", "Balance", "balance", "AvailableAmount"));
            // Frozen and total amounts each try two key casings before the default.
            totals.setText("冻结中 " + text(capital, "0.00", "FreezeAmount", "freezeAmount")
                    + "    累计佣金 " + text(capital, "0.00", "TotalAmount", "totalAmount"));
            // All three texts on the primary-coloured card take the theme's text-on-primary
            // colour.
            for (TextView view : new TextView[]{findViewById(R.id.mym_commerce_capital_label), balance, totals}) {
                view.setTextColor(MymThemeManager.get().primaryText());
            }
            // Records are requested only after the account succeeds; a failed account request
            // leaves both the card and the records hidden.
            loadCommissionRecords();
        })));
    }

    private void loadCommissionRecords() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        params.put("pageNo", 1);
        params.put("pageSize", PAGE_SIZE);
        // No loading indicator is shown here, because the account callback has already hidden it.
        calls.add(http.getFenxiao("StoreCapital/GetCommunityCapitalRecords", params, callback(data -> {
            JsonArray rows = rows(data);
            LinearLayout list = findViewById(R.id.mym_commerce_records);
            list.setVisibility(View.VISIBLE);
            // With no rows a grey placeholder line is added to the list instead.
            if (rows.size() == 0) {
                line(list, "暂无记录", 26, Color.rgb(153, 153, 153));
                return;
            }
            for (JsonElement element : rows) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject record = element.getAsJsonObject();
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, MymRpx.px(this, 16), 0, MymRpx.px(this, 16));
                LinearLayout texts = new LinearLayout(this);
                texts.setOrientation(LinearLayout.VERTICAL);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // The description tries Remark, Description, then TypeName and defaults to "佣金";
                // the time line is empty when none of its keys hold text.
                line(texts, text(record, "佣金", "Remark", "Description", "TypeName"), 26, Color.rgb(51, 51, 51));
                line(texts, text(record, "", "CreateTime", "CreateDate", "AddTime"), 22, Color.rgb(153, 153, 153));
                TextView amount = new TextView(this);
                // The amount is shown as the server's string, default "0", with no formatting.
                amount.setText(text(record, "0", "Amount", "amount"));
                amount.setTextColor(primary);
                MymRpx.setTextRpx(amount, 28);
                row.addView(amount, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                list.addView(row);
            }
        })));
    }

    // ---- data board ----

    private void loadDataBoard() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openId", MymSession.openId());
        loading.setVisibility(View.VISIBLE);
        calls.add(http.getFenxiao("StoreStatistics/GetStoreCommerceOrderStatistic", params, callback(data -> {
            statistics(R.id.mym_commerce_order_statistics, data);
            // Product statistics are fetched only once order statistics succeed, reusing the same
            // params map; if the first request fails the second card never appears.
            calls.add(http.getFenxiao("StoreStatistics/GetStoreCommerceProductStatistic", params, callback(products -> statistics(R.id.mym_commerce_product_statistics, products))));
        })));
    }

    /** One card per statistics answer: a row for every plain value in data. */
    private void statistics(int cardId, JsonElement data) {
        LinearLayout card = findViewById(cardId);
        card.setVisibility(View.VISIBLE);
        // A null answer, a non-object or an empty object gives one "暂无数据" line.
        if (data == null || !data.isJsonObject() || data.getAsJsonObject().size() == 0) {
            line(card, "暂无数据", 26, Color.rgb(153, 153, 153));
            return;
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
            // Nested objects, arrays and JSON null are skipped, since only primitives have a
            // single string value to show.
            if (!entry.getValue().isJsonPrimitive()) {
                continue;
            }
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, MymRpx.px(this, 12), 0, MymRpx.px(this, 12));
            TextView label = new TextView(this);
            label.setText(label(entry.getKey()));
            label.setTextColor(Color.rgb(102, 102, 102));
            MymRpx.setTextRpx(label, 26);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView value = new TextView(this);
            value.setText(entry.getValue().getAsString());
            value.setTextColor(Color.rgb(51, 51, 51));
            MymRpx.setTextRpx(value, 28);
            row.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            card.addView(row);
        }
    }

    private static String label(String key) {
        // Matching is case-insensitive, so "OrderCount" and "orderCount" get the same label;
        // unknown keys are shown as they arrive.
        switch (key.toLowerCase()) {
            case "orderamount":
                return "订单金额";
            case "ordercount":
                return "订单数";
            case "todayorderamount":
                return "今日订单金额";
            case "todayordercount":
                return "今日订单数";
            case "productcount":
                return "商品数";
            case "salecount":
                return "销量";
            case "commission":
                return "佣金";
            default:
                return key;
        }
    }

    // ---- shared ----

    private void empty(String message) {
        // There is one empty-state text view in the layout, so the latest message replaces any
        // earlier one.
        TextView text = findViewById(R.id.mym_commerce_empty);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
    }

    /** Text line in rpx size and colour, added to parent. */
    private void line(ViewGroup parent, CharSequence value, float sizeRpx, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(color);
        MymRpx.setTextRpx(view, sizeRpx);
        // Each line spans the parent's width and stacks under earlier lines in call order.
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private interface DataHandler {
        void onData(JsonElement data);
    }

    /** Parses {success, msg, data}; on success hands data on, otherwise shows msg. */
    private MymHttpClient.ResultCallback callback(final DataHandler handler) {
        return new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpCode, String body) {
                // After finish has begun, replies are dropped without touching views.
                if (isFinishing()) {
                    return;
                }
                // Hidden before parsing, so every reply, including a malformed or failed one,
                // clears the indicator.
                loading.setVisibility(View.GONE);
                JsonObject root;
                try {
                    root = new JsonParser().parse(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    toast("数据加载失败");
                    return;
                }
                if (!success(root)) {
                    // The failure message comes from msg, mes or message, whichever first holds
                    // non-empty text; otherwise "操作失败".
                    toast(text(root, "操作失败", "msg", "mes", "message"));
                    return;
                }
                // data falls back to Data and is null when neither exists, so every handler must
                // accept null, as rows and statistics do.
                JsonElement data = root.has("data") ? root.get("data") : root.get("Data");
                handler.onData(data);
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

    private static boolean success(JsonObject root) {
        // A success flag that is a primitive decides alone, so {"success":false,"code":0} fails.
        // Without one, code must read "0" as a string: {"code":0} passes, {"code":"0.0"} does not,
        // and a body with neither fails.
        JsonElement flag = root.has("success") ? root.get("success") : root.get("Success");
        if (flag != null && flag.isJsonPrimitive()) {
            return "true".equalsIgnoreCase(flag.getAsString()) || "1".equals(flag.getAsString());
        }
        JsonElement code = root.has("code") ? root.get("code") : root.get("Code");
        return code != null && code.isJsonPrimitive() && "0".equals(code.getAsString());
    }

    /** The array in data itself, or in data.rows/list/items (any casing seen). */
    private static JsonArray rows(JsonElement data) {
        if (data == null) {
            return new JsonArray();
        }
        if (data.isJsonArray()) {
            return data.getAsJsonArray();
        }
        if (data.isJsonObject()) {
            // Keys are tried in this order and the first array wins, e.g. {"total":3,"rows":[...]}
            // yields rows; anything else gives a new empty array, never null.
            for (String key : new String[]{"rows", "Rows", "list", "List", "items", "Items", "Data", "data"}) {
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
            // The first non-empty primitive wins, and numbers and booleans come back in string
            // form, e.g. 12.5 as "12.5".
            if (element != null && element.isJsonPrimitive() && !element.getAsString().isEmpty()) {
                return element.getAsString();
            }
        }
        return fallback;
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Cancels every recorded call, including ones that have already finished, then empties the
        // list before the activity is destroyed.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        calls.clear();
        super.onDestroy();
    }
}
