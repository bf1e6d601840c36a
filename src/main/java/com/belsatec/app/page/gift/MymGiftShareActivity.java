/*
 * Shows the gift card and ordered items for a paid gift order, lets the user change the card cover
 * and the wish text, and shares the gift through WeChat or the system share sheet. onCreate builds
 * the whole view tree in code, then loads the order once. render copies the server fields into
 * activity state and redraws the card and product list. Every edit, share action and onPause
 * writes that state back through saveInfo, which does nothing until the first load succeeds. Load
 * and poster Calls are kept so that onDestroy can cancel them; saves are left to finish.
 */
package com.belsatec.app.page.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Single screen whose state lives in plain fields. Only the UI callbacks and the HTTP callbacks
 * change these fields, and the views are rebuilt from them with renderCard and renderProducts.
 */
public final class MymGiftShareActivity extends AppCompatActivity {

    /**
     * Intent extra key shared by open and onCreate.
     */
    private static final String EXTRA_ORDER_ID = "mym_gift_order_id";
    /**
     * Passed as WXMiniProgramObject.userName when sharing to WeChat.
     */
    private static final String MYM_MINI_PROGRAM = "YOUR_MINI_PROGRAM_ID";

    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Load and poster request Calls, kept until onDestroy cancels them. Entries are never
     * removed, so the list grows with each request.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * OrderItems objects from the last successful load. Non-object array entries are skipped.
     */
    private final List<JsonObject> products = new ArrayList<>();
    /**
     * Cover themes from giftthemeList. Index 0 supplies the initial thumbnailUrl.
     */
    private final List<JsonObject> covers = new ArrayList<>();

    private LinearLayout page;
    private LinearLayout productsBox;
    private SimpleDraweeView coverImage;
    private TextView wishToView;
    private TextView remarkView;
    private TextView wishFromView;
    private Switch blindSwitch;
    private View loading;

    /**
     * Taken from the launch intent. onCreate closes the screen when it is empty.
     */
    private String orderId = "";
    private String pickupCode = "";
    private String wishTo = "";
    private String wishFrom = "";
    /**
     * Default wish text. render replaces it only when the server sends a non-empty value other
     * than the literal "null".
     */
    private String remark = "送你一份礼物,祝你阖家欢乐、事事如意~";
    private String thumbnailUrl = "";
    private String posterUrl = "";
    /**
     * Index into covers that the cover sheet highlights. It starts at 0, matching the first-cover
     * thumbnail that render picks.
     */
    private int selectedCover;
    private int giftMethod;
    /**
     * Mirrors blindSwitch through its change listener and is sent as IsSecret.
     */
    private boolean blindBox;
    /**
     * Set only after render receives a data object. Until then saveInfo sends nothing.
     */
    private boolean loaded;

    /**
     * Static launcher. A null id is stored as "", so onCreate rejects it with a toast instead of
     * loading.
     */
    public static void open(Context context, String orderId) {
        Intent intent = new Intent(context, MymGiftShareActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId == null ? "" : orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        // The return after finish() is required, because otherwise buildPage and loadGift would
        // run for an order that does not exist.
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "礼物订单参数缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // buildPage must run first, because loadGift's callback touches loading, and render
        // touches the card views and productsBox.
        buildPage();
        loadGift();
    }

    private void buildPage() {
        LinearLayout shell = new LinearLayout(this);
        shell.setOrientation(LinearLayout.VERTICAL);
        // The root is a vertical shell: a fixed 100-rpx nav bar on top, then a content frame that
        // takes the rest of the height through weight 1 and height 0.
        shell.setBackgroundColor(0xfffff9f5);

        FrameLayout nav = new FrameLayout(this);
        nav.setBackgroundColor(MymThemeManager.get().primary());
        TextView back = label("‹", 52, Color.WHITE, false);
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(v -> finish());
        nav.addView(back, frame(100, 100, Gravity.LEFT));
        TextView title = label("秒一秒送礼", 36, Color.WHITE, true);
        title.setGravity(Gravity.CENTER);
        nav.addView(title, frame(520, 100, Gravity.CENTER));
        shell.addView(nav, linear(-1, 100));

        // The content frame stacks three layers: the scrolling page, the bottom share bar pinned
        // to the bottom, and the centered spinner.
        FrameLayout content = new FrameLayout(this);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // The 130 rpx of bottom padding keeps the end of the scroll content clear of the 100-rpx
        // bottom bar that overlays it.
        page.setPadding(px(30), px(24), px(30), px(130));
        scroll.addView(page, new FrameLayout.LayoutParams(-1, -2));
        content.addView(scroll, new FrameLayout.LayoutParams(-1, -1));

        TextView success = label("✓  支付成功", 30, 0xff171717, true);
        success.setGravity(Gravity.CENTER_VERTICAL);
        page.addView(success, linear(-1, 64));

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(px(40), px(36), px(40), px(34));
        GradientDrawable cardBg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xffffeee4, 0xfffffbf8});
        cardBg.setCornerRadius(px(30));
        cardBg.setStroke(Math.max(1, px(1)), 0xfff0d0bd);
        card.setBackground(cardBg);

        coverImage = new SimpleDraweeView(this);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(coverImage, linear(-1, 260));
        TextView cardTitle = label("送你一份礼物", 36, 0xff8b5438, false);
        cardTitle.setGravity(Gravity.CENTER);
        card.addView(cardTitle, margin(-1, 70, 0, 20, 0, 0));
        TextView cardSub = label("秒一秒送礼", 26, 0xff8b5438, false);
        cardSub.setGravity(Gravity.CENTER);
        card.addView(cardSub, linear(-1, 48));
        wishToView = label("", 28, 0xff8b5438, false);
        // remarkView is bold and centered with a minimum height, so the card keeps its size when
        // the remark is short or empty.
        remarkView = label(remark, 28, 0xff8b5438, true);
        remarkView.setGravity(Gravity.CENTER);
        remarkView.setMinHeight(px(130));
        wishFromView = label("", 28, 0xff8b5438, false);
        card.addView(wishToView, linear(-1, -2));
        card.addView(remarkView, margin(-1, -2, 0, 16, 0, 12));
        card.addView(wishFromView, linear(-1, -2));

        LinearLayout cardButtons = new LinearLayout(this);
        TextView changeCover = label("更换卡面", 24, 0xff8b5438, false);
        TextView editRemark = label("修改寄语", 24, 0xff8b5438, false);
        changeCover.setGravity(Gravity.CENTER);
        editRemark.setGravity(Gravity.CENTER);
        changeCover.setOnClickListener(v -> showCoverSheet());
        editRemark.setOnClickListener(v -> showRemarkSheet());
        cardButtons.addView(changeCover, new LinearLayout.LayoutParams(0, px(70), 1));
        cardButtons.addView(editRemark, new LinearLayout.LayoutParams(0, px(70), 1));
        card.addView(cardButtons, margin(-1, 70, 0, 30, 0, 0));
        page.addView(card, margin(-1, -2, 0, 10, 0, 20));

        productsBox = new LinearLayout(this);
        productsBox.setOrientation(LinearLayout.VERTICAL);
        // productsBox holds the product rows followed by the blind-box row. renderProducts depends
        // on the blind-box row always being the last child.
        productsBox.setBackground(round(0xffffffff, 30, 0, 0));
        page.addView(productsBox, linear(-1, -2));

        LinearLayout blindRow = new LinearLayout(this);
        blindRow.setGravity(Gravity.CENTER_VERTICAL);
        blindRow.setPadding(px(20), 0, px(10), 0);
        TextView blindLabel = label("盲盒礼物\n给朋友一个惊喜", 26, 0xff8b5438, false);
        blindLabel.setLineSpacing(px(8), 1f);
        blindRow.addView(blindLabel, new LinearLayout.LayoutParams(0, px(120), 1));
        blindSwitch = new Switch(this);
        // blindBox follows every check change, including the setChecked call in renderCard, so
        // field and switch stay in agreement.
        blindSwitch.setOnCheckedChangeListener((button, checked) -> blindBox = checked);
        blindRow.addView(blindSwitch);
        productsBox.addView(blindRow, linear(-1, 120));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(px(20), px(10), px(20), px(10));
        bottom.setBackgroundColor(0xffffffff);
        TextView more = label("更多分享", 28, 0xff333333, false);
        more.setGravity(Gravity.CENTER);
        more.setOnClickListener(v -> shareSystem());
        TextView wechat = label("微信  送给朋友", 28, 0xffffffff, false);
        wechat.setGravity(Gravity.CENTER);
        wechat.setBackground(round(0xfffe553f, 20, 0, 0));
        wechat.setOnClickListener(v -> shareWechat());
        // Weights 2 and 8 give the system-share button 20% of the bar width and the WeChat button
        // 80%.
        bottom.addView(more, new LinearLayout.LayoutParams(0, px(80), 2));
        bottom.addView(wechat, new LinearLayout.LayoutParams(0, px(80), 8));
        content.addView(bottom, frame(-1, 100, Gravity.BOTTOM));

        loading = new ProgressBar(this);
        content.addView(loading, frame(80, 80, Gravity.CENTER));
        shell.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(shell);
    }

    private void loadGift() {
        // The spinner is hidden on both the response path and the failure path. A non-success
        // reply shows the server's msg text, or a default message when msg is missing.
        loading.setVisibility(View.VISIBLE);
        Map<String, Object> params = params();
        calls.add(http.get("GiftOrder/GetGiftInfo", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int status, String body) {
                loading.setVisibility(View.GONE);
                try {
                    // Everything inside the try, including render, is covered by the catch. Any
                    // exception, such as a body that is not a JSON object, ends in the
                    // parse-failure toast.
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    if (!success(root)) {
                        toast(text(root, "msg", "礼物信息加载失败"));
                        return;
                    }
                    render(object(root, "data"));
                } catch (Exception e) {
                    toast("礼物信息解析失败");
                }
            }

            @Override
            public void onFailure(IOException exception) {
                loading.setVisibility(View.GONE);
                toast("礼物信息加载失败，请检查网络");
            }
        }));
    }

    private void render(JsonObject data) {
        // A missing or non-object data field returns early and leaves loaded false, so later saves
        // stay disabled.
        if (data == null) {
            return;
        }
        loaded = true;
        pickupCode = text(data, "PickUpCode", "");
        // nullText turns a literal "null" string into empty, so the card never shows "送给null".
        wishFrom = nullText(text(data, "WishFrom", ""));
        wishTo = nullText(text(data, "WishTo", ""));
        String remoteRemark = nullText(text(data, "WishRemarks", ""));
        if (!TextUtils.isEmpty(remoteRemark)) {
            remark = remoteRemark;
        }
        giftMethod = integer(data, "GiftMethod", 0);
        blindBox = bool(data, "IsSecret", false);

        covers.clear();
        for (JsonElement element : array(data, "giftthemeList")) {
            if (element.isJsonObject()) {
                covers.add(element.getAsJsonObject());
            }
        }
        // With no covers, thumbnailUrl stays as it was, which is "" on the first load.
        if (!covers.isEmpty()) {
            thumbnailUrl = text(covers.get(0), "ThemeImage", "");
        }

        products.clear();
        JsonArray items = array(data, "OrderItems");
        for (JsonElement element : items) {
            if (element.isJsonObject()) {
                products.add(element.getAsJsonObject());
            }
        }
        // The views are redrawn from the new state, and then a poster is requested for the current
        // thumbnail.
        renderCard();
        renderProducts();
        requestPoster();
    }

    private void renderCard() {
        coverImage.setImageURI(thumbnailUrl);
        // The 送给/来自 prefixes are added only when a name exists, so an empty name leaves a blank
        // line rather than a bare prefix.
        wishToView.setText(TextUtils.isEmpty(wishTo) ? "" : "送给" + wishTo);
        remarkView.setText(remark);
        wishFromView.setText(TextUtils.isEmpty(wishFrom) ? "" : "来自" + wishFrom);
        // giftMethod 1 hides the switch but still applies blindBox to it.
        blindSwitch.setVisibility(giftMethod == 1 ? View.GONE : View.VISIBLE);
        blindSwitch.setChecked(blindBox);
    }

    private void renderProducts() {
        // The blind-box row always stays as the last child.
        while (productsBox.getChildCount() > 1) {
            productsBox.removeViewAt(0);
        }
        // Rows are inserted at index 0 in reverse order, which restores the list order above the
        // blind-box row. Example with items A and B: i=1 gives [B, blind], then i=0 gives [A, B,
        // blind].
        for (int i = products.size() - 1; i >= 0; i--) {
            JsonObject item = products.get(i);
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(px(20), px(20), px(20), px(20));
            SimpleDraweeView image = new SimpleDraweeView(this);
            image.setImageURI(text(item, "ProductImage", ""));
            row.addView(image, linear(130, 130));
            // The second line joins Color, Size and Version with no separator, and Count falls
            // back to 1 when it is missing or not an integer.
            TextView info = label(
                    text(item, "ProductName", "")
                            + "\n数量:" + integer(item, "Count", 1)
                            + "  " + text(item, "Color", "")
                            + text(item, "Size", "")
                            + text(item, "Version", ""),
                    24, 0xff333333, true);
            info.setMaxLines(3);
            info.setPadding(px(30), 0, 0, 0);
            row.addView(info, new LinearLayout.LayoutParams(0, px(130), 1));
            productsBox.addView(row, 0, linear(-1, 170));
        }
    }

    private void showCoverSheet() {
        if (covers.isEmpty()) {
            toast("暂无可用卡面");
            return;
        }
        // The sheet needs at least one cover. Each thumbnail gets a highlighted background and
        // border when its index equals selectedCover.
        Dialog dialog = bottomDialog();
        LinearLayout box = dialogBox("更换卡面");
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        LinearLayout row = new LinearLayout(this);
        for (int i = 0; i < covers.size(); i++) {
            final int index = i;
            SimpleDraweeView image = new SimpleDraweeView(this);
            image.setImageURI(text(covers.get(i), "ThemeImage", ""));
            image.setPadding(px(8), px(8), px(8), px(8));
            image.setBackground(round(index == selectedCover ? 0xfffff0ea : 0xffffffff, 10, 1,
                    index == selectedCover ? 0xfffa5830 : 0xffededed));
            // Picking a cover updates the selection and thumbnail, redraws the card, and requests
            // a new poster so that posterUrl matches the chosen cover. The choice is saved later
            // by share or onPause.
            image.setOnClickListener(v -> {
                selectedCover = index;
                thumbnailUrl = text(covers.get(index), "ThemeImage", "");
                dialog.dismiss();
                renderCard();
                requestPoster();
            });
            row.addView(image, margin(180, 220, 10, 10, 10, 10));
        }
        scroll.addView(row);
        box.addView(scroll, linear(-1, 250));
        dialog.setContentView(box);
        showBottom(dialog, 380);
    }

    private void showRemarkSheet() {
        Dialog dialog = bottomDialog();
        LinearLayout box = dialogBox("修改寄语");
        EditText toInput = input("请输入对方昵称", wishTo, false);
        EditText remarkInput = input("请输入祝福语", remark, true);
        EditText fromInput = input("请输入您的昵称", wishFrom, false);
        box.addView(field("送给：", toInput));
        box.addView(field("寄语：", remarkInput));
        box.addView(field("来自：", fromInput));
        TextView ok = label("确定", 28, 0xffffffff, false);
        ok.setGravity(Gravity.CENTER);
        ok.setBackground(round(0xfffa5830, 20, 0, 0));
        ok.setOnClickListener(v -> {
            // All three values are trimmed, and an empty remark is accepted as entered. The card
            // is redrawn before saving, so the text shows at once whatever the request does.
            wishTo = toInput.getText().toString().trim();
            remark = remarkInput.getText().toString().trim();
            wishFrom = fromInput.getText().toString().trim();
            dialog.dismiss();
            renderCard();
            saveInfo();
        });
        box.addView(ok, margin(-1, 80, 40, 30, 40, 30));
        dialog.setContentView(box);
        showBottom(dialog, 650);
    }

    private void saveInfo() {
        // Without this guard, a pause before the load completes would send an empty PickUpCode and
        // the default remark over the server data.
        if (!loaded) {
            return;
        }
        Map<String, Object> params = params();
        params.put("PickUpCode", pickupCode);
        params.put("ThumbnailsUrl", thumbnailUrl);
        params.put("WishFrom", wishFrom);
        params.put("WishTo", wishTo);
        params.put("WishRemarks", remark);
        // IsSecret comes from blindBox, which tracks the switch. IsSafe is always sent as false.
        params.put("IsSecret", blindBox);
        params.put("IsSafe", false);
        // The save is not kept in calls, so onDestroy does not cancel it. A rejected or failed
        // save is reported with a toast, and the local state stays as edited.
        http.get("GiftOrder/GetUpdateGiftOrder", params, false,
                new MymHttpClient.ResultCallback() {
                    @Override
                    public void onResponse(int status, String responseBody) {
                        String message = null;
                        try {
                            JsonObject root = new JsonParser().parse(responseBody).getAsJsonObject();
                            if (!success(root)) {
                                message = text(root, "msg", "礼物信息保存失败");
                            }
                        } catch (Exception e) {
                            message = "礼物信息保存失败";
                        }
                        if (message != null) {
                            Toast.makeText(getApplicationContext(), message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                        Toast.makeText(getApplicationContext(), "礼物信息保存失败，请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends only the order parameters and the current thumbnail. posterUrl changes only on a
     * success reply, so a failed request leaves the previous poster in place.
     */
    private void requestPoster() {
        Map<String, Object> params = params();
        params.put("ThumbnailsUrl", thumbnailUrl);
        calls.add(http.get("GiftOrder/GetOrderGiftShareImage", params, false,
                new MymHttpClient.ResultCallback() {
                    @Override
                    public void onResponse(int status, String body) {
                        try {
                            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                            if (success(root)) {
                                // elementText gives "" for a null data field, which makes
                                // shareSystem fall back to the order-number text.
                                posterUrl = elementText(root.get("data"));
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                    }
                }));
    }

    private void shareWechat() {
        // The latest card text is sent before the share is handed off. The save is only started
        // here, and its result is not awaited.
        saveInfo();
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            toast("请先安装微信");
            return;
        }
        WXMiniProgramObject mini = new WXMiniProgramObject();
        mini.webpageUrl = "https://mym.example/";
        mini.userName = MYM_MINI_PROGRAM;
        // The mini program path carries orderId as its query, which is how the shared message
        // refers to this order.
        mini.path = "packageD/pages/opengift/opengift?orderid=" + orderId;
        WXMediaMessage message = new WXMediaMessage(mini);
        message.title = "秒一秒送礼";
        message.description = remark;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.idea_icon_pic);
        // decodeResource can return null. In that case the message goes out without a thumbnail
        // instead of failing.
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 200, 200, true));
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The transaction string gets a millisecond timestamp, so each request carries a distinct
        // id.
        request.transaction = "gift_" + System.currentTimeMillis();
        // Scene 0 is the SDK's chat-session scene, so the message goes to a single chat.
        request.scene = SendMessageToWX.Req.WXSceneSession;
        request.message = message;
        if (!api.sendReq(request)) {
            toast("微信分享失败，请检查应用签名");
        }
    }

    private void shareSystem() {
        saveInfo();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "秒一秒送礼");
        // Shares the poster URL once requestPoster has filled it. Before that, it shares a plain
        // line with the order number.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(posterUrl)
                ? "秒一秒送礼，订单号：" + orderId
                : posterUrl);
        startActivity(Intent.createChooser(intent, "分享礼物"));
    }

    private Map<String, Object> params() {
        // Base parameters for every request. LinkedHashMap keeps the insertion order, so orderid
        // and openId come before any keys the caller adds.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderid", orderId);
        params.put("openId", MymSession.openId());
        return params;
    }

    @Override
    protected void onPause() {
        // Leaving the screen by any route triggers a save of the current edits, and saveInfo's
        // loaded guard still applies.
        saveInfo();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels every Call kept in calls, so that callbacks do not touch views after the
        // activity is gone.
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        super.onDestroy();
    }

    private Dialog bottomDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private LinearLayout dialogBox(String title) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(px(24), px(20), px(24), px(24));
        box.setBackgroundColor(0xffffffff);
        TextView heading = label(title, 32, 0xff333333, true);
        heading.setGravity(Gravity.CENTER);
        box.addView(heading, linear(-1, 80));
        return box;
    }

    private void showBottom(Dialog dialog, int heightRpx) {
        // The window is configured after show(). getWindow() can be null, in which case the dialog
        // keeps its default look.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.48f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Full width, and a height of heightRpx converted to pixels, so 380 rpx for covers and 650
        // rpx for the remark form.
        window.setLayout(-1, px(heightRpx));
    }

    private EditText input(String hint, String value, boolean multiLine) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setText(value);
        input.setTextColor(0xff8b5438);
        input.setTextSize(14f);
        input.setBackgroundColor(Color.TRANSPARENT);
        // The multi-line flag is combined with TYPE_CLASS_TEXT, and multi-line fields align text
        // to the top.
        input.setInputType(multiLine ? InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT);
        input.setGravity(multiLine ? Gravity.TOP : Gravity.CENTER_VERTICAL);
        return input;
    }

    private LinearLayout field(String name, EditText input) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(label(name, 28, 0xff8b5438, true), linear(110, -1));
        row.addView(input, new LinearLayout.LayoutParams(0, -1, 1));
        return row;
    }

    private TextView label(String text, int rpx, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        MymRpx.setTextRpx(view, rpx);
        view.setIncludeFontPadding(false);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * A stroke of 0 means no border. Otherwise the width is at least 1 px, so a 1-rpx border that
     * rounds to 0 px still shows.
     */
    private GradientDrawable round(int color, int radius, int stroke, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(px(radius));
        if (stroke > 0) {
            drawable.setStroke(Math.max(1, px(stroke)), strokeColor);
        }
        return drawable;
    }

    private LinearLayout.LayoutParams linear(int rpxWidth, int rpxHeight) {
        return new LinearLayout.LayoutParams(size(rpxWidth), size(rpxHeight));
    }

    private LinearLayout.LayoutParams margin(int rpxWidth, int rpxHeight, int left, int top,
                                             int right, int bottom) {
        LinearLayout.LayoutParams params = linear(rpxWidth, rpxHeight);
        params.setMargins(px(left), px(top), px(right), px(bottom));
        return params;
    }

    private FrameLayout.LayoutParams frame(int rpxWidth, int rpxHeight, int gravity) {
        return new FrameLayout.LayoutParams(size(rpxWidth), size(rpxHeight), gravity);
    }

    private int size(int rpx) {
        // Negative values pass through unchanged, so -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) still
        // work. Only real sizes are converted: linear(-1, 100) keeps -1 and converts 100.
        return rpx < 0 ? rpx : px(rpx);
    }

    private int px(int rpx) {
        return MymRpx.px(this, rpx);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private static boolean success(JsonObject object) {
        return bool(object, "success", false);
    }

    private static JsonObject object(JsonObject root, String key) {
        try {
            JsonElement element = root.get(key);
            // Returns null for a missing key, a non-object value, or any exception, and callers
            // treat null as no data.
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonArray array(JsonObject root, String key) {
        try {
            JsonElement element = root.get(key);
            // Never returns null, so for-each loops over the result need no null check. A missing
            // or non-array value gives an empty array.
            return element != null && element.isJsonArray() ? element.getAsJsonArray()
                    : new JsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private static String text(JsonObject object, String key, String fallback) {
        try {
            JsonElement element = object.get(key);
            // getAsString throws for objects and arrays, and the catch turns that into the
            // fallback.
            return element == null || element.isJsonNull() ? fallback : element.getAsString();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int integer(JsonObject object, String key, int fallback) {
        try {
            // A missing key falls back through String.valueOf(fallback) and is parsed back. A
            // value such as "2.5" fails Integer.parseInt and also returns fallback.
            return Integer.parseInt(text(object, key, String.valueOf(fallback)));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject object, String key, boolean fallback) {
        try {
            JsonElement element = object.get(key);
            // A missing or JSON-null value, or one that getAsBoolean rejects, returns fallback.
            // success() therefore reads false for any reply without a success field.
            return element == null || element.isJsonNull() ? fallback : element.getAsBoolean();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String nullText(String value) {
        // The comparison ignores case, so "NULL" and "Null" also become empty. Any other value,
        // including null, is returned unchanged.
        return "null".equalsIgnoreCase(value) ? "" : value;
    }

    private static String elementText(JsonElement element) {
        try {
            // Returns "" for null, JSON null, or any non-primitive element, so posterUrl is never
            // null.
            return element == null || element.isJsonNull() ? "" : element.getAsString();
        } catch (Exception e) {
            return "";
        }
    }
}
