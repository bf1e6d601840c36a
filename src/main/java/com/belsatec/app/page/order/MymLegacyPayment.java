/*
 * Parses a payment URL's query string into lowercase keys with URL-decoded values, then starts one
 * of two payment screens based on it. route calls parsePayUrl, logs the keys, and reads mymorder.
 * A missing, unparsable or zero value starts the order activity with the raw URL; any other value
 * requires an order id and starts the Pay screen. parseInt and parseDouble turn absent or
 * malformed text into the caller's default instead of throwing.
 */
package com.belsatec.app.page.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torlador.app.view.order.MinProgramOrderActivity;
import com.torlador.app.view.pay.Pay;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MymLegacyPayment {

    /**
     * Return codes of route, telling the caller which screen was started, if any.
     */
    public static final int ROUTE_INVALID = -1;
    public static final int ROUTE_MYM_ORDER = 0;
    public static final int ROUTE_LEGACY_PAY = 1;

    private static final String TAG = "MYM_PAY_URL";

    private MymLegacyPayment() {
    }

    public static int route(Context context, String payUrl, double payAmount, double capitalAmount,
                     boolean isGift, String giftOrderId) {
        Map<String, String> params = parsePayUrl(payUrl);
        if (params.isEmpty()) {
            Log.e(TAG, "empty payurl");
            return ROUTE_INVALID;
        }
        // Replace the bulky jsondata value with its length before logging
        Map<String, String> safe = new LinkedHashMap<>(params);
        if (safe.containsKey("jsondata")) {
            safe.put("jsondata", "<" + params.get("jsondata").length() + " chars>");
        }
        Log.e(TAG, "payurl keys=" + safe);

        // A missing key gives null, which parseInt maps to 0, so URLs without mymorder take this
        // branch.
        int mymorder = parseInt(params.get("mymorder"), 0);
        if (mymorder == 0) {
            Intent intent = new Intent(context, MinProgramOrderActivity.class);
            intent.putExtra("payurl", payUrl);
            intent.putExtra("mymPayAmount", payAmount);
            intent.putExtra("mymCapitalAmount", capitalAmount);
            intent.putExtra("mymGift", isGift);
            intent.putExtra("mymGiftOrderId", giftOrderId);
            context.startActivity(intent);
            return ROUTE_MYM_ORDER;
        }

        // orderid wins and orderno is only the fallback default: orderid=abc&orderno=42 gives 42,
        // while orderid=7&orderno=42 gives 7.
        int oldOrderId = parseInt(params.get("orderid"),
                parseInt(params.get("orderno"), 0));
        if (oldOrderId <= 0) {
            Log.e(TAG, "mymorder != 0 but no orderid/orderno; keys=" + params.keySet());
            return ROUTE_INVALID;
        }

        // A negative payAmount means the caller has no amount, so the URL's amount is used, or 0
        // if that is missing too.
        double amount = payAmount >= 0 ? payAmount : parseDouble(params.get("amount"), 0);
        Intent intent = new Intent(context, Pay.class);
        intent.putExtra("amount", amount);
        intent.putExtra("orderid", oldOrderId);
        intent.putExtra("ordermasterid", parseInt(params.get("ordermasterid"), 0));
        intent.putExtra("mymSource", true);
        intent.putExtra("mymGift", isGift);
        intent.putExtra("mymGiftOrderId", giftOrderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return ROUTE_LEGACY_PAY;
    }

    public static Map<String, String> parsePayUrl(String payUrl) {
        Map<String, String> out = new LinkedHashMap<>();
        if (TextUtils.isEmpty(payUrl))
            return out;

        String query;
        // Everything up to "://" is dropped, then everything up to the first '?', so a bare query
        // string is parsed as it stands.
        int schemeIndex = payUrl.indexOf("://");
        if (schemeIndex >= 0) {
            query = payUrl.substring(schemeIndex + 3);
        } else {
            query = payUrl;
        }

        int queryIndex = query.indexOf('?');
        if (queryIndex >= 0) {
            query = query.substring(queryIndex + 1);
        }

        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int equals = pair.indexOf('=');
            // Pairs with no '=' or an empty key are skipped. Because keys are lowercased, later
            // duplicates overwrite earlier ones: OrderId=1&orderid=2 yields orderid=2.
            if (equals <= 0)
                continue;
            String key = pair.substring(0, equals).toLowerCase();
            String value = pair.substring(equals + 1);
            try {
                // If decoding fails, the raw undecoded value is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            out.put(key, value);
        }
        return out;
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // Catching Exception also maps null input to the default, not just malformed digits.
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }
}
