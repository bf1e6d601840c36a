/*
 * Runs a pay-the-bill screen where the user types a spend total and an optional remark, then
 * submits an offline order to the server. Login is checked first; the branch, id and title arrive
 * as intent extras written by open. Typing in the amount field trims it to two decimals and
 * refreshes the shown total; submitting posts the order, and if the reply asks for payment, a
 * second request fetches a pay URL that is handed to MymLegacyPayment.route. The submit button is
 * disabled while either request runs, and onDestroy cancels whichever is still outstanding.
 */
package com.belsatec.app.page.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.order.OrderList;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public final class MymBuyOrderActivity extends AppCompatActivity {
    /**
     * Extra keys written by open and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String EXTRA_BRANCH_NAME = "shopBranchName";
    private static final String EXTRA_CURRENT_ID = "CurrentId";
    private static final String EXTRA_BRANCH_ID = "shopBranchId";
    private final MymHttpClient http = new MymHttpClient("0");
    private String currentId;
    private String branchId;
    /**
     * Stays empty until onCreate reads the saved location, and is sent unchanged with the order.
     */
    private String fromLatLng = "";
    private EditText amountInput;
    private EditText discountInput;
    private EditText remarkInput;
    private TextView realAmountView;
    private View discountRow;
    private CheckBox discountCheck;
    private View submit;
    /**
     * Kept only so onDestroy can cancel a request still in flight when the screen goes away.
     */
    private Call submitCall;
    private Call paymentCall;

    /**
     * Null names become empty strings here; onCreate then turns an empty extra into its default,
     * so a null branch id ends up as "0".
     */
    public static void open(Context context, String branchName, String currentId, String branchId) {
        if (context == null) return;
        Intent intent = new Intent(context, MymBuyOrderActivity.class);
        intent.putExtra(EXTRA_BRANCH_NAME, safe(branchName));
        intent.putExtra(EXTRA_CURRENT_ID, safe(currentId));
        intent.putExtra(EXTRA_BRANCH_ID, safe(branchId));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Without a session the page is never built, so none of the view fields are set and no
        // listener can fire.
        if (!MymSession.isLoggedIn()) {
            Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_mym_buy_order);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_buy_order_page));
        // valueOr maps both missing and empty extras to the default, e.g. an empty id becomes "0"
        // and an empty name shows "买单" as the title.
        currentId = valueOr(getIntent().getStringExtra(EXTRA_CURRENT_ID), "0");
        branchId = valueOr(getIntent().getStringExtra(EXTRA_BRANCH_ID), "0");
        String title = valueOr(getIntent().getStringExtra(EXTRA_BRANCH_NAME), "买单");

        findViewById(R.id.mym_buy_order_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        TextView back = findViewById(R.id.mym_buy_order_back);
        back.setTextColor(MymThemeManager.get().primaryText());
        back.setOnClickListener(v -> finish());
        TextView titleView = findViewById(R.id.mym_buy_order_title);
        titleView.setTextColor(MymThemeManager.get().primaryText());
        titleView.setText(title);

        amountInput = findViewById(R.id.mym_buy_order_amount);
        discountInput = findViewById(R.id.mym_buy_order_discount);
        remarkInput = findViewById(R.id.mym_buy_order_remark);
        realAmountView = findViewById(R.id.mym_buy_order_real_amount);
        discountRow = findViewById(R.id.mym_buy_order_discount_row);
        discountCheck = findViewById(R.id.mym_buy_order_check);
        submit = findViewById(R.id.mym_buy_order_submit);
        submit.setBackground(MymThemeManager.rounded(MymThemeManager.get().primary(), 50f, 0, 0,
                getResources().getDisplayMetrics().density));

        // Unchecking hides the discount row and clears its text, which also fires the watcher
        // before the explicit recalculate.
        discountCheck.setOnClickListener(v -> {
            discountRow.setVisibility(discountCheck.isChecked() ? View.VISIBLE : View.GONE);
            if (!discountCheck.isChecked()) discountInput.setText("");
            recalculate();
        });
        amountInput.addTextChangedListener(watcher);
        discountInput.addTextChangedListener(watcher);
        submit.setOnClickListener(v -> submitOrder());
        // Read from the "mym_location" preferences; an absent entry leaves an empty string rather
        // than null.
        fromLatLng = getSharedPreferences("mym_location", MODE_PRIVATE).getString("lat_lng", "");
    }

    /**
     * Shared by the amount and discount fields; the total shown depends only on the amount field.
     */
    private final android.text.TextWatcher watcher = new android.text.TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            recalculate();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming edits the same Editable, which fires this watcher again; the second pass
            // finds nothing to cut and stops.
            normalizeMoney(s);
        }
    };

    /**
     * Unparsable or empty text counts as zero, so "12.5" shows "¥12.50" and "abc" shows "¥0.00".
     */
    private void recalculate() {
        BigDecimal amount = money(amountInput.getText().toString());
        realAmountView.setText("¥" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    private void submitOrder() {
        BigDecimal amount = money(amountInput.getText().toString());
        // Rejects empty, zero, negative and unparsable amounts alike, since money returns zero for
        // the last case.
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            Toast.makeText(this, "请输入消费总额", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button keeps a second tap from sending another order while this one is
        // pending.
        submit.setEnabled(false);
        ((TextView) submit).setText("下单中…");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("BranchId", branchId);
        params.put("DeliveryType", 1);
        params.put("CurrentId", currentId);
        // Sent as a plain two-decimal string, e.g. an input of "8" is posted as "8.00".
        params.put("PayAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        params.put("fromLatLng", fromLatLng);
        params.put("Remark", remarkInput.getText().toString());
        submitCall = http.post("Order/SubmitOffLineOrderSign", params, true, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                // The button is restored before parsing so it is usable again on every branch,
                // including the error ones.
                submit.setEnabled(true);
                ((TextView) submit).setText("买单");
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    if (!bool(json, "success", false)) {
                        Toast.makeText(MymBuyOrderActivity.this, value(json, "msg", "买单失败"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // If "data" is absent this is null, and bool then returns its default, so the
                    // order is treated as not needing payment.
                    JsonObject data = json.getAsJsonObject("data");
                    if (bool(data, "NeedPay", false)) {
                        // Tries OrderId, then orderId, then orderid; an empty result or "0" counts
                        // as missing and stops before any payment request.
                        String orderId = value(data, "OrderId", value(data, "orderId", value(data, "orderid", "")));
                        if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
                            Toast.makeText(MymBuyOrderActivity.this, "订单已创建，但支付参数缺失", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The amount is the one posted with the order, so edits made while the
                        // order was pending are not passed on.
                        loadPayment(orderId, amount.setScale(2, RoundingMode.HALF_UP));
                    } else {
                        Toast.makeText(MymBuyOrderActivity.this, "买单成功", Toast.LENGTH_SHORT).show();
                        // Orders that need no payment go straight to the order list with these
                        // extras, and this screen closes.
                        Intent intent = new Intent(MymBuyOrderActivity.this, OrderList.class);
                        intent.putExtra("status", 9);
                        intent.putExtra("mymSource", true);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    // Any non-object body, wrong-typed "data" or other parse error ends here with
                    // only a toast.
                    Toast.makeText(MymBuyOrderActivity.this, "买单结果解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException e) {
                submit.setEnabled(true);
                ((TextView) submit).setText("买单");
                Toast.makeText(MymBuyOrderActivity.this, "买单失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadPayment(String orderId, BigDecimal amount) {
        // Locks the button again after submitOrder's callback released it, covering the second
        // request.
        submit.setEnabled(false);
        ((TextView) submit).setText("支付参数加载中…");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderId", orderId);
        params.put("AppId", MymSession.appId("100002"));
        paymentCall = http.get("Payment/GetH5PaymentList", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                submit.setEnabled(true);
                ((TextView) submit).setText("买单");
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    // Read before the success check, so a null or missing "data" simply yields an
                    // empty pay URL and the failure toast.
                    JsonObject data = json.getAsJsonObject("data");
                    String payUrl = value(data, "payurl", value(data, "payUrl", ""));
                    if (!bool(json, "success", false) || TextUtils.isEmpty(payUrl)) {
                        Toast.makeText(MymBuyOrderActivity.this, value(json, "msg", "获取支付参数失败"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A result of -1 keeps this screen open; any other result closes it.
                    if (MymLegacyPayment.route(MymBuyOrderActivity.this, payUrl, amount.doubleValue(), 0, false, null) == MymLegacyPayment.ROUTE_INVALID) {
                        Toast.makeText(MymBuyOrderActivity.this, "支付参数缺失，无法跳转收银台", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    finish();
                } catch (Exception e) {
                    Toast.makeText(MymBuyOrderActivity.this, "支付参数解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException e) {
                submit.setEnabled(true);
                ((TextView) submit).setText("买单");
                Toast.makeText(MymBuyOrderActivity.this, "获取支付参数失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Keeps at most two digits after the decimal point.
    private void normalizeMoney(Editable editable) {
        if (editable == null) return;
        String text = editable.toString();
        int dot = text.indexOf('.');
        // Cuts anything beyond two digits after the first dot, e.g. "12.345" has dot 2 and length
        // 6, so chars from index 5 are deleted, leaving "12.34".
        if (dot >= 0 && text.length() - dot > 3) editable.delete(dot + 3, text.length());
    }

    /**
     * Never throws: empty text and anything BigDecimal rejects both give zero, and surrounding
     * spaces are trimmed first.
     */
    private static BigDecimal money(String value) {
        try {
            return TextUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value.trim());
        } catch (Exception ignored) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Missing keys, JSON null and values that cannot be read as a boolean all give the default; a
     * JSON string is parsed, so "true" passes but "1" does not.
     */
    private static boolean bool(JsonObject json, String key, boolean def) {
        try {
            if (json != null && json.has(key) && !json.get(key).isJsonNull()) return json.get(key).getAsBoolean();
        } catch (Exception ignored) { }
        return def;
    }

    private static int integer(JsonObject json, String key, int def) {
        try {
            if (json != null && json.has(key) && !json.get(key).isJsonNull()) return json.get(key).getAsInt();
        } catch (Exception ignored) { }
        return def;
    }

    /**
     * Numbers and booleans come back as their text form; objects, arrays, JSON null and missing
     * keys give the default.
     */
    private static String value(JsonObject json, String key, String def) {
        try {
            if (json != null && json.has(key) && !json.get(key).isJsonNull()) return json.get(key).getAsString();
        } catch (Exception ignored) { }
        return def;
    }

    private static String valueOr(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    @Override
    protected void onDestroy() {
        // Both calls are cancelled because a payment request can follow a submit within the same
        // screen.
        if (submitCall != null) submitCall.cancel();
        if (paymentCall != null) paymentCall.cancel();
        super.onDestroy();
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
