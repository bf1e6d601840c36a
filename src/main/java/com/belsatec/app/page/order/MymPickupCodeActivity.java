/*
 * Shows a group-buy voucher or pickup code for one order, identified by the orderId extra.
 * onCreate checks the session and then fetches the order detail. renderOrder stores the picked-out
 * fields in shared fields and starts further requests for barcode and QR images, product notices,
 * applicable stores and, for order type 8, stage logs. Each response fills its own views
 * independently. A main-thread Handler reloads the QR image every QR_REFRESH_MILLIS while the page
 * is resumed and the code is unused. onResume and onPause start and stop that loop, and onDestroy
 * cancels it along with every tracked request.
 */
package com.belsatec.app.page.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** 团购券/自提码页面。 */
public final class MymPickupCodeActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds between QR image reloads, so an unused code fetches a new image every
     * 6 seconds.
     */
    private static final long QR_REFRESH_MILLIS = 6000L;
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every request started by this page is added here so onDestroy can cancel it. Entries are
     * never removed before then.
     */
    private final List<Call> calls = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by renderOrder from the order response and read by the later requests and by the
     * refresh loop.
     */
    private String orderId = "", pickupCode = "", productId = "";
    /**
     * useStatus chooses the used or unused label, the cover shown when it is 1, and whether QR
     * refresh runs, which only happens at 0. status and orderType default to -1 when absent.
     */
    private int useStatus, orderType, status;
    /**
     * Tracks whether the page is between onResume and onPause. renderOrder reads it so it does not
     * start the refresh loop while the page is paused.
     */
    private boolean resumed;
    private JsonObject order = new JsonObject(), branch = new JsonObject();

    /**
     * Does not open the page for a null context, an empty order id or the id "0".
     */
    public static void open(Context context, String orderId) {
        if (context != null && !TextUtils.isEmpty(orderId) && !"0".equals(orderId)) {
            context.startActivity(new Intent(context, MymPickupCodeActivity.class).putExtra("orderId", orderId));
        }
    }

    /**
     * Reschedules itself only while a pickup code exists and useStatus is 0. onPause and onDestroy
     * stop it by removing the pending callback.
     */
    private final Runnable qrRefresh = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(pickupCode) && useStatus == 0) {
                loadQrCode();
                handler.postDelayed(this, QR_REFRESH_MILLIS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so no views are inflated and no request is made for a
        // logged-out user.
        if (!MymSession.isLoggedIn()) {
            MymSession.handleUnauthorized();
            finish();
            return;
        }
        setContentView(R.layout.activity_mym_pickup_code);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_pickup_page));
        // Can be null when the extra is absent; loadOrder treats that like an empty id.
        orderId = getIntent().getStringExtra("orderId");
        findViewById(R.id.mym_pickup_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        findViewById(R.id.mym_pickup_back).setOnClickListener(v -> finish());
        loadOrder();
    }

    private void loadOrder() {
        if (TextUtils.isEmpty(orderId)) {
            toast("缺少订单编号");
            finish();
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("fromLatLng", "");
        params.put("orderId", orderId);
        params.put("version", 1);
        // The loading indicator is hidden on both success and failure. Parse errors and a false
        // success flag each show a toast and leave the page without rendered data.
        calls.add(http.get("MyOrder/GetOrderDetail", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int responseCode, String responseText) {
                findViewById(R.id.mym_pickup_loading).setVisibility(View.GONE);
                try {
                    JsonObject root = new JsonParser().parse(responseText).getAsJsonObject();
                    if (!MymOrderDetailActivity.bool(root, "success")) {
                        toast(MymOrderDetailActivity.text(root, "msg", "核销码加载失败"));
                        return;
                    }
                    order = MymOrderDetailActivity.object(root, "data");
                    renderOrder();
                } catch (Exception error) {
                    toast("核销码数据解析失败");
                }
            }

            @Override
            public void onFailure(IOException error) {
                findViewById(R.id.mym_pickup_loading).setVisibility(View.GONE);
                toast("核销码加载失败");
            }
        }));
    }

    private void renderOrder() {
        branch = MymOrderDetailActivity.object(order, "BranchInfo");
        JsonArray lines = MymOrderDetailActivity.array(order, "LineItems");
        // Only the first line item is used; an empty array or a non-object entry gives an empty
        // object, so its fields resolve to their fallbacks.
        JsonObject line = lines.size() > 0 && lines.get(0).isJsonObject() ? lines.get(0).getAsJsonObject() : new JsonObject();
        productId = MymOrderDetailActivity.text(line, "ProductId", "");
        // The code comes from PickupCode, falling back to PickUp, then to an empty string;
        // useStatus falls back the same way from ordercomfrimstatus to CodeStatus to 0.
        pickupCode = MymOrderDetailActivity.text(order, "PickupCode", MymOrderDetailActivity.text(order, "PickUp", ""));
        useStatus = MymOrderDetailActivity.integer(order, "ordercomfrimstatus", MymOrderDetailActivity.integer(order, "CodeStatus", 0));
        orderType = MymOrderDetailActivity.integer(order, "OrderType", -1);
        status = MymOrderDetailActivity.integer(order, "Status", -1);

        setImage(R.id.mym_pickup_product_image, MymOrderDetailActivity.text(line, "ProductImage", ""));
        text(R.id.mym_pickup_product_name, MymOrderDetailActivity.text(line, "ProductName", ""));
        String validTime = MymOrderDetailActivity.text(order, "validTime", MymOrderDetailActivity.text(order, "LimitTime", ""));
        // The expiry text is blank for order type 8 or when neither validTime nor LimitTime is
        // present.
        text(R.id.mym_pickup_expiry, orderType != 8 && !TextUtils.isEmpty(validTime) ? validTime + "到期" : "");
        text(R.id.mym_pickup_status, useStatus == 0 ? "未使用" : "已使用");
        text(R.id.mym_pickup_order_no, orderId);
        text(R.id.mym_pickup_code, pickupCode);

        // The code card appears only for status 5 or 6 with a non-empty code, while the barcode
        // and QR requests below run whenever a code exists.
        boolean showCode = (status == 5 || status == 6) && !TextUtils.isEmpty(pickupCode);
        findViewById(R.id.mym_pickup_code_card).setVisibility(showCode ? View.VISIBLE : View.GONE);
        findViewById(R.id.mym_pickup_used_cover).setVisibility(useStatus == 1 ? View.VISIBLE : View.GONE);

        // renderLocation hides the location card for types other than 8. loadStore, started below
        // for those types, can make it visible again when a store is found.
        renderLocation();
        if (!TextUtils.isEmpty(pickupCode)) {
            loadBarCode();
            loadQrCode();
            // Refresh the QR code periodically only while the page is resumed and the code is unused.
            handler.removeCallbacks(qrRefresh);
            if (resumed && useStatus == 0) handler.postDelayed(qrRefresh, QR_REFRESH_MILLIS);
        }
        // Notices need a product id. The store list is fetched for every order type except 8,
        // which shows its branch through renderLocation instead.
        if (!TextUtils.isEmpty(productId)) {
            loadProductNotices();
            if (orderType != 8) loadStore();
        }
        if (orderType == 8) loadStageLogs();
    }

    private void renderLocation() {
        View card = findViewById(R.id.mym_pickup_location_card);
        if (orderType != 8) {
            card.setVisibility(View.GONE);
            return;
        }
        card.setVisibility(View.VISIBLE);
        text(R.id.mym_pickup_location_title, "自提地址");
        // The name and distance are joined into one line; distance adds nothing when the branch
        // has no Distance value.
        text(R.id.mym_pickup_location_name, MymOrderDetailActivity.text(branch, "ShopBranchName", "") + distance(branch));
        text(R.id.mym_pickup_location_contact, MymOrderDetailActivity.text(branch, "ContactUser", "") + "  " + MymOrderDetailActivity.text(branch, "ContactPhone", ""));
        text(R.id.mym_pickup_location_address, MymOrderDetailActivity.text(branch, "AddressFullName", ""));
    }

    private void loadStore() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("fromLatLng", "");
        params.put("productId", productId);
        params.put("pageNo", 1);
        params.put("pageSize", 20);
        calls.add(http.get("CommunityStore/GetProductStoreList", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int responseCode, String responseText) {
                try {
                    JsonObject root = new JsonParser().parse(responseText).getAsJsonObject();
                    JsonObject data = MymOrderDetailActivity.object(root, "data");
                    JsonArray stores = MymOrderDetailActivity.array(data, "Stores");
                    // The card stays as renderLocation left it when the call fails, the list is
                    // empty or the first store is not an object. Only that first store is shown.
                    if (!MymOrderDetailActivity.bool(root, "success") || stores.size() == 0 || !stores.get(0).isJsonObject()) return;
                    JsonObject store = stores.get(0).getAsJsonObject();
                    findViewById(R.id.mym_pickup_location_card).setVisibility(View.VISIBLE);
                    // The count in the title comes from data.Total, with the size of the returned
                    // page, at most 20, as the fallback.
                    text(R.id.mym_pickup_location_title, "适用门店(" + MymOrderDetailActivity.integer(data, "Total", stores.size()) + ")");
                    text(R.id.mym_pickup_location_name, MymOrderDetailActivity.text(store, "ShopBranchName", "") + "    距您" + MymOrderDetailActivity.text(store, "DistanceUnit", ""));
                    // Cleared because this card shares its views with renderLocation, and store
                    // entries supply no contact line.
                    text(R.id.mym_pickup_location_contact, "");
                    text(R.id.mym_pickup_location_address, MymOrderDetailActivity.text(store, "AddressDetail", ""));
                } catch (Exception ignored) {}
            }

            @Override
            public void onFailure(IOException error) {}
        }));
    }

    private void loadStageLogs() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("OrderId", orderId);
        calls.add(http.get("MyOrder/GetStageOrderLogList", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int responseCode, String responseText) {
                try {
                    JsonObject root = new JsonParser().parse(responseText).getAsJsonObject();
                    // The data field must be a JSON array; any other shape renders no log entries.
                    JsonArray logs = root.has("data") && root.get("data").isJsonArray() ? root.getAsJsonArray("data") : new JsonArray();
                    LinearLayout view = findViewById(R.id.mym_pickup_stage_logs);
                    // The old entries are removed first, so a repeated response replaces the list
                    // instead of appending to it.
                    view.removeAllViews();
                    for (JsonElement element : logs) {
                        if (!element.isJsonObject()) continue;
                        JsonObject log = element.getAsJsonObject();
                        TextView text = new TextView(MymPickupCodeActivity.this);
                        // Each log becomes one TextView with scan type, description and scan date
                        // on three lines.
                        text.setText(MymOrderDetailActivity.text(log, "scanType", "") + "\n" + MymOrderDetailActivity.text(log, "desc", "") + "\n" + MymOrderDetailActivity.text(log, "scanDate", ""));
                        text.setTextColor(Color.rgb(90, 90, 90));
                        text.setLineSpacing(MymRpx.px(MymPickupCodeActivity.this, 6), 1);
                        text.setPadding(MymRpx.px(MymPickupCodeActivity.this, 14), MymRpx.px(MymPickupCodeActivity.this, 12), 0, MymRpx.px(MymPickupCodeActivity.this, 12));
                        MymRpx.setTextRpx(text, 24);
                        view.addView(text, new LinearLayout.LayoutParams(-1, -2));
                    }
                } catch (Exception ignored) {}
            }

            @Override
            public void onFailure(IOException error) {}
        }));
    }

    private void loadProductNotices() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("productId", productId);
        calls.add(http.get("CommunityStore/GetProductDetail", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int responseCode, String responseText) {
                try {
                    JsonObject root = new JsonParser().parse(responseText).getAsJsonObject();
                    if (!MymOrderDetailActivity.bool(root, "success")) return;
                    JsonObject detail = MymOrderDetailActivity.object(root, "data");
                    LinearLayout view = findViewById(R.id.mym_pickup_notices);
                    // Sections whose text is empty are skipped by addNotice, so a product with no
                    // notes leaves this container empty.
                    view.removeAllViews();
                    addNotice(view, "购买须知", MymOrderDetailActivity.text(detail, "PurchaseNotes", ""));
                    addNotice(view, "使用须知", MymOrderDetailActivity.text(detail, "Instructions", ""));
                    addNotice(view, "温馨提示", MymOrderDetailActivity.text(detail, "Tips", ""));
                } catch (Exception ignored) {}
            }

            @Override
            public void onFailure(IOException error) {}
        }));
    }

    /**
     * Adds a white section with a title and a body to parent. An empty body adds nothing.
     */
    private void addNotice(LinearLayout parent, String title, String body) {
        if (TextUtils.isEmpty(body)) return;
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setBackgroundColor(Color.WHITE);
        section.setPadding(MymRpx.px(this, 20), MymRpx.px(this, 14), MymRpx.px(this, 20), MymRpx.px(this, 16));
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(Color.rgb(35, 35, 35));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        MymRpx.setTextRpx(titleView, 28);
        TextView bodyView = new TextView(this);
        bodyView.setText(body);
        bodyView.setTextColor(Color.rgb(102, 102, 102));
        bodyView.setLineSpacing(MymRpx.px(this, 5), 1);
        MymRpx.setTextRpx(bodyView, 24);
        section.addView(titleView, new LinearLayout.LayoutParams(-1, MymRpx.px(this, 52)));
        section.addView(bodyView, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = MymRpx.px(this, 10);
        parent.addView(section, params);
    }

    private void loadQrCode() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pickupCode", pickupCode);
        // Both image requests share ImageCallback, which only needs the target view id. Each
        // refresh tick adds another Call to calls.
        calls.add(http.get("MyOrder/GetPickupCodeQRCode", params, false, new ImageCallback(R.id.mym_pickup_qrcode)));
    }

    private void loadBarCode() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pickupCode", pickupCode);
        calls.add(http.get("MyOrder/GetPickupCodeBrCode", params, false, new ImageCallback(R.id.mym_pickup_barcode)));
    }

    private final class ImageCallback implements MymHttpClient.ResultCallback {
        private final int viewId;

        ImageCallback(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onResponse(int responseCode, String responseText) {
            try {
                JsonObject root = new JsonParser().parse(responseText).getAsJsonObject();
                if (!MymOrderDetailActivity.bool(root, "success")) return;
                JsonElement data = root.get("data");
                // data may be a plain string holding the URL or an object with a url field; null
                // or JSON null gives an empty string, which setImage ignores.
                String url = data == null || data.isJsonNull() ? "" : (data.isJsonPrimitive() ? data.getAsString() : MymOrderDetailActivity.text(data.getAsJsonObject(), "url", ""));
                setImage(viewId, url);
            } catch (Exception ignored) {}
        }

        @Override
        public void onFailure(IOException error) {}
    }

    /**
     * Empty input leaves the current image unchanged.
     */
    private void setImage(int viewId, String raw) {
        if (TextUtils.isEmpty(raw)) return;
        // Values starting with "http" or "data:" are used as given; any other value, such as a
        // relative path, is passed through MymApiConfig.image first.
        String url = raw.startsWith("http") || raw.startsWith("data:") ? raw : MymApiConfig.image(raw);
        ((SimpleDraweeView) findViewById(viewId)).setImageURI(Uri.parse(url));
    }

    private void text(int viewId, String value) {
        ((TextView) findViewById(viewId)).setText(value == null ? "" : value);
    }

    /**
     * Prefixes four spaces and appends "km", so a Distance of "1.2" gives "    1.2km". A missing
     * value gives an empty string.
     */
    private static String distance(JsonObject branch) {
        String value = MymOrderDetailActivity.text(branch, "Distance", "");
        return TextUtils.isEmpty(value) ? "" : "    " + value + "km";
    }

    private void toast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The pending callback is removed first, so repeated resumes never queue two refresh
        // loops. Before the order loads pickupCode is empty, and nothing is scheduled.
        handler.removeCallbacks(qrRefresh);
        if (!TextUtils.isEmpty(pickupCode) && useStatus == 0) handler.postDelayed(qrRefresh, QR_REFRESH_MILLIS);
    }

    @Override
    protected void onPause() {
        // Cleared before the callback is removed, so a renderOrder that runs while paused does not
        // restart the loop.
        resumed = false;
        handler.removeCallbacks(qrRefresh);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(qrRefresh);
        // Cancelling the tracked calls covers every request this page started, including QR
        // refreshes, before the activity is destroyed.
        for (Call call : calls) if (call != null) call.cancel();
        calls.clear();
        super.onDestroy();
    }
}
