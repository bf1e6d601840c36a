/*
 * Shows the stores where a product can be picked up or shipped, with one tab per delivery method
 * (1, 2 or 3), and loads each tab's list page by page from two server endpoints through
 * MymHttpClient. open packs the product, stage, express text, location and the method/name lists
 * into intent extras; onCreate filters them, wires the tabs, list and theme, then selects the
 * first method. selectMethod resets the shared paging state (rows, pageNo, hasMore, loadingPage)
 * and bumps requestVersion, so callbacks from older requests are dropped, while loadPage appends
 * each page to rows for StoreAdapter to render. Method 3 never calls the network and only shows
 * the express description, and tapping a row with coordinates opens a geo: map intent.
 */
package com.belsatec.app.page.product;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymStoreListActivity extends AppCompatActivity {
    /**
     * Extra keys written by open and read back in onCreate, so both sides must keep using these
     * constants.
     */
    private static final String METHODS = "methods";
    private static final String NAMES = "names";
    private static final String PRODUCT_ID = "productId";
    private static final String STAGE_ID = "stageId";
    private static final String EXPRESS_DESC = "expressDesc";
    private static final String FROM_LAT_LNG = "fromLatLng";
    /**
     * Also drives hasMore: a page returning exactly this many stores is taken to mean another page
     * may follow.
     */
    private static final int PAGE_SIZE = 20;

    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Stores accumulated across all loaded pages of the current method; cleared whenever the
     * method changes.
     */
    private final List<JsonObject> rows = new ArrayList<>();
    /**
     * Parallel with names: names.get(i) labels methods.get(i), and each of 1..3 appears at most
     * once after onCreate filters the extras.
     */
    private final List<Integer> methods = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Indexed by method - 1: store pickup, stage pickup, express.
     */
    private final TextView[] tabs = new TextView[3];

    private MymThemeManager.Callback themeCallback;
    private StoreAdapter adapter;
    private RecyclerView list;
    private ProgressBar loading;
    private TextView message;
    private Call activeCall;
    private String productId;
    private String stageId;
    private String expressDesc;
    private String fromLatLng;
    /**
     * Starts at 0, which matches no method, so the first selectMethod call always goes through.
     */
    private int currentMethod;
    private int pageNo = 1;
    /**
     * Bumped on every load, method switch and destroy; each callback compares the value it
     * captured to drop responses that are no longer current.
     */
    private int requestVersion;
    private boolean loadingPage;
    private boolean hasMore = true;

    /**
     * methods and names must be non-null because size() is called on both; methods is unboxed into
     * an int array for the extra.
     */
    public static void open(Context context, String productId,
                            String stageId, String expressDescription,
                            String fromLatLng, List<Integer> methods,
                            List<String> names) {
        Intent intent = new Intent(context, MymStoreListActivity.class);
        intent.putExtra(PRODUCT_ID, productId);
        intent.putExtra(STAGE_ID, stageId);
        intent.putExtra(EXPRESS_DESC, expressDescription);
        intent.putExtra(FROM_LAT_LNG, fromLatLng);
        int[] methodValues = new int[methods.size()];
        for (int i = 0; i < methods.size(); i++) {
            methodValues[i] = methods.get(i);
        }
        intent.putExtra(METHODS, methodValues);
        intent.putStringArrayListExtra(NAMES, new ArrayList<>(names));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_store_list);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_store_list_root));
        productId = getIntent().getStringExtra(PRODUCT_ID);
        stageId = getIntent().getStringExtra(STAGE_ID);
        expressDesc = getIntent().getStringExtra(EXPRESS_DESC);
        fromLatLng = getIntent().getStringExtra(FROM_LAT_LNG);
        int[] sourceMethods = getIntent().getIntArrayExtra(METHODS);
        List<String> sourceNames = getIntent().getStringArrayListExtra(NAMES);
        // Skips values outside 1..3 and repeats, and pairs each kept method with the name at the
        // same source index. Example: methods [2, 5, 2, 1] with three names keeps [2, 1], taking
        // name 0 for 2 and defaultName(1) for 1, since index 3 is past the names list.
        if (sourceMethods != null) {
            for (int i = 0; i < sourceMethods.length; i++) {
                int method = sourceMethods[i];
                if (method < 1 || method > 3 || methods.contains(method)) {
                    continue;
                }
                methods.add(method);
                names.add(sourceNames == null || i >= sourceNames.size()
                        ? defaultName(method) : sourceNames.get(i));
            }
        }
        tabs[0] = findViewById(R.id.mym_store_list_tab_store);
        tabs[1] = findViewById(R.id.mym_store_list_tab_stage);
        tabs[2] = findViewById(R.id.mym_store_list_tab_express);
        // Every tab gets a listener, but tabs for methods not offered are GONE and cannot be
        // tapped; selectedMethod is a per-iteration copy the lambda can capture.
        for (int method = 1; method <= 3; method++) {
            int selectedMethod = method;
            TextView tab = tabs[method - 1];
            int index = methods.indexOf(method);
            tab.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
            if (index >= 0) {
                tab.setText(names.get(index));
            }
            tab.setOnClickListener(view -> selectMethod(selectedMethod));
        }
        findViewById(R.id.mym_store_list_back).setOnClickListener(view -> finish());
        list = findViewById(R.id.mym_store_list_items);
        loading = findViewById(R.id.mym_store_list_loading);
        message = findViewById(R.id.mym_store_list_message);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StoreAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Infinite scroll: loads the next page when scrolling down, no request is running,
                // more pages exist, the tab is not express, and the last visible row is within
                // three of the end. With 20 rows, position 17 triggers it.
                if (dy > 0 && !loadingPage && hasMore && currentMethod != 3
                        && ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition() >= adapter.getItemCount() - 3) {
                    loadPage(false);
                }
            }
        });
        // Held in a field so onDestroy can unregister the same instance from the theme manager.
        themeCallback = manager -> applyTheme();
        MymThemeManager.get().load(this, http, themeCallback);
        // The first method in filtered order becomes the starting tab; with none offered, all tabs
        // stay hidden and only the message shows.
        if (!methods.isEmpty()) {
            selectMethod(methods.get(0));
        } else {
            showMessage("暂无门店信息");
        }
    }

    /**
     * Reads currentMethod, so it must run after that changes: the active tab gets the primary
     * color and a bottom line MymRpx.px(this, 4) high, the others grey with no background.
     */
    private void applyTheme() {
        int primary = MymThemeManager.get().primary();
        findViewById(R.id.mym_store_list_toolbar).setBackgroundColor(primary);
        for (int method = 1; method <= 3; method++) {
            TextView tab = tabs[method - 1];
            boolean active = currentMethod == method;
            tab.setTextColor(active ? primary : Color.rgb(102, 102, 102));
            tab.setBackground(active
                    ? new BottomLineDrawable(primary, MymRpx.px(this, 4)) : null);
        }
    }

    /**
     * A tap on the active tab does nothing; otherwise the in-flight call is cancelled and paging
     * restarts from page 1 at the top of the list.
     */
    private void selectMethod(int method) {
        if (currentMethod == method) {
            return;
        }
        currentMethod = method;
        requestVersion++;
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
        // Must be cleared here because the cancelled call's callback will fail the version check
        // and never reset it, which would block every later loadPage.
        loadingPage = false;
        pageNo = 1;
        hasMore = true;
        rows.clear();
        adapter.notifyDataSetChanged();
        list.scrollToPosition(0);
        message.setVisibility(View.GONE);
        applyTheme();
        // Express has no list; its description, or a default text when empty, is shown instead.
        if (method == 3) {
            loading.setVisibility(View.GONE);
            showMessage(TextUtils.isEmpty(expressDesc) ? "暂无物流说明" : expressDesc);
        } else {
            loadPage(true);
        }
    }

    /**
     * Captures version, method and page before the async call so the callback can tell whether it
     * still belongs to the current request.
     */
    private void loadPage(boolean first) {
        if (loadingPage || !hasMore) {
            return;
        }
        final int version = ++requestVersion;
        final int method = currentMethod;
        final int page = pageNo;
        loadingPage = true;
        loading.setVisibility(View.VISIBLE);
        if (first) {
            message.setVisibility(View.GONE);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("fromLatLng", TextUtils.isEmpty(fromLatLng) ? "" : fromLatLng);
        params.put("pageNo", page);
        params.put("pageSize", PAGE_SIZE);
        // The stage endpoint takes a stageid, defaulting to "0" when absent; the store endpoint
        // takes the productId.
        if (method == 2) {
            params.put("stageid", TextUtils.isEmpty(stageId) ? "0" : stageId);
        } else {
            params.put("productId", productId);
        }
        String path = method == 2 ? "CommunityStore/GetProductStageList"
                : "CommunityStore/GetProductStoreList";
        activeCall = http.get(path, params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpStatus, String body) {
                if (version != requestVersion || method != currentMethod) {
                    return;
                }
                loadingPage = false;
                loading.setVisibility(View.GONE);
                try {
                    // Expects an object with success, msg and data.Stores / data.Total. Errors are
                    // shown only for the first page; a failed later page leaves pageNo and hasMore
                    // as they were, so the next scroll retries it.
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    if (!root.has("success") || !root.get("success").getAsBoolean()) {
                        if (first) {
                            showMessage(value(root, "msg", "门店加载失败"));
                        }
                        return;
                    }
                    JsonObject data = root.getAsJsonObject("data");
                    JsonArray stores = data == null ? null : data.getAsJsonArray("Stores");
                    int count = stores == null ? 0 : stores.size();
                    for (int i = 0; i < count; i++) {
                        JsonElement element = stores.get(i);
                        // Non-object entries are skipped but still count toward count, so a full
                        // page still signals more.
                        if (element.isJsonObject()) {
                            rows.add(element.getAsJsonObject());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // pageNo only advances after a successful parse.
                    pageNo = page + 1;
                    int total = number(data, "Total", -1);
                    // Example with Total 45: page 2 brings rows to 40 < 45, so more; page 3
                    // returns 5, not 20, so done. With Total 40, page 2 is full but 40 is not <
                    // 40, so done. A missing Total gives -1 and only the full-page rule applies.
                    hasMore = count == PAGE_SIZE
                            && (total < 0 || rows.size() < total);
                    if (rows.isEmpty()) {
                        showMessage("暂无适用门店");
                    } else {
                        message.setVisibility(View.GONE);
                    }
                } catch (Exception error) {
                    if (first) {
                        showMessage("门店数据解析失败");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull IOException error) {
                // Same stale-response guard as onResponse; cancelled calls reported here are
                // dropped by it.
                if (version != requestVersion || method != currentMethod) {
                    return;
                }
                loadingPage = false;
                loading.setVisibility(View.GONE);
                if (first) {
                    showMessage("门店加载失败，请检查网络");
                }
            }
        });
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Rechecks coordinates and that some app can handle the intent, and still catches the case
     * where none can at launch time.
     */
    private void openMap(JsonObject store) {
        String latitude = value(store, "Latitude", "");
        String longitude = value(store, "Longitude", "");
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return;
        }
        Intent intent = mapIntent(latitude, longitude,
                value(store, "ShopBranchName", "门店"));
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Builds a geo: URI at the coordinates whose encoded query labels the point as
     * "lat,lng(name)".
     */
    private Intent mapIntent(String latitude, String longitude, String name) {
        String encodedName = Uri.encode(latitude + "," + longitude + "(" + name + ")");
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + encodedName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Returns fallback for a missing field, a JSON null, or an element getAsString rejects such as
     * an object or array.
     */
    private static String value(JsonObject object, String name, String fallback) {
        try {
            JsonElement element = object.get(name);
            return element == null || element.isJsonNull() ? fallback : element.getAsString();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Any failure gives fallback: a null object or missing field throws on access, as does a
     * non-numeric value.
     */
    private static int number(JsonObject object, String name, int fallback) {
        try {
            return object.get(name).getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    @Override
    protected void onDestroy() {
        // Bumping the version makes any pending callback ignore its result after the activity is
        // gone.
        requestVersion++;
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
        if (themeCallback != null) {
            MymThemeManager.get().removeCallback(themeCallback);
        }
        super.onDestroy();
    }

    /**
     * Called only with 1..3; any value other than 1 or 2 gets the third label.
     */
    private static String defaultName(int method) {
        return method == 1 ? "门店自提" : method == 2 ? "驿站自提" : "物流快递";
    }

    /**
     * Renders rows directly, so every change to rows must be followed by a notify call.
     */
    private final class StoreAdapter extends RecyclerView.Adapter<StoreHolder> {
        @NonNull
        @Override
        public StoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StoreHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mym_store_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StoreHolder holder, int position) {
            JsonObject store = rows.get(position);
            holder.name.setText(value(store, "ShopBranchName", "门店"));
            String distance = value(store, "DistanceUnit", "");
            holder.distance.setText(TextUtils.isEmpty(distance) ? "" : "距您" + distance);
            holder.address.setText(value(store, "AddressDetail", ""));
            String latitude = value(store, "Latitude", "");
            String longitude = value(store, "Longitude", "");
            // Checked on every bind; when no map app resolves, the listener is set to null so a
            // recycled view never keeps a previous row's click.
            boolean canOpen = !TextUtils.isEmpty(latitude)
                    && !TextUtils.isEmpty(longitude)
                    && mapIntent(latitude, longitude,
                    value(store, "ShopBranchName", "门店"))
                    .resolveActivity(getPackageManager()) != null;
            holder.itemView.setOnClickListener(canOpen
                    ? view -> openMap(store) : null);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private static final class StoreHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView distance;
        final TextView address;

        StoreHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.mym_store_list_name);
            distance = itemView.findViewById(R.id.mym_store_list_distance);
            address = itemView.findViewById(R.id.mym_store_list_address);
        }
    }

    /**
     * Fills a strip of the given pixel height along the bottom edge of its bounds, used as the
     * active tab's underline.
     */
    private static final class BottomLineDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int height;

        BottomLineDrawable(int color, int height) {
            paint.setColor(color);
            this.height = height;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawRect(getBounds().left, getBounds().bottom - height,
                    getBounds().right, getBounds().bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the bottom strip is painted and the rest stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
