/*
 * Shows the after-sales state of one order on two tabs: the order's products, each of which can
 * start or open an after-sales case, and a paged list of the order's refund records. onCreate
 * checks the session, binds the views, then starts the order-detail and refund-list requests side
 * by side, and every later resume repeats both requests so the page reflects work done on the
 * pages it opened. The order and branch objects feed both the product rows and their click
 * handlers. The records list, paging counters and loading flag are shared by the loader, the
 * scroll listener and the adapter. Every request is kept in calls so onDestroy can cancel it.
 */
package com.belsatec.app.page.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.page.store.MymShowcaseActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/** After-sales page of an order: an apply tab with the order's products and a paged refund record tab. */
public final class MymOrderAfterSalesActivity extends AppCompatActivity {
    /**
     * Serves both as the requested page size and as the end test: a reply with fewer rows than
     * this marks the last page.
     */
    private static final int PAGE_SIZE = 20;
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every request started here is appended and never removed, so onDestroy can cancel whatever
     * is still running.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Filled only by loadRecords and read directly by RecordAdapter, so each change must be
     * followed by notifyDataSetChanged.
     */
    private final List<JsonObject> records = new ArrayList<>();

    private String orderId;
    /**
     * Starts as an empty object so the lookups in renderOrder and the click handlers have
     * something to read before the first reply.
     */
    private JsonObject order = new JsonObject();
    private JsonObject branch = new JsonObject();
    /**
     * Remembered so that each records reply can call selectTab again and refresh which view is
     * visible without changing the tab.
     */
    private int currentTab;
    /**
     * Next page to request, 1-based; it advances only after a full page arrives.
     */
    private int page = 1;
    /**
     * True while a records request is in flight; it blocks overlapping requests and keeps the
     * empty view hidden until a reply arrives.
     */
    private boolean loadingRecords;
    private boolean recordsEnd;
    /**
     * The first onResume comes right after onCreate has already started both loads, so it must be
     * skipped to avoid duplicate requests.
     */
    private boolean firstResume = true;

    private View applyPage;
    private SwipeRefreshLayout recordPage;
    private View empty;
    private View loadingView;
    private LinearLayout products;
    private TextView applyText;
    private TextView recordText;
    private View applyLine;
    private View recordLine;
    private RecyclerView recordList;
    private RecordAdapter adapter;

    /**
     * Returns without starting anything when there is no context or no order id.
     */
    public static void open(final Context context, final String orderId) {
        if (context == null || TextUtils.isEmpty(orderId)) return;
        context.startActivity(new Intent(context, MymOrderAfterSalesActivity.class)
                .putExtra("orderId", orderId));
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session check runs before setContentView, so a logged-out user never sees the layout
        // or sends a request.
        if (!MymSession.isLoggedIn()) {
            MymSession.handleUnauthorized();
            finish();
            return;
        }
        setContentView(R.layout.activity_mym_order_after_sales);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_after_sales_page));
        orderId = getIntent().getStringExtra("orderId");
        // bind must come first because selectTab and both loaders use the view fields it assigns.
        bind();
        selectTab(0);
        loadOrder();
        loadRecords(false);
    }

    @Override protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }
        // Reloads after returning from another page, for example after a refund was applied for,
        // so product labels and records are current; loadRecords returns early if a records
        // request is still running.
        loadOrder();
        loadRecords(false);
    }

    private void bind() {
        final int theme = MymThemeManager.get().primary();
        findViewById(R.id.mym_after_sales_toolbar).setBackgroundColor(theme);
        findViewById(R.id.mym_after_sales_back).setOnClickListener((v) -> finish());
        applyPage = findViewById(R.id.mym_after_sales_apply_page);
        recordPage = findViewById(R.id.mym_after_sales_record_page);
        empty = findViewById(R.id.mym_after_sales_empty);
        ((com.facebook.drawee.view.SimpleDraweeView) findViewById(R.id.mym_after_sales_empty_image))
                .setImageURI(Uri.parse(MymApiConfig.image("Images/no-order.png")));
        loadingView = findViewById(R.id.mym_after_sales_loading);
        products = findViewById(R.id.mym_after_sales_products);
        applyText = findViewById(R.id.mym_after_sales_apply_text);
        recordText = findViewById(R.id.mym_after_sales_record_text);
        applyLine = findViewById(R.id.mym_after_sales_apply_line);
        recordLine = findViewById(R.id.mym_after_sales_record_line);
        findViewById(R.id.mym_after_sales_apply_tab).setOnClickListener((v) -> selectTab(0));
        findViewById(R.id.mym_after_sales_record_tab).setOnClickListener((v) -> selectTab(1));
        recordList = findViewById(R.id.mym_after_sales_records);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new RecordAdapter();
        recordList.setLayoutManager(manager);
        recordList.setAdapter(adapter);
        recordPage.setColorSchemeColors(theme);
        // Pull-to-refresh restarts paging from page 1; if a request is already running the call is
        // ignored, and that request's reply stops the spinner.
        recordPage.setOnRefreshListener(() -> loadRecords(false));
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only downward scrolls may fetch more, and never while a request is running or
                // after the last page.
                if (dy <= 0 || loadingRecords || recordsEnd) return;
                // Prefetches when the last visible row is within three of the end: with 20 records
                // loaded, reaching index 17 requests the next page.
                if (manager.findLastVisibleItemPosition() >= records.size() - 3) {
                    loadRecords(true);
                }
            }
        });
    }

    private void selectTab(final int tab) {
        currentTab = tab;
        final int theme = MymThemeManager.get().primary();
        applyText.setTextColor(tab == 0 ? theme : 0xff666666);
        recordText.setTextColor(tab == 1 ? theme : 0xff666666);
        applyLine.setBackgroundColor(tab == 0 ? theme : 0x00000000);
        recordLine.setBackgroundColor(tab == 1 ? theme : 0x00000000);
        applyPage.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        // The list shows only when there is at least one record, and the empty view only once
        // loading has finished, so during the first load on this tab neither one shows.
        recordPage.setVisibility(tab == 1 && !records.isEmpty() ? View.VISIBLE : View.GONE);
        empty.setVisibility(tab == 1 && records.isEmpty() && !loadingRecords
                ? View.VISIBLE : View.GONE);
    }

    private void loadOrder() {
        // Without an order id the page cannot load anything, so it closes after the message.
        if (TextUtils.isEmpty(orderId)) {
            toast("缺少订单编号");
            finish();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final Map<String, Object> params = new LinkedHashMap<>();
        // The parameters go into a LinkedHashMap, so they are sent in the order they are put in.
        params.put("fromLatLng", "");
        params.put("orderId", orderId);
        params.put("version", 1);
        calls.add(http.get("MyOrder/GetOrderDetail", params, false,
                new MymHttpClient.ResultCallback() {
            @Override public void onResponse(final int status, final String body) {
                // The spinner is hidden before parsing so that it also goes away when the reply is
                // rejected or cannot be parsed.
                loadingView.setVisibility(View.GONE);
                try {
                    // Throws on a body that is not a JSON object; the catch below turns that into
                    // a toast rather than a crash.
                    final JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    if (!MymOrderDetailActivity.bool(json, "success")) {
                        toast(MymOrderDetailActivity.text(json, "msg", "订单加载失败"));
                        return;
                    }
                    order = MymOrderDetailActivity.object(json, "data");
                    renderOrder();
                } catch (final Exception e) {
                    toast("订单数据解析失败");
                }
            }

            @Override public void onFailure(final IOException e) {
                loadingView.setVisibility(View.GONE);
                toast("订单加载失败");
            }
        }));
    }

    private void renderOrder() {
        // Shop name and id are looked up in BranchInfo first and then on the order itself; with
        // neither, the id becomes "0".
        branch = MymOrderDetailActivity.object(order, "BranchInfo");
        final String shopName = MymOrderDetailActivity.text(branch, "ShopBranchName",
                MymOrderDetailActivity.text(order, "ShopBranchName", "总店"));
        ((TextView) findViewById(R.id.mym_after_sales_shop)).setText(shopName + "  ›");
        final TextView status = findViewById(R.id.mym_after_sales_order_status);
        status.setText(MymOrderDetailActivity.text(order, "StatusText", ""));
        status.setTextColor(MymThemeManager.get().primary());
        // The handler reads branch and order when tapped, so it uses the order from the latest
        // reply.
        findViewById(R.id.mym_after_sales_shop_row).setOnClickListener((v) ->
                MymShowcaseActivity.open(this,
                        MymOrderDetailActivity.text(branch, "Id",
                                MymOrderDetailActivity.text(order, "ShopId", "0")), shopName,
                        MymOrderDetailActivity.text(branch, "Logo", ""), false,
                        MymOrderDetailActivity.text(order, "CurrentId", "")));
        // The rows are cleared first because renderOrder runs again on every resume, and without
        // this the products would repeat.
        products.removeAllViews();
        for (final com.google.gson.JsonElement item : MymOrderDetailActivity.array(order, "LineItems")) {
            // Elements of LineItems that are not JSON objects are skipped.
            if (item.isJsonObject()) addProduct(item.getAsJsonObject());
        }
    }

    private void addProduct(final JsonObject product) {
        final View row = LayoutInflater.from(this).inflate(
                R.layout.item_mym_after_sale_product, products, false);
        MymRpx.scaleDesignTree(this, row);
        final String image = MymOrderDetailActivity.text(product, "ProductImage", "");
        // Absolute URLs are used as they are; any other value is treated as a path and passed
        // through MymApiConfig.image.
        final String url = image.startsWith("http") ? image : MymApiConfig.image(image);
        ((com.facebook.drawee.view.SimpleDraweeView) row.findViewById(R.id.mym_order_product_image))
                .setImageURI(Uri.parse(url));
        ((TextView) row.findViewById(R.id.mym_order_product_name))
                .setText(MymOrderDetailActivity.text(product, "ProductName", ""));
        ((TextView) row.findViewById(R.id.mym_order_product_spec)).setText(
                MymOrderDetailActivity.text(product, "Size", "") + " "
                        + MymOrderDetailActivity.text(product, "Color", "") + " "
                        + MymOrderDetailActivity.text(product, "Version", ""));
        ((TextView) row.findViewById(R.id.mym_order_product_price))
                .setText("￥" + MymOrderDetailActivity.text(product, "Price", "0.00"));
        ((TextView) row.findViewById(R.id.mym_order_product_count))
                .setText("x " + MymOrderDetailActivity.integer(product, "Count", 1));
        // The label is hidden when the product has no after-sale text, so only products that show
        // it can start checkRefund.
        final TextView afterSale = row.findViewById(R.id.mym_order_product_after_sale);
        final String afterText = MymOrderDetailActivity.text(product, "AfterSaleTxt", "");
        afterSale.setText(afterText);
        afterSale.setVisibility(TextUtils.isEmpty(afterText) ? View.GONE : View.VISIBLE);
        afterSale.setOnClickListener((v) -> checkRefund(product));
        row.setOnClickListener((v) -> MymProductDetailActivity.open(this,
                MymOrderDetailActivity.text(product, "ProductId", "0"),
                MymOrderDetailActivity.text(product, "JdSkuId", "0"),
                MymOrderDetailActivity.text(branch, "Id",
                        MymOrderDetailActivity.text(order, "ShopId", "0")),
                MymOrderDetailActivity.text(product, "SkuId", "")));
        products.addView(row);
    }

    private void checkRefund(final JsonObject product) {
        // The line-item id comes from Id, then OrderItemId, then 0, and is used both for the check
        // request and for a new application.
        final int itemId = MymOrderDetailActivity.integer(product, "Id",
                MymOrderDetailActivity.integer(product, "OrderItemId", 0));
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderId", orderId);
        params.put("itemId", itemId);
        params.put("isnew", true);
        calls.add(http.get("MyOrderRefund/CheckJdIsCanAfsApply", params, false,
                new MymHttpClient.ResultCallback() {
            @Override public void onResponse(final int status, final String body) {
                try {
                    final JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    if (!MymOrderDetailActivity.bool(json, "success")) {
                        toast(MymOrderDetailActivity.text(json, "msg", "暂时无法申请售后"));
                        return;
                    }
                    final String url = MymOrderDetailActivity.text(
                            MymOrderDetailActivity.object(json, "data"), "url", "");
                    // A non-empty url in the reply takes priority: the web page opens and the
                    // refund state of the product is not looked at.
                    if (!TextUtils.isEmpty(url)) {
                        MymWebViewActivity.open(MymOrderAfterSalesActivity.this, url);
                        return;
                    }
                    // The refund state comes from the order loaded earlier, not from this reply,
                    // so it is only as fresh as the last loadOrder.
                    final JsonObject refund = MymOrderDetailActivity.object(product, "Refund");
                    final int refundStatus = MymOrderDetailActivity.integer(refund, "Status", -1);
                    final String refundId = MymOrderDetailActivity.text(refund, "Id", "");
                    // An existing refund id opens its detail page, unless its status is 5 or 7;
                    // those statuses, like a missing id, lead to a new application instead.
                    if (!TextUtils.isEmpty(refundId) && refundStatus != 5
                            && refundStatus != 7) {
                        MymRefundDetailActivity.open(MymOrderAfterSalesActivity.this, refundId);
                    } else {
                        MymRefundApplyActivity.open(MymOrderAfterSalesActivity.this,
                                orderId, itemId, MymOrderDetailActivity.integer(order, "OrderType", -1));
                    }
                } catch (final Exception e) {
                    toast("售后状态解析失败");
                }
            }
            @Override public void onFailure(final IOException e) {
                toast("售后状态检查失败");
            }
        }));
    }

    private void loadRecords(final boolean append) {
        // Only one records request may run at a time, and nothing is requested without an order
        // id.
        if (loadingRecords || TextUtils.isEmpty(orderId)) return;
        loadingRecords = true;
        // A non-append load is a refresh: paging starts over, while the old rows stay on screen
        // until the reply arrives.
        if (!append) {
            page = 1;
            recordsEnd = false;
        }
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("OrderId", orderId);
        params.put("pageIndex", page);
        params.put("pageSize", PAGE_SIZE);
        calls.add(http.get("MyOrderRefund/GetList", params, false,
                new MymHttpClient.ResultCallback() {
            @Override public void onResponse(final int status, final String body) {
                // The flag and the spinner are reset before parsing, so a bad reply can neither
                // block later loads nor leave the spinner running.
                loadingRecords = false;
                recordPage.setRefreshing(false);
                try {
                    final JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    if (!MymOrderDetailActivity.bool(json, "success")) {
                        toast(MymOrderDetailActivity.text(json, "msg", "售后记录加载失败"));
                        selectTab(currentTab);
                        return;
                    }
                    final JsonObject data = MymOrderDetailActivity.object(json, "data");
                    JsonArray rows = MymOrderDetailActivity.array(data, "Data");
                    // The rows are read from Data, and from data when Data gives none.
                    if (rows.size() == 0) rows = MymOrderDetailActivity.array(data, "data");
                    // Old rows are cleared only after a successful reply, so a failed refresh
                    // keeps the list that is already shown.
                    if (!append) records.clear();
                    for (final com.google.gson.JsonElement item : rows) {
                        if (item.isJsonObject()) records.add(item.getAsJsonObject());
                    }
                    // With a page size of 20, a page-1 reply of 20 rows sets page to 2; a page-2
                    // reply of 7 rows then sets recordsEnd and page stays 2. When the last page is
                    // exactly full, one more request returning no rows is needed to reach the end.
                    recordsEnd = rows.size() < PAGE_SIZE;
                    if (!recordsEnd) page++;
                    adapter.notifyDataSetChanged();
                    // The visibility of list and empty view depends on the records and on the
                    // loading flag, so it is worked out again after every reply, failures
                    // included.
                    selectTab(currentTab);
                } catch (final Exception e) {
                    toast("售后记录解析失败");
                    selectTab(currentTab);
                }
            }
            @Override public void onFailure(final IOException e) {
                loadingRecords = false;
                recordPage.setRefreshing(false);
                toast("售后记录加载失败");
                selectTab(currentTab);
            }
        }));
    }

    private void toast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override protected void onDestroy() {
        // Calls that have already finished are in the list too; cancelling all of them stops
        // callbacks from reaching views after the activity is gone.
        for (final Call call : calls) if (call != null) call.cancel();
        calls.clear();
        super.onDestroy();
    }

    /**
     * Reads the activity's records list directly instead of keeping its own copy, and opens refund
     * details through the activity.
     */
    private final class RecordAdapter
            extends RecyclerView.Adapter<RecordAdapter.Holder> {
        @Override public Holder onCreateViewHolder(final ViewGroup parent, final int type) {
            final View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mym_refund, parent, false);
            MymRpx.scaleDesignTree(parent.getContext(), row);
            return new Holder(row);
        }

        @Override public void onBindViewHolder(final Holder holder, final int position) {
            final JsonObject record = records.get(position);
            holder.orderNo.setText("订单号：" + MymOrderDetailActivity.text(record, "OrderId", ""));
            holder.status.setText(MymOrderDetailActivity.text(record, "StatusText", ""));
            holder.status.setTextColor(MymThemeManager.get().primary());
            // Held views are reused for other records, so the product rows of the last record
            // bound must be removed first.
            holder.products.removeAllViews();
            final JsonArray lines = MymOrderDetailActivity.array(record, "LineItems");
            for (int i = 0; i < lines.size(); i++) {
                final com.google.gson.JsonElement item = lines.get(i);
                if (item.isJsonObject()) {
                    // The last element of LineItems is marked so that its row hides the divider.
                    addRecordProduct(holder.products, item.getAsJsonObject(), i == lines.size() - 1);
                }
            }
            holder.tradeAmount.setText("交易金额：￥"
                    + MymOrderDetailActivity.text(record, "OrderTotal", "0.00"));
            holder.amount.setText("退款金额：￥"
                    + MymOrderDetailActivity.text(record, "RefundAmount", "0.00"));
            // The detail id is taken from AfterSaleId, then RefundId, then Id, and is an empty
            // string when none of them is present.
            final String detailId = MymOrderDetailActivity.text(record, "AfterSaleId",
                    MymOrderDetailActivity.text(record, "RefundId",
                            MymOrderDetailActivity.text(record, "Id", "")));
            holder.itemView.setOnClickListener((v) -> {
                // An empty id or "0" cannot open a detail page, so the tap only shows a message.
                if (TextUtils.isEmpty(detailId) || "0".equals(detailId)) {
                    toast("售后编号缺失，无法查看详情");
                    return;
                }
                MymRefundDetailActivity.open(MymOrderAfterSalesActivity.this, detailId);
            });
        }

        private void addRecordProduct(final LinearLayout parent, final JsonObject product,
                                      final boolean last) {
            final View row = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_mym_refund_product, parent, false);
            MymRpx.scaleDesignTree(parent.getContext(), row);
            final String image = MymOrderDetailActivity.text(product, "Image", "");
            ((com.facebook.drawee.view.SimpleDraweeView) row.findViewById(R.id.mym_refund_product_image))
                    .setImageURI(image.startsWith("http") ? image : MymApiConfig.image(image));
            ((TextView) row.findViewById(R.id.mym_refund_product_name))
                    .setText(MymOrderDetailActivity.text(product, "Name", ""));
            ((TextView) row.findViewById(R.id.mym_refund_product_spec))
                    .setText(MymOrderDetailActivity.text(product, "SkuText", ""));
            row.findViewById(R.id.mym_refund_product_divider)
                    .setVisibility(last ? View.GONE : View.VISIBLE);
            parent.addView(row);
        }

        @Override public int getItemCount() { return records.size(); }

        /**
         * Looks up the record's views once when the holder is created, so binding does not search
         * the row's views again.
         */
        final class Holder extends RecyclerView.ViewHolder {
            final TextView orderNo;
            final TextView status;
            final TextView tradeAmount;
            final TextView amount;
            final LinearLayout products;

            Holder(final View view) {
                super(view);
                orderNo = view.findViewById(R.id.mym_refund_order_no);
                status = view.findViewById(R.id.mym_refund_status);
                tradeAmount = view.findViewById(R.id.mym_refund_trade_amount);
                amount = view.findViewById(R.id.mym_refund_amount);
                products = view.findViewById(R.id.mym_refund_products);
            }
        }
    }
}
