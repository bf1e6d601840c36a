/*
 * Shows one after-sales refund record for a logged-in user. The refund id arrives as an intent
 * extra, and every onResume fetches the detail and rebuilds the product, info and progress
 * sections from the returned JSON. render keeps the latest data in refund and wires the action
 * buttons. Leaving a message and cancelling both go through operation, which posts a code and
 * reloads on success, so the screen follows server state after each change. Every request is
 * recorded in calls so onDestroy can cancel whatever is still outstanding, and the JSON readers
 * take a fallback for absent fields.
 */
package com.belsatec.app.page.order;

import static com.belsatec.app.page.order.MymOrderDetailActivity.array;
import static com.belsatec.app.page.order.MymOrderDetailActivity.bool;
import static com.belsatec.app.page.order.MymOrderDetailActivity.integer;
import static com.belsatec.app.page.order.MymOrderDetailActivity.object;
import static com.belsatec.app.page.order.MymOrderDetailActivity.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymRefundDetailActivity extends AppCompatActivity {
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Grows with every load and operation request and is cleared only in onDestroy, after each
     * entry is cancelled.
     */
    private final List<Call> calls = new ArrayList<Call>();
    private String refundId;
    /**
     * Holds the object most recently passed to render; the edit button hands whatever this holds
     * at click time to MymRefundApplyActivity.openEdit.
     */
    private JsonObject refund = new JsonObject();
    private LinearLayout products;
    private LinearLayout info;
    private LinearLayout progress;

    public static void open(Context context, String refundId) {
        // A null context or a null or empty id is ignored, so no screen opens in those cases.
        if (context == null || refundId == null || refundId.length() == 0) return;
        context.startActivity(new Intent(context, MymRefundDetailActivity.class).putExtra("refundId", refundId));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView so an unauthenticated user never gets the layout; finish
        // plus return skips the rest of onCreate.
        if (!MymSession.isLoggedIn()) { MymSession.handleUnauthorized(); finish(); return; }
        setContentView(R.layout.activity_mym_refund_detail);
        // Applied once to the static layout; rows added later go through inflate, which scales
        // each new view the same way.
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_refund_detail_page));
        refundId = getIntent().getStringExtra("refundId");
        findViewById(R.id.mym_refund_detail_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        findViewById(R.id.mym_refund_detail_back).setOnClickListener(v -> finish());
        products = (LinearLayout) findViewById(R.id.mym_refund_detail_products);
        info = (LinearLayout) findViewById(R.id.mym_refund_detail_info);
        progress = (LinearLayout) findViewById(R.id.mym_refund_detail_progress);
        // The three action buttons get the rounded outline before any data arrives.
        outline(findViewById(R.id.mym_refund_detail_remark));
        outline(findViewById(R.id.mym_refund_detail_edit));
        outline(findViewById(R.id.mym_refund_detail_cancel));
    }

    @Override protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the page every time the user returns to
        // it. A null id skips the load, while load itself rejects an empty id and "0".
        if (refundId != null) load();
    }

    private void load() {
        // An empty id or the literal "0" counts as missing: the user sees a toast and the screen
        // closes.
        if (TextUtils.isEmpty(refundId) || "0".equals(refundId)) { toast("售后编号缺失"); finish(); return; }
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("refundId", refundId);
        calls.add(http.get("MyOrderRefund/GetRefundDetail", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // The body must parse as an object whose success is true; otherwise the server
                    // msg is toasted, with a generic failure text as fallback. A body that is not
                    // a JSON object throws and lands in the catch.
                    if (bool(root, "success")) render(object(root, "data"));
                    else toast(text(root, "msg", "售后详情加载失败"));
                } catch (Exception e) {
                    toast("售后详情解析失败");
                }
            }
            @Override public void onFailure(IOException e) { toast("售后详情加载失败"); }
        }));
    }

    private void render(JsonObject data) {
        // Stored first so the edit button sends the same data that is shown.
        refund = data;
        ((TextView) findViewById(R.id.mym_refund_detail_no)).setText("售后编号：" + text(data, "Id", refundId));
        ((TextView) findViewById(R.id.mym_refund_detail_status)).setText(text(data, "StatusText", ""));
        // Each section is emptied before refilling because render runs again on every resume and
        // after each successful operation; without this, rows would pile up.
        products.removeAllViews();
        JsonArray arr = array(data, "ProductInfo");
        // ProductInfo is preferred, and LineItems is read only when ProductInfo is absent or
        // empty. Non-object elements are skipped but still count toward the visibility check
        // below.
        if (arr.size() == 0) arr = array(data, "LineItems");
        for (JsonElement el : arr) {
            if (el.isJsonObject()) addProduct(el.getAsJsonObject());
        }
        products.setVisibility(arr.size() > 0 ? View.VISIBLE : View.GONE);

        info.removeAllViews();
        addInfo("订单编号", text(data, "OrderId", ""));
        addInfo("售后类型", text(data, "RefundModeText", ""));
        addInfo("退款理由", text(data, "Reason", ""));
        addInfo("退款说明", text(data, "ReasonDetail", ""));
        addInfo("联系人", text(data, "ContactPerson", ""));
        addInfo("联系方式", text(data, "ContactCellPhone", ""));
        // The return quantity row appears only when RefundMode is 3, and shows "0" if the field is
        // missing.
        if (integer(data, "RefundMode", 0) == 3) addInfo("退货数量", text(data, "ReturnQuantity", "0"));
        addInfo("退款金额", "￥" + text(data, "Amount", "0.00"));
        addInfo("退款方式", text(data, "RefundPayType", ""));
        JsonArray ids = array(data, "VerificationCodeIds");
        // An array of codes is joined into one value; otherwise the field is read as plain text,
        // and an empty result adds no row.
        if (ids.size() > 0) addInfo("核销码", join(ids));
        else addInfo("核销码", text(data, "VerificationCodeIds", ""));
        JsonArray creds = array(data, "UserCredentials");
        if (creds.size() > 0) addCredentials(creds);

        progress.removeAllViews();
        // The title row goes in first so log entries always sit beneath it, even when RefundLogs
        // is empty.
        progress.addView(inflate(R.layout.item_mym_refund_progress_title, progress));
        JsonArray logs = array(data, "RefundLogs");
        for (int i = 0; i < logs.size(); i++) {
            JsonElement el = logs.get(i);
            // Only the final entry gets last=true; with three logs, only index 2 does.
            if (el.isJsonObject()) addProgressLog(el.getAsJsonObject(), i == logs.size() - 1);
        }
        TextView active = (TextView) findViewById(R.id.mym_refund_detail_active);
        // The reactivation link needs all three conditions: ResetActive true, IsOrderRefundTimeOut
        // false and Status 5.
        boolean showActive = bool(data, "ResetActive") && !bool(data, "IsOrderRefundTimeOut") && integer(data, "Status", 0) == 5;
        active.setVisibility(showActive ? View.VISIBLE : View.GONE);
        active.setText("【激活售后】");
        active.setOnClickListener(v -> MymRefundApplyActivity.open(this, text(data, "OrderId", ""), integer(data, "OrderItemId", 0), -1));
        int status = integer(data, "Status", 0);
        // Status 5, 6 or 7 hides the action bar; any other value, including a missing Status read
        // as 0, shows it.
        findViewById(R.id.mym_refund_detail_actions).setVisibility(status == 5 || status == 6 || status == 7 ? View.GONE : View.VISIBLE);
        findViewById(R.id.mym_refund_detail_remark).setOnClickListener(v -> leaveMessage());
        findViewById(R.id.mym_refund_detail_edit).setOnClickListener(v -> MymRefundApplyActivity.openEdit(this, refund));
        // Cancelling runs only after the user confirms, and it sends operation code 15 with no
        // comment.
        findViewById(R.id.mym_refund_detail_cancel).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("提示").setMessage("是否确定撤销申请").setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> operation(15, "")).show());
    }

    private void leaveMessage() {
        View body = inflate(R.layout.dialog_mym_refund_message, null);
        EditText input = (EditText) body.findViewById(R.id.refund_message);
        // The positive button gets a null listener here and is rebound once the dialog is shown,
        // because the stock handler would dismiss the dialog even when the input is empty.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("售后留言")
                .setView(body)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String message = input.getText().toString().trim();
            // Whitespace-only input trims to empty and is rejected with an inline error, leaving
            // the dialog open.
            if (message.length() == 0) { input.setError("留言不能为空"); return; }
            operation(14, message);
            dialog.dismiss();
        }));
        dialog.show();
    }

    /**
     * Shared by the message action (code 14) and the cancel action (code 15). The comment is sent
     * only when it is non-empty, so a cancel request carries only RefundId and Operation.
     */
    private void operation(int code, String message) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("RefundId", refundId);
        params.put("Operation", code);
        if (!TextUtils.isEmpty(message)) params.put("OperationComment", message);
        calls.add(http.post("MyOrderRefund/PostApplySaleReturnDetail", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // The server msg is toasted whatever the outcome; only success triggers load,
                    // which rebuilds the page with the new status and logs.
                    toast(text(root, "msg", "操作完成"));
                    if (bool(root, "success")) load();
                } catch (Exception e) {
                    toast("操作结果解析失败");
                }
            }
            @Override public void onFailure(IOException e) { toast("操作失败"); }
        }));
    }

    private void addCredentials(JsonArray arr) {
        // The count is the array length, so entries that addImages later skips for lacking a URL
        // are still counted.
        addInfo("售后凭证", "共" + arr.size() + "张");
        addImages(info, arr);
    }

    private View inflate(int layout, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives proper layout params without attaching
        // the view; every caller adds the view itself.
        View v = getLayoutInflater().inflate(layout, parent, false);
        MymRpx.scaleDesignTree(this, v);
        return v;
    }

    private void addProgressLog(JsonObject log, boolean last) {
        View v = inflate(R.layout.item_mym_refund_progress, progress);
        ((TextView) v.findViewById(R.id.refund_operation)).setText("[" + text(log, "Operation", "") + "]");
        ((TextView) v.findViewById(R.id.refund_date)).setText(text(log, "OperateDate", ""));
        ((TextView) v.findViewById(R.id.refund_remark)).setText(text(log, "Remark", ""));
        // INVISIBLE keeps the axis's space so the last row stays aligned, while GONE removes the
        // divider entirely.
        v.findViewById(R.id.refund_axis).setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        v.findViewById(R.id.refund_divider).setVisibility(last ? View.GONE : View.VISIBLE);
        JsonArray certs = array(log, "CertPic");
        if (certs.size() > 0) {
            LinearLayout images = (LinearLayout) v.findViewById(R.id.refund_images);
            addImages(images, certs);
        }
        progress.addView(v);
    }

    private void addImages(LinearLayout parent, JsonArray images) {
        View gallery = inflate(R.layout.item_mym_refund_gallery, parent);
        LinearLayout row = (LinearLayout) gallery.findViewById(R.id.refund_gallery);
        for (JsonElement el : images) {
            String src;
            try {
                // A primitive element is the URL itself. An object is searched for url, then
                // ImageUrl, then CertPic. A null or array element throws in getAsJsonObject and is
                // skipped.
                if (el.isJsonPrimitive()) src = el.getAsString();
                else src = text(el.getAsJsonObject(), "url", text(el.getAsJsonObject(), "ImageUrl",
                        text(el.getAsJsonObject(), "CertPic", "")));
            } catch (Exception ignored) {
                continue;
            }
            if (TextUtils.isEmpty(src)) continue;
            if (!src.startsWith("http")) src = MymApiConfig.image(src);
            SimpleDraweeView image = (SimpleDraweeView) inflate(R.layout.item_mym_refund_image, row);
            image.setImageURI(src);
            row.addView(image);
        }
        // The gallery is added even when every element was skipped, which leaves an empty row.
        parent.addView(gallery);
    }

    private static String join(JsonArray arr) {
        StringBuilder result = new StringBuilder();
        for (JsonElement el : arr) {
            // A separator goes before every element after the first, so ["A","B"] becomes "A、B".
            if (result.length() > 0) result.append("、");
            try { result.append(el.getAsString()); } catch (Exception ignored) { }
        }
        return result.toString();
    }

    private void outline(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFFFFFFF);
        drawable.setCornerRadius(MymRpx.px(this, 30));
        // The stroke is at least one pixel, so it never disappears when scaling rounds it down to
        // 0.
        drawable.setStroke(Math.max(1, MymRpx.px(this, 2)), 0xFF464646);
        view.setBackground(drawable);
    }

    private void addProduct(JsonObject item) {
        View row = inflate(R.layout.item_mym_refund_detail_product, products);
        String image = text(item, "ThumbnailsUrl", text(item, "Image", ""));
        // ThumbnailsUrl is tried before Image, and relative paths are resolved the same way as in
        // addImages.
        if (!image.startsWith("http")) image = MymApiConfig.image(image);
        ((SimpleDraweeView) row.findViewById(R.id.refund_product_image)).setImageURI(image);
        ((TextView) row.findViewById(R.id.refund_product_name)).setText(text(item, "ProductName", text(item, "Name", "")));
        ((TextView) row.findViewById(R.id.refund_product_spec)).setText(text(item, "SKUContent", text(item, "SkuText", "")));
        ((TextView) row.findViewById(R.id.refund_product_price)).setText("¥" + text(item, "Price", "0") + "\n×" + text(item, "Quantity", "1"));
        // Tapping a product row opens its detail page, with "0" used when ProductId is missing.
        row.setOnClickListener(v -> MymProductDetailActivity.open(this, text(item, "ProductId", "0"), "0", "0"));
        products.addView(row);
    }

    private void addInfo(String title, String value) {
        // Empty values return early, so fields without data leave no blank label row.
        if (TextUtils.isEmpty(value)) return;
        View row = inflate(R.layout.item_mym_refund_info, info);
        ((TextView) row.findViewById(R.id.refund_label)).setText(title + "：");
        ((TextView) row.findViewById(R.id.refund_value)).setText(value);
        info.addView(row);
    }

    private void toast(String message) { Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); }

    @Override protected void onDestroy() {
        // Every request started by this screen is cancelled so that none of them outlives the
        // activity.
        for (Call call : calls) {
            if (call != null) call.cancel();
        }
        calls.clear();
        super.onDestroy();
    }
}
