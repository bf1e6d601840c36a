/*
 * Shows the signed-in user's orders as a paged list loaded from MyOrder/GetOrders, filtered by a
 * status code and a search keyword. load() is the single entry point for fetching. The loading
 * flag keeps it to one request at a time; the first page replaces the orders list and later pages
 * are appended to it. OrderAdapter renders each JSON order and builds its action buttons from
 * orderStatus, DeliveryType, PaymentType and OrderType, and those buttons call pay, mutate,
 * openLogistics or shareOrder, which issue more requests and usually reload page one. A
 * return-refresh path keeps the scroll position across reloads, defers a refresh that arrives
 * mid-load, and can re-poll a watched order up to three times. Every request is recorded in calls
 * so onDestroyView can cancel it.
 */
package com.belsatec.app.page.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.gift.MymGiftShareActivity;
import com.belsatec.app.page.store.MymShowcaseActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymOrderListFragment extends Fragment {
    /**
     * Parallel to STATES by index. showFilter and updateFilter both walk the two arrays together,
     * so they must keep the same length and order.
     */
    private static final String[] STATE_NAMES = {"全部状态", "待付款", "待收货", "待评价", "已完成", "已取消", "售后"};
    /**
     * Sentinel that is never sent to the server. Picking it in the filter opens the refund list
     * and leaves status unchanged.
     */
    private static final int STATE_AFTER_SALE = -100;
    private static final int[] STATES = {0, 1, 9, 99, 5, 4, STATE_AFTER_SALE};
    /**
     * Also the end-of-list test: a response with fewer rows than this marks the last page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Matched in onActivityResult to pick up the keyword returned by the search screen.
     */
    private static final int REQUEST_ORDER_SEARCH = 22081;

    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every request started by this fragment is added here so onDestroyView can cancel whatever is
     * still in flight.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Backing list for OrderAdapter. A first-page load clears it and later pages append to it,
     * always on the main thread inside the response callback.
     */
    private final List<JsonObject> orders = new ArrayList<>();
    private OrderAdapter adapter;
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private TextView empty, filter, search;
    /**
     * Sent as the status query value. 0 is the default, and both search paths reset it to 0.
     */
    private int status;
    /**
     * Next page to request. It starts at 1 on every full reload and advances only after a full
     * page arrives.
     */
    private int page = 1;
    /**
     * loading blocks overlapping load() calls. end stops the scroll listener from asking for more
     * pages.
     */
    private boolean loading, end;
    /**
     * Set once the payment screen has been launched, so the next onResume reloads the list.
     */
    private boolean reloadOnResume;
    /**
     * Records a return refresh that arrived while a load was running. runDeferredReturnRefresh
     * consumes it.
     */
    private boolean refreshAfterCurrentLoad;
    /**
     * Blocks a second share while the config, nickname and thumbnail chain is still running. Every
     * exit of that chain clears it.
     */
    private boolean preparingOrderShare;
    /**
     * Counts the delayed re-polls made for refundStatusOrderId. It is reset by watchRefundStatus.
     */
    private int refundStatusRetryCount;
    private Runnable refundStatusRetry;
    private String refundStatusOrderId = "";
    /**
     * -1 means there is no scroll position to restore after the next load.
     */
    private int pendingScrollPosition = -1;
    private int pendingScrollOffset;
    private String keyword = "";

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saved) {
        View view = inflater.inflate(R.layout.activity_mym_order_list, container, false);
        view.findViewById(R.id.mym_order_toolbar).setVisibility(View.GONE);
        view.findViewById(R.id.mym_order_source_tabs).setVisibility(View.GONE);
        // bind must run before load, because the load callback uses adapter, refresh and empty.
        MymRpx.scaleDesignTree(view.getContext(), view); bind(view); load(false); return view;
    }

    private void bind(View view) {
        int primary = MymThemeManager.get().primary(); refresh = view.findViewById(R.id.mym_order_refresh); recycler = view.findViewById(R.id.mym_order_list); empty = view.findViewById(R.id.mym_order_empty); filter = view.findViewById(R.id.mym_order_filter); search = view.findViewById(R.id.mym_order_search);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext()); adapter = new OrderAdapter(); recycler.setLayoutManager(manager); recycler.setAdapter(adapter); refresh.setColorSchemeColors(primary); refresh.setOnRefreshListener(() -> load(false));
        // Pages only on downward scrolls, once the last visible row is within three rows of the
        // end. With 10 orders, reaching index 7 triggers load(true) for page 2.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() { @Override public void onScrolled(RecyclerView r, int dx, int dy) { if (dy > 0 && !loading && !end && manager.findLastVisibleItemPosition() >= orders.size() - 3) load(true); } });
        filter.setOnClickListener(v -> showFilter());
        // The search screen returns its keyword through onActivityResult.
        search.setOnClickListener(v -> MymOrderSearchActivity.openForResult(this, REQUEST_ORDER_SEARCH, keyword));
        updateFilter();
    }

    /**
     * A non-null refresh means the view exists. The flag is cleared before refreshing so the
     * reload runs once.
     */
    @Override public void onResume() { super.onResume(); if (reloadOnResume && refresh != null) { reloadOnResume = false; refreshOrdersOnReturn(); } }

    /**
     * Captures the first visible row and its top offset inside the padding, so
     * restoreScrollPosition can put the same row back in the same place after a full reload.
     * Example: row 4 with top 30 px and padding 10 gives offset 20. An empty list just reloads.
     */
    private void reloadKeepingPosition() {
        LinearLayoutManager manager = recycler == null ? null : (LinearLayoutManager) recycler.getLayoutManager();
        if (manager == null || adapter == null || adapter.getItemCount() == 0) { load(false); return; }
        pendingScrollPosition = manager.findFirstVisibleItemPosition();
        View first = manager.findViewByPosition(pendingScrollPosition);
        pendingScrollOffset = first == null ? 0 : first.getTop() - recycler.getPaddingTop();
        load(false);
    }

    private void restoreScrollPosition() {
        if (pendingScrollPosition < 0 || recycler == null) return;
        // Clamps the position to the new list size. A saved 12 with only 10 rows scrolls to 9, and
        // an empty list uses 0.
        int position = Math.min(pendingScrollPosition, Math.max(0, adapter.getItemCount() - 1));
        int offset = pendingScrollOffset;
        // Cleared before scrolling so a later load does not apply the same position again.
        pendingScrollPosition = -1; pendingScrollOffset = 0;
        LinearLayoutManager manager = (LinearLayoutManager) recycler.getLayoutManager();
        if (manager != null) manager.scrollToPositionWithOffset(position, offset);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ORDER_SEARCH && resultCode == android.app.Activity.RESULT_OK && data != null) {
            // A missing extra becomes an empty keyword, which the server receives as
            // SearchKeyWords "".
            keyword = data.getStringExtra("keyword"); if (keyword == null) keyword = "";
            // A keyword search always resets the filter to status 0 and reloads from page one.
            status = 0; search.setText(TextUtils.isEmpty(keyword) ? "搜索订单" : keyword); updateFilter(); load(false);
        }
    }

    /**
     * Does nothing until the view exists, because refresh is null before onCreateView and after
     * onDestroyView.
     */
    public void refreshOrders() { if (refresh != null) load(false); }
    public void refreshOrdersOnReturn() {
        reloadOnResume = false;
        if (refresh == null) return;
        // load() would return early during a running load, so the request is recorded and replayed
        // when that load finishes.
        if (loading) { refreshAfterCurrentLoad = true; return; }
        reloadKeepingPosition();
    }

    /**
     * Starts watching one order. It resets the retry count, cancels any pending retry timer, and
     * reloads. The reloads that follow call checkRefundStatusAfterLoad.
     */
    public void watchRefundStatus(String orderId) {
        if (TextUtils.isEmpty(orderId)) return;
        refundStatusOrderId = orderId; refundStatusRetryCount = 0;
        if (recycler != null && refundStatusRetry != null) recycler.removeCallbacks(refundStatusRetry);
        refundStatusRetry = null;
        if (refresh != null) refreshOrdersOnReturn();
    }

    /**
     * Runs after each first-page load. Watching stops once the watched order shows orderStatus 4
     * or the status label 已关闭. Otherwise, including when the order is not in the list, a reload is
     * scheduled 1 s, 2 s and then 3 s later, for at most three retries.
     */
    private void checkRefundStatusAfterLoad() {
        if (TextUtils.isEmpty(refundStatusOrderId) || recycler == null) return;
        for (JsonObject order : orders) {
            if (!refundStatusOrderId.equals(text(order, "id", ""))) continue;
            if (integer(order, "orderStatus", -1) == 4 || "已关闭".equals(text(order, "status", ""))) {
                refundStatusOrderId = ""; refundStatusRetry = null; return;
            }
            break;
        }
        // A non-null refundStatusRetry means a timer is already queued, so a second one is not
        // stacked.
        if (refundStatusRetryCount >= 3 || refundStatusRetry != null) return;
        refundStatusRetryCount++;
        refundStatusRetry = () -> {
            refundStatusRetry = null;
            // The retry fires later, so it checks again that the fragment is attached and that the
            // order is still being watched.
            if (isAdded() && refresh != null && !TextUtils.isEmpty(refundStatusOrderId)) refreshOrdersOnReturn();
        };
        recycler.postDelayed(refundStatusRetry, refundStatusRetryCount * 1000L);
    }

    /**
     * Called from both response paths after loading has been cleared. Posting the reload lets the
     * current callback finish its rendering first.
     */
    private void runDeferredReturnRefresh() {
        if (!refreshAfterCurrentLoad || recycler == null || !isAdded()) return;
        refreshAfterCurrentLoad = false;
        recycler.post(() -> { if (isAdded() && refresh != null) reloadKeepingPosition(); });
    }

    private void load(boolean more) {
        // Appending a page must not jump to a scroll position saved for a full reload.
        if (more) clearPendingScroll();
        // A full reload restarts at page 1 and re-enables paging.
        if (loading || getActivity() == null) return; loading = true; if (!more) { page = 1; end = false; }
        // orderid is always 0. status, keyword and page come from fragment state.
        Map<String, Object> query = new LinkedHashMap<>(); query.put("status", status); query.put("pageIndex", page); query.put("pageSize", PAGE_SIZE); query.put("orderid", 0); query.put("SearchKeyWords", keyword);
        // loading and the spinner are reset before the isAdded check, so a detached fragment is
        // not left stuck in the loading state.
        calls.add(http.get("MyOrder/GetOrders", query, false, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code, String body) { loading = false; if (refresh != null) refresh.setRefreshing(false); if (!isAdded()) return; try {
            // On an unsuccessful response the server's msg is shown and the orders already on
            // screen stay untouched.
            JsonObject root = new JsonParser().parse(body).getAsJsonObject(); if (!bool(root, "success")) { clearPendingScroll(); toast(text(root, "msg", "订单加载失败")); return; } JsonArray rows = array(object(root, "data"), "rows"); if (!more) orders.clear();
            // Example: 10 rows means end is false and page becomes 2; 7 rows means end is true and
            // page stays. The refund check runs only after full reloads.
            for (JsonElement item : rows) if (item.isJsonObject()) orders.add(item.getAsJsonObject()); end = rows.size() < PAGE_SIZE; if (!end) page++; adapter.notifyDataSetChanged(); renderEmpty(); restoreScrollPosition(); if (!more) checkRefundStatusAfterLoad();
        } catch (Exception e) { clearPendingScroll(); toast("订单数据解析失败"); } finally { runDeferredReturnRefresh(); } } @Override public void onFailure(IOException e) { loading = false; if (refresh != null) refresh.setRefreshing(false); clearPendingScroll(); if (isAdded()) toast("订单加载失败"); runDeferredReturnRefresh(); } }));
    }

    private void clearPendingScroll() { pendingScrollPosition = -1; pendingScrollOffset = 0; }
    /**
     * When there are no orders, the empty view replaces the refresh layout.
     */
    private void renderEmpty() { boolean none = orders.isEmpty(); empty.setVisibility(none ? View.VISIBLE : View.GONE); refresh.setVisibility(none ? View.GONE : View.VISIBLE); }
    /**
     * OrderType 9 opens the buy-order detail with the whole JSON. Otherwise the router may claim
     * the type, and if it does not, the order detail opens by id, falling back to OrderId and then
     * "0".
     */
    private void openOrder(JsonObject order) { if (getActivity() == null || order == null) return; int type = integer(order, "OrderType", 0); if (type == 9) { MymBuyOrderDetailActivity.open(getActivity(), order); return; } if (MymNavigationRouter.openOrderService(getActivity(), type)) return; MymOrderDetailActivity.open(getActivity(), text(order, "id", text(order, "OrderId", "0"))); }

    /**
     * Marks the current status with a checkmark and the theme color. Choosing any other row sets
     * status and reloads from page one.
     */
    private void showFilter() { if (getContext() == null) return; Dialog sheet = new Dialog(getContext()); LinearLayout panel = sheetPanel(); TextView title = sheetRow("选择订单状态", true); title.setGravity(Gravity.CENTER); panel.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(104))); for (int i = 0; i < STATES.length; i++) { int value = STATES[i]; TextView row = sheetRow((status == value ? "✓  " : "    ") + STATE_NAMES[i], false); row.setTextColor(status == value ? MymThemeManager.get().primary() : Color.rgb(45, 45, 45)); row.setOnClickListener(v -> {
        if (value == STATE_AFTER_SALE) { sheet.dismiss(); MymRefundListActivity.open(getActivity(), 0); return; } status = value; updateFilter(); sheet.dismiss(); if (loading) refreshAfterCurrentLoad = true; else load(false); }); panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(96))); } showBottom(sheet, panel); }

    /**
     * Builds an in-place search sheet. Blank input is rejected, and a valid keyword resets status
     * to 0, like the search screen result.
     */
    private void showSearch() { if (getContext() == null) return; Dialog sheet = new Dialog(getContext()); LinearLayout panel = sheetPanel(); TextView title = sheetRow("搜索订单", true); title.setGravity(Gravity.CENTER); panel.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(96)));
        EditText input = new EditText(getContext()); input.setSingleLine(true); input.setText(keyword); input.setSelection(input.length()); input.setHint("商品名称或订单号"); MymRpx.setTextRpx(input, 30); input.setPadding(px(28), 0, px(28), 0); input.setBackgroundResource(R.drawable.bg_mym_order_filter); panel.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(88)));
        TextView button = sheetRow("搜索", true); button.setGravity(Gravity.CENTER); button.setTextColor(Color.WHITE); GradientDrawable shape = new GradientDrawable(); shape.setColor(MymThemeManager.get().primary()); shape.setCornerRadius(px(44)); button.setBackground(shape); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(88)); params.topMargin = px(28); panel.addView(button, params);
        button.setOnClickListener(v -> { String value = input.getText().toString().trim(); if (TextUtils.isEmpty(value)) { toast("搜索不能为空"); return; } keyword = value; status = 0; search.setText(value); updateFilter(); sheet.dismiss(); load(false); }); showBottom(sheet, panel); input.requestFocus(); }

    private LinearLayout sheetPanel() { LinearLayout panel = new LinearLayout(getContext()); panel.setOrientation(LinearLayout.VERTICAL); panel.setPadding(px(36), px(20), px(36), px(48)); panel.setBackgroundColor(Color.WHITE); return panel; }
    /**
     * The window is made transparent, bottom-aligned and dimmed before show(). The full-width,
     * wrap-height size is applied after show().
     */
    private void showBottom(Dialog dialog, View content) { dialog.setContentView(content); Window window = dialog.getWindow(); if (window != null) { window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); window.setGravity(Gravity.BOTTOM); window.setDimAmount(0.45f); } dialog.show(); if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); }
    private TextView sheetRow(String text, boolean title) { TextView row = new TextView(getContext()); row.setText(text); MymRpx.setTextRpx(row, title ? 34 : 30); row.setGravity(Gravity.CENTER_VERTICAL); if (title) row.setTypeface(Typeface.DEFAULT_BOLD); return row; }
    /**
     * Falls back to the first name when status matches no entry. STATE_AFTER_SALE is never stored
     * in status, so it never appears here.
     */
    private void updateFilter() { String name = STATE_NAMES[0]; for (int i = 0; i < STATES.length; i++) if (STATES[i] == status) name = STATE_NAMES[i]; filter.setText(name + " ▾"); }

    /**
     * Reads payurl first and then payUrl. MymLegacyPayment.route returning -1 counts as failure;
     * any other result sets reloadOnResume so the list refreshes when the user returns.
     */
    private void pay(String orderId) { Map<String, Object> query = new LinkedHashMap<>(); query.put("orderId", orderId); query.put("AppId", MymSession.appId("0")); calls.add(http.get("Payment/GetH5PaymentList", query, false, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code, String body) { if (!isAdded()) return; try { JsonObject root = new JsonParser().parse(body).getAsJsonObject(); JsonObject data = object(root, "data"); String payUrl = text(data, "payurl", text(data, "payUrl", "")); if (!bool(root, "success") || TextUtils.isEmpty(payUrl)) { toast(text(root, "msg", "获取支付参数失败")); return; }
            int payment = MymLegacyPayment.route(getActivity(), payUrl, -1.0, 0.0, false, null); if (payment == MymLegacyPayment.ROUTE_INVALID) { toast("支付参数缺失，无法跳转收银台"); return; } reloadOnResume = true; } catch (Exception e) { toast("支付参数解析失败"); } } @Override public void onFailure(IOException e) { if (isAdded()) toast("获取支付参数失败"); } })); }

    /**
     * Shared handler for order actions. It shows the server msg, or a default when there is none,
     * and reloads page one only when the response reports success. Parse errors are ignored
     * silently.
     */
    private void mutate(String path, String orderId) { Map<String, Object> query = new LinkedHashMap<>(); query.put("orderId", orderId); calls.add(http.get(path, query, false, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code, String body) { if (!isAdded()) return; try { JsonObject root = new JsonParser().parse(body).getAsJsonObject(); toast(text(root, "msg", "操作完成")); if (bool(root, "success")) load(false); } catch (Exception ignored) { } } @Override public void onFailure(IOException e) { if (isAdded()) toast("操作失败"); } })); }
    /**
     * Runs mutate only after the user confirms the dialog.
     */
    private void confirmMutation(String message, String path, String orderId) { if (getContext() == null) return; new AlertDialog.Builder(getContext()).setTitle("提示").setMessage(message).setNegativeButton("取消", null).setPositiveButton("确定", (d, w) -> mutate(path, orderId)).show(); }
    /**
     * Opens the returned url in the web view only when the response succeeds and the url is
     * non-empty. Otherwise it shows the server msg.
     */
    private void openLogistics(String orderId) { Map<String, Object> query = new LinkedHashMap<>(); query.put("orderId", orderId); calls.add(http.get("MyOrder/GetComponentUrl", query, false, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code, String body) { if (!isAdded()) return; try { JsonObject root = new JsonParser().parse(body).getAsJsonObject(); String url = text(object(root, "data"), "url", ""); if (bool(root, "success") && !TextUtils.isEmpty(url)) MymWebViewActivity.open(getActivity(), url); else toast(text(root, "msg", "暂无更多物流信息")); } catch (Exception e) { toast("物流信息加载失败"); } } @Override public void onFailure(IOException e) { if (isAdded()) toast("物流信息加载失败"); } })); }

    private void showPickupCode(JsonObject order) {
        if (getContext() == null) return;
        String orderId = text(order, "id", text(order, "OrderId", ""));
        MymPickupCodeActivity.open(getContext(), orderId);
    }

    private void shareOrder(JsonObject order) {
        if (getActivity() == null || preparingOrderShare) return;
        // Orders may carry their id under id or OrderId. An empty id or "0" is rejected below.
        String orderId = text(order, "id", text(order, "OrderId", ""));
        if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) { toast("缺少订单编号"); return; }
        // WeChat must be installed before any request is started.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true); api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) { toast("请先安装微信"); return; }
        preparingOrderShare = true; toast("正在准备晒单卡片…");
        // Runs share config, then nickname, then sendOrderCard. A failed or unsuccessful config
        // request falls back to an empty object, so the card is still attempted with default text.
        calls.add(http.get("CommunityStore/GetCommunityShareConfig", null, false, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code, String body) { JsonObject config = new JsonObject(); try { JsonObject root = new JsonParser().parse(body).getAsJsonObject(); if (bool(root, "success")) config = object(root, "data"); } catch (Exception ignored) { } loadOrderShareNickname(order, orderId, api, config); } @Override public void onFailure(IOException e) { loadOrderShareNickname(order, orderId, api, new JsonObject()); } }));
    }

    private void loadOrderShareNickname(JsonObject order, String orderId, IWXAPI api, JsonObject config) {
        // The callback may arrive after the view is gone. Bailing out here clears the flag so a
        // later share can start.
        if (!isAdded() || getView() == null) { preparingOrderShare = false; return; }
        Map<String, Object> query = new LinkedHashMap<>(); query.put("openId", MymSession.openId());
        // A failed nickname lookup yields an empty nickname, which {nickname} in the title is
        // replaced with.
        calls.add(http.get("MemberCenter/GetUserOtherInfo", query, false, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code, String body) { String nickname = ""; try { JsonObject root = new JsonParser().parse(body).getAsJsonObject(); if (bool(root, "success")) nickname = text(object(root, "data"), "Nick", ""); } catch (Exception ignored) { } sendOrderCard(order, orderId, api, config, nickname); } @Override public void onFailure(IOException e) { sendOrderCard(order, orderId, api, config, ""); } }));
    }

    private void sendOrderCard(JsonObject order, String orderId, IWXAPI api, JsonObject config, String nickname) {
        FragmentActivity activity = getActivity(); if (activity == null || getView() == null) { preparingOrderShare = false; return; }
        String shop = text(order, "ShopBranchName", "示例小店");
        // The configured template, or the default one, has {shequ} replaced with the branch name
        // and {nickname} with the fetched nickname.
        String title = text(config, "baskShareTitle", "我在{shequ}买到了好物，分享给你").replace("{shequ}", shop).replace("{nickname}", nickname);
        String configuredThumb = text(config, "baskShareImage", "");
        JsonArray products = array(order, "itemInfo");
        String productThumb = products.size() > 0 && products.get(0).isJsonObject() ? text(products.get(0).getAsJsonObject(), "image", "") : "";
        // The configured share image is tried before the first product image. Picasso's get()
        // blocks, so the download runs on a separate thread.
        String[] sources = {configuredThumb, productThumb}; new Thread(() -> {
            // Absolute URLs are used as they are, a leading // gets https:, and any other path is
            // resolved through MymApiConfig.image.
            byte[] thumb = null; for (String sourceUrl : sources) { if (TextUtils.isEmpty(sourceUrl)) continue; try { String url = sourceUrl.startsWith("http") ? sourceUrl : sourceUrl.startsWith("//") ? "https:" + sourceUrl : MymApiConfig.image(sourceUrl);
                Bitmap bitmap = Picasso.with(activity.getApplicationContext()).load(url).resize(400, 320).centerCrop().get(); ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Lower the JPEG quality until the thumbnail fits under 128 KB.
                for (int quality = 85; quality >= 25; quality -= 15) { output.reset(); bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output); if (output.size() < 131072) break; }
                // A source is used only if one of the qualities 85, 70, 55, 40 or 25 gives fewer
                // than 131072 bytes. Otherwise, or when the download throws, the next source is
                // tried.
                if (output.size() < 131072) thumb = output.toByteArray(); if (thumb != null) break; } catch (Exception ignored) { } }
            // The flag is cleared first, then sending stops if the fragment or activity changed
            // while the thumbnail was loading.
            byte[] finalThumb = thumb; activity.runOnUiThread(() -> { preparingOrderShare = false; if (!isAdded() || getActivity() != activity || getView() == null || activity.isFinishing()) return;
                if (finalThumb == null) { toast("晒单封面加载失败，请重试"); return; }
                WXMiniProgramObject mini = new WXMiniProgramObject(); mini.userName = "YOUR_MINI_PROGRAM_ID"; mini.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                // orderId is URL-encoded because it is placed into the mini program query string.
                mini.path = "packageE/pages/ordershare/ordershare?orderId=" + Uri.encode(orderId);
                mini.webpageUrl = "https://shop.example/m/#/" + mini.path;
                WXMediaMessage message = new WXMediaMessage(mini); message.title = TextUtils.isEmpty(title) ? "示例小店晒单" : title; message.thumbData = finalThumb;
                // A timestamp makes each transaction string unique.
                SendMessageToWX.Req req = new SendMessageToWX.Req(); req.transaction = "mym_order_share_" + System.currentTimeMillis(); req.scene = SendMessageToWX.Req.WXSceneSession; req.message = message;
                // The share-points request is sent only after sendReq returns true. It has a null
                // callback, so its result is not handled.
                try { if (!api.sendReq(req)) { toast("微信分享未能打开，请检查微信及应用签名配置"); return; } Map<String, Object> query = new LinkedHashMap<>(); query.put("orderId", orderId); calls.add(http.get("MyOrder/GetOrderShareAddIntegral", query, false, null)); } catch (Exception e) { toast("微信分享失败，请重试"); }
            });
        }, "mym-order-share").start();
    }

    /**
     * Cancels the retry timer and all recorded requests, then nulls the views. A null refresh is
     * the signal other methods use to skip work until the view is recreated.
     */
    @Override public void onDestroyView() { if (recycler != null && refundStatusRetry != null) recycler.removeCallbacks(refundStatusRetry); refundStatusRetry = null; for (Call call : calls) if (call != null) call.cancel(); calls.clear(); refresh = null; this.recycler = null; empty = filter = search = null; super.onDestroyView(); }
    private void toast(String text) { if (getContext() != null) Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show(); }
    private int px(float rpx) { return MymRpx.px(getContext(), rpx); }
    /**
     * Never throws. A missing key, a non-object value or a null source gives an empty object, so
     * callers can chain lookups.
     */
    private static JsonObject object(JsonObject source, String key) { try { JsonElement value = source == null ? null : source.get(key); return value == null || !value.isJsonObject() ? new JsonObject() : value.getAsJsonObject(); } catch (Exception e) { return new JsonObject(); } }
    private static JsonArray array(JsonObject source, String key) { try { JsonElement value = source == null ? null : source.get(key); return value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray(); } catch (Exception e) { return new JsonArray(); } }
    /**
     * getAsString throws on arrays and objects, so those fall back just like a missing key or a
     * JSON null.
     */
    private static String text(JsonObject source, String key, String fallback) { try { JsonElement value = source == null ? null : source.get(key); return value == null || value.isJsonNull() ? fallback : value.getAsString(); } catch (Exception e) { return fallback; } }
    /**
     * Any value that does not parse as an int gives the fallback. For example "12.0" or a missing
     * key returns fallback.
     */
    private static int integer(JsonObject source, String key, int fallback) { try { return Integer.parseInt(text(source, key, String.valueOf(fallback))); } catch (Exception e) { return fallback; } }
    /**
     * Only "true" in any letter case, or "1", counts as true. A missing key reads as false.
     */
    private static boolean bool(JsonObject source, String key) { String value = text(source, key, "false"); return "true".equalsIgnoreCase(value) || "1".equals(value); }

    /**
     * Reads the fragment's orders list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private final class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {
        final class Holder extends RecyclerView.ViewHolder { final TextView shop, state, total, giftTitle; final LinearLayout actions, products; Holder(View view) { super(view); giftTitle = view.findViewById(R.id.mym_order_gift_title); shop = view.findViewById(R.id.mym_order_shop); state = view.findViewById(R.id.mym_order_status); total = view.findViewById(R.id.mym_order_total); actions = view.findViewById(R.id.mym_order_actions); products = view.findViewById(R.id.mym_order_products); } }
        @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) { View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_order, parent, false); MymRpx.scaleDesignTree(parent.getContext(), view); return new Holder(view); }
        /**
         * An empty branch name shows 总店 and cannot lead to a named branch. The status label is the
         * server's own text.
         */
        @Override public void onBindViewHolder(Holder holder, int index) { JsonObject order = orders.get(index); String id = text(order, "id", text(order, "OrderId", "0")); int orderStatus = integer(order, "orderStatus", 0); int delivery = integer(order, "DeliveryType", 0); String shopName = text(order, "ShopBranchName", ""); holder.shop.setText(TextUtils.isEmpty(shopName) ? "总店" : shopName + "  ›"); holder.state.setText(text(order, "status", "")); holder.state.setTextColor(MymThemeManager.get().primary()); boolean gift = bool(order, "IsGift");
            // GiftType 0 shows WishTo with the 送给 prefix, and any other type shows WishFrom with
            // 来自. A missing name shows a fixed gift label.
            holder.giftTitle.setVisibility(gift ? View.VISIBLE : View.GONE); if (gift) { int type = integer(order, "GiftType", 0); String person = text(order, type == 0 ? "WishTo" : "WishFrom", ""); holder.giftTitle.setText(TextUtils.isEmpty(person) ? "示例小店送礼" : (type == 0 ? "送给 " : "来自 ") + person); }
            // Holders are recycled, so product rows are cleared before rebuilding. OrderType 9 and
            // 12 show one summary row instead of the itemInfo products.
            holder.products.removeAllViews(); JsonArray products = array(order, "itemInfo"); int orderType = integer(order, "OrderType", 0); if (orderType == 9 || orderType == 12) addOfflineProduct(holder.products, order); else for (JsonElement item : products) if (item.isJsonObject()) addProduct(holder.products, item.getAsJsonObject(), order); boolean secret = bool(order, "IsSecret");
            // The count prefers productCount and falls back to the itemInfo size. IsSecret hides
            // the total price.
            holder.total.setVisibility(integer(order, "OrderType", 0) == 9 ? View.GONE : View.VISIBLE); holder.total.setText("共" + integer(order, "productCount", products.size()) + "件商品" + (secret ? "" : "  总价：￥" + text(order, "totalAmount", "0.00"))); holder.actions.removeAllViews(); holder.actions.setVisibility(orderStatus == 4 && !bool(order, "CanRefund") ? View.GONE : View.VISIBLE); if (holder.actions.getVisibility() == View.VISIBLE) {
                // Buttons are added left to right in the order of these checks, and each check
                // reads only the codes of this order.
                if (orderStatus == 11 || orderStatus == 1) addAction(holder.actions, "检查支付状态", false, v -> mutate("Order/GetCheckOrderPay", id));
                if (orderStatus != 1 && orderStatus != 4 && orderStatus != 11) addAction(holder.actions, "我要晒单", false, v -> shareOrder(order));
                int payment = integer(order, "PaymentType", 0);
                // Cancel is offered at status 1, or at status 2 with PaymentType 3, but never for
                // OrderType 3.
                if ((orderStatus == 1 || (orderStatus == 2 && payment == 3)) && orderType != 3) addAction(holder.actions, "取消订单", false, v -> confirmMutation("确定要取消订单吗？", "MyOrder/GetCloseOrder", id));
                if (orderStatus == 1) addAction(holder.actions, "付款", true, v -> pay(id));
                // Shown at status 5 until both a comment and an appended comment exist. A
                // commentCount above 0 switches the button to appending.
                if (orderStatus == 5 && (integer(order, "commentCount", 0) == 0 || !bool(order, "HasAppendComment"))) { boolean append = integer(order, "commentCount", 0) > 0; addAction(holder.actions, append ? "追加评论" : "评论", true, v -> MymOrderCommentActivity.open(getActivity(), id, append)); }
                if (delivery == 3 && orderStatus == 12) addAction(holder.actions, "查看物流", false, v -> openLogistics(id));
                if (delivery == 1 && orderStatus == 6) addAction(holder.actions, "提货码", true, v -> showPickupCode(order));
                // Uses the same condition as the logistics button, so both buttons appear
                // together.
                if (orderStatus == 12 && delivery == 3) addAction(holder.actions, "确认收货", true, v -> confirmMutation("您是否已收到该订单商品？", "MyOrder/GetComfirmOrder", id));
                if (gift && bool(order, "giftcanshare")) addAction(holder.actions, "送给朋友", true, v -> MymGiftShareActivity.open(getActivity(), id)); }
            // Each row click opens the whole order. The shop header opens the branch's showcase
            // with ShopId and CurrentId.
            holder.shop.setOnClickListener(v -> MymShowcaseActivity.open(getActivity(), text(order, "ShopId", "0"), shopName, "", false, text(order, "CurrentId", ""))); holder.itemView.setOnClickListener(v -> openOrder(order)); }
        /**
         * Relative image paths are resolved through MymApiConfig.image. Under IsSecret the price
         * is INVISIBLE, so it keeps its space, and a missing count shows 1.
         */
        private void addProduct(LinearLayout parent, JsonObject item, JsonObject order) { View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_order_product, parent, false); MymRpx.scaleDesignTree(parent.getContext(), row); String image = text(item, "image", ""); SimpleDraweeView view = row.findViewById(R.id.mym_order_product_image); view.setImageURI(image.startsWith("http") ? image : MymApiConfig.image(image)); ((TextView) row.findViewById(R.id.mym_order_product_name)).setText(text(item, "productName", "")); ((TextView) row.findViewById(R.id.mym_order_product_spec)).setText(text(item, "color", "") + " " + text(item, "size", "") + " " + text(item, "version", "")); ((TextView) row.findViewById(R.id.mym_order_product_price)).setText("￥" + text(item, "price", "0.00")); row.findViewById(R.id.mym_order_product_price).setVisibility(bool(order, "IsSecret") ? View.INVISIBLE : View.VISIBLE); ((TextView) row.findViewById(R.id.mym_order_product_count)).setText("× " + integer(item, "count", 1)); row.setOnClickListener(v -> openOrder(order)); parent.addView(row); }
        /**
         * Returns early if the container already has a child, so at most one summary row is added
         * per bind.
         */
        private void addOfflineProduct(LinearLayout parent, JsonObject order) { if (parent.getChildCount() > 0) return; LinearLayout row = new LinearLayout(parent.getContext()); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(px(24), px(20), px(24), px(20)); SimpleDraweeView image = new SimpleDraweeView(parent.getContext()); String raw = text(order, "ShopImages", ""); image.setImageURI(raw.startsWith("http") ? raw : MymApiConfig.image(raw)); row.addView(image, new LinearLayout.LayoutParams(px(130), px(130))); TextView text = new TextView(parent.getContext()); text.setText("下单时间：" + text(order, "OrderDate", "") + "\n订单金额：" + text(order, "totalAmount", "0.00") + "元"); text.setTextColor(Color.rgb(45, 45, 45)); MymRpx.setTextRpx(text, 28); text.setPadding(px(16), 0, 0, 0); row.addView(text, new LinearLayout.LayoutParams(0, px(130), 1)); row.setOnClickListener(v -> openOrder(order)); parent.addView(row); }
        /**
         * A primary button draws its text and outline in the theme color, and other buttons use
         * grey. Both kinds have a white rounded background.
         */
        private void addAction(LinearLayout parent, String text, boolean primary, View.OnClickListener click) { TextView button = new TextView(parent.getContext()); button.setText(text); button.setGravity(Gravity.CENTER); button.setMinWidth(px(152)); button.setPadding(px(24), 0, px(24), 0); MymRpx.setTextRpx(button, 26); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, px(64)); params.leftMargin = px(16); int color = primary ? MymThemeManager.get().primary() : Color.rgb(100, 100, 100); button.setTextColor(color); GradientDrawable shape = new GradientDrawable(); shape.setColor(Color.WHITE); shape.setCornerRadius(px(32)); shape.setStroke(px(2), color); button.setBackground(shape); button.setOnClickListener(click); parent.addView(button, params); }
        @Override public int getItemCount() { return orders.size(); }
    }
}
