/*
 * Shows one coupon's details, fetched from the server by id, and lets the user claim it. `open`
 * passes the id as an intent extra, and `onCreate` checks it is a positive integer before
 * `loadDetail` requests the data. `render` then fills the card and its bullet rows, and the claim
 * button calls `claimCoupon`. The `couponId` field is shared across these steps: it comes from the
 * intent, may be replaced by the server's value in `render`, and is what the claim request sends.
 * Errors before a successful render go through `showErrorAndFinish`, whose dialog always closes
 * the page.
 */
package com.belsatec.app.page.member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class MymCouponDetailActivity extends AppCompatActivity {

    /**
     * Key written by `open` and read back in `onCreate`.
     */
    private static final String EXTRA_COUPON_ID = "mym_coupon_id";

    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Starts as the intent extra and is overwritten in `render` by the server's `CouponId` when
     * present, so `claimCoupon` checks it again.
     */
    private String couponId;
    /**
     * Resolved once in `onCreate`, before `buildShell`, so the status bar, toolbar, bullet dots
     * and claim button all use the same colour.
     */
    private int primary;
    private LinearLayout content;
    private ProgressBar loading;

    /**
     * A null context is silently ignored, and a null id is sent as an empty string, which
     * `onCreate` then rejects with the error dialog.
     */
    public static void open(Context context, String couponId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MymCouponDetailActivity.class);
        intent.putExtra(EXTRA_COUPON_ID, couponId == null ? "" : couponId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        couponId = getIntent().getStringExtra(EXTRA_COUPON_ID);
        primary = MymThemeManager.get().primary();
        // Zero means the theme gave no colour, so a fixed fallback colour is used.
        if (primary == 0) primary = Color.rgb(251, 20, 56);
        // The shell is built before the id is checked, so `content` and `loading` exist and the
        // error dialog has the themed page behind it.
        buildShell();
        // The id must parse as an int above zero. For example, "abc" makes `number` return 0 and
        // is rejected, "-5" is rejected, and "12" passes. Values outside the int range fail to
        // parse and are rejected too.
        if (TextUtils.isEmpty(couponId) || number(couponId, 0) <= 0) {
            showErrorAndFinish("领取的优惠券不存在");
            return;
        }
        loadDetail();
    }

    private void buildShell() {
        getWindow().setStatusBarColor(primary);
        setContentView(R.layout.activity_mym_feature_shell);
        MymRpx.scaleDesignTree(this, findViewById(R.id.feature_page));
        findViewById(R.id.feature_toolbar).setBackgroundColor(primary);
        ((TextView) findViewById(R.id.feature_title)).setText("优惠券详情");
        findViewById(R.id.feature_back).setOnClickListener(v -> finish());
        content = findViewById(R.id.feature_content);
        loading = findViewById(R.id.feature_loading);
    }

    private void loadDetail() {
        loading.setVisibility(View.VISIBLE);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("couponId", couponId);
        http.get("Coupon/GetCouponDetail", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                // The spinner is hidden before parsing, so every branch, including the catch,
                // leaves it off.
                loading.setVisibility(View.GONE);
                try {
                    // A body that is not JSON, or is not an object, throws here and ends in the
                    // parse-failure dialog.
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    if (!success(json)) {
                        showErrorAndFinish(text(json, "msg", "优惠券详情加载失败"));
                        return;
                    }
                    JsonElement data = json.get("data");
                    if (data == null || !data.isJsonObject()) {
                        showErrorAndFinish("优惠券详情加载失败");
                        return;
                    }
                    render(data.getAsJsonObject());
                } catch (Exception e) {
                    showErrorAndFinish("优惠券详情解析失败");
                }
            }

            @Override
            public void onFailure(IOException e) {
                loading.setVisibility(View.GONE);
                // A network failure before render goes through the closing error dialog.
                showErrorAndFinish("加载失败，请检查网络");
            }
        });
    }

    private void render(JsonObject coupon) {
        // The content is cleared first, so a repeated render never stacks two cards.
        content.removeAllViews();
        // If the server's `CouponId` is missing or JSON null, the id already held is kept.
        couponId = text(coupon, "CouponId", couponId);
        View view = getLayoutInflater().inflate(R.layout.view_mym_coupon_detail, content, false);
        MymRpx.scaleDesignTree(this, view);
        view.findViewById(R.id.coupon_card).setClipToOutline(true);
        SimpleDraweeView background = view.findViewById(R.id.coupon_background);
        background.setImageURI(Uri.parse("https://cdn.shop.example/Images/coupdetail-back.jpg"));
        ((TextView) view.findViewById(R.id.coupon_price)).setText(money(coupon, "Price"));
        ((TextView) view.findViewById(R.id.coupon_scope)).setText(integer(coupon, "UseArea", 0) == 1 ? "部分商品可用" : "全场通用");

        LinearLayout description = view.findViewById(R.id.coupon_description);
        String remark = text(coupon, "Remark", "");
        // The bullets always come in this order: the remark (only when it is non-empty), then the
        // order limit, then the validity range.
        if (!TextUtils.isEmpty(remark)) addBullet(description, remark);
        double orderLimit = decimal(coupon, "OrderUseLimit", 0);
        // For example, a limit of 50 becomes "50.00" inside the threshold text, while 0 or a
        // missing field gives the no-limit text.
        addBullet(description, orderLimit > 0 ? "订单满" + String.format(Locale.CHINA, "%.2f", orderLimit) + "元可用" : "订单金额无限制");
        String start = date(text(coupon, "StartTime", ""));
        String closing = date(text(coupon, "ClosingTime", ""));
        // The range is start, then "~", then the closing date. With no closing date only the start
        // is shown, and if both dates are empty an empty bullet is still added.
        addBullet(description, start + (TextUtils.isEmpty(closing) ? "" : "~" + closing));

        View claim = view.findViewById(R.id.coupon_claim);
        ViewCompat.setBackgroundTintList(claim, ColorStateList.valueOf(primary));
        claim.setOnClickListener(v -> claimCoupon());
        content.addView(view);
    }

    private void addBullet(LinearLayout parent, String value) {
        View row = getLayoutInflater().inflate(R.layout.item_mym_coupon_detail_bullet, parent, false);
        MymRpx.scaleDesignTree(this, row);
        row.findViewById(R.id.coupon_bullet).setBackgroundColor(primary);
        ((TextView) row.findViewById(R.id.coupon_bullet_text)).setText(value);
        parent.addView(row);
    }

    private void claimCoupon() {
        // Checked again because `render` may have swapped in a server id that does not parse; a
        // failure here closes the page.
        if (TextUtils.isEmpty(couponId) || number(couponId, 0) <= 0) {
            showErrorAndFinish("领取的优惠券不存在");
            return;
        }
        loading.setVisibility(View.VISIBLE);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("couponId", couponId);
        http.get("Coupon/GetUserCoupon", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                loading.setVisibility(View.GONE);
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    // The fallback depends on success, so a successful reply with no `msg` still
                    // shows the success wording.
                    String message = text(json, "msg", success(json) ? "领取成功" : "领取失败");
                    if (success(json)) {
                        // The success dialog does not close the page, so the claim button stays
                        // usable.
                        new AlertDialog.Builder(MymCouponDetailActivity.this)
                                .setTitle("提示")
                                .setMessage(message)
                                .setPositiveButton("确定", null)
                                .show();
                    } else {
                        Toast.makeText(MymCouponDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MymCouponDetailActivity.this, "领取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException e) {
                loading.setVisibility(View.GONE);
                Toast.makeText(MymCouponDetailActivity.this, "领取失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showErrorAndFinish(String message) {
        // Once `finish()` has been called, later errors show no further dialog.
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled, so its only button is the only way out, and that button
        // always finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(TextUtils.isEmpty(message) ? "加载失败" : message)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> finish())
                .show();
    }

    /**
     * A `success` field takes priority over `code`. If neither field exists, or the value can't be
     * read as the expected type, the result is false.
     */
    private static boolean success(JsonObject json) {
        try {
            if (json.has("success")) return json.get("success").getAsBoolean();
            if (json.has("code")) return json.get("code").getAsInt() == 0;
        } catch (Exception ignored) {
        }
        return false;
    }

    private static String text(JsonObject json, String name, String fallback) {
        try {
            JsonElement value = json.get(name);
            // JSON null gives the fallback, a number comes back as its text (123 becomes "123"),
            // and an object or array throws and also gives the fallback.
            return value == null || value.isJsonNull() ? fallback : value.getAsString();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int integer(JsonObject json, String name, int fallback) {
        try {
            // A missing field makes `get` return null, and the resulting exception is caught, so
            // the fallback is returned.
            return json.get(name).getAsInt();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static double decimal(JsonObject json, String name, double fallback) {
        try {
            return json.get(name).getAsDouble();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    // Whole amounts without decimals, otherwise up to two decimals with trailing zeros stripped.
    private static String money(JsonObject coupon, String name) {
        // For example, 12 prints as "12", and 12.5 becomes "12.50" and then "12.5". A value of
        // 9.999 rounds to "10.00", loses its zeros to give "10.", then loses the dot to give "10".
        double price = decimal(coupon, name, 0);
        return price == Math.rint(price)
                ? String.format(Locale.CHINA, "%.0f", price)
                : String.format(Locale.CHINA, "%.2f", price).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    // Keeps only the date part (first 10 characters) of a timestamp.
    private static String date(String time) {
        // Strings shorter than ten characters are returned whole, so an empty time stays empty,
        // which is what `render` checks for the closing date.
        return time == null ? "" : time.substring(0, Math.min(10, time.length()));
    }
}
