/*
 * Shows one order's detail page. It fetches the order by id, keeps the parsed JSON in order and
 * its BranchInfo in branch, and render rebuilds every section from that state: address, store row,
 * products, logistics, pickup, amounts, info and action buttons. Each load bumps a generation
 * counter so only the newest response is applied. After a refund is submitted, a bounded loop of
 * silent reloads runs until the status changes or the order closes. Buttons start further requests
 * whose callbacks open other screens, and every request is kept so onDestroy can cancel it.
 */
package com.belsatec.app.page.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.page.store.MymShowcaseActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.ConnectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymOrderDetailActivity extends AppCompatActivity {
    /**
     * Only a RESULT_OK result under this request code starts the refund status check and a reload.
     */
    public static final int REQUEST_REFUND_APPLY = 2410;

    /**
     * One client is shared by every request this page makes.
     */
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every call issued here is collected so onDestroy can cancel it; the list only grows while
     * the page lives.
     */
    private final List<Call> calls = new ArrayList<Call>();
    /**
     * Starts empty, so onResume skips reloading until a successful detail response has replaced
     * it; the JSON helpers make every lookup on it fall back to defaults.
     */
    private JsonObject order = new JsonObject();
    /**
     * Refreshed from BranchInfo on each render; click handlers read it at click time, so they
     * always see the latest branch.
     */
    private JsonObject branch = new JsonObject();
    private String orderId;
    private LinearLayout products;
    private LinearLayout amounts;
    private LinearLayout info;
    private TextView refund;
    private TextView primary;
    private TextView contact;
    private TextView pickup;
    /**
     * Each load captures the incremented value, and callbacks holding an older value return
     * without effect.
     */
    private int detailLoadGeneration;
    /**
     * Cleared whenever a new detail arrives, so the delivery description is fetched at most once
     * per received order.
     */
    private boolean deliveryDescriptionRequested;
    /**
     * Elapsed-realtime of the last refund-triggered reload; onResume skips a second load within
     * one second of it.
     */
    private long lastRefundReloadElapsed;
    /**
     * True while waiting for the server to reflect a submitted refund; set from the launching
     * intent or by a refund result.
     */
    private boolean refundStatusPending;
    /**
     * Status text captured when a check began. It stays empty when the check comes from onCreate,
     * so then only a closed status ends that check.
     */
    private String statusBeforeRefund = "";
    /**
     * The single pending delayed reload, or null when none is queued.
     */
    private Runnable refundRetry;
    /**
     * Retries queued in the current check; scheduleRefundRetry caps it at 3.
     */
    private int refundRetryCount;

    /**
     * Without a context or an order id this returns silently, so callers get no error.
     */
    public static void open(Context context, String orderId) {
        if (context == null || TextUtils.isEmpty(orderId)) return;
        context.startActivity(new Intent(context, MymOrderDetailActivity.class).putExtra("orderId", orderId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the layout is never inflated; handleUnauthorized runs and the page
        // closes.
        if (!MymSession.isLoggedIn()) {
            MymSession.handleUnauthorized();
            finish();
            return;
        }
        setContentView(R.layout.activity_mym_order_detail);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_order_detail_page));
        orderId = getIntent().getStringExtra("orderId");
        // A caller can open the page with the refund flag already set; the retry loop then starts
        // after the first load.
        refundStatusPending = getIntent().getBooleanExtra("mymRefundSubmitted", false);
        // bind must run before load, because render writes into the views bind looks up.
        bind();
        load();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest extras.
        setIntent(intent);
        // The new id is stored, but only a refund-submitted intent reloads here; otherwise the
        // onResume that follows onNewIntent reloads.
        orderId = intent.getStringExtra("orderId");
        if (intent.getBooleanExtra("mymRefundSubmitted", false)) {
            // beginRefundStatusCheck reads the order still on screen, so the old status is
            // captured before load replaces it.
            beginRefundStatusCheck();
            // The timestamp lets the onResume that follows skip a duplicate request.
            lastRefundReloadElapsed = SystemClock.elapsedRealtime();
            load();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same sequence as onNewIntent: capture the old status, stamp the time, then reload with
        // the loading overlay.
        if (requestCode == REQUEST_REFUND_APPLY && resultCode == RESULT_OK) {
            beginRefundStatusCheck();
            lastRefundReloadElapsed = SystemClock.elapsedRealtime();
            load();
        }
    }

    private void beginRefundStatusCheck() {
        // Drops any retry left from a previous check, so the count restarts at zero with no stale
        // callback queued.
        clearRefundRetry();
        refundStatusPending = true;
        // Read from the order currently shown, before the reload replaces it; empty if no order
        // has loaded yet.
        statusBeforeRefund = text(order, "StatusText", "");
        refundRetryCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: a refund result stamps time T and reloads; an onResume at T+300 ms returns
        // here, so only one request runs.
        if (lastRefundReloadElapsed > 0 && SystemClock.elapsedRealtime() - lastRefundReloadElapsed < 1000) return;
        // The size check skips the first resume after onCreate, whose load is already in flight.
        if (!TextUtils.isEmpty(orderId) && order.size() > 0) load();
    }

    private void bind() {
        final int color = MymThemeManager.get().primary();
        findViewById(R.id.mym_order_detail_toolbar).setBackgroundColor(color);
        findViewById(R.id.mym_order_detail_back).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });
        products = find(R.id.mym_order_detail_products);
        amounts = find(R.id.mym_order_detail_amounts);
        info = find(R.id.mym_order_detail_info);
        refund = find(R.id.mym_order_detail_refund);
        primary = find(R.id.mym_order_detail_primary);
        contact = find(R.id.mym_order_detail_contact);
        pickup = find(R.id.mym_order_detail_pickup);
        // Refund and contact get a grey outline once here; the pay button is filled with the theme
        // color in render each time it shows.
        outline(refund, Color.rgb(90, 90, 90));
        outline(contact, Color.rgb(90, 90, 90));
    }

    /**
     * Unchecked cast helper: the assignment's target type decides the view type, so a mismatched
     * id fails with ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) { return (T) findViewById(id); }

    /**
     * The default reload shows the loading overlay and toasts on errors.
     */
    private void load() {
        load(true);
    }

    /**
     * Refund retries pass false: no overlay and no error toasts, but the response is still
     * rendered.
     */
    private void load(final boolean showBlockingStatus) {
        // A missing id closes the page instead of sending a request.
        if (TextUtils.isEmpty(orderId)) { toast("缺少订单编号"); finish(); return; }
        // Only the most recent request may update the page.
        final int generation = ++detailLoadGeneration;
        // The overlay is hidden only by a callback of the newest request, since stale callbacks
        // return first.
        if (showBlockingStatus) find(R.id.mym_order_detail_loading).setVisibility(View.VISIBLE);
        // LinkedHashMap keeps the parameters in insertion order; fromLatLng is always sent empty.
        Map<String,Object> params = new LinkedHashMap<String,Object>(); params.put("fromLatLng", ""); params.put("orderId", orderId); params.put("version", Integer.valueOf(1));
        calls.add(http.get("MyOrder/GetOrderDetail", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                // Responses from superseded requests, or arriving while finishing, are ignored
                // entirely.
                if (generation != detailLoadGeneration || isFinishing()) return;
                find(R.id.mym_order_detail_loading).setVisibility(View.GONE);
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // On a failed reply the previous order object stays, so the page is unchanged;
                    // the retry loop still advances.
                    if (!bool(root, "success")) {
                        if (showBlockingStatus) toast(text(root, "msg", "订单详情加载失败"));
                        scheduleRefundRetry();
                        return;
                    }
                    // object returns an empty JsonObject when data is missing, so render then
                    // shows defaults instead of throwing.
                    order = object(root, "data");
                    // Reset before render so loadDeliveryDescription fetches again for this
                    // response.
                    deliveryDescriptionRequested = false;
                    render();
                    // Runs after render so the retry check sees the newly received status.
                    scheduleRefundRetry();
                } catch (Exception e) {
                    if (showBlockingStatus) toast("订单详情解析失败");
                    scheduleRefundRetry();
                }
            }
            @Override public void onFailure(IOException e) {
                if (generation != detailLoadGeneration || isFinishing()) return;
                find(R.id.mym_order_detail_loading).setVisibility(View.GONE);
                if (showBlockingStatus) toast("订单详情加载失败");
                scheduleRefundRetry();
            }
        }));
    }

    /**
     * Runs after every detail response and decides whether the refund check is finished or another
     * silent reload is due.
     */
    private void scheduleRefundRetry() {
        if (!refundStatusPending) return;
        String status = text(order, "StatusText", "");
        // Status 4 or the status text 已关闭 ends the check, whatever text was captured.
        boolean closedAfterRefund = integer(order, "Status", -1) == 4 || "已关闭".equals(status);
        // A change only counts when a previous text was captured; an empty capture never ends the
        // check this way.
        boolean statusChanged = !TextUtils.isEmpty(statusBeforeRefund) && !TextUtils.equals(statusBeforeRefund, status);
        if (closedAfterRefund || statusChanged) {
            refundStatusPending = false;
            clearRefundRetry();
            return;
        }
        // At most three retries per check and never two queued at once; after the third the check
        // stays pending but this method queues nothing more.
        if (refundRetryCount >= 3 || refundRetry != null) return;
        refundRetryCount += 1;
        View page = findViewById(R.id.mym_order_detail_page);
        refundRetry = new Runnable() {
            @Override public void run() {
                // Cleared first so the response to this load can queue the next retry.
                refundRetry = null;
                // A check that ended meanwhile, or a closing page, drops the reload.
                if (isFinishing() || !refundStatusPending) return;
                load(false);
            }
        };
        // Delays grow linearly: 1200 ms, 2400 ms and 3600 ms for retries 1 to 3.
        page.postDelayed(refundRetry, 1200L * refundRetryCount);
    }

    private void clearRefundRetry() {
        View page = findViewById(R.id.mym_order_detail_page);
        // After the unauthorized early finish no layout exists, so page is null when onDestroy
        // calls this.
        if (page != null && refundRetry != null) page.removeCallbacks(refundRetry);
        refundRetry = null;
    }

    private void render() {
        // branch is refreshed first because the store row, the pickup section and product clicks
        // read it.
        branch = object(order, "BranchInfo");
        int color = MymThemeManager.get().primary();
        String receiver = text(order, "ShipTo", "");
        String phone = text(order, "Cellphone", "");
        String address = text(order, "Address", "");
        View orderAddress = findViewById(R.id.mym_order_detail_address_card);
        // The card needs a gift order with a nonzero GiftType or a positive GiftShippingId, or
        // OrderType 7, and also a receiver or an address.
        boolean hasAddress = (bool(order, "IsGift") && (integer(order, "GiftType", 0) != 0 || integer(order, "GiftShippingId", 0) > 0))
                || integer(order, "OrderType", -1) == 7;
        orderAddress.setVisibility(hasAddress && (!TextUtils.isEmpty(receiver) || !TextUtils.isEmpty(address)) ? View.VISIBLE : View.GONE);
        // The stripe always mirrors the address card's visibility.
        findViewById(R.id.mym_order_detail_address_stripe).setVisibility(orderAddress.getVisibility());
        ((TextView) findViewById(R.id.mym_order_detail_receiver)).setText("收货人：    " + receiver + "    " + phone);
        ((TextView) findViewById(R.id.mym_order_detail_address)).setText("收货地址：  " + address);
        // The store name prefers BranchInfo, then the order's own field, then 总店.
        String shop = text(branch, "ShopBranchName", text(order, "ShopBranchName", "总店"));
        ((TextView) findViewById(R.id.mym_order_detail_shop)).setText(shop + "  ›");
        TextView status = find(R.id.mym_order_detail_shop_status); status.setText(text(order, "StatusText",""));
        status.setTextColor(color);
        // The listener reads branch and order when tapped, so after a reload it uses new data;
        // shop is the name captured in this render.
        findViewById(R.id.mym_order_detail_shop_row).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MymShowcaseActivity.open(MymOrderDetailActivity.this, text(branch,"Id",text(order,"ShopId","0")), shop, text(branch,"Logo",""), false, text(order,"CurrentId",""));
            }
        });

        // Product rows are rebuilt from scratch each render; entries of LineItems that are not
        // objects are skipped.
        products.removeAllViews();
        JsonArray lines = array(order, "LineItems");
        for (JsonElement e : lines) if (e.isJsonObject()) addProduct(e.getAsJsonObject());

        // loadDeliveryDescription may later fill DeliveryStatusDesc and run renderLogistics again
        // on its own.
        renderLogistics();
        renderPickup();
        loadDeliveryDescription();
        amounts.removeAllViews();
        // Secret orders hide the amount list, the footer total, and each product's price and
        // after-sale link.
        boolean secret = bool(order, "IsSecret");
        amounts.setVisibility(secret ? View.GONE : View.VISIBLE);
        // 商品金额 and 实付金额 always show; the addMoneyIf rows appear only for values that parse as
        // positive numbers.
        addMoney("商品金额", text(order,"OrderAmount","0.00"), false);
        addMoneyIf("运费", text(order,"FeeAmount","0"), false);
        addMoneyIf("满减", text(order,"FullDiscount","0"), true);
        addMoneyIf("优惠券", text(order,"CouponAmount","0"), true);
        addMoneyIf("积分抵扣", text(order,"DeductionMoney","0"), true);
        String reduction = text(order,"ChangeAmount","");
        // 改价 shows the raw text whenever present, with no sign or currency prefix, even when it is
        // zero.
        if (!TextUtils.isEmpty(reduction)) addLine(amounts, "改价", reduction, false);
        addMoney("实付金额", text(order,"OrderTotal","0.00"), false);
        addMoneyIf("预存款抵扣", text(order,"CapitalAmount","0"), false);
        String paymentTypeName = text(order, "PaymentTypeName", "");
        // The payment row is skipped for status 1, the status in which the pay button shows.
        if (integer(order, "Status", 0) != 1 && !TextUtils.isEmpty(paymentTypeName)) {
            addMoneyIf(paymentTypeName, text(order,"OrderPayAmount","0"), false);
        }

        info.removeAllViews();
        addLine(info, "订单号", text(order,"OrderId",orderId), false);
        // Same status rule as above, but here the 支付方式 line stays with an empty value.
        String paymentText = integer(order, "Status", 0) == 1 ? "" : text(order, "PaymentTypeName", "");
        addLine(info, "支付方式", paymentText, false);
        addLine(info, "下单时间", text(order,"OrderDate",""), false);
        addLine(info, "买家留言", text(order,"Remark",""), false);

        ((TextView) findViewById(R.id.mym_order_detail_total)).setText(secret ? "" : "合计：￥" + text(order,"OrderTotal","0.00"));
        int st = integer(order,"Status",0);
        boolean canCancel = bool(order, "IsCanOrderCancel");
        boolean canRefundByState = bool(order, "IsCanRefund");
        // Visible if either flag is set; IsCanOrderCancel wins for both the label and the action.
        refund.setVisibility(canCancel || canRefundByState ? View.VISIBLE : View.GONE);
        refund.setText(canCancel ? "申请退款" : "退款/售后");
        refund.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Whole-order refund uses item id 0, which openRefundOrDetail treats as the first line
            // item.
            if (canCancel) {
                checkRefund(0);
            } else {
                MymOrderAfterSalesActivity.open(MymOrderDetailActivity.this, text(order, "OrderId", orderId));
            }
        } });
        contact.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { contactService(); } });

        // Only status 1 shows the primary button; its style and listener are reapplied on every
        // render.
        primary.setVisibility(st==1 ? View.VISIBLE : View.GONE);
        if (st==1) { primary.setText("付款"); filled(primary, color); primary.setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View v){ pay(); }}); }
    }

    /**
     * Shows a pickup section for delivery type 1 with a code, or for type 2, except in status 1 or
     * 4.
     */
    private void renderPickup() {
        int status = integer(order, "Status", 0);
        int deliveryType = integer(order, "DeliveryType", 0);
        // The code comes from PickupCode, falling back to PickUp.
        String pickupCode = text(order, "PickupCode", text(order, "PickUp", ""));
        int confirmStatus = integer(order, "ordercomfrimstatus", 0);
        boolean show = status != 1 && status != 4 && (deliveryType == 1 && !TextUtils.isEmpty(pickupCode) || deliveryType == 2);
        View section = findViewById(R.id.mym_order_detail_pickup_section);
        section.setVisibility(show ? View.VISIBLE : View.GONE);
        // The button can show while the section is hidden: delivery type 1, code A1, status 1,
        // confirm status 0 gives a hidden section and a visible button.
        boolean showButton = (deliveryType == 1 && !TextUtils.isEmpty(pickupCode) && (confirmStatus == 0 || confirmStatus == 1))
                || (deliveryType == 2 && status == 6);
        pickup.setVisibility(showButton ? View.VISIBLE : View.GONE);
        pickup.setTextColor(MymThemeManager.get().primary());
        View.OnClickListener openPickupDetail = new View.OnClickListener() {
            @Override public void onClick(View view) { openPickupDetail(); }
        };
        // Set before the early return so the button still works when the section is hidden.
        pickup.setOnClickListener(openPickupDetail);
        if (!show) return;

        TextView title = find(R.id.mym_order_detail_pickup_title);
        TextView label = find(R.id.mym_order_detail_pickup_label);
        TextView content = find(R.id.mym_order_detail_pickup_content);
        TextView hint = find(R.id.mym_order_detail_pickup_hint);
        // Type 2 builds its text from the branch: name, contact and phone, then full address, on
        // three lines.
        if (deliveryType == 2) {
            title.setText("驿站自提");
            label.setText(text(order, "DeliveryTypeDesc", "自提地址"));
            content.setText(text(branch, "ShopBranchName", "") + "\n" + text(branch, "ContactUser", "") + "  "
                    + text(branch, "ContactPhone", "") + "\n" + text(branch, "AddressFullName", ""));
            hint.setText("查看>");
        } else {
            title.setText("提货码（共1张）");
            label.setText(text(order, "ordercomfrimstatustxt", ""));
            content.setText(pickupCode);
            hint.setText("详情>");
        }
        View.OnClickListener openDetail = new View.OnClickListener() {
            @Override public void onClick(View view) { openPickupDetail(); }
        };
        // Section and button both lead to openPickupDetail.
        section.setOnClickListener(openDetail);
        pickup.setOnClickListener(openDetail);
    }

    /**
     * ordercomfrimstatus 2, 3 or 4 opens the refund detail, which needs a Refund_Id other than
     * empty or 0; any other value opens the pickup code screen.
     */
    private void openPickupDetail() {
        int afterSaleStatus = integer(order, "ordercomfrimstatus", 0);
        if (afterSaleStatus == 2 || afterSaleStatus == 3 || afterSaleStatus == 4) {
            String refundId = text(order, "Refund_Id", "");
            if (TextUtils.isEmpty(refundId) || "0".equals(refundId)) {
                toast("售后编号缺失，请刷新订单后重试");
                return;
            }
            MymRefundDetailActivity.open(this, refundId);
            return;
        }
        MymPickupCodeActivity.open(this, orderId);
    }

    /**
     * Called by render and again when a delivery description arrives.
     */
    private void renderLogistics() {
        View card = findViewById(R.id.mym_order_detail_logistics_section);
        int status = integer(order, "Status", 0);
        int deliveryType = integer(order, "DeliveryType", 0);
        String expressNo = text(order, "ExpressNo", "");
        // The description prefers nowDeliveryStatusDec, then DeliveryStatusDesc (which
        // loadDeliveryDescription can fill), then ExpressDesc.
        String desc = text(order, "nowDeliveryStatusDec", text(order, "DeliveryStatusDesc", text(order, "ExpressDesc", "")));
        boolean orderOnly = status == 9 || status == 10;
        boolean virtual = integer(order, "OrderType", -1) == 7 || deliveryType == 3;
        // && binds tighter than ||: statuses 9 and 10 always show; otherwise the order must be
        // OrderType 7 or delivery type 3, not status 1, and have a description or an express
        // number.
        boolean show = orderOnly || virtual && status != 1 && (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(expressNo));
        card.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) return;
        ((TextView) findViewById(R.id.mym_order_detail_logistics_no)).setText(orderOnly
                ? "订单号：" + text(order, "OrderId", orderId) : "快递单号：" + expressNo);
        ((TextView) findViewById(R.id.mym_order_detail_logistics_desc)).setText(status == 9
                ? "卖家正在准备中，将尽快发货..." : desc);
        // A tap requests a fresh logistics URL each time.
        findViewById(R.id.mym_order_detail_logistics_card).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { openLogistics(); }
        });
    }

    /**
     * Runs at most once per received order, and only for OrderType 7 with an express number.
     */
    private void loadDeliveryDescription() {
        if (deliveryDescriptionRequested || integer(order, "OrderType", -1) != 7) return;
        String expressNo = text(order, "ExpressNo", "");
        if (TextUtils.isEmpty(expressNo)) return;
        // Set before the request, so a render while it is in flight sends no second one.
        deliveryDescriptionRequested = true;
        final JsonObject requestedOrder = order;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("ExpressCode", text(order, "ExpressCode", ""));
        params.put("ExpressNo", expressNo);
        params.put("orderId", orderId);
        // Errors are silent here: the reply only enriches the logistics card, and the page stays
        // usable without it.
        calls.add(http.get("MyOrder/GetExPressCode", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int statusCode, String body) {
                try {
                    JsonObject response = new JsonParser().parse(body).getAsJsonObject();
                    JsonElement data = response.get("data");
                    // Only the first entry's desc is used; a failed, empty or malformed reply
                    // changes nothing.
                    if (!bool(response, "success") || data == null || !data.isJsonArray()
                            || data.getAsJsonArray().size() == 0) return;
                    JsonElement first = data.getAsJsonArray().get(0);
                    if (!first.isJsonObject()) return;
                    String description = text(first.getAsJsonObject(), "desc", "");
                    if (!TextUtils.isEmpty(description) && requestedOrder == order) {
                        // The text is merged into the current order object and only the logistics
                        // card is redrawn.
                        order.addProperty("DeliveryStatusDesc", description);
                        renderLogistics();
                    }
                } catch (Exception ignored) { }
            }
            @Override public void onFailure(IOException e) { }
        }));
    }

    /**
     * Asks the server for a logistics page URL on each tap and opens it in the web view; nothing
     * is cached.
     */
    private void openLogistics() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("orderId", orderId);
        calls.add(http.get("MyOrder/GetComponentUrl", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int statusCode, String body) {
                try {
                    JsonObject response = new JsonParser().parse(body).getAsJsonObject();
                    String url = text(object(response, "data"), "url", "");
                    // An empty url is handled like a failure, showing the server's msg or a
                    // default.
                    if (!bool(response, "success") || TextUtils.isEmpty(url)) {
                        toast(text(response, "msg", "暂无更多物流信息"));
                        return;
                    }
                    MymWebViewActivity.open(MymOrderDetailActivity.this, url);
                } catch (Exception e) {
                    toast("物流信息加载失败");
                }
            }
            @Override public void onFailure(IOException e) { toast("物流信息加载失败"); }
        }));
    }

    private void contactService() {
        ConnectDialog dialog = new ConnectDialog(this, true, true);
        dialog.show();
    }

    /**
     * Inflates and scales one product row, then wires its taps; fields fall back between
     * spellings, such as ProductImage then image.
     */
    private void addProduct(final JsonObject item) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_mym_order_product, products, false);
        MymRpx.scaleDesignTree(this, row);
        String image = text(item,"ProductImage",text(item,"image",""));
        // Paths not starting with http go through MymApiConfig.image; full URLs are used as is.
        if (!image.startsWith("http")) image = MymApiConfig.image(image);
        ((SimpleDraweeView)row.findViewById(R.id.mym_order_product_image)).setImageURI(image);
        ((TextView)row.findViewById(R.id.mym_order_product_name)).setText(text(item,"ProductName",text(item,"productName","")));
        ((TextView)row.findViewById(R.id.mym_order_product_spec)).setText(text(item,"Color","") + " " + text(item,"Size","") + " " + text(item,"Version",""));
        ((TextView)row.findViewById(R.id.mym_order_product_price)).setText("￥" + text(item,"Price","0.00"));
        // Secret orders keep the price's space but hide it, unlike the after-sale link below,
        // which is removed.
        row.findViewById(R.id.mym_order_product_price).setVisibility(bool(order, "IsSecret") ? View.INVISIBLE : View.VISIBLE);
        ((TextView)row.findViewById(R.id.mym_order_product_count)).setText("x " + integer(item,"Count",1));
        TextView after = (TextView) row.findViewById(R.id.mym_order_product_after_sale);
        String afterTxt = text(item, "AfterSaleTxt", "");
        after.setVisibility(bool(order, "IsSecret") || TextUtils.isEmpty(afterTxt) ? View.GONE : View.VISIBLE);
        after.setText(afterTxt);
        // The after-sale link refunds only this item; a tap elsewhere on the row opens the product
        // page.
        after.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v){ beginProductRefund(item); }});
        row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // The store id prefers the branch Id, then the order's ShopId, then 0.
            MymProductDetailActivity.open(MymOrderDetailActivity.this, text(item,"ProductId","0"), text(item,"JdSkuId","0"), text(branch, "Id", text(order, "ShopId", "0")), text(item, "SkuId", ""));
        }});
        products.addView(row);
    }

    /**
     * The item id is Id, falling back to OrderItemId, then 0; 0 makes openRefundOrDetail pick the
     * first item.
     */
    private void beginProductRefund(JsonObject item) {
        checkRefund(integer(item, "Id", integer(item, "OrderItemId", 0)));
    }

    /**
     * Example: 0.00 parses to 0 and is skipped, 5.5 is shown, and unparseable text such as abc is
     * skipped by the catch.
     */
    private void addMoneyIf(String label, String value, boolean minus) {
        try { if (Double.parseDouble(value) <= 0) return; } catch (Exception e) { return; }
        addMoney(label, value, minus);
    }
    /**
     * Only 实付金额 is drawn bold in the theme color; minus prepends a sign, so a coupon of 3 shows as
     * -￥3.
     */
    private void addMoney(String label, String value, boolean minus){ addLine(amounts, label, (minus?"-":"") + "￥" + value, "实付金额".equals(label)); }
    private void addInfo(String label, String value){ if (TextUtils.isEmpty(value)) return; addLine(info, label, value, false); }
    /**
     * Label and value share the row by weights 1 and 2, a third and two thirds of the width, at a
     * fixed scaled height of 64.
     */
    private void addLine(LinearLayout parent, String label, String value, boolean strong){
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        TextView labelView = new TextView(this); labelView.setText(label); labelView.setTextColor(Color.rgb(70,70,70)); MymRpx.setTextRpx(labelView,28f);
        TextView valueView = new TextView(this); valueView.setText(value); valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT); valueView.setTextColor(strong?MymThemeManager.get().primary():Color.rgb(70,70,70)); if(strong)valueView.setTypeface(Typeface.DEFAULT_BOLD); MymRpx.setTextRpx(valueView,strong?30f:28f);
        row.addView(labelView,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1)); row.addView(valueView,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,2));
        parent.addView(row,new LinearLayout.LayoutParams(-1,MymRpx.px(this,64)));
    }

    /**
     * Id of the first line item, or 0 when the list is empty or its first entry is not an object.
     */
    private int firstItemId() {
        JsonArray lines = array(order, "LineItems");
        return lines.size() > 0 && lines.get(0).isJsonObject() ? integer(lines.get(0).getAsJsonObject(), "Id", 0) : 0;
    }
    private void openRefund(int itemId){ MymRefundApplyActivity.open(this, orderId, itemId, integer(order,"OrderType",-1)); }

    /**
     * Asks the server whether an after-sale application is allowed; a url in the reply continues
     * the flow in a web page, otherwise local data decides between refund detail and a new
     * application.
     */
    private void checkRefund(final int itemId) {
        Map<String,Object> params = new LinkedHashMap<String,Object>();
        params.put("orderId", orderId); params.put("itemId", Integer.valueOf(itemId)); params.put("isnew", Boolean.TRUE);
        calls.add(http.get("MyOrderRefund/CheckJdIsCanAfsApply", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                try {
                    JsonObject response = new JsonParser().parse(body).getAsJsonObject();
                    // A refusal shows the server's msg and opens nothing.
                    if (!bool(response, "success")) {
                        toast(text(response, "msg", "暂时无法申请售后"));
                        return;
                    }
                    String url = text(object(response, "data"), "url", "");
                    if (!TextUtils.isEmpty(url)) {
                        MymWebViewActivity.open(MymOrderDetailActivity.this, url);
                    } else {
                        openRefundOrDetail(itemId);
                    }
                } catch (Exception e) {
                    toast("售后状态解析失败");
                }
            }
            @Override public void onFailure(IOException e) { toast("售后状态检查失败"); }
        }));
    }

    /**
     * itemId 0 matches the first object item; an unmatched id leaves matched empty, so the refund
     * info is empty and a new application opens.
     */
    private void openRefundOrDetail(int itemId) {
        JsonArray items = array(order, "LineItems");
        JsonObject matched = new JsonObject();
        for (JsonElement element : items) {
            if (!element.isJsonObject()) continue;
            JsonObject item = element.getAsJsonObject();
            int id = integer(item, "Id", integer(item, "OrderItemId", 0));
            if (itemId == 0 || itemId == id) {
                matched = item;
                break;
            }
        }
        JsonObject refundInfo = object(matched, "Refund");
        int status = integer(refundInfo, "Status", -1);
        String refundId = text(refundInfo, "Id", "");
        // An existing refund opens its detail unless its status is 5 or 7; for example Refund {Id
        // 88, Status 5} starts a new application instead.
        if (!TextUtils.isEmpty(refundId) && status != 5 && status != 7) {
            MymRefundDetailActivity.open(this, refundId);
        } else {
            openRefund(itemId);
        }
    }

    /**
     * Fetches the payment URL and hands it to MymLegacyPayment.route; a -1 return is reported as
     * missing payment parameters.
     */
    private void pay(){
        Map<String,Object> params = new LinkedHashMap<String,Object>();
        params.put("orderId", orderId); params.put("AppId", MymSession.appId("0"));
        calls.add(http.get("Payment/GetH5PaymentList", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                // The URL is read from payurl, falling back to payUrl; both are looked up under
                // data.
                try { JsonObject root=new JsonParser().parse(body).getAsJsonObject(); String payUrl=text(object(root,"data"),"payurl",text(object(root,"data"),"payUrl", ""));
                    if(!bool(root,"success") || TextUtils.isEmpty(payUrl)){toast(text(root,"msg","获取支付参数失败"));return;}
                    if (MymLegacyPayment.route(MymOrderDetailActivity.this, payUrl, -1.0, 0.0, false, null) == MymLegacyPayment.ROUTE_INVALID) {
                        toast("支付参数缺失，无法跳转收银台");
                    }
                } catch (Exception ignored){toast("支付参数解析失败");} }
            @Override public void onFailure(IOException e){toast("获取支付参数失败");}
        }));
    }

    /**
     * The stroke is at least 1 px, even when the scaled width of 2 rounds to 0.
     */
    private void outline(TextView v, int c){ GradientDrawable d=new GradientDrawable(); d.setColor(Color.WHITE); d.setCornerRadius(MymRpx.px(this,34)); d.setStroke(Math.max(1,MymRpx.px(this,2)),c); v.setBackground(d); }
    private void filled(TextView v, int c){ GradientDrawable d=new GradientDrawable(); d.setColor(c); d.setCornerRadius(MymRpx.px(this,34)); v.setBackground(d); v.setTextColor(Color.WHITE); }
    /**
     * Removes the queued retry, then cancels every call collected on this page before the activity
     * is torn down.
     */
    @Override protected void onDestroy(){ clearRefundRetry(); for(Call c:calls) if(c!=null)c.cancel(); calls.clear(); super.onDestroy(); }
    private void toast(String s){Toast.makeText(this,s,Toast.LENGTH_SHORT).show();}
    /**
     * Every JSON helper catches exceptions and returns a default, so a missing, null or mistyped
     * field never throws.
     */
    static JsonObject object(JsonObject o,String k){try{JsonElement e=o==null?null:o.get(k);return e!=null&&e.isJsonObject()?e.getAsJsonObject():new JsonObject();}catch(Exception ex){return new JsonObject();}}
    static JsonArray array(JsonObject o,String k){try{JsonElement e=o==null?null:o.get(k);return e!=null&&e.isJsonArray()?e.getAsJsonArray():new JsonArray();}catch(Exception ex){return new JsonArray();}}
    /**
     * getAsString turns numbers and booleans into their text; a JSON object throws inside and
     * yields the default.
     */
    static String text(JsonObject o,String k,String d){try{JsonElement e=o==null?null:o.get(k);return e==null||e.isJsonNull()?d:e.getAsString();}catch(Exception ex){return d;}}
    /**
     * Parses the text form, so 3 and "3" both give 3, while 3.0 falls back to the default.
     */
    static int integer(JsonObject o,String k,int d){try{return Integer.parseInt(text(o,k,String.valueOf(d)));}catch(Exception ex){return d;}}
    /**
     * True only for true in any letter case or the text 1; anything else, including a missing key,
     * is false.
     */
    static boolean bool(JsonObject o,String k){String s=text(o,k,"false"); return "true".equalsIgnoreCase(s)||"1".equals(s);}
}
