/*
 * Displays one already-placed pay-the-bill order, passed in as JSON text, and lets the user copy
 * its number or pay it if still unpaid. onCreate checks login, parses the extra, then bind sets up
 * colours and listeners before render fills the fields, which sets the orderId and amount that
 * copyOrderNo and loadPayment later use. Field lookups try several key spellings and fall back to
 * defaults rather than failing. Paying fetches a pay URL and hands it to MymLegacyPayment.route;
 * setLoading locks the button while the request runs and onDestroy cancels it.
 */
package com.belsatec.app.page.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public final class MymBuyOrderDetailActivity extends AppCompatActivity {
    /**
     * The order travels as its JSON string under this key and is parsed back in onCreate.
     */
    private static final String EXTRA_ORDER = "mym_buy_order";
    private final MymHttpClient http = new MymHttpClient("0");
    private JsonObject order;
    private String orderId;
    private String amount;
    private TextView pay;
    private ProgressBar loading;
    private Call paymentCall;

    /**
     * Does nothing when either argument is null, so onCreate only sees a missing extra if the
     * activity is started some other way.
     */
    public static void open(Context context, JsonObject order) {
        if (context == null || order == null) return;
        context.startActivity(new Intent(context, MymBuyOrderDetailActivity.class)
                .putExtra(EXTRA_ORDER, order.toString()));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (!MymSession.isLoggedIn()) {
            MymSession.openLogin(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_mym_buy_order_detail);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_buy_order_detail_page));
        try {
            // A missing extra, invalid JSON or a JSON value that is not an object all land in the
            // catch and close the screen.
            order = new JsonParser().parse(getIntent().getStringExtra(EXTRA_ORDER)).getAsJsonObject();
        } catch (Exception exception) {
            Toast.makeText(this, "买单订单信息缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bind();
        render();
    }

    private void bind() {
        int primary = MymThemeManager.get().primary();
        findViewById(R.id.mym_buy_order_detail_toolbar).setBackgroundColor(primary);
        ((TextView) findViewById(R.id.mym_buy_order_detail_back)).setTextColor(MymThemeManager.get().primaryText());
        findViewById(R.id.mym_buy_order_detail_back).setOnClickListener(view -> finish());
        // Fades from the theme colour at the top to light grey at the bottom.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{primary, Color.rgb(240, 240, 240)});
        findViewById(R.id.mym_buy_order_detail_gradient).setBackground(gradient);
        pay = findViewById(R.id.mym_buy_order_detail_pay);
        loading = findViewById(R.id.mym_buy_order_detail_loading);
        pay.setBackground(MymThemeManager.rounded(primary, 10f, 0, 0, getResources().getDisplayMetrics().density));
        pay.setOnClickListener(view -> loadPayment());
        findViewById(R.id.mym_buy_order_detail_copy).setOnClickListener(view -> copyOrderNo());
    }

    private void render() {
        // Prefers "id" over "OrderId"; an empty result leaves copy and pay doing nothing but a
        // toast or silent return.
        orderId = text(order, "id", text(order, "OrderId", ""));
        // Tries totalAmount, OrderTotal, then Amount, and formats to two places, e.g. "12.345"
        // becomes "12.35"; anything unparsable shows "0.00".
        amount = money(text(order, "totalAmount", text(order, "OrderTotal", text(order, "Amount", "0"))));
        // integer parses the text form, so a status sent as "1" counts but "1.0" falls back to 0.
        int status = integer(order, "orderStatus", integer(order, "OrderStatus", 0));
        setText(R.id.mym_buy_order_detail_status, text(order, "status", text(order, "StatusText", "")));
        setText(R.id.mym_buy_order_detail_shop, text(order, "ShopBranchName", text(order, "shopBranchName", "总店")));
        setText(R.id.mym_buy_order_detail_amount, amount + "元");
        // With no payment type text, status 1 shows "未支付" and every other status shows "--".
        setText(R.id.mym_buy_order_detail_payment, valueOr(text(order, "paymentTypeDesc", text(order, "PaymentTypeName", "")), status == 1 ? "未支付" : "--"));
        setText(R.id.mym_buy_order_detail_real_amount, amount + "元");
        setText(R.id.mym_buy_order_detail_remark, valueOr(text(order, "Remark", text(order, "remark", "")), "无"));
        setText(R.id.mym_buy_order_detail_time, text(order, "OrderDate", text(order, "orderTime", "")));
        setText(R.id.mym_buy_order_detail_no, orderId);
        // Status 1 is the only one that shows the pay button, so loadPayment is reachable only for
        // such orders.
        pay.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }

    private void copyOrderNo() {
        // With no order number nothing is copied and no toast appears.
        if (TextUtils.isEmpty(orderId)) return;
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (manager != null) manager.setPrimaryClip(ClipData.newPlainText("订单编号", orderId));
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    private void loadPayment() {
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "订单编号缺失", Toast.LENGTH_SHORT).show();
            return;
        }
        setLoading(true);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderId", orderId);
        params.put("AppId", MymSession.appId("100002"));
        paymentCall = http.get("Payment/GetH5PaymentList", params, false,
                new MymHttpClient.ResultCallback() {
                    @Override
                    public void onResponse(int code, String body) {
                        setLoading(false);
                        try {
                            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                            // object never returns null, so a missing "data" just makes the pay
                            // URL lookup fall back to empty.
                            JsonObject data = object(json, "data");
                            String payUrl = text(data, "payurl", text(data, "payUrl", ""));
                            // Failure covers a false or missing success flag and an empty pay URL
                            // alike, showing the server's msg when present.
                            if (!bool(json, "success") || TextUtils.isEmpty(payUrl)) {
                                Toast.makeText(MymBuyOrderDetailActivity.this,
                                        text(json, "msg", "获取支付参数失败"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // amount is the formatted string from render, e.g. "12.35" is passed
                            // as 12.35; unlike the submit screen this one stays open after
                            // routing.
                            int result = MymLegacyPayment.route(MymBuyOrderDetailActivity.this,
                                    payUrl, decimal(amount), 0, false, null);
                            if (result == MymLegacyPayment.ROUTE_INVALID) {
                                Toast.makeText(MymBuyOrderDetailActivity.this,
                                        "支付参数缺失，无法跳转收银台",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception exception) {
                            Toast.makeText(MymBuyOrderDetailActivity.this,
                                    "支付参数解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                        setLoading(false);
                        Toast.makeText(MymBuyOrderDetailActivity.this,
                                "获取支付参数失败，请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Keeps the spinner, button state and label in step so every response path can restore them
     * with one call.
     */
    private void setLoading(boolean busy) {
        loading.setVisibility(busy ? View.VISIBLE : View.GONE);
        pay.setEnabled(!busy);
        pay.setText(busy ? "加载中…" : "立即支付");
    }

    private void setText(int id, String value) {
        ((TextView) findViewById(id)).setText(value == null ? "" : value);
    }

    @Override
    protected void onDestroy() {
        if (paymentCall != null) paymentCall.cancel();
        super.onDestroy();
    }

    /**
     * Returns an empty object for a null source, a missing key, a non-object value or an error, so
     * callers never check for null.
     */
    private static JsonObject object(JsonObject source, String key) {
        try {
            JsonElement value = source == null ? null : source.get(key);
            return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
        } catch (Exception exception) {
            return new JsonObject();
        }
    }

    /**
     * Missing keys and JSON null give the fallback; arrays or objects that cannot be read as text
     * also end in the catch and give the fallback.
     */
    private static String text(JsonObject source, String key, String fallback) {
        try {
            JsonElement value = source == null ? null : source.get(key);
            return value == null || value.isJsonNull() ? fallback : value.getAsString();
        } catch (Exception exception) {
            return fallback;
        }
    }

    /**
     * The fallback is turned to text first so a missing key parses back to the same number, while
     * values like "abc" fail to parse and return it.
     */
    private static int integer(JsonObject source, String key, int fallback) {
        try {
            return Integer.parseInt(text(source, key, String.valueOf(fallback)));
        } catch (Exception exception) {
            return fallback;
        }
    }

    /**
     * Accepts "true" in any case or "1"; a missing key reads as "false", so anything else is
     * false.
     */
    private static boolean bool(JsonObject source, String key) {
        String value = text(source, key, "false");
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static String valueOr(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * Rounds half up to two places, e.g. "3.005" gives "3.01"; null or non-numeric text gives
     * "0.00".
     */
    private static String money(String value) {
        try {
            return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception exception) {
            return "0.00";
        }
    }

    /**
     * Returns 0 for text that is not a number, so a bad amount reaches the payment route as zero.
     */
    private static double decimal(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception exception) {
            return 0;
        }
    }
}
