/*
 * Hosts a set of member-account screens in one activity, picked by a page key in the launching
 * intent: invitations, invite records and details, poster saving, coupons with code exchange,
 * points with daily sign-in and point-coupon claims, points and transaction records, and balance
 * top-up by online payment or gift card. onCreate reads the page key and id, builds a shared shell
 * holding a toolbar, a content container and a spinner, and then renderPage() hands off to one
 * loader. Each loader sends requests through MymHttpClient and wraps its handler with callback(),
 * which passes on the parsed response and its data object. Handlers store results in fields and
 * rebuild the content container from scratch. Views are mostly built in code, sized in design
 * units through px(), and lenient JSON helpers return fallbacks instead of throwing.
 */
package com.belsatec.app.page.member;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.common.MymWebViewActivity;
import com.belsatec.app.page.search.MymSearchActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.R;
import com.torlador.app.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each feature screen runs in its own instance; going to another page such as records, posters or
 * details starts a new activity through open() rather than swapping content, so an instance keeps
 * one page for its whole lifetime.
 */
public final class MymMemberFeatureActivity extends AppCompatActivity {
    /**
     * Page keys carried in EXTRA_PAGE. title() and renderPage() test them in the same order. Any
     * key they do not match, including PAGE_RECHARGE and PAGE_GIFT_CARD, falls through to the
     * recharge screen.
     */
    public static final String PAGE_INVITE = "invite";
    public static final String PAGE_INVITE_RECORDS = "invite_records";
    public static final String PAGE_INVITE_DETAILS = "invite_details";
    public static final String PAGE_INVITE_POSTERS = "invite_posters";
    public static final String PAGE_COUPON = "coupon";
    public static final String PAGE_INTEGRAL = "integral";
    public static final String PAGE_INTEGRAL_RECORDS = "integral_records";
    public static final String PAGE_CAPITAL_RECORDS = "capital_records";
    public static final String PAGE_RECHARGE = "recharge";
    public static final String PAGE_GIFT_CARD = "gift_card";

    /**
     * Extra names shared by open() and onCreate(), so both sides must change together.
     */
    private static final String EXTRA_PAGE = "mym_member_page";
    private static final String EXTRA_ID = "mym_member_id";

    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Coupons from both the Coupon and Bonus lists, brought into one shape and filtered by
     * UseStatus at render time. The list is cleared at the start of each load, so reloading never
     * duplicates rows.
     */
    private final List<JsonObject> couponRows = new ArrayList<>();
    private String page;
    private String activeId;
    private int primary;
    private ProgressBar loading;
    private LinearLayout content;

    /**
     * Index of the selected coupon filter, compared directly with each row's UseStatus: 0 unused,
     * 1 used, 2 expired.
     */
    private int couponStatus;
    /**
     * True while the code-exchange tab is shown; renderCoupons() checks it before building the
     * filters.
     */
    private boolean couponExchange;
    /**
     * Filled by two independent requests in loadIntegral(). renderIntegral() reads both this and
     * integralCoupons, so whichever response arrives second redraws the page with the complete
     * pair.
     */
    private JsonObject signData = new JsonObject();
    private JsonArray integralCoupons = new JsonArray();
    /**
     * Balance data and top-up rules are also filled by separate requests, and renderRecharge()
     * reads both.
     */
    private JsonObject capital = new JsonObject();
    private JsonArray chargeRules = new JsonArray();
    /**
     * Bounds from the server. A value of 0, which is also the fallback when the field is missing,
     * turns that bound off in postCharge().
     */
    private double rechargeMin;
    private double rechargeMax;
    /**
     * Captcha view of the gift-card form. It is non-null only while that form is on screen, so a
     * late captcha response can tell whether there is a view to update.
     */
    private ImageView giftCaptcha;
    /**
     * Share path, title and QR image URL for the invite page, filled asynchronously by
     * requestInviteInfo(). An empty inviteCode means the QR image has not arrived yet.
     */
    private String inviteSharePath = "";
    private String inviteShareTitle = "邀请好友";
    private String inviteCode = "";
    /**
     * Last image-check response. Its Id is sent with the typed captcha, and its FileContents holds
     * the Base64 picture.
     */
    private JsonObject imageCode = new JsonObject();

    /**
     * Opens a page that needs no id; an empty id is passed along.
     */
    public static void open(Context context, String page) {
        open(context, page, "");
    }

    /**
     * A null context is ignored without a message, and a null id is stored as empty.
     */
    public static void open(Context context, String page, String id) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MymMemberFeatureActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.putExtra(EXTRA_ID, id == null ? "" : id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty page key opens the invite page. A missing id becomes empty, which the
        // detail table then sends as ActiveId.
        page = value(getIntent().getStringExtra(EXTRA_PAGE), PAGE_INVITE);
        activeId = value(getIntent().getStringExtra(EXTRA_ID), "");
        // A theme colour of 0 counts as unset and is replaced with the built-in red, because 0
        // would draw as fully transparent.
        primary = MymThemeManager.get().primary();
        if (primary == 0) {
            primary = Color.rgb(251, 20, 56);
        }
        // The shell must be built first because it assigns content and loading, which every render
        // and every showLoading() call uses.
        buildShell();
        renderPage();
    }

    private void buildShell() {
        getWindow().setStatusBarColor(primary);
        setContentView(R.layout.activity_mym_feature_shell);
        // Scaling runs once on the shell tree right after inflation. Sections inflated later call
        // it themselves, and views built in code are sized through px().
        MymRpx.scaleDesignTree(this, findViewById(R.id.feature_page));
        View page = findViewById(R.id.feature_page);
        // Recharge and gift-card pages use a white page background; all other pages use light
        // grey.
        page.setBackgroundColor(PAGE_RECHARGE.equals(this.page) || PAGE_GIFT_CARD.equals(this.page)
                ? Color.WHITE : Color.rgb(247, 247, 247));
        View toolbar = findViewById(R.id.feature_toolbar);
        toolbar.setBackgroundColor(primary);
        TextView title = findViewById(R.id.feature_title);
        title.setText(title());
        findViewById(R.id.feature_back).setOnClickListener(v -> finish());
        content = findViewById(R.id.feature_content);
        loading = findViewById(R.id.feature_loading);
    }

    /**
     * Unknown keys and PAGE_RECHARGE itself fall through to the last title, matching renderPage(),
     * which sends them to loadRecharge().
     */
    private String title() {
        if (PAGE_INVITE.equals(page)) {
            return "邀请好友";
        }
        if (PAGE_INVITE_RECORDS.equals(page)) {
            return "邀请记录";
        }
        if (PAGE_INVITE_DETAILS.equals(page)) {
            return "本期邀请";
        }
        if (PAGE_INVITE_POSTERS.equals(page)) {
            return "生成海报";
        }
        if (PAGE_COUPON.equals(page)) {
            return "我的券列表";
        }
        if (PAGE_INTEGRAL.equals(page)) {
            return "我的积分";
        }
        if (PAGE_INTEGRAL_RECORDS.equals(page)) {
            return "积分明细";
        }
        if (PAGE_CAPITAL_RECORDS.equals(page)) {
            return "交易明细";
        }
        if (PAGE_GIFT_CARD.equals(page)) {
            return "我的账户";
        }
        return "账户充值";
    }

    private void renderPage() {
        if (PAGE_INVITE.equals(page)) {
            renderInvite();
        } else if (PAGE_INVITE_RECORDS.equals(page)) {
            // Both invite table pages share loadTable(). The flag picks the detail columns and
            // adds ActiveId to the query.
            loadTable("Invite/GetInviteActiveRecord", false);
        } else if (PAGE_INVITE_DETAILS.equals(page)) {
            loadTable("Invite/GetInviteActiveDetails", true);
        } else if (PAGE_INVITE_POSTERS.equals(page)) {
            loadPosters();
        } else if (PAGE_COUPON.equals(page)) {
            loadCoupons();
        } else if (PAGE_INTEGRAL.equals(page)) {
            loadIntegral();
        } else if (PAGE_INTEGRAL_RECORDS.equals(page)) {
            loadIntegralRecords();
        } else if (PAGE_CAPITAL_RECORDS.equals(page)) {
            loadCapitalRecords();
        } else {
            loadRecharge();
        }
    }

    /**
     * Builds the invite page from an inflated layout. The hero image starts square and is
     * corrected once Fresco reports the real image size.
     */
    private void renderInvite() {
        content.removeAllViews();
        View invite = getLayoutInflater().inflate(R.layout.view_mym_member_invite, content, false);
        MymRpx.scaleDesignTree(this, invite);
        content.addView(invite);
        SimpleDraweeView hero = invite.findViewById(R.id.invite_hero);
        hero.setController(Fresco.newDraweeControllerBuilder()
                .setUri(MymApiConfig.image("Storage/Plat/Site/invite_freind_bg.png"))
                .setOldController(hero.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Only a positive width and height are used, so a failed or empty image
                        // keeps the square starting ratio. For example, a 750 by 1200 image gives
                        // a ratio of 0.625.
                        if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                            hero.setAspectRatio(imageInfo.getWidth() / (float) imageInfo.getHeight());
                        }
                    }
                })
                .build());
        // Set after the controller is attached but before any image arrives, so the listener's
        // later call replaces this starting value.
        hero.setAspectRatio(1f);
        invite.findViewById(R.id.invite_share).setOnClickListener(v -> shareInvite());
        invite.findViewById(R.id.invite_poster).setOnClickListener(v -> open(this, PAGE_INVITE_POSTERS));
        invite.findViewById(R.id.invite_qrcode).setOnClickListener(v -> showInviteCode());
        TextView records = invite.findViewById(R.id.invite_records);
        records.setOnClickListener(v -> open(this, PAGE_INVITE_RECORDS));
        requestInviteInfo(records);
    }

    /**
     * Sends two requests at once. Only the first toggles the spinner; the second only fills
     * inviteCode, so the QR button may still report loading after the spinner has gone. InviteCnt
     * falls back to 0 when it is missing or not numeric.
     */
    private void requestInviteInfo(TextView records) {
        showLoading(true);
        http.get("Invite/GetInviteCnt", null, false, callback((json, data) -> {
            records.setText("已邀请人数：" + integer(data, "InviteCnt", 0) + "人  ↓");
            inviteSharePath = text(data, "path", "");
            inviteShareTitle = text(data, "title", "邀请好友");
            showLoading(false);
        }));
        Map<String, Object> query = new LinkedHashMap<>();
        // The referrer id comes from local preferences and is empty if none is stored.
        query.put("recommendid", localUserId());
        http.get("CommunityStore/GetShareAppletCode", query, false,
                callback((json, data) -> inviteCode = text(data, "url", "")));
    }

    /**
     * Shares the title plus a link through the system chooser. When there is no path, the shared
     * text is just the title.
     */
    private void shareInvite() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String url = inviteSharePath;
        // Relative paths lose all their leading slashes and are appended after the fixed web
        // base's hash route, so "//invite?x=1" becomes the base followed by "invite?x=1". Paths
        // that start with http are kept as they are.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            while (url.startsWith("/")) {
                url = url.substring(1);
            }
            url = "https://www.shop.example/m/#/" + url;
        }
        // Collapse a doubled slash right after the hash route marker.
        if (!TextUtils.isEmpty(url)) {
            // This also applies to absolute paths, which skip the slash stripping above.
            url = url.replace("/#//", "/#/");
        }
        intent.putExtra(Intent.EXTRA_TEXT, inviteShareTitle + (TextUtils.isEmpty(url) ? "" : "\n" + url));
        startActivity(Intent.createChooser(intent, "立即分享给好友"));
    }

    /**
     * Shows the QR code in a centred dialog. Until requestInviteInfo() has filled inviteCode, the
     * user only gets a wait message.
     */
    private void showInviteCode() {
        if (TextUtils.isEmpty(inviteCode)) {
            toast("邀请码加载中，请稍后");
            return;
        }
        Dialog dialog = new Dialog(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(px(30), px(35), px(30), px(35));
        layout.setBackground(round(Color.WHITE, 36, 0, Color.TRANSPARENT));
        SimpleDraweeView bg = image(MymApiConfig.image("Storage/Plat/Site/invited_codeBg.png"));
        // A ratio of 2.148148 is close to 520 / 242 ≈ 2.149, the size of the box the image is
        // placed in, so the background is not visibly stretched.
        bg.setAspectRatio(2.148148f);
        layout.addView(bg, linear(520, 242));
        layout.addView(image(inviteCode), linear(300, 300));
        TextView close = text("关闭", 28, Color.DKGRAY, false);
        close.setGravity(Gravity.CENTER);
        layout.addView(close, linear(ViewGroup.LayoutParams.MATCH_PARENT, 70));
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(px(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        // The width is set both before and after show(), so the dialog keeps its fixed width even
        // if showing re-applies window attributes.
        if (window != null) {
            window.setLayout(px(580), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Each poster URL gets a card holding the image and its own save button. The cards sit side by
     * side in a horizontal scroller. An empty or missing ShareImages list shows a message instead.
     */
    private void loadPosters() {
        showLoading(true);
        http.get("Invite/GetInvitShareImages", null, false, callback((json, data) -> {
            showLoading(false);
            content.removeAllViews();
            JsonArray images = array(data, "ShareImages");
            if (images.size() == 0) {
                empty("暂无可生成的邀请海报");
                return;
            }
            HorizontalScrollView scroll = new HorizontalScrollView(this);
            scroll.setHorizontalScrollBarEnabled(false);
            LinearLayout row = row();
            for (JsonElement element : images) {
                // Elements are read with getAsString(). A non-string element throws, and
                // callback() reports that as a parse failure.
                String url = element.getAsString();
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.addView(image(url), linear(450, 803));
                Button save = button("保存海报", 28, Color.WHITE, primary, 42);
                LinearLayout.LayoutParams buttonParams = linear(250, 82);
                // Centres the fixed-width button under the 450-unit poster inside the 550-unit
                // card column.
                buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
                buttonParams.setMargins(0, px(30), 0, px(30));
                card.addView(save, buttonParams);
                save.setOnClickListener(v -> download(url));
                LinearLayout.LayoutParams params = linear(550, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(px(50), px(70), 0, 0);
                row.addView(card, params);
            }
            scroll.addView(row);
            content.addView(scroll, linear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }));
    }

    /**
     * Hands the file to the system DownloadManager, which saves it in the public Pictures folder
     * with a millisecond timestamp in the name so repeated saves don't collide. The toast only
     * means the download was queued. Any exception while building or enqueuing the request, such
     * as a URL the Request constructor rejects, shows the failure message.
     */
    private void download(String url) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                    "mym_invite_" + System.currentTimeMillis() + ".jpg");
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            manager.enqueue(request);
            toast("海报正在保存");
        } catch (Exception e) {
            toast("海报保存失败");
        }
    }

    /**
     * Both lists come in one response. Coupon entries are kept as they are; Bonus entries are
     * rebuilt from their Receive object into the same keys that couponCard() reads.
     */
    private void loadCoupons() {
        showLoading(true);
        http.get("Coupon/GetLoadCoupon", null, false, callback((json, data) -> {
            couponRows.clear();
            for (JsonElement element : array(data, "Coupon")) {
                if (element.isJsonObject()) {
                    couponRows.add(element.getAsJsonObject());
                }
            }
            for (JsonElement element : array(data, "Bonus")) {
                if (element.isJsonObject()) {
                    JsonObject source = object(element.getAsJsonObject(), "Receive");
                    JsonObject coupon = new JsonObject();
                    coupon.addProperty("CouponDesc", text(source, "Price", ""));
                    coupon.addProperty("CouponTypeDesc", "优惠券");
                    coupon.addProperty("CouponId", text(source, "CouponId", ""));
                    // A Bonus State of 2 maps to UseStatus 1 (used). Every other state lands in
                    // the unused filter, so these rows never appear under expired.
                    coupon.addProperty("UseStatus", integer(source, "State", 0) == 2 ? 1 : 0);
                    couponRows.add(coupon);
                }
            }
            showLoading(false);
            renderCoupons();
        }));
    }

    /**
     * Rebuilds the whole content area on every tab or filter click. The click handlers only change
     * couponExchange or couponStatus and then call this method again.
     */
    private void renderCoupons() {
        content.removeAllViews();
        LinearLayout tabs = row();
        TextView coupon = tab("优惠券", !couponExchange);
        TextView exchange = tab("兑换券", couponExchange);
        tabs.addView(coupon, new LinearLayout.LayoutParams(0, px(98), 1));
        tabs.addView(exchange, new LinearLayout.LayoutParams(0, px(98), 1));
        content.addView(tabs);
        coupon.setOnClickListener(v -> {
            couponExchange = false;
            renderCoupons();
        });
        exchange.setOnClickListener(v -> {
            couponExchange = true;
            renderCoupons();
        });
        if (couponExchange) {
            renderCouponExchange();
            return;
        }
        LinearLayout filters = row();
        filters.setPadding(px(24), px(26), px(24), px(18));
        String[] labels = new String[]{"未使用", "已使用", "已过期"};
        for (int i = 0; i < labels.length; i++) {
            // Copies the loop variable so each lambda captures its own filter number.
            int index = i;
            TextView item = buttonText(labels[i], 26, couponStatus == i ? primary : Color.DKGRAY,
                    couponStatus == i ? light(primary) : Color.rgb(250, 250, 250), 8);
            LinearLayout.LayoutParams params = linear(112, 52);
            params.setMargins(0, 0, px(18), 0);
            filters.addView(item, params);
            item.setOnClickListener(v -> {
                couponStatus = index;
                renderCoupons();
            });
        }
        content.addView(filters);
        int shown = 0;
        // Rows are matched exactly, so a UseStatus outside 0 to 2 is never shown, and the empty
        // message counts only rows of the selected filter.
        for (JsonObject value : couponRows) {
            int status = integer(value, "UseStatus", 0);
            if (status != couponStatus) {
                continue;
            }
            // -1 is MATCH_PARENT and passes through linear() unconverted; the other values are
            // design units.
            LinearLayout.LayoutParams params = margin(-1, 188, 24, 11, 24, 11);
            content.addView(couponCard(value, status), params);
            shown++;
        }
        if (shown == 0) {
            empty("您还没有优惠券哦");
        }
    }

    /**
     * Lays out a fixed-width value column, a thin divider, a flexible info column, and either a
     * use button or a status label. Grey text marks any coupon whose status is not 0.
     */
    private View couponCard(JsonObject data, int status) {
        LinearLayout card = row();
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(0, 0, px(24), 0);
        card.setBackground(round(Color.WHITE, 16, 0, Color.TRANSPARENT));
        LinearLayout left = new LinearLayout(this);
        left.setGravity(Gravity.CENTER);
        left.setOrientation(LinearLayout.VERTICAL);
        int valueColor = status == 0 ? primary : Color.LTGRAY;
        // The large value falls back from CouponDesc to Price to empty, so both Bonus rows and
        // plain coupons show an amount.
        TextView value = text(text(data, "CouponDesc", text(data, "Price", "")), 58, valueColor, true);
        left.addView(value);
        left.addView(text(text(data, "CouponTypeDesc", "优惠券"), 22, Color.GRAY, false));
        card.addView(left, linear(208, 188));
        View divider = new View(this);
        divider.setBackgroundColor(Color.rgb(238, 238, 238));
        card.addView(divider, linear(2, 150));
        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(px(26), px(24), px(12), px(18));
        info.addView(text(text(data, "CouponName", "优惠券"), 30, status == 0 ? Color.rgb(34, 34, 34) : Color.LTGRAY, true));
        String remark = text(data, "Remark", "");
        if (!TextUtils.isEmpty(remark)) {
            info.addView(text(remark, 24, Color.GRAY, false));
        }
        // Server-supplied LimitText wins; otherwise limit() builds a text from OrderAmount.
        info.addView(text(text(data, "LimitText", limit(data)), 24, Color.GRAY, false));
        info.addView(text(couponDate(data), 22, Color.LTGRAY, false));
        card.addView(info, new LinearLayout.LayoutParams(0, -1, 1));
        if (status == 0) {
            TextView use = buttonText("去使用", 24, Color.WHITE, primary, 28);
            card.addView(use, linear(112, 48));
            use.setOnClickListener(v -> {
                Intent intent = new Intent(this, MymSearchActivity.class);
                // CouponId defaults to "0" when absent and is passed on as a string extra.
                intent.putExtra("couponId", text(data, "CouponId", "0"));
                startActivity(intent);
            });
        } else {
            // Any non-zero status other than 1 is labelled as expired.
            card.addView(text(status == 1 ? "已使用" : "已过期", 24, Color.LTGRAY, true), linear(100, -2));
        }
        return card;
    }

    /**
     * Builds the code-exchange form below the tab bar that renderCoupons() has already added. A
     * blank or whitespace-only code is refused before any request is sent.
     */
    private void renderCouponExchange() {
        LinearLayout titleArea = new LinearLayout(this);
        titleArea.setGravity(Gravity.CENTER);
        titleArea.setBackgroundColor(primary);
        titleArea.addView(text("兑换优惠券", 34, Color.WHITE, true));
        content.addView(titleArea, linear(-1, 240));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(px(24), px(42), px(24), 0);
        form.addView(centerText("——  优惠券兑换码  ——", 34, Color.DKGRAY, true), linear(-1, 60));
        EditText input = new EditText(this);
        input.setHint("请输入兑换码");
        input.setTextSize(MymRpx.sp(this, 28));
        input.setSingleLine(true);
        input.setPadding(px(28), 0, px(28), 0);
        input.setBackground(round(Color.WHITE, 50, 2, Color.LTGRAY));
        LinearLayout.LayoutParams inputParams = linear(-1, 92);
        inputParams.setMargins(0, px(32), 0, 0);
        form.addView(input, inputParams);
        Button submit = button("立即兑换", 32, Color.WHITE, primary, 48);
        LinearLayout.LayoutParams submitParams = linear(-1, 92);
        submitParams.setMargins(0, px(46), 0, 0);
        form.addView(submit, submitParams);
        submit.setOnClickListener(v -> {
            String code = input.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                toast("请输入兑换码");
                return;
            }
            exchangeCoupon(code);
        });
        content.addView(form, linear(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * On success the page returns to the unused coupon list and reloads both lists, so the new
     * coupon shows up. On failure the form keeps what was typed.
     */
    private void exchangeCoupon(String code) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("sncode", code);
        showLoading(true);
        http.get("Coupon/GetExchageCouponBySnCode", query, false, callback((json, data) -> {
            showLoading(false);
            // Server text under msg or message is preferred; the local success or failure wording
            // is only the fallback.
            toast(message(json, success(json) ? "兑换成功" : "兑换失败"));
            if (success(json)) {
                couponExchange = false;
                couponStatus = 0;
                loadCoupons();
            }
        }));
    }

    /**
     * Starts both requests together. Only the sign-in request hides the spinner. Each response
     * calls renderIntegral(), which draws with whatever the other response has set so far, so the
     * order of arrival doesn't matter.
     */
    private void loadIntegral() {
        showLoading(true);
        http.get("membercenter/GetSignInDetail", null, false, callback((json, data) -> {
            signData = data;
            showLoading(false);
            renderIntegral();
        }));
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("pageNo", 1);
        query.put("pageSize", 50);
        http.get("Coupon/GetIntegralCoupon", query, false, callback((json, data) -> {
            integralCoupons = array(data, "Data");
            renderIntegral();
        }));
    }

    /**
     * Draws the header, the optional sign-in card and the point-coupon list, rebuilt from signData
     * and integralCoupons on every call.
     */
    private void renderIntegral() {
        content.removeAllViews();
        FrameLayout header = new FrameLayout(this);
        header.setBackgroundColor(Color.rgb(255, 71, 94));
        TextView points = text(text(signData, "MemberAvailableIntegrals", "0") + " 积分", 70, Color.WHITE, true);
        points.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams pointParams = frame(500, 120, Gravity.TOP | Gravity.LEFT);
        pointParams.leftMargin = px(20);
        pointParams.topMargin = px(45);
        header.addView(points, pointParams);
        TextView rule = text("积分规则", 26, Color.WHITE, false);
        rule.setGravity(Gravity.CENTER);
        rule.setBackgroundColor(Color.rgb(157, 0, 20));
        FrameLayout.LayoutParams ruleParams = frame(160, 60, Gravity.TOP | Gravity.RIGHT);
        ruleParams.rightMargin = px(30);
        header.addView(rule, ruleParams);
        TextView detail = text("积分明细  ›", 28, Color.WHITE, false);
        detail.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams detailParams = frame(180, 80, Gravity.BOTTOM | Gravity.RIGHT);
        detailParams.rightMargin = px(20);
        detailParams.bottomMargin = px(30);
        header.addView(detail, detailParams);
        detail.setOnClickListener(v -> open(this, PAGE_INTEGRAL_RECORDS));
        content.addView(header, linear(-1, 340));
        // The sign-in card is shown unless IsEnable is false; a missing flag counts as enabled.
        if (bool(signData, "IsEnable", true)) {
            // The negative top margin lets the card overlap the lower edge of the 340-unit header,
            // provided px() keeps the sign.
            LinearLayout.LayoutParams signParams = margin(-1, 400, 18, -65, 18, 30);
            content.addView(signCard(), signParams);
        }
        if (integralCoupons.size() > 0) {
            TextView title = text("积分超值兑换", 30, Color.BLACK, true);
            title.setPadding(px(20), px(22), 0, px(20));
            content.addView(title, linear(-1, 80));
            for (JsonElement element : integralCoupons) {
                if (element.isJsonObject()) {
                    content.addView(integralCouponCard(element.getAsJsonObject()),
                            margin(-1, 200, 18, 0, 18, 12));
                }
            }
        }
    }

    /**
     * Draws a seven-day streak in which days up to CurSignDurationDay are marked done. With a
     * value of 3, days 1 to 3 show a check and days 4 to 7 show a circle; any value of 7 or more
     * marks all seven.
     */
    private View signCard() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(px(20), px(20), px(20), px(20));
        card.setBackground(round(Color.WHITE, 20, 0, Color.TRANSPARENT));
        LinearLayout title = row();
        title.addView(text("签到得积分，兑换免抢券", 30, Color.BLACK, true),
                new LinearLayout.LayoutParams(0, px(54), 1));
        title.addView(text("连签" + integer(signData, "CurSignDurationDay", 0) + "/7天", 26, Color.GRAY, false),
                linear(170, 54));
        card.addView(title);
        LinearLayout days = row();
        days.setGravity(Gravity.CENTER);
        int current = integer(signData, "CurSignDurationDay", 0);
        for (int i = 1; i <= 7; i++) {
            LinearLayout day = new LinearLayout(this);
            day.setOrientation(LinearLayout.VERTICAL);
            day.setGravity(Gravity.CENTER);
            day.setBackground(round(i <= current ? Color.rgb(253, 249, 220) : Color.rgb(245, 245, 245), 10, 0, Color.TRANSPARENT));
            String icon = i <= current ? "✓" : "○";
            day.addView(text(icon, 42, i <= current ? Color.rgb(239, 149, 41) : Color.LTGRAY, true));
            day.addView(text(i + "天", 22, i <= current ? Color.rgb(239, 149, 41) : Color.GRAY, false));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, px(150), 1);
            params.setMargins(0, px(15), px(8), px(25));
            days.addView(day, params);
        }
        card.addView(days);
        // The button is disabled once today's sign-in is recorded, so sign() can only be reached
        // while IsCurSign is false or missing.
        boolean signed = bool(signData, "IsCurSign", false);
        Button sign = button(signed ? "今日已签到，明天再来吧" : "立即签到领积分", 28, Color.WHITE,
                signed ? Color.LTGRAY : Color.rgb(255, 71, 94), 40);
        card.addView(sign, linear(-1, 80));
        sign.setEnabled(!signed);
        sign.setOnClickListener(v -> sign());
        return card;
    }

    /**
     * Used by both the page list and the claim sheet. The action label comes from ExchageStatus
     * when present, and a click listener is attached only when CanExchage is true.
     */
    private View integralCouponCard(JsonObject data) {
        LinearLayout card = row();
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(px(20), px(20), px(20), px(20));
        card.setBackground(round(Color.WHITE, 10, 0, Color.TRANSPARENT));
        LinearLayout left = new LinearLayout(this);
        left.setOrientation(LinearLayout.VERTICAL);
        left.setGravity(Gravity.CENTER);
        left.setBackground(round(Color.rgb(230, 247, 254), 10, 0, Color.TRANSPARENT));
        left.addView(text(text(data, "CouponDesc", ""), 50, Color.rgb(0, 143, 215), true));
        left.addView(text(text(data, "CouponTypeDesc", "优惠券"), 26, Color.rgb(0, 143, 215), false));
        card.addView(left, linear(160, 160));
        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(px(20), 0, px(8), 0);
        info.addView(text(text(data, "CouponName", "优惠券"), 28, Color.DKGRAY, true));
        info.addView(text(text(data, "ConditionIntegral", ""), 24, Color.rgb(233, 93, 88), false));
        info.addView(text(text(data, "EndIntegralExchangeDesc", "") + "前有效 >>", 22, Color.GRAY, false));
        card.addView(info, new LinearLayout.LayoutParams(0, -1, 1));
        boolean enabled = bool(data, "CanExchage", false);
        TextView action = buttonText(text(data, "ExchageStatus", enabled ? "兑换" : "不可兑换"), 24, Color.WHITE, enabled ? Color.rgb(255, 71, 94) : Color.LTGRAY, 30);
        card.addView(action, linear(130, 60));
        if (enabled) {
            action.setOnClickListener(v -> showCouponClaim(data));
        }
        return card;
    }

    /**
     * Reloads the points page whether or not the sign-in succeeded, so the streak and balance
     * always come from the server.
     */
    private void sign() {
        showLoading(true);
        http.post("membercenter/Sign", null, false, callback((json, data) -> {
            showLoading(false);
            toast(message(json, success(json) ? "签到成功" : "签到失败"));
            loadIntegral();
        }));
    }

    /**
     * Bottom sheet that confirms a claim. The point balance it shows comes from the current
     * signData, not from a fresh request.
     */
    private void showCouponClaim(JsonObject coupon) {
        Dialog dialog = bottomDialog();
        LinearLayout sheet = dialogPanel();
        sheet.addView(centerText("免抢券", 32, Color.BLACK, true), linear(-1, 80));
        sheet.addView(integralCouponCard(coupon), margin(-1, 200, 20, 0, 20, 10));
        Button claim = button("确认领取(" + text(coupon, "ConditionIntegral", "") + ")", 30, Color.WHITE, Color.rgb(255, 71, 94), 43);
        sheet.addView(claim, margin(-1, 86, 36, 15, 36, 10));
        sheet.addView(centerText("您还有" + text(signData, "MemberAvailableIntegrals", "0") + "积分", 26, Color.GRAY, false), linear(-1, 55));
        claim.setOnClickListener(v -> {
            Map<String, Object> query = new LinkedHashMap<>();
            // The claim sends the coupon's Id field, not CouponId; a missing Id sends "0".
            query.put("couponId", text(coupon, "Id", "0"));
            http.get("Coupon/GetUserCoupon", query, false, callback((json, data) -> {
                toast(message(json, success(json) ? "领取成功" : "领取失败"));
                // Only a successful claim closes the sheet and reloads points and coupons; after a
                // failure the sheet stays open for another try.
                if (success(json)) {
                    dialog.dismiss();
                    loadIntegral();
                }
            }));
        });
        dialog.setContentView(sheet);
        showBottom(dialog, 480);
    }

    private void loadIntegralRecords() {
        loadRecordList("MemberCenter/GetIntegralRecordListSmall", true);
    }

    private void loadCapitalRecords() {
        loadRecordList("MyCapital/GetList", false);
    }

    /**
     * Used for both points and transaction records. The flag chooses the field names (ReMark,
     * RecordDate and Integral versus Remark, CreateTime and Amount) and adds the points header.
     * Only the first 50 rows are requested.
     */
    private void loadRecordList(String url, boolean integral) {
        showLoading(true);
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("pageNo", 1);
        query.put("pageSize", 50);
        http.get(url, query, false, callback((json, data) -> {
            showLoading(false);
            content.removeAllViews();
            JsonArray rows = array(data, "rows");
            if (integral) {
                SimpleDraweeView header = image(MymApiConfig.image("Storage/Plat/Site/pointsdetails_head.png"));
                header.setAspectRatio(2.7173913f);
                content.addView(header, linear(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView total = text("我的积分  " + text(data, "MemberAvailableIntegrals", "0"), 44, Color.WHITE, true);
                total.setGravity(Gravity.CENTER);
                total.setBackgroundColor(Color.rgb(255, 74, 96));
                content.addView(total, linear(-1, 100));
            }
            // The header is added before this check, so an empty points list still shows the
            // balance above the message.
            if (rows.size() == 0) {
                empty(integral ? "本月暂无明细数据" : "暂无交易明细");
                return;
            }
            for (JsonElement element : rows) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject value = element.getAsJsonObject();
                LinearLayout row = row();
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(px(50), 0, px(50), 0);
                LinearLayout labels = new LinearLayout(this);
                labels.setOrientation(LinearLayout.VERTICAL);
                labels.setGravity(Gravity.CENTER_VERTICAL);
                TextView description = text(text(value, integral ? "ReMark" : "Remark", ""), 29, Color.DKGRAY, false);
                description.setSingleLine(true);
                description.setEllipsize(TextUtils.TruncateAt.END);
                labels.addView(description, linear(-1, 48));
                labels.addView(text(text(value, integral ? "RecordDate" : "CreateTime", ""), 24, Color.GRAY, false), linear(-1, 42));
                row.addView(labels, new LinearLayout.LayoutParams(0, -1, 1));
                // Amounts stay as strings. A leading minus is shown as it is, in grey; anything
                // else gets a plus sign in red, so "20" reads "+20" and "0" reads "+0".
                String amount = text(value, integral ? "Integral" : "Amount", "0");
                TextView number = text((amount.startsWith("-") ? "" : "+") + amount, 36,
                        amount.startsWith("-") ? Color.GRAY : Color.rgb(255, 74, 96), false);
                number.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                row.addView(number, linear(180, -1));
                content.addView(row, linear(-1, 142));
                content.addView(divider());
            }
        }));
    }

    /**
     * Three independent requests fetch the balance, the recharge rules and a captcha image. The
     * first two each re-render the page; the captcha only updates the gift form if it is showing.
     */
    private void loadRecharge() {
        showLoading(true);
        http.get("MyCapital/GetCapital", null, false, callback((json, data) -> {
            capital = data;
            showLoading(false);
            renderRecharge();
        }));
        http.get("MyCapital/GetChargeList", null, false, callback((json, data) -> {
            chargeRules = array(data, "rules");
            rechargeMin = decimal(data, "RechargeMin", 0);
            rechargeMax = decimal(data, "RechargeMax", 0);
            renderRecharge();
        }));
        http.get("Login/GetImageCheckCode", null, false, callback((json, data) -> {
            imageCode = data;
            if (giftCaptcha != null) {
                setCaptcha(giftCaptcha);
            }
        }));
    }

    /**
     * The starting tab follows the page key, not the tab the user last chose, so a reload after a
     * gift-card charge on the recharge page comes back on the online tab.
     */
    private void renderRecharge() {
        content.removeAllViews();
        View account = inflateSection(R.layout.view_mym_member_account, content);
        content.addView(account);
        ((TextView) account.findViewById(R.id.account_balance)).setText("¥ " + text(capital, "Balance", "0.00"));
        account.findViewById(R.id.account_details).setOnClickListener(v -> open(this, PAGE_CAPITAL_RECORDS));
        TextView online = account.findViewById(R.id.account_online);
        TextView gift = account.findViewById(R.id.account_gift);
        setRechargeTab(online, true);
        setRechargeTab(gift, false);
        LinearLayout box = account.findViewById(R.id.account_form);
        online.setOnClickListener(v -> {
            setRechargeTab(online, true);
            setRechargeTab(gift, false);
            renderOnlineCharge(box);
        });
        gift.setOnClickListener(v -> {
            setRechargeTab(online, false);
            setRechargeTab(gift, true);
            renderGiftCard(box);
        });
        if (PAGE_GIFT_CARD.equals(page)) {
            setRechargeTab(online, false);
            setRechargeTab(gift, true);
            renderGiftCard(box);
        } else {
            renderOnlineCharge(box);
        }
    }

    /**
     * Inflates against the parent without attaching, so the root gets layout params of the
     * parent's type. renderOnlineCharge() relies on this when it casts choice items to
     * GridLayout.LayoutParams.
     */
    private View inflateSection(int layoutRes, ViewGroup parent) {
        View value = getLayoutInflater().inflate(layoutRes, parent, false);
        MymRpx.scaleDesignTree(this, value);
        return value;
    }

    private void renderOnlineCharge(LinearLayout box) {
        // Cleared first so that captcha responses arriving after a tab switch don't write into the
        // discarded gift form.
        giftCaptcha = null;
        box.removeAllViews();
        View form = inflateSection(R.layout.view_mym_member_online_charge, box);
        box.addView(form);
        // A one-element array lets the click lambdas change the chosen amount, because captured
        // locals must stay effectively final.
        String[] selected = new String[]{""};
        GridLayout grid = form.findViewById(R.id.charge_rules);
        EditText custom = form.findViewById(R.id.charge_custom);
        TextView other = form.findViewById(R.id.charge_other);
        for (JsonElement element : chargeRules) {
            if (!element.isJsonObject()) {
                continue;
            }
            String amount = text(element.getAsJsonObject(), "ChargeAmount", "0");
            TextView item = (TextView) inflateSection(R.layout.item_mym_charge_choice, grid);
            item.setText(amount + "元");
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) item.getLayoutParams();
            // Fits three choices per row: the screen width minus 80 design units of padding,
            // divided by three. If px(80) came to 80 on a 1080-pixel screen, each item would be
            // 333 px wide.
            params.width = (getResources().getDisplayMetrics().widthPixels - px(80)) / 3;
            grid.addView(item, params);
            // Choosing a preset hides and clears the custom field and resets every choice's
            // background before highlighting this one.
            item.setOnClickListener(v -> {
                selected[0] = amount;
                custom.setVisibility(View.GONE);
                custom.setText("");
                other.setBackgroundResource(R.drawable.bg_mym_charge_choice);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    grid.getChildAt(i).setBackgroundResource(R.drawable.bg_mym_charge_choice);
                }
                item.setBackground(round(Color.rgb(255, 233, 230), 10, 1, Color.rgb(254, 85, 63)));
            });
        }
        other.setOnClickListener(v -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.getChildAt(i).setBackgroundResource(R.drawable.bg_mym_charge_choice);
            }
            other.setBackground(round(Color.rgb(255, 233, 230), 10, 1, Color.rgb(254, 85, 63)));
            custom.setVisibility(View.VISIBLE);
            // Choosing "other" clears the preset, so submit reads only the typed amount while the
            // custom field is visible.
            selected[0] = "";
        });
        form.findViewById(R.id.charge_submit).setOnClickListener(v -> postCharge(
                custom.getVisibility() == View.VISIBLE ? custom.getText().toString().trim() : selected[0]));
    }

    /**
     * Checks the amount locally before posting: an empty, unparsable or out-of-bounds amount is
     * refused with a message. The original string, not the parsed number, is sent as amount. For
     * example, with a minimum of 10 the amount "5" is refused, and with a maximum of 0 any size
     * passes.
     */
    private void postCharge(String amount) {
        if (TextUtils.isEmpty(amount)) {
            toast("请选择或输入充值金额");
            return;
        }
        try {
            double number = Double.parseDouble(amount);
            if (rechargeMin > 0 && number < rechargeMin) {
                toast("充值金额不能低于" + rechargeMin + "元");
                return;
            }
            if (rechargeMax > 0 && number > rechargeMax) {
                toast("充值金额不能高于" + rechargeMax + "元");
                return;
            }
        } catch (Exception e) {
            toast("请输入正确的充值金额");
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("typeId", "Himall.Plugin.Payment.ICBCWeiXinPay_SmallProg");
        body.put("amount", amount);
        showLoading(true);
        http.post("MyCapital/PostCharge", body, false, callback((json, data) -> {
            showLoading(false);
            if (!success(json)) {
                toast(message(json, "充值失败"));
                return;
            }
            // A successful charge response is expected to carry the app payment parameters in
            // data, and launchWxPay() checks for them.
            launchWxPay(data);
        }));
    }

    /**
     * Reads each payment field under its lower-case key first and its camel-case key second. Only
     * the partner id and prepay id are required; the other fields may be sent empty, and the
     * payment result is not handled here.
     */
    private void launchWxPay(JsonObject data) {
        String partnerId = textAny(data, "partnerid", "partnerId");
        String prepayId = textAny(data, "prepayid", "prepayId");
        if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId)) {
            toast("当前充值参数不支持 APP 微信支付");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = textAny(data, "noncestr", "nonceStr");
        request.timeStamp = textAny(data, "timestamp", "timeStamp");
        request.packageValue = textAny(data, "package", "packageValue");
        request.sign = text(data, "sign", "");
        api.sendReq(request);
    }

    /**
     * Builds the gift-card form. The bind button is enabled and turned red only while card,
     * password and captcha all contain text; bindGift() checks the same thing again on click.
     */
    private void renderGiftCard(LinearLayout box) {
        box.removeAllViews();
        View form = inflateSection(R.layout.view_mym_member_gift_card, box);
        box.addView(form);
        EditText card = form.findViewById(R.id.gift_card);
        EditText password = form.findViewById(R.id.gift_password);
        EditText captcha = form.findViewById(R.id.gift_code);
        giftCaptcha = form.findViewById(R.id.gift_captcha);
        // Shows the captcha already held in imageCode; tapping the image requests a new one.
        setCaptcha(giftCaptcha);
        giftCaptcha.setOnClickListener(v -> reloadCaptcha((ImageView) v));
        Button bind = form.findViewById(R.id.gift_bind);
        bind.setBackground(round(Color.rgb(221, 221, 221), 45, 0, Color.TRANSPARENT));
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean enabled = card.length() > 0 && password.length() > 0 && captcha.length() > 0;
                bind.setEnabled(enabled);
                bind.setBackground(round(enabled ? Color.rgb(254, 85, 63) : Color.rgb(221, 221, 221), 45, 0, Color.TRANSPARENT));
            }
            @Override public void afterTextChanged(Editable s) {}
        };
        card.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        captcha.addTextChangedListener(watcher);
        bind.setOnClickListener(v -> bindGift(card.getText().toString().trim(),
                password.getText().toString().trim(), captcha.getText().toString().trim()));
        TextView legal = form.findViewById(R.id.gift_protocol);
        legal.setOnClickListener(v -> MymWebViewActivity.open(this, "https://m.shop.example/html/onlypic/lpksm.html"));
    }

    private void reloadCaptcha(ImageView target) {
        http.get("Login/GetImageCheckCode", null, false, callback((json, data) -> {
            imageCode = data;
            setCaptcha(target);
        }));
    }

    /**
     * Decodes the Base64 FileContents into a bitmap for the given view.
     */
    private void setCaptcha(ImageView target) {
        try {
            byte[] bytes = Base64.decode(text(imageCode, "FileContents", ""), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                target.setImageBitmap(bitmap);
            }
        } catch (Exception ignored) {
            // Keep the current placeholder when the backend returns no image.
        }
    }

    /**
     * Chains two requests. The typed captcha is first checked against the current image Id, and
     * only if it passes are the card number and password posted. The spinner stays visible across
     * both requests and is hidden on every exit path.
     */
    private void bindGift(String cardNo, String password, String captcha) {
        if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            toast("请填写卡号、密码和图形码");
            return;
        }
        Map<String, Object> check = new LinkedHashMap<>();
        check.put("Id", text(imageCode, "Id", ""));
        check.put("CheckCode", captcha);
        showLoading(true);
        http.post("MemberCenter/PostCheckImageCode", check, false, callback((json, data) -> {
            if (!success(json)) {
                showLoading(false);
                toast(message(json, "图形码错误"));
                // Any captcha failure fetches a new image, but only while the gift form is still
                // showing.
                if (giftCaptcha != null) {
                    reloadCaptcha(giftCaptcha);
                }
                return;
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("cardnumber", cardNo);
            body.put("cardpwd", password);
            http.post("MyCapital/PostTorladorCharge", body, false, callback((nestedJson, nestedData) -> {
                showLoading(false);
                toast(message(nestedJson, success(nestedJson) ? "充值成功" : "充值失败"));
                if (success(nestedJson)) {
                    // Success reloads the balance and the forms. Failure keeps the typed card
                    // details and only refreshes the captcha.
                    loadRecharge();
                } else {
                    if (giftCaptcha != null) {
                        reloadCaptcha(giftCaptcha);
                    }
                }
            }));
        }));
    }

    /**
     * Both invite tables request the first 50 rows. Record rows open a detail page for their own
     * ActiveId; detail rows are not clickable.
     */
    private void loadTable(String url, boolean detail) {
        showLoading(true);
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("pageNo", 1);
        query.put("pageSize", 50);
        if (detail) {
            query.put("ActiveId", activeId);
        }
        http.get(url, query, false, callback((json, data) -> {
            showLoading(false);
            content.removeAllViews();
            String[] headers = detail ? new String[]{"头像", "昵称", "手机号", "时间"}
                    : new String[]{"期数", "结束时间", "邀请数", ""};
            content.addView(tableRow(headers, true), linear(-1, 110));
            JsonArray rows = array(data, "rows");
            if (rows.size() == 0) {
                empty("暂无邀请记录");
                return;
            }
            for (JsonElement element : rows) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject row = element.getAsJsonObject();
                View item = tableRow(detail
                        ? new String[]{"●", text(row, "Nick", ""), text(row, "CellPhone", ""), text(row, "CreateEndDate", "")}
                        : new String[]{text(row, "ActiveName", ""), text(row, "EndDate", ""), text(row, "InviteTotalCnt", "0"), "查看"}, false);
                content.addView(item, linear(-1, 114));
                if (!detail) {
                    item.setOnClickListener(v -> open(this, PAGE_INVITE_DETAILS, text(row, "ActiveId", "")));
                }
            }
        }));
    }

    /**
     * Builds a four-column row in which columns 1 and 3 have weight 1.5 and the others 1, for a
     * total of 5. Column 1 therefore gets 30% of the width and column 0 gets 20%.
     */
    private View tableRow(String[] cells, boolean header) {
        LinearLayout row = row();
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(header ? Color.rgb(245, 245, 245) : Color.WHITE);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = centerText(cells[i], header ? 26 : 24, Color.DKGRAY, header);
            row.addView(cell, new LinearLayout.LayoutParams(0, -1, i == 1 || i == 3 ? 1.5f : 1));
        }
        return row;
    }

    /**
     * Wraps a handler so it receives the parsed top-level object and its data object, which is
     * empty when data is missing, null or not an object. Any exception, including one thrown by
     * the handler itself, hides the spinner and shows the parse-failure toast. The HTTP status
     * code is not checked.
     */
    private MymHttpClient.ResultCallback callback(Parsed parsed) {
        return new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String body) {
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    JsonElement raw = element(json, "data");
                    JsonObject data = raw != null && raw.isJsonObject() ? raw.getAsJsonObject() : new JsonObject();
                    parsed.value(json, data);
                } catch (Exception e) {
                    showLoading(false);
                    toast("数据解析失败");
                }
            }

            // A network failure hides the spinner and shows one generic toast; the page keeps
            // whatever it last drew.
            @Override public void onFailure(IOException e) {
                showLoading(false);
                toast("加载失败，请检查网络");
            }
        };
    }

    /**
     * One spinner is shared by all requests, so the first request that calls this with false hides
     * it even if others are still running.
     */
    private void showLoading(boolean visible) {
        loading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Appended after whatever content already holds, so headers and tabs drawn earlier stay above
     * the message.
     */
    private void empty(String value) {
        TextView view = centerText(value, 28, Color.GRAY, false);
        content.addView(view, linear(-1, 360));
    }

    private void toast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts design units to pixels through MymRpx; every size in this class goes through it.
     */
    private int px(float rpx) {
        return MymRpx.px(this, rpx);
    }

    /**
     * Base text builder: size in design units, vertical centring, and no font padding so that text
     * sits evenly in fixed-height rows.
     */
    private TextView text(String value, float rpx, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(color);
        MymRpx.setTextRpx(view, rpx);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setIncludeFontPadding(false);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return view;
    }

    private TextView centerText(String value, float rpx, int color, boolean bold) {
        TextView view = text(value, rpx, color, bold);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Centred text with a rounded background; unlike button(), it gets no Button styling or
     * pressed state.
     */
    private TextView buttonText(String value, float rpx, int color, int background, float radiusRpx) {
        TextView view = centerText(value, rpx, color, false);
        view.setBackground(round(background, radiusRpx, 0, Color.TRANSPARENT));
        return view;
    }

    private Button button(String value, float rpx, int color, int background, float radiusRpx) {
        Button view = new Button(this);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(MymRpx.sp(this, rpx));
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(false);
        view.setPadding(0, 0, 0, 0);
        view.setBackground(round(background, radiusRpx, 0, Color.TRANSPARENT));
        return view;
    }

    private TextView action(String value) {
        return centerText(value, 28, Color.rgb(168, 139, 92), false);
    }

    /**
     * Coupon tabs reuse the recharge tab styling, so both kinds of tab share the underline look.
     */
    private TextView tab(String value, boolean active) {
        TextView view = centerText(value, 30, active ? primary : Color.GRAY, active);
        setRechargeTab(view, active);
        return view;
    }

    /**
     * Uses a two-layer background: white under an underline layer inset 95 units on the left and
     * right and 94 from the top, which leaves a strip along the bottom. The strip is primary when
     * the tab is active and transparent otherwise. In the 98-unit coupon tabs the strip is 4 units
     * high.
     */
    private void setRechargeTab(TextView tab, boolean active) {
        tab.setTextColor(active ? primary : Color.rgb(102, 102, 102));
        tab.setTypeface(Typeface.DEFAULT, active ? Typeface.BOLD : Typeface.NORMAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.WHITE), new ColorDrawable(active ? primary : Color.TRANSPARENT)});
        drawable.setLayerInset(1, px(95), px(94), px(95), 0);
        tab.setBackground(drawable);
    }

    /**
     * An empty URL leaves the view blank instead of parsing an empty Uri.
     */
    private SimpleDraweeView image(String url) {
        SimpleDraweeView view = new SimpleDraweeView(this);
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        }
        return view;
    }

    private EditText input(String hint, boolean password) {
        EditText view = new EditText(this);
        view.setHint(hint);
        view.setSingleLine(true);
        view.setTextSize(MymRpx.sp(this, 28));
        view.setBackgroundColor(Color.TRANSPARENT);
        if (password) {
            view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return view;
    }

    private LinearLayout field(String label, View input) {
        LinearLayout row = row();
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(px(20), 0, px(10), 0);
        row.addView(text(label, 28, Color.DKGRAY, false), linear(130, 100));
        row.addView(input, new LinearLayout.LayoutParams(0, px(100), 1));
        return row;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private View divider() {
        View line = new View(this);
        line.setBackgroundColor(Color.rgb(232, 232, 232));
        // At least one pixel high, even when px(1) rounds down to 0.
        line.setLayoutParams(new LinearLayout.LayoutParams(-1, Math.max(1, px(1))));
        return line;
    }

    /**
     * Corner radius and stroke width are in design units; a stroke of 0 or less draws no border.
     */
    private GradientDrawable round(int color, float radiusRpx, float strokeRpx, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(px(radiusRpx));
        if (strokeRpx > 0) {
            drawable.setStroke(px(strokeRpx), strokeColor);
        }
        return drawable;
    }

    /**
     * Negative values pass through unchanged so that MATCH_PARENT (-1) and WRAP_CONTENT (-2) still
     * work; only positive sizes are converted. For example, linear(-1, 188) gives full width and a
     * height of px(188).
     */
    private LinearLayout.LayoutParams linear(int widthRpx, float heightRpx) {
        int width = widthRpx < 0 ? widthRpx : px(widthRpx);
        int height = heightRpx < 0 ? (int) heightRpx : px(heightRpx);
        return new LinearLayout.LayoutParams(width, height);
    }

    private LinearLayout.LayoutParams margin(int width, float height, float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams params = linear(width, height);
        params.setMargins(px(left), px(top), px(right), px(bottom));
        return params;
    }

    /**
     * Applies the same sign rule as linear(), plus gravity inside a FrameLayout.
     */
    private FrameLayout.LayoutParams frame(float width, float height, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width < 0 ? (int) width : px(width), height < 0 ? (int) height : px(height));
        params.gravity = gravity;
        return params;
    }

    /**
     * Uses a full-screen light theme with a transparent window background, so only the rounded
     * panel is visible; showBottom() then sizes and docks the window.
     */
    private Dialog bottomDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    private LinearLayout dialogPanel() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(round(Color.WHITE, 20, 0, Color.TRANSPARENT));
        return panel;
    }

    /**
     * Window settings are applied after show() so they act on the shown window: docked at the
     * bottom, full width, the given height in design units, and a 55% dim behind.
     */
    private void showBottom(Dialog dialog, float heightRpx) {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, px(heightRpx));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.55f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(params);
        }
    }

    /**
     * Reads the stored member id; any exception gives an empty id.
     */
    private String localUserId() {
        try {
            return String.valueOf(SPUtils.getInstance().get("memberid", ""));
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns null for a null source, a missing key or a JSON null, so every reader below needs
     * only one null check.
     */
    private static JsonElement element(JsonObject source, String key) {
        try {
            return source == null || !source.has(key) || source.get(key).isJsonNull() ? null : source.get(key);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static JsonObject object(JsonObject source, String key) {
        JsonElement element = element(source, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * Only for rows and Data, tries Rows, data, List and list in turn when the key is missing or
     * not an array. Any other key goes straight to a new empty array, so callers never get null.
     */
    private static JsonArray array(JsonObject source, String key) {
        JsonElement element = element(source, key);
        if (element != null && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        if (source != null && ("rows".equals(key) || "Data".equals(key))) {
            for (String fallback : new String[]{"Rows", "data", "List", "list"}) {
                element = element(source, fallback);
                if (element != null && element.isJsonArray()) {
                    return element.getAsJsonArray();
                }
            }
        }
        return new JsonArray();
    }

    /**
     * getAsString() works on primitives. Objects and arrays throw and give the fallback, as a
     * missing key does.
     */
    private static String text(JsonObject source, String key, String fallback) {
        try {
            JsonElement element = element(source, key);
            return element == null ? fallback : element.getAsString();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Returns the first non-empty value among the keys, or empty if there is none. For example,
     * {"partnerId":"7"} read with partnerid and then partnerId gives "7".
     */
    private static String textAny(JsonObject source, String... keys) {
        for (String key : keys) {
            String value = text(source, key, "");
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Values that can't be read as an int give the fallback instead of throwing.
     */
    private static int integer(JsonObject source, String key, int fallback) {
        try {
            JsonElement element = element(source, key);
            return element == null ? fallback : element.getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static double decimal(JsonObject source, String key, double fallback) {
        try {
            JsonElement element = element(source, key);
            return element == null ? fallback : element.getAsDouble();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject source, String key, boolean fallback) {
        try {
            JsonElement element = element(source, key);
            return element == null ? fallback : element.getAsBoolean();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * An explicit success flag wins; otherwise a code of 0 means success. With neither key
     * present, code defaults to -1 and the result is false.
     */
    private static boolean success(JsonObject json) {
        return bool(json, "success", integer(json, "code", -1) == 0);
    }

    /**
     * Prefers msg, then message, then the caller's text.
     */
    private static String message(JsonObject json, String fallback) {
        return text(json, "msg", text(json, "message", fallback));
    }

    /**
     * Null and empty both count as missing.
     */
    private static String value(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * The same colour at alpha 45 out of 255, about 18% opacity, used to tint the selected
     * filter's background.
     */
    private static int light(int color) {
        return Color.argb(45, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Gives "start 至 end" when both exist, only the start when end is empty, only the end when
     * start is empty, and empty when neither exists.
     */
    private static String couponDate(JsonObject data) {
        String start = text(data, "StartTime", "");
        String end = text(data, "EndTime", "");
        return !TextUtils.isEmpty(start) ? start + (TextUtils.isEmpty(end) ? "" : " 至 " + end) : end;
    }

    /**
     * An OrderAmount above 0 gives a minimum-order text and anything else gives the no-limit text;
     * a value that can't be read as a number gives an empty line. Because the amount is a double,
     * 50 is printed as 50.0.
     */
    private static String limit(JsonObject data) {
        try {
            double order = element(data, "OrderAmount") == null ? 0 : element(data, "OrderAmount").getAsDouble();
            return order > 0 ? "订单满" + order + "元可用" : "订单金额无限制";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Handler shape used by callback(): the whole response object and its data object, which is
     * never null.
     */
    private interface Parsed {
        void value(JsonObject json, JsonObject data);
    }
}
