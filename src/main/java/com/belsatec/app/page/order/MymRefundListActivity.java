/*
 * Shows the after-sale records of one order as a paged list. Refreshing restarts at page 1, and
 * scrolling near the bottom fetches the next page. `load` sends the GET request. Its callback
 * parses the JSON into `refunds`, which is the one list that the adapter and the scroll listener
 * both read. The `loading` and `end` flags stop overlapping requests and requests past the last
 * page. Every issued call is kept so that `onDestroy` can cancel it.
 */
package com.belsatec.app.page.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/** 售后列表页，按订单分页加载售后记录。 */
public final class MymRefundListActivity extends AppCompatActivity {
    /**
     * Sent as the page size and also used to detect the last page: a reply with fewer items than
     * this marks the list as complete.
     */
    private static final int PAGE_SIZE = 10;
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Grows by one call per request and is only emptied in `onDestroy`.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Rows are the raw JSON objects from the server, read by the adapter and compared against the
     * last visible position by the scroll listener.
     */
    private final List<JsonObject> refunds = new ArrayList<>();
    private RefundAdapter adapter;
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private View empty;
    private String orderId = "0";
    /**
     * The page number the next request will ask for, not the last page already shown.
     */
    private int page = 1;
    private boolean loading;
    private boolean end;

    /**
     * Converts the int id to text so both overloads pass the same string extra.
     */
    public static void open(Context context, int orderId) { open(context, String.valueOf(orderId)); }

    public static void open(Context context, String orderId) {
        Intent intent = new Intent(context, MymRefundListActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before `setContentView`, so `bind` and `load` never run and no view fields are
        // set when the user is logged out.
        if (!MymSession.isLoggedIn()) { MymSession.handleUnauthorized(); finish(); return; }
        setContentView(R.layout.activity_mym_refund_list);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_refund_page));
        orderId = getIntent().getStringExtra("orderId");
        // A missing extra falls back to "0", which is still sent as the `OrderId` parameter.
        if (orderId == null) orderId = "0";
        bind(); load(false);
    }

    private void bind() {
        int color = MymThemeManager.get().primary();
        findViewById(R.id.mym_refund_toolbar).setBackgroundColor(color);
        findViewById(R.id.mym_refund_back).setOnClickListener(v -> finish());
        refresh = findViewById(R.id.mym_refund_refresh);
        recycler = findViewById(R.id.mym_refund_list);
        empty = findViewById(R.id.mym_refund_empty);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new RefundAdapter();
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
        refresh.setColorSchemeColors(color);
        refresh.setOnRefreshListener(() -> load(false));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, and nothing fires while a request is running or
                // after the last page.
                if (dy <= 0 || loading || end) return;
                // Fetches early, once the last visible row is within three of the end; with 10
                // rows, index 7 is enough (7 >= 10 - 3).
                if (manager.findLastVisibleItemPosition() >= refunds.size() - 3) load(true);
            }
        });
    }

    private void load(boolean loadMore) {
        // Only one request runs at a time, so a pull-to-refresh that arrives during a load-more is
        // dropped.
        if (loading) return;
        loading = true;
        // A refresh asks for page 1; `page` and `end` change only once a reply parses, so the
        // parameters below use page 1.
        final int requestPage = loadMore ? page : 1;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("OrderId", orderId);
        params.put("pageIndex", requestPage);
        params.put("pageSize", PAGE_SIZE);
        calls.add(http.get("MyOrderRefund/GetList", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                // Both outcomes clear the flag and the spinner first, so an error cannot leave
                // loading stuck and block later requests.
                loading = false; refresh.setRefreshing(false);
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // `bool` accepts "true" in any letter case or "1"; anything else shows the
                    // server's `msg`, or the default text.
                    if (!bool(root, "success")) { toast(text(root, "msg", "售后列表加载失败")); return; }
                    JsonObject data = object(root, "data");
                    // 列表字段可能为 Data 或 data
                    JsonArray array = array(data, "Data");
                    // An empty `Data` array, or a missing one, falls back to `data`.
                    if (array.size() == 0) array = array(data, "data");
                    // The old rows are cleared only after a reply parses successfully, so a failed
                    // refresh keeps the current list on screen.
                    if (!loadMore) refunds.clear();
                    for (JsonElement element : array) {
                        if (element.isJsonObject()) refunds.add(element.getAsJsonObject());
                    }
                    // A full page of 10 moves `page` from 1 to 2; a reply of 7 sets `end` and
                    // leaves `page` at the requested page.
                    end = array.size() < PAGE_SIZE;
                    page = end ? requestPage : requestPage + 1; adapter.notifyDataSetChanged();
                    boolean isEmpty = refunds.isEmpty();
                    empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    // The empty view and the list swap places, so an empty result hides the
                    // refresh layout as well.
                    refresh.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                } catch (Exception e) { toast("售后数据解析失败"); }
            }
            @Override public void onFailure(IOException e) { loading = false; refresh.setRefreshing(false); toast("售后列表加载失败"); }
        }));
    }

    @Override protected void onDestroy() {
        // Cancels every call issued during the activity's life, including finished ones, so no
        // callback touches views after destruction.
        for (Call call : calls) if (call != null) call.cancel();
        calls.clear(); super.onDestroy();
    }

    private void toast(String message) { Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); }

    private final class RefundAdapter extends RecyclerView.Adapter<RefundAdapter.Holder> {
        @Override public Holder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_refund, parent, false);
            MymRpx.scaleDesignTree(parent.getContext(), view); return new Holder(view);
        }
        @Override public void onBindViewHolder(Holder holder, int position) {
            JsonObject refund = refunds.get(position);
            holder.orderNo.setText("订单号：" + text(refund, "OrderId", ""));
            holder.status.setText(text(refund, "StatusText", ""));
            // Rows are recycled, so product views from an earlier binding are removed before this
            // refund's items are added.
            holder.products.removeAllViews();
            for (JsonElement element : array(refund, "LineItems")) {
                if (element.isJsonObject()) addProduct(holder.products, element.getAsJsonObject());
            }
            String total = text(refund, "OrderTotal", "0.00");
            String amount = text(refund, "RefundAmount", "0.00");
            holder.amount.setText("交易金额：¥" + total + "    退款金额：¥" + amount);
            // Tries `AfterSaleId`, then `RefundId`, then `Id`. Only a missing or JSON-null key
            // falls through; a present empty string stops the chain at "".
            String id = text(refund, "AfterSaleId", text(refund, "RefundId", text(refund, "Id", "")));
            holder.itemView.setOnClickListener(v -> {
                // Both an empty id and "0" count as missing.
                if (TextUtils.isEmpty(id) || "0".equals(id)) toast("售后编号缺失，无法查看详情");
                else MymRefundDetailActivity.open(MymRefundListActivity.this, id);
            });
        }
        private void addProduct(LinearLayout layout, JsonObject item) {
            View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.item_mym_refund_product, layout, false);
            MymRpx.scaleDesignTree(layout.getContext(), view);
            String image = text(item, "Image", "");
            // Values starting with "http" (which includes https) are used as they are; all others,
            // including "", go through `MymApiConfig.image`.
            if (!image.startsWith("http")) image = MymApiConfig.image(image);
            ((SimpleDraweeView) view.findViewById(R.id.mym_refund_product_image)).setImageURI(image);
            ((TextView) view.findViewById(R.id.mym_refund_product_name)).setText(text(item, "Name", ""));
            ((TextView) view.findViewById(R.id.mym_refund_product_spec)).setText(text(item, "SkuText", ""));
            layout.addView(view);
        }
        @Override public int getItemCount() { return refunds.size(); }
        final class Holder extends RecyclerView.ViewHolder {
            final TextView orderNo; final TextView status; final TextView amount; final LinearLayout products;
            Holder(View view) { super(view); orderNo = view.findViewById(R.id.mym_refund_order_no); status = view.findViewById(R.id.mym_refund_status); amount = view.findViewById(R.id.mym_refund_amount); products = view.findViewById(R.id.mym_refund_products); }
        }
    }

    /**
     * Returns an empty object instead of throwing, so callers can chain lookups without null
     * checks.
     */
    private static JsonObject object(JsonObject root, String name) { try { JsonElement e = root == null ? null : root.get(name); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); } catch (Exception e) { return new JsonObject(); } }
    /**
     * A missing key or a non-array value gives an empty array, which makes the loops above do
     * nothing.
     */
    private static JsonArray array(JsonObject root, String name) { try { JsonElement e = root == null ? null : root.get(name); return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); } catch (Exception e) { return new JsonArray(); } }
    /**
     * A key that holds an object or array makes `getAsString` throw, and the method then returns
     * the fallback.
     */
    private static String text(JsonObject root, String name, String fallback) { try { JsonElement e = root == null ? null : root.get(name); return e != null && !e.isJsonNull() ? e.getAsString() : fallback; } catch (Exception e) { return fallback; } }
    /**
     * A missing key reads as "false", so the result is false.
     */
    private static boolean bool(JsonObject root, String name) { String v = text(root, name, "false"); return "true".equalsIgnoreCase(v) || "1".equals(v); }
}
