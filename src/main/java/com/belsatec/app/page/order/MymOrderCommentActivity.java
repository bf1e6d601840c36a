/*
 * Builds a review screen for one order. It loads either the order's items or, in append mode, the
 * user's earlier comments, and turns each into an editor card backed by an Entry. On a new review
 * the user picks a star score per item. Each card can hold up to five images, and each picked
 * image is uploaded at once. Its returned URL is kept beside the local preview URI. Submit gathers
 * every Entry into one JSON payload, whose shape depends on the append flag. The per-entry
 * uploading flags and the submitting flag together gate the submit button, and every network call
 * is recorded so onDestroy can cancel it.
 */
package com.belsatec.app.page.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymOrderCommentActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks to tell the image picker's result apart from any
     * other.
     */
    private static final int PICK_IMAGE = 8411;
    /**
     * Cap on images per item, checked both when a new pick starts and when deciding whether the
     * add tile is drawn.
     */
    private static final int MAX_IMAGES = 5;
    private static final int ORANGE = Color.rgb(255, 152, 0);
    private static final int STAR_EMPTY = Color.rgb(224, 224, 224);
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every request goes in here so onDestroy can cancel whatever is still running once the screen
     * is gone.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * One Entry per card, in the same order the cards were added to content; submit walks this
     * list to build the payload.
     */
    private final List<Entry> entries = new ArrayList<>();
    private LinearLayout content;
    private TextView submit;
    private String orderId;
    private boolean append;
    /**
     * True while the submit request is in flight; it blocks a second submit and keeps the button
     * disabled.
     */
    private boolean submitting;
    /**
     * Picker target kept across startActivityForResult, because the result arrives in a separate
     * callback.
     */
    private Entry pickingEntry;
    /**
     * A value of -1 means the picked image is appended; a value of 0 or more means it replaces the
     * image at that index.
     */
    private int replaceImageIndex = -1;

    /**
     * State for one card. mark starts at 5, which matches the five stars all being drawn orange at
     * first. imageUrls and localUris are parallel: index i holds the server URL and the preview
     * URI of the same image.
     */
    private static final class Entry {
        String id;
        int mark = 5;
        boolean uploading;
        EditText input;
        LinearLayout images;
        final List<TextView> stars = new ArrayList<>();
        final List<String> imageUrls = new ArrayList<>();
        final List<String> localUris = new ArrayList<>();
    }

    public static void open(Context context, String orderId, boolean append) {
        // Does nothing without a context or an order id, so the screen is never started without
        // orderId.
        if (context == null || TextUtils.isEmpty(orderId)) return;
        context.startActivity(new Intent(context, MymOrderCommentActivity.class)
                .putExtra("orderId", orderId)
                .putExtra("append", append));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout is set; a user who is not logged in is handed to session
        // handling and the screen closes without loading.
        if (!MymSession.isLoggedIn()) { MymSession.handleUnauthorized(); finish(); return; }
        orderId = getIntent().getStringExtra("orderId");
        append = getIntent().getBooleanExtra("append", false);
        setContentView(R.layout.activity_mym_order_comment);
        // bindPage must run before load, because bindData adds its cards to the content container
        // that bindPage looks up.
        bindPage();
        load();
    }

    private void bindPage() {
        int primary = MymThemeManager.get().primary();
        getWindow().setStatusBarColor(primary);
        findViewById(R.id.mym_order_comment_toolbar).setBackgroundColor(primary);
        findViewById(R.id.mym_order_comment_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.mym_order_comment_title)).setText(append ? "追加评论" : "商品评价");
        content = findViewById(R.id.mym_order_comment_content);
        submit = findViewById(R.id.mym_order_comment_submit);
        submit.setBackgroundColor(primary);
        submit.setOnClickListener(v -> submit());
    }

    private void load() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("orderId", orderId);
        // The append flag picks the endpoint here, picks the parsing branch in bindData, and picks
        // the payload shape in submit.
        calls.add(http.get(append ? "MyComment/GetAppendComment" : "MyComment/GetComment", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                try {
                    // A non-JSON or non-object body throws and lands in the catch, which shows a
                    // parse toast instead of crashing.
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    if (!MymOrderDetailActivity.bool(root, "success")) { toast(MymOrderDetailActivity.text(root, "msg", "评价商品加载失败")); return; }
                    bindData(root.get("data"));
                } catch (Exception ignored) { toast("评价商品解析失败"); }
            }
            @Override public void onFailure(IOException e) { toast("评价商品加载失败"); }
        }));
    }

    private void bindData(JsonElement data) {
        // Clears both the list and the views, so binding again replaces the cards rather than
        // duplicating them.
        entries.clear();
        content.removeAllViews();
        if (append) {
            // In append mode the data is expected to be an array of earlier comments; anything
            // else iterates an empty array and yields no cards.
            for (JsonElement it : data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray()) {
                if (!it.isJsonObject()) continue;
                addEntry(it.getAsJsonObject(), "CommentId", "ThumbnailsUrl");
            }
        } else {
            JsonObject root = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
            // Product and orderItemIds are paired by position.
            JsonArray products = MymOrderDetailActivity.array(root, "Product");
            JsonArray itemIds = MymOrderDetailActivity.array(root, "orderItemIds");
            for (int i = 0; i < products.size(); i++) {
                if (!products.get(i).isJsonObject()) continue;
                JsonObject product = products.get(i).getAsJsonObject();
                // Example: with Product [A,B,C] and orderItemIds [11,12], A gets 11 and B gets 12.
                // C is left without OrderItemId, and addEntry passes "0" as the fallback for its
                // id.
                if (i < itemIds.size()) product.add("OrderItemId", itemIds.get(i));
                addEntry(product, "OrderItemId", "Image");
            }
        }
        // Shown after either branch when no card was built.
        if (entries.isEmpty()) toast("暂无可评价商品");
    }

    /**
     * Inflates one card, sets it up for the current mode, records its Entry, then appends the card
     * to content.
     */
    private void addEntry(JsonObject item, String idKey, String imageKey) {
        Entry entry = new Entry();
        entry.id = MymOrderDetailActivity.text(item, idKey, "0");
        View view = LayoutInflater.from(this).inflate(R.layout.item_mym_order_comment_editor, content, false);
        entry.input = view.findViewById(R.id.mym_comment_input);
        entry.images = view.findViewById(R.id.mym_comment_images);
        SimpleDraweeView product = view.findViewById(R.id.mym_comment_product_image);
        product.setImageURI(fullImage(MymOrderDetailActivity.text(item, imageKey, "")));
        LinearLayout scoreBox = view.findViewById(R.id.mym_comment_score_box);
        LinearLayout previousBox = view.findViewById(R.id.mym_comment_previous_box);
        TextView appendLabel = view.findViewById(R.id.mym_comment_append_label);
        // Append mode resizes the header to wrap its content and fixes the product image at 160 by
        // 160 via MymRpx.px. It hides scoring and shows the earlier comment with its time, text
        // and images.
        if (append) {
            View header = view.findViewById(R.id.mym_comment_header);
            ViewGroup.LayoutParams headerParams = header.getLayoutParams();
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(headerParams);
            ViewGroup.LayoutParams productParams = product.getLayoutParams();
            productParams.width = MymRpx.px(this, 160);
            productParams.height = MymRpx.px(this, 160);
            product.setLayoutParams(productParams);
            scoreBox.setVisibility(View.GONE);
            previousBox.setVisibility(View.VISIBLE);
            appendLabel.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.mym_comment_previous_time)).setText(MymOrderDetailActivity.text(item, "EvaluationTime", "").replace('T', ' '));
            ((TextView) view.findViewById(R.id.mym_comment_previous_content)).setText(MymOrderDetailActivity.text(item, "EvaluationContent", ""));
            renderPreviousImages(item, view);
        } else {
            // Stars exist only for new comments; append entries keep mark 5, but submit never
            // sends it in that mode.
            createStars(entry, view.findViewById(R.id.mym_comment_stars));
        }
        // Added before its images are rendered, keeping entries in the same order as the cards.
        entries.add(entry);
        renderImages(entry);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = MymRpx.px(this, 24);
        content.addView(view, params);
    }

    private void renderPreviousImages(JsonObject item, View root) {
        JsonArray images = MymOrderDetailActivity.array(item, "CommentImages");
        View scroll = root.findViewById(R.id.mym_comment_previous_images_scroll);
        LinearLayout box = root.findViewById(R.id.mym_comment_previous_images);
        box.removeAllViews();
        // The scroll row is hidden when there are no earlier images, and non-object elements are
        // skipped below.
        scroll.setVisibility(images.size() == 0 ? View.GONE : View.VISIBLE);
        for (JsonElement it : images) {
            if (!it.isJsonObject()) continue;
            SimpleDraweeView image = new SimpleDraweeView(this);
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            image.setImageURI(fullImage(MymOrderDetailActivity.text(it.getAsJsonObject(), "CommentImage", "")));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MymRpx.px(this, 95), MymRpx.px(this, 95));
            params.topMargin = MymRpx.px(this, 10);
            params.rightMargin = MymRpx.px(this, 10);
            box.addView(image, params);
        }
    }

    /**
     * Star i captures the value i. Tapping the third star sets mark 3, and refreshStars then
     * colours indices 0 to 2 orange and 3 to 4 grey.
     */
    private void createStars(Entry entry, LinearLayout box) {
        for (int i = 1; i <= 5; i++) {
            TextView star = new TextView(this);
            star.setText("★");
            star.setTextColor(ORANGE);
            star.setTextSize(22);
            star.setGravity(Gravity.CENTER_VERTICAL);
            star.setIncludeFontPadding(false);
            final int mark = i;
            star.setOnClickListener(v -> { entry.mark = mark; refreshStars(entry); });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MymRpx.px(this, 45), MymRpx.px(this, 48));
            params.rightMargin = MymRpx.px(this, 8);
            box.addView(star, params);
            entry.stars.add(star);
        }
    }

    private void refreshStars(Entry entry) {
        for (int i = 0; i < entry.stars.size(); i++) entry.stars.get(i).setTextColor(i < entry.mark ? ORANGE : STAR_EMPTY);
    }

    private void renderImages(Entry entry) {
        // The whole row is rebuilt on every change, so each thumbnail's captured index always
        // matches its current list position.
        entry.images.removeAllViews();
        for (int i = 0; i < entry.imageUrls.size(); i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_mym_comment_upload_image, entry.images, false);
            SimpleDraweeView image = item.findViewById(R.id.mym_comment_upload_image);
            // Prefers the local URI for the preview. It falls back to the server URL through
            // fullImage when there is no local entry at that index.
            String local = i < entry.localUris.size() ? entry.localUris.get(i) : "";
            if (TextUtils.isEmpty(local)) local = fullImage(entry.imageUrls.get(i));
            image.setImageURI(Uri.parse(local));
            final int index = i;
            // Tapping an existing thumbnail starts a pick that replaces the image at this index.
            image.setOnClickListener(v -> chooseImage(entry, index));
            // Removes the image at the same index from both parallel lists, then rebuilds the row.
            // For example, deleting index 1 of three shifts the old index 2 to 1, with fresh
            // listeners.
            item.findViewById(R.id.mym_comment_upload_delete).setOnClickListener(v -> {
                entry.imageUrls.remove(index);
                if (index < entry.localUris.size()) entry.localUris.remove(index);
                renderImages(entry);
            });
            entry.images.addView(item);
        }
        // The add tile is drawn only below the cap, so it disappears once five images are present.
        if (entry.imageUrls.size() < MAX_IMAGES) {
            ImageView add = new ImageView(this);
            add.setImageResource(R.drawable.ic_mym_camera);
            add.setBackgroundResource(R.drawable.bg_mym_comment_add_image);
            add.setPadding(MymRpx.px(this, 26), MymRpx.px(this, 26), MymRpx.px(this, 26), MymRpx.px(this, 26));
            add.setOnClickListener(v -> chooseImage(entry, -1));
            entry.images.addView(add, new LinearLayout.LayoutParams(MymRpx.px(this, 100), MymRpx.px(this, 100)));
        }
    }

    private void chooseImage(Entry entry, int replaceIndex) {
        // Ignores taps while this entry already has an upload running. Only a new add is checked
        // against the cap, because a replace keeps the count unchanged.
        if (entry.uploading) return;
        if (replaceIndex < 0 && entry.imageUrls.size() >= MAX_IMAGES) { toast("最多上传5张图片"); return; }
        pickingEntry = entry;
        replaceImageIndex = replaceIndex;
        // Opens the system document picker, limited to openable image content.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick, a result without a URI, or a missing
        // target entry.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null || pickingEntry == null) return;
        Entry entry = pickingEntry;
        int replaceIndex = replaceImageIndex;
        Uri uri = data.getData();
        // Marked as uploading before the file is read, so submit stays disabled through both
        // reading and uploading.
        entry.uploading = true;
        updateSubmitEnabled();
        try {
            // Reads the whole file into memory in 8192-byte chunks; both the loop and the close
            // guard against a null stream.
            InputStream input = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            try {
                while (input != null && (read = input.read(buffer)) >= 0) output.write(buffer, 0, read);
            } finally {
                if (input != null) input.close();
            }
            // The upload file name carries the current time in milliseconds.
            calls.add(http.uploadImage("MyOrderRefund/PostUploadAppletImage", output.toByteArray(), "comment_" + System.currentTimeMillis() + ".jpg", new MymHttpClient.ResultCallback() {
                @Override public void onResponse(int code, String body) {
                    // Uploading is cleared before parsing, so any response re-enables the button,
                    // whatever its outcome.
                    entry.uploading = false;
                    updateSubmitEnabled();
                    try {
                        JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                        // The URL is expected at data.Data[0].ImageUrl. An empty list or a false
                        // success shows the server msg, or a default text.
                        JsonArray list = MymOrderDetailActivity.array(MymOrderDetailActivity.object(root, "data"), "Data");
                        if (!MymOrderDetailActivity.bool(root, "success") || list.size() == 0) { toast(MymOrderDetailActivity.text(root, "msg", "图片上传失败")); return; }
                        String imageUrl = MymOrderDetailActivity.text(list.get(0).getAsJsonObject(), "ImageUrl", "");
                        if (TextUtils.isEmpty(imageUrl)) { toast("图片上传失败"); return; }
                        // Replaces only if the index is still inside the list; otherwise the image
                        // is appended. Both lists are written at the same position to stay
                        // parallel.
                        if (replaceIndex >= 0 && replaceIndex < entry.imageUrls.size()) {
                            entry.imageUrls.set(replaceIndex, imageUrl);
                            entry.localUris.set(replaceIndex, uri.toString());
                        } else {
                            entry.imageUrls.add(imageUrl);
                            entry.localUris.add(uri.toString());
                        }
                        renderImages(entry);
                    } catch (Exception ignored) { toast("图片上传结果解析失败"); }
                }
                @Override public void onFailure(IOException e) { entry.uploading = false; updateSubmitEnabled(); toast("图片上传失败"); }
            }));
        } catch (Exception e) { entry.uploading = false; updateSubmitEnabled(); toast("无法读取图片"); }
    }

    /**
     * The button is enabled only when no entry is uploading and no submit is pending; a disabled
     * button is dimmed to alpha 0.6.
     */
    private void updateSubmitEnabled() {
        boolean uploading = false;
        for (Entry entry : entries) uploading |= entry.uploading;
        submit.setEnabled(!uploading && !submitting);
        submit.setAlpha(submit.isEnabled() ? 1f : 0.6f);
    }

    private void submit() {
        // Checks entries in order and stops at the first one that is uploading or has blank text.
        // A blank entry's input gets focus, and nothing is sent.
        if (submitting) return;
        if (entries.isEmpty()) { toast("暂无可评价商品"); return; }
        JsonArray comments = new JsonArray();
        for (Entry entry : entries) {
            if (entry.uploading) { toast("图片正在上传，请稍候"); return; }
            String text = entry.input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) { toast("请输入评价内容"); entry.input.requestFocus(); return; }
            JsonObject comment = new JsonObject();
            // Append items carry Id and AppendContent; new items carry mark, content and
            // orderItemId, with the same id value.
            if (append) {
                comment.addProperty("Id", entry.id);
                comment.addProperty("AppendContent", text);
            } else {
                comment.addProperty("mark", entry.mark);
                comment.addProperty("content", text);
                comment.addProperty("orderItemId", entry.id);
            }
            JsonArray images = new JsonArray();
            for (String url : entry.imageUrls) images.add(url);
            comment.add("Images", images);
            // WXmediaId is always sent as an empty array.
            comment.add("WXmediaId", new JsonArray());
            comments.add(comment);
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Append mode sends the bare array as productCommentsJSON. A new review wraps the array in
        // an object with orderId and the fixed marks, and sends that object as Jsonstr.
        if (append) {
            params.put("productCommentsJSON", comments.toString());
        } else {
            // Service, delivery and packing are always rated with full marks.
            JsonObject body = new JsonObject();
            body.addProperty("orderId", orderId);
            body.addProperty("serviceMark", 5);
            body.addProperty("deliveryMark", 5);
            body.addProperty("packMark", 5);
            body.add("productComments", comments);
            params.put("Jsonstr", body.toString());
        }
        // Set only after validation has passed, right before the post, so an early return never
        // leaves the button disabled.
        submitting = true;
        updateSubmitEnabled();
        calls.add(http.post(append ? "MyComment/PostAppendComment" : "MyComment/PostAddComment", params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                // Reset on any response, so the user can retry after a failure.
                submitting = false;
                updateSubmitEnabled();
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    boolean ok = MymOrderDetailActivity.bool(root, "success");
                    toast(MymOrderDetailActivity.text(root, "msg", ok ? "评论已提交" : "评论提交失败"));
                    // Closes the screen only when success is true; the toast uses the server msg,
                    // or a default matched to the outcome.
                    if (ok) finish();
                } catch (Exception ignored) { toast("提交结果解析失败"); }
            }
            @Override public void onFailure(IOException e) { submitting = false; updateSubmitEnabled(); toast("评论提交失败"); }
        }));
    }

    /**
     * Empty values and absolute http or https URLs are returned unchanged; any other value is
     * treated as a path and passed to MymApiConfig.image.
     */
    private String fullImage(String value) { return TextUtils.isEmpty(value) || value.startsWith("http://") || value.startsWith("https://") ? value : MymApiConfig.image(value); }
    private void toast(String value) { Toast.makeText(this, value, Toast.LENGTH_SHORT).show(); }

    @Override protected void onDestroy() {
        // Cancels every recorded call, including ones that have already finished, then empties the
        // list before the superclass teardown.
        for (Call call : calls) if (call != null) call.cancel();
        calls.clear();
        super.onDestroy();
    }
}
