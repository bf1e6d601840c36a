/*
 * Drives an order confirmation screen for either one product or a set of cart items, bought for
 * oneself or sent as a gift. On creation it reads the launch extras, binds and themes the views,
 * then fetches a confirmation payload whose items, coupons, address or branch, freight, points and
 * balance fill the page. The payable total is recomputed locally whenever the coupon, points
 * switch or balance switch changes. Using balance first needs a six-digit pay password, verified
 * or newly set in a bottom dialog, and that password is then sent with the order. Submitting posts
 * the SKU list and deductions, then opens a payment page, the gift share screen or the order list;
 * every request is kept so onDestroy can cancel it.
 */
package com.belsatec.app.page.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jungly.gridpasswordview.GridPasswordView;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.address.MymAddressListActivity;
import com.belsatec.app.page.gift.MymGiftShareActivity;
import com.belsatec.app.page.member.MymResetPayPasswordActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;
import com.torlador.app.view.order.OrderList;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Holds all page state in fields that the network callbacks and the UI listeners both read and
 * write. Static launchers build the intent, so callers never set the extras by hand.
 */
public final class MymOrderSubmitActivity extends AppCompatActivity {
    /**
     * Intent extra keys written by the static open methods and read back in readExtras and
     * bindViews.
     */
    private static final String E_PRODUCT_ID = "mym_product_id";
    private static final String E_SKU_ID = "mym_sku_id";
    private static final String E_JD_SKU_ID = "mym_jd_sku_id";
    private static final String E_CART_IDS = "mym_cart_ids";
    private static final String E_BRANCH_ID = "mym_branch_id";
    private static final String E_CURRENT_BRANCH_ID = "mym_current_branch_id";
    private static final String E_COUNT = "mym_count";
    private static final String E_METHOD = "mym_delivery_method";
    private static final String E_METHOD_NAME = "mym_delivery_method_name";
    private static final String E_GIFT = "mym_is_gift";
    /**
     * Request codes that let onActivityResult tell the buyer's own address pick apart from the
     * friend's gift address pick.
     */
    private static final int REQUEST_ADDRESS = 2101;
    private static final int REQUEST_GIFT_ADDRESS = 2102;

    /**
     * One client serves every request; each returned Call is added to calls.
     */
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every request made by this screen lands here so onDestroy can cancel those still pending.
     */
    private final List<Call> calls = new ArrayList<Call>();
    /**
     * Item objects from the confirmation response; the first one also supplies productId, and for
     * cart orders skuId and count as well.
     */
    private final List<JsonObject> products = new ArrayList<JsonObject>();
    private final List<JsonObject> coupons = new ArrayList<JsonObject>();
    /**
     * Cart entries echoed back on submit, each either a normalised primitive or a flat map of
     * primitive fields.
     */
    private final List<Object> cartItems = new ArrayList<Object>();
    /**
     * The "0" defaults are what the single-product path sends when nothing is given; an empty
     * cartItemIds marks a non-cart order.
     */
    private String productId = "0", skuId = "0", jdSkuId = "0", cartItemIds = "", branchId = "0", currentBranchId = "";
    private String shippingId = "", contactUser = "", contactPhone = "";
    /**
     * giftMethod 0 drives the single-gift tab and 1 the group tab; integralOwned is the user's
     * point balance, while maxIntegral is the number of points actually spent at the current
     * total.
     */
    private int count = 1, integralOwned = 0, maxIntegral = 0, giftMethod = 0;
    /**
     * Delivery type: 3 is express delivery to an address, 1 uses a branch, and 2 only changes the
     * displayed name.
     */
    private int method = 3;
    private boolean isGift = false;
    /**
     * Set while renderGiftMode changes the friend switch in code, so its listener ignores that
     * change.
     */
    private boolean changingGiftSwitch = false;
    private boolean friendChoosesAddress = true;
    /**
     * capitalPasswordConfirmed becomes true only after the server accepts a checked or newly set
     * password, and it gates the balance switch. submitting blocks repeat taps while an order
     * request is in flight.
     */
    private boolean hasPayPassword = false, submitting = false, changingCapitalSwitch = false, capitalPasswordConfirmed = false;
    private boolean payPasswordStateKnown = false;
    /**
     * integralRule is points per unit of money, and integralMaxRate is the fraction of the
     * pre-deduction total that points may cover.
     */
    private double productAmount = 0, fullDiscount = 0, feeAmount = 0, integralMoney = 0, integralRule = 0;
    private double integralMaxRate = 0, capitalAmount = 0, usedCapital = 0;
    private String friendShippingId = "", giftNotice = "", payPassword = "";
    /**
     * Null means no coupon is chosen; a coupon whose RecordId is 0 or less is also shown as "not
     * used".
     */
    private JsonObject selectedCoupon;
    private LinearLayout productsCard; private TextView methodView, addressView, contactView, discountView, couponView, freightView, amountView;
    private View deliveryCard;
    private EditText remarkView; private View loading, submit, integralRow, capitalRow; private Switch integralSwitch, capitalSwitch;
    private View giftSection, giftPersonal, giftGroupInfo, giftAddressRow; private TextView giftSingle, giftGroup, giftAddressView; private Switch giftFriendSwitch;

    /**
     * Single-product launch that is never a gift.
     */
    public static void openProduct(Context context, String productId, String skuId, String jdSkuId, int count, String branchId, String currentBranchId, int method, String methodName) {
        openProduct(context, productId, skuId, jdSkuId, count, branchId, currentBranchId, method, methodName, false);
    }

    /**
     * Normalises its input: null strings become empty, count is at least 1, and a non-gift method
     * of 0 or less turns into 3. A gift order keeps the method exactly as passed.
     */
    public static void openProduct(Context context, String productId, String skuId, String jdSkuId, int count, String branchId, String currentBranchId, int method, String methodName, boolean gift) {
        Intent intent = baseIntent(context);
        intent.putExtra(E_PRODUCT_ID, safe(productId)); intent.putExtra(E_SKU_ID, safe(skuId)); intent.putExtra(E_JD_SKU_ID, safe(jdSkuId));
        intent.putExtra(E_COUNT, Math.max(1, count)); intent.putExtra(E_BRANCH_ID, safe(branchId)); intent.putExtra(E_CURRENT_BRANCH_ID, safe(currentBranchId));
        intent.putExtra(E_METHOD, !gift && method <= 0 ? 3 : method); intent.putExtra(E_METHOD_NAME, safe(methodName)); intent.putExtra(E_GIFT, gift);
        context.startActivity(intent);
    }

    /**
     * Cart orders are always launched as express delivery, with the matching display name.
     */
    public static void openCart(Context context, String cartIds, boolean gift) {
        Intent intent = baseIntent(context);
        intent.putExtra(E_CART_IDS, safe(cartIds)); intent.putExtra(E_METHOD, 3); intent.putExtra(E_METHOD_NAME, "物流快递"); intent.putExtra(E_GIFT, gift);
        context.startActivity(intent);
    }

    private static Intent baseIntent(Context context) { return new Intent(context, MymOrderSubmitActivity.class); }

    /**
     * A logged-out user is handed to the session and the screen closes before any layout is
     * inflated. readExtras must run before bindViews, because the gift rendering reads isGift and
     * method; applyTheme needs the bound submit view.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MymSession.isLoggedIn()) { MymSession.handleUnauthorized(); finish(); return; }
        setContentView(R.layout.activity_mym_order_submit);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_order_submit_page)); readExtras(); bindViews(); applyTheme(); loadConfirmOrder(); loadPayPasswordState();
    }

    /**
     * Missing or empty string extras fall back to their defaults. shippingId starts from the
     * session's saved default and is later replaced by the address in the confirmation response.
     */
    private void readExtras() {
        Intent intent = getIntent(); productId = textExtra(intent, E_PRODUCT_ID, "0"); skuId = textExtra(intent, E_SKU_ID, "0"); jdSkuId = textExtra(intent, E_JD_SKU_ID, "0");
        cartItemIds = textExtra(intent, E_CART_IDS, ""); branchId = textExtra(intent, E_BRANCH_ID, "0"); currentBranchId = textExtra(intent, E_CURRENT_BRANCH_ID, "");
        count = Math.max(1, intent.getIntExtra(E_COUNT, 1)); method = intent.getIntExtra(E_METHOD, 3);
        isGift = intent.getBooleanExtra(E_GIFT, false);
        shippingId = MymSession.defaultShippingId();
    }

    /**
     * Binds the views and wires every listener; gift and coupon actions only act on the state
     * fields, which the confirmation response fills later.
     */
    private void bindViews() {
        productsCard = findViewById(R.id.mym_order_products_card); methodView = findViewById(R.id.mym_order_method); addressView = findViewById(R.id.mym_order_address);
        contactView = findViewById(R.id.mym_order_contact); discountView = findViewById(R.id.mym_order_discount); couponView = findViewById(R.id.mym_order_coupon);
        freightView = findViewById(R.id.mym_order_freight); amountView = findViewById(R.id.mym_order_pay_amount); remarkView = findViewById(R.id.mym_order_remark);
        loading = findViewById(R.id.mym_order_loading); submit = findViewById(R.id.mym_order_submit); integralRow = findViewById(R.id.mym_order_integral_row);
        capitalRow = findViewById(R.id.mym_order_capital_row); integralSwitch = findViewById(R.id.mym_order_integral_switch); capitalSwitch = findViewById(R.id.mym_order_capital_switch);
        giftSection = findViewById(R.id.mym_order_gift_section); deliveryCard = findViewById(R.id.mym_order_delivery_card); giftSingle = findViewById(R.id.mym_order_gift_single); giftGroup = findViewById(R.id.mym_order_gift_group);
        giftPersonal = findViewById(R.id.mym_order_gift_personal); giftGroupInfo = findViewById(R.id.mym_order_gift_group_info); giftFriendSwitch = findViewById(R.id.mym_order_gift_friend_switch);
        giftAddressRow = findViewById(R.id.mym_order_gift_address_row); giftAddressView = findViewById(R.id.mym_order_gift_address);

        // An explicit method name from the launcher wins over the generic label for the method
        // code.
        String methodName = textExtra(getIntent(), E_METHOD_NAME, ""); methodView.setText(TextUtils.isEmpty(methodName) ? methodName(method) : methodName);
        findViewById(R.id.mym_order_submit_back).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });
        // The address picker opens only for express delivery; other methods show a branch that
        // cannot be changed here.
        findViewById(R.id.mym_order_address_row).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (method == 3) MymAddressListActivity.openForResult(MymOrderSubmitActivity.this, REQUEST_ADDRESS, shippingId); } });
        giftSingle.setOnClickListener(view -> changeGiftMethod(0)); giftGroup.setOnClickListener(view -> changeGiftMethod(1));
        // Ignores changes made in code by renderGiftMode, so only a real user toggle updates
        // friendChoosesAddress.
        giftFriendSwitch.setOnCheckedChangeListener((button, checked) -> { if (changingGiftSwitch) return; friendChoosesAddress = checked; renderGiftMode(); });
        // Chooses the friend's address separately from the buyer's shippingId; the result arrives
        // under REQUEST_GIFT_ADDRESS.
        giftAddressRow.setOnClickListener(view -> MymAddressListActivity.openForResult(this, REQUEST_GIFT_ADDRESS, friendShippingId));
        View.OnClickListener giftNoticeClick = view -> showGiftNotice();
        findViewById(R.id.mym_order_gift_notice).setOnClickListener(giftNoticeClick);
        findViewById(R.id.mym_order_gift_group_notice).setOnClickListener(giftNoticeClick);
        renderGiftMode();
        couponView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { showCouponSheet(); } });
        submit.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { submitOrder(); } });
        integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public void onCheckedChanged(CompoundButton b, boolean c) { recalculate(); } });
        // Switching balance on without a confirmed password turns it back off at once and opens
        // the password dialog instead; a successful check later turns it on through
        // setCapitalChecked.
        capitalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { @Override public void onCheckedChanged(CompoundButton b, boolean c) {
            if (changingCapitalSwitch) return; if (c && !capitalPasswordConfirmed) { setCapitalChecked(false); showPasswordDialog(); } else recalculate();
        }});
    }

    /**
     * Paints the toolbar, the submit button and the gift tabs with the theme colours.
     */
    private void applyTheme() {
        int primary = MymThemeManager.get().primary(); int text = MymThemeManager.get().primaryText();
        findViewById(R.id.mym_order_submit_toolbar).setBackgroundColor(primary); ((TextView) findViewById(R.id.mym_order_submit_back)).setTextColor(text); ((TextView) findViewById(R.id.mym_order_submit_title)).setTextColor(text);
        submit.setBackground(MymThemeManager.rounded(primary, 8, 0, primary, getResources().getDisplayMetrics().density)); ((TextView) submit).setTextColor(text);
        // Repaints the gift tabs so they use the theme primary colour.
        renderGiftMode();
        // The content background fades from the primary colour at the top to light grey.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {primary, Color.rgb(245,245,245), Color.rgb(245,245,245)}); findViewById(R.id.mym_order_submit_content).setBackground(background);
    }

    /**
     * Called on create, when the gift method changes and after the buyer picks an address, because
     * shipping id, gift method and delivery type all change the server totals. Empty ids go out as
     * the integer 0, and loading stays on with submit disabled until a reply arrives.
     */
    private void loadConfirmOrder() {
        setLoading(true); Map<String, Object> params = new LinkedHashMap<String, Object>(); params.put("skuid", skuId); params.put("count", count); params.put("JdSkuId", jdSkuId); params.put("cartItemIds", cartItemIds); params.put("openId", MymSession.openId()); params.put("IsGift", isGift); params.put("GiftMethod", giftMethod); params.put("DeliveryType", method); params.put("shippingid", emptyAsZero(shippingId)); params.put("fromLatLng", ""); params.put("shopBranchId", emptyAsZero(branchId));
        Log.e("API_RESPONSE", "[MYM] CONFIRM_SIGN params=" + params);
        // A reply without success shows the server msg, and any parse failure shows a generic
        // error; the page then keeps its previous values.
        calls.add(http.get("Order/GetConfirmOrderSign", params, true, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code, String body) { setLoading(false); try { JsonObject json = new JsonParser().parse(body).getAsJsonObject(); if (!bool(json, "success", false)) { showError(text(json, "msg", "订单信息加载失败")); return; } renderConfirm(object(json, "data")); } catch (Exception e) { showError("订单数据解析失败"); } }
            @Override public void onFailure(IOException exception) { setLoading(false); showError("订单信息加载失败，请检查网络"); } }));
    }

    /**
     * Replaces all page data from one confirmation payload. The points figures must be recomputed
     * before the final total, since recalculate reads integralMoney.
     */
    private void renderConfirm(JsonObject data) {
        if (data == null) { showError("订单信息为空"); return; }
        products.clear(); coupons.clear(); cartItems.clear();
        for (JsonElement element : array(data, "Items")) if (element.isJsonObject()) products.add(element.getAsJsonObject());
        JsonArray couponArray = array(data, "Coupons");
        for (JsonElement element : couponArray) if (element.isJsonObject()) coupons.add(element.getAsJsonObject());
        // Primitives are stored as booleans or plain strings and objects as flat maps, so the list
        // can be sent back unchanged on submit.
        for (JsonElement element : array(data, "CartItems")) if (element.isJsonPrimitive()) cartItems.add(formPrimitive(element.getAsJsonPrimitive())); else if (element.isJsonObject()) cartItems.add(toMap(element.getAsJsonObject()));
        selectedCoupon = object(data, "ChoiceCoupon"); productAmount = decimal(data, "TotalAmount", 0); fullDiscount = decimal(data, "FullDiscount", 0);
        // Freight counts only for express delivery; other methods always use 0 whatever the server
        // sends.
        feeAmount = method == 3 ? decimal(data, "FeeAmount", 0) : 0;
        capitalAmount = decimal(data, "CapitalAmount", 0);
        // Absent keys keep the previous value, so a reload does not blank the gift notice or the
        // contact details.
        giftNotice = text(data, "GiftDesc", giftNotice);
        JsonObject defaultAddress = object(data, "DefaultShippingAddress"); JsonObject branch = object(data, "Branch");
        contactUser = text(data, "ShipTo", contactUser); contactPhone = text(data, "CellPhone", contactPhone);
        // Express orders show the delivery address; any other method shows the branch.
        if (method == 3) renderAddress(defaultAddress); else renderBranch(branch);
        // For cart orders the first item's SkuId and Quantity replace the launch values, which are
        // defaults on that path.
        if (!products.isEmpty()) { JsonObject first = products.get(0); productId = text(first, "ProductId", productId); if (!TextUtils.isEmpty(cartItemIds)) { skuId = text(first, "SkuId", skuId); count = integer(first, "Quantity", count); } }
        renderProducts(); discountView.setVisibility(fullDiscount > 0 ? View.VISIBLE : View.GONE); discountView.setText("满减                                      -¥" + money(fullDiscount));
        // The coupon list is refilled from the same response array before the coupon row's
        // visibility is set.
        coupons.clear(); for (JsonElement element : couponArray) if (element.isJsonObject()) coupons.add(element.getAsJsonObject());
        // The freight row appears only for express orders with a non-zero fee.
        couponView.setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE); renderCouponText(); freightView.setVisibility(method == 3 && feeAmount != 0 ? View.VISIBLE : View.GONE); freightView.setText("运费说明                                      ¥" + money(feeAmount));
        // MaxRate is a percentage, so 20 becomes 0.2. Example: Rule 100, total 50, no coupon, 300
        // points owned gives a cap of 10.00, which needs 1000 points; that is more than owned, so
        // 300 points are spent for 3.00.
        JsonObject integral = object(data, "Integral"); integralOwned = integer(integral, "Integral", 0); integralMaxRate = decimal(integral, "MaxRate", 0) / 100d; integralRule = decimal(integral, "Rule", 0); recalcIntegral(); refreshIntegralRow(); capitalRow.setVisibility(capitalAmount > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.mym_order_capital_text)).setText("余额 ¥" + money(capitalAmount) + " 可用"); recalculate();
    }

    /**
     * An empty address clears shippingId, which later stops a non-gift express order at submit.
     * Gift orders show a friend-picks hint instead of asking for an address.
     */
    private void renderAddress(JsonObject address) {
        if (address == null || address.entrySet().isEmpty()) { addressView.setText(isGift ? "由朋友选择收货地址" : "请新增收货地址"); contactView.setText(""); shippingId = ""; return; }
        // The street detail prefers AddressNo and falls back to AddressDetail; contact fields fall
        // back in the same way to ShipTo and CellPhone.
        shippingId = text(address, "Id", shippingId); String path = text(address, "AddressPath", ""); String detail = text(address, "AddressNo", text(address, "AddressDetail", ""));
        contactUser = text(address, "ContactUser", text(address, "ShipTo", contactUser)); contactPhone = text(address, "ContactPhone", text(address, "CellPhone", contactPhone));
        addressView.setText(path + detail); contactView.setText(contactUser + "  " + contactPhone);
        // Stores the shown address in the session, where readExtras picks up its id as the next
        // default.
        MymSession.saveDefaultShippingAddress(address.toString());
    }

    /**
     * Uses the branch name and street with placeholders, and keeps the old branchId when the
     * response has no id.
     */
    private void renderBranch(JsonObject branch) { addressView.setText(text(branch, "ShopBranchName", "请选择自提门店")); contactView.setText(text(branch, "AddressDetail", "")); String id = text(branch, "Id", branchId); if (!TextUtils.isEmpty(id)) branchId = id; }

    /**
     * Shows either the gift section or the delivery card, never both. For gifts it also renames
     * the title and styles the tabs for the chosen method.
     */
    private void renderGiftMode() {
        // Returns when the views are not bound yet, because applyTheme and bindViews both call
        // this.
        if (giftSection == null) return;
        giftSection.setVisibility(isGift ? View.VISIBLE : View.GONE);
        if (deliveryCard != null) deliveryCard.setVisibility(isGift ? View.GONE : View.VISIBLE);
        if (!isGift) return;
        ((TextView) findViewById(R.id.mym_order_submit_title)).setText("确认送礼");
        int primary = MymThemeManager.get().primary();
        giftSingle.setTextColor(giftMethod == 0 ? primary : 0xFF333333); giftGroup.setTextColor(giftMethod == 1 ? primary : 0xFF333333);
        giftSingle.setBackground(MymThemeManager.rounded(giftMethod == 0 ? Color.WHITE : 0xFFF1F1F1, 8, giftMethod == 0 ? 1 : 0, primary, getResources().getDisplayMetrics().density));
        giftGroup.setBackground(MymThemeManager.rounded(giftMethod == 1 ? Color.WHITE : 0xFFF1F1F1, 8, giftMethod == 1 ? 1 : 0, primary, getResources().getDisplayMetrics().density));
        // The group method hides the personal options; the friend-address row shows only for a
        // single gift whose buyer chooses the address.
        giftPersonal.setVisibility(giftMethod == 0 ? View.VISIBLE : View.GONE); giftGroupInfo.setVisibility(giftMethod == 1 ? View.VISIBLE : View.GONE);
        changingGiftSwitch = true; giftFriendSwitch.setChecked(friendChoosesAddress); changingGiftSwitch = false;
        giftAddressRow.setVisibility(giftMethod == 0 && !friendChoosesAddress ? View.VISIBLE : View.GONE);
    }

    /**
     * Tapping the active tab does nothing. Group gifts always let the friend choose the address.
     * The confirmation reloads because GiftMethod is a request parameter.
     */
    private void changeGiftMethod(int target) {
        if (giftMethod == target) return;
        giftMethod = target;
        if (giftMethod == 1) friendChoosesAddress = true;
        renderGiftMode();
        loadConfirmOrder();
    }

    /**
     * Uses the server's gift notice from the last confirmation, or a built-in text when none came
     * back.
     */
    private void showGiftNotice() {
        new AlertDialog.Builder(this)
            .setTitle("送礼功能说明")
            .setMessage(TextUtils.isEmpty(giftNotice) ? "朋友可在领取礼物时选择收货地址和配送时间。" : giftNotice)
            .setPositiveButton("我知道了", null)
            .show();
    }

    /**
     * Rebuilds the item rows from products, with a divider between rows and none after the last
     * one, so three items get two dividers. The image uses Thumbnail first and then ProductImage.
     */
    private void renderProducts() { productsCard.removeAllViews(); LayoutInflater inflater = LayoutInflater.from(this); for (int index = 0; index < products.size(); index++) { JsonObject product = products.get(index); View row = inflater.inflate(R.layout.item_mym_order_submit_product, productsCard, false); ((SimpleDraweeView) row.findViewById(R.id.mym_order_product_image)).setImageURI(text(product, "Thumbnail", text(product, "ProductImage", ""))); ((TextView) row.findViewById(R.id.mym_order_product_name)).setText(text(product, "ProductName", "")); ((TextView) row.findViewById(R.id.mym_order_product_sku)).setText(text(product, "SKUValue", "")); ((TextView) row.findViewById(R.id.mym_order_product_price)).setText("¥" + money(decimal(product, "Price", 0))); ((TextView) row.findViewById(R.id.mym_order_product_quantity)).setText("× " + integer(product, "Quantity", 1)); productsCard.addView(row); if (index < products.size() - 1) productsCard.addView(divider()); } }
    /**
     * Thin 1px line inset 12dp from the left, built in code to match the item rows.
     */
    private View divider() { View line = new View(this); line.setBackgroundColor(0xFFF0F0F0); LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1); p.leftMargin=dp(12); line.setLayoutParams(p); return line; }
    /**
     * A missing coupon, an empty object or a RecordId of 0 or less all read as "not used";
     * otherwise the amount comes from Amount, then from Price.
     */
    private void renderCouponText() { if (selectedCoupon == null || selectedCoupon.entrySet().isEmpty() || integer(selectedCoupon, "RecordId", 0) <= 0) couponView.setText("优惠券                                      不使用优惠券"); else { double amount = decimal(selectedCoupon, "Amount", decimal(selectedCoupon, "Price", 0)); couponView.setText("优惠券                                      -¥" + money(amount)); } }

    /**
     * Does nothing when there are no coupons. Each choice dismisses the sheet and runs the same
     * refresh chain: coupon text, then points, because the points cap depends on the total after
     * the coupon, then the points row and the payable total.
     */
    private void showCouponSheet() { if (coupons.isEmpty()) return; final Dialog dialog = new Dialog(this); LinearLayout sheet = new LinearLayout(this); sheet.setOrientation(LinearLayout.VERTICAL); sheet.setPadding(dp(16),dp(12),dp(16),dp(20)); sheet.setBackgroundColor(Color.WHITE); TextView title=sheetRow("选择优惠券",17,true); title.setGravity(Gravity.CENTER); sheet.addView(title,new LinearLayout.LayoutParams(-1,dp(48))); TextView none=sheetRow("○  不使用优惠券",14,false); none.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){selectedCoupon=null;dialog.dismiss();renderCouponText();recalcIntegral();refreshIntegralRow();recalculate();}}); sheet.addView(none,new LinearLayout.LayoutParams(-1,dp(48)));
        // Coupons of Type 2 show a label instead of a price.
        for (final JsonObject coupon : coupons) { boolean exchange = integer(coupon, "Type", 0) == 2; String text = "○  " + (exchange ? "免抢" : "¥" + money(decimal(coupon, "Price", 0))) + "  " + text(coupon, "Remark", "优惠券"); TextView row = sheetRow(text,14,false); row.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){selectedCoupon=coupon;dialog.dismiss();renderCouponText();recalcIntegral();refreshIntegralRow();recalculate();}}); sheet.addView(row,new LinearLayout.LayoutParams(-1,dp(56))); }
        // Anchors the sheet full-width at the bottom on a transparent window; the same layout is
        // set both before and after show().
        dialog.setContentView(sheet); Window window = dialog.getWindow(); if (window != null) { window.setBackgroundDrawable(new ColorDrawable(0)); window.setLayout(-1,-2); window.setGravity(Gravity.BOTTOM); } dialog.show(); if (window != null) window.setLayout(-1,-2);
    }
    /**
     * Plain text row builder shared by the title, the "none" row and each coupon row.
     */
    private TextView sheetRow(String value,int size,boolean bold) { TextView row=new TextView(this); row.setGravity(Gravity.CENTER_VERTICAL); row.setText(value); row.setTextColor(0xFF282828); row.setTextSize(size); if(bold) row.setTypeface(Typeface.DEFAULT_BOLD); return row; }

    /**
     * Deducts in order: coupon and freight, then points, then balance capped at what is left,
     * clamping each step at 0. Example: 100 − 10 + 8 = 98, points 5 leave 93, balance 50 leaves
     * 43; usedCapital stores the 50.
     */
    private void recalculate() { double pay=Math.max(0,productAmount-couponAmount()+feeAmount); if(integralSwitch.isChecked()) pay=Math.max(0,pay-integralMoney); usedCapital=capitalSwitch.isChecked()?Math.min(capitalAmount,pay):0; pay=Math.max(0,pay-usedCapital); amountView.setText("实付金额：¥"+money(pay)); }
    /**
     * The row stays hidden whenever points would save nothing.
     */
    private void refreshIntegralRow() { integralRow.setVisibility(integralMoney>0?View.VISIBLE:View.GONE);((TextView)findViewById(R.id.mym_order_integral_text)).setText("可用"+maxIntegral+"积分抵扣 ¥"+money(integralMoney)); }
    /**
     * Reads Amount, then Price; a coupon whose RecordId is 0 or less counts as 0, as it is shown.
     */
    private double couponAmount(){ return selectedCoupon==null||integer(selectedCoupon,"RecordId",0)<=0?0:decimal(selectedCoupon,"Amount",decimal(selectedCoupon,"Price",0)); }
    // Caps the deduction by the max rate, then by the points the user owns.
    private void recalcIntegral(){ double pre=round2(productAmount-couponAmount()); double cap=fix2(integralMaxRate*pre); if(cap>pre) cap=pre; int neededIntegral=(int)Math.ceil(integralRule*cap); int used=integralOwned; if(neededIntegral>used){ cap=fix2(integralRule==0?0:(double)used/integralRule); if(cap>pre) cap=pre; } else used=neededIntegral; maxIntegral=integralRule>0?used:0; integralMoney=integralRule>0?cap:0; if(maxIntegral<0) maxIntegral=0; if(integralMoney<0) integralMoney=0; }
    /**
     * Rounds half up to cents, for example 12.345 to 12.35.
     */
    private static double round2(double v){ return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }
    /**
     * Truncates to cents and turns zero or negative values into 0, for example 3.339 to 3.33; this
     * keeps the points deduction from rounding up.
     */
    private static double fix2(double v){ if(v<=0)return 0; return BigDecimal.valueOf(v).setScale(2, RoundingMode.DOWN).doubleValue(); }

    /**
     * The guard flag keeps the switch listener from reopening the password dialog on this change.
     * Unchecking also zeroes usedCapital before the total is recomputed.
     */
    private void setCapitalChecked(boolean checked) { changingCapitalSwitch=true; capitalSwitch.setChecked(checked); changingCapitalSwitch=false; if(!checked) usedCapital=0; recalculate(); }
    /**
     * Treats any success reply as "password exists". A failed or unreadable reply leaves the
     * state unknown, so the dialog asks for the state again instead of opening.
     */
    private void loadPayPasswordState(){ calls.add(http.get("Payment/GetHasSetPayPwd", new LinkedHashMap<String, Object>(), false, new MymHttpClient.ResultCallback(){@Override public void onResponse(int code,String body){try{JsonObject j=new JsonParser().parse(body).getAsJsonObject(); hasPayPassword=bool(j,"success",false); payPasswordStateKnown=true;}catch(Exception ignored){}}@Override public void onFailure(IOException e){}})); }
    /**
     * Bottom dialog that works in one of two modes, fixed when it opens: set mode asks for the
     * password twice, verify mode asks once and offers the forgot link.
     */
    private void showPasswordDialog(){
        if(!payPasswordStateKnown){ showError("交易密码状态获取失败，请稍后重试"); loadPayPasswordState(); return; }
        final Dialog d=new Dialog(this); d.setContentView(R.layout.dialog_mym_pay_password); d.setCanceledOnTouchOutside(true); Window w=d.getWindow(); if(w!=null){w.setBackgroundDrawable(new ColorDrawable(0)); w.setGravity(Gravity.BOTTOM); w.setLayout(-1,-2); w.setDimAmount(.48f);} 
        TextView title=d.findViewById(R.id.mym_password_title), hint=d.findViewById(R.id.mym_password_hint), go=d.findViewById(R.id.mym_password_submit), forget=d.findViewById(R.id.mym_password_forget);
        final View confirmGroup=d.findViewById(R.id.mym_password_confirm_group); final GridPasswordView first=d.findViewById(R.id.mym_password_input), confirm=d.findViewById(R.id.mym_password_confirm_input);
        // Single-element arrays let the listener lambdas update the typed values.
        final String[] firstValue={""}, confirmValue={""};
        final boolean setMode=!hasPayPassword; title.setText(setMode?"设置交易密码":"输入交易密码"); hint.setText(setMode?"请设置6位数字交易密码":"使用余额前请验证交易密码"); confirmGroup.setVisibility(setMode?View.VISIBLE:View.GONE); forget.setVisibility(setMode?View.GONE:View.VISIBLE);
        go.setBackground(MymThemeManager.rounded(MymThemeManager.get().primary(),24,0,MymThemeManager.get().primary(),getResources().getDisplayMetrics().density));
        first.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener(){@Override public void onTextChanged(String text){firstValue[0]=text==null?"":text;}@Override public void onInputFinish(String text){firstValue[0]=text==null?"":text;}});
        confirm.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener(){@Override public void onTextChanged(String text){confirmValue[0]=text==null?"":text;}@Override public void onInputFinish(String text){confirmValue[0]=text==null?"":text;}});
        d.findViewById(R.id.mym_password_close).setOnClickListener(v->d.dismiss());
        forget.setOnClickListener(v->{d.dismiss(); MymResetPayPasswordActivity.open(MymOrderSubmitActivity.this);});
        // Checks the length and the confirm match locally before any request, then disables the
        // button so only one request runs.
        go.setOnClickListener(v->{
            String pwd=firstValue[0]; if(pwd.length()!=6){Toast.makeText(this,"请输入6位交易密码",Toast.LENGTH_SHORT).show();return;}
            if(setMode&&!pwd.equals(confirmValue[0])){Toast.makeText(this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();return;}
            v.setEnabled(false); ((TextView)v).setText("验证中…"); if(setMode) setPassword(pwd,d,(TextView)v); else checkPassword(pwd,d,(TextView)v);
        });
        // Any dismissal before a confirmed password, whether by close, outside tap or forgot,
        // turns the balance switch back off.
        d.setOnDismissListener(dialog->{ if(!capitalPasswordConfirmed) setCapitalChecked(false); });
        d.show(); if(w!=null)w.setLayout(-1,-2);
    }
    /**
     * On success the password is stored and confirmation is set before dismiss(), so the dismiss
     * listener leaves the switch on. Any failure turns the switch off and re-enables the button
     * for another try.
     */
    private void checkPassword(final String pwd,final Dialog d,final TextView b){ Map<String,Object> p=new LinkedHashMap<String,Object>(); p.put("pwd",pwd); calls.add(http.post("Payment/CheckPayPwd",p,false,new MymHttpClient.ResultCallback(){@Override public void onResponse(int code,String body){try{JsonObject j=new JsonParser().parse(body).getAsJsonObject(); if(bool(j,"success",false)){payPassword=pwd;capitalPasswordConfirmed=true;setCapitalChecked(true);d.dismiss();}else{setCapitalChecked(false);showError("支付密码错误");b.setEnabled(true);b.setText("确认");}}catch(Exception e){setCapitalChecked(false);showError("支付密码校验失败");b.setEnabled(true);b.setText("确认");}}@Override public void onFailure(IOException e){setCapitalChecked(false);showError("支付密码校验失败");b.setEnabled(true);b.setText("确认");}})); }
    /**
     * Like checkPassword, but it also sets hasPayPassword, so later dialogs open in verify mode; a
     * failure leaves the switch as it was.
     */
    private void setPassword(final String pwd,final Dialog d,final TextView b){ Map<String,Object> p=new LinkedHashMap<String,Object>(); p.put("pwd",pwd); calls.add(http.post("Payment/PostSetPayPwd",p,false,new MymHttpClient.ResultCallback(){@Override public void onResponse(int code,String body){try{JsonObject j=new JsonParser().parse(body).getAsJsonObject(); if(bool(j,"success",false)){hasPayPassword=true;payPassword=pwd;capitalPasswordConfirmed=true;setCapitalChecked(true);d.dismiss();}else{showError(text(j,"msg","设置交易密码失败"));b.setEnabled(true);b.setText("确认");}}catch(Exception e){showError("设置交易密码失败");b.setEnabled(true);b.setText("确认");}}@Override public void onFailure(IOException e){showError("设置交易密码失败，请检查网络");b.setEnabled(true);b.setText("确认");}})); }

    /**
     * Validates in order: password for balance, buyer address, friend address, then loaded items.
     * Each check that fails shows a toast and returns before the submitting flag is set.
     */
    private void submitOrder() {
        if (submitting) return;
        // Checked again here because the switch could be on without a stored password; the user is
        // sent back through the dialog.
        if(capitalSwitch.isChecked() && (!capitalPasswordConfirmed || TextUtils.isEmpty(payPassword))){ setCapitalChecked(false); showPasswordDialog(); Toast.makeText(this,"请先验证交易密码",Toast.LENGTH_SHORT).show(); return; }
        // Only non-gift express orders need the buyer's address; gift orders may leave it to the
        // friend.
        if (!isGift && method == 3 && TextUtils.isEmpty(shippingId)) { Toast.makeText(this, "请填写收货人", Toast.LENGTH_SHORT).show(); return; }
        if (isGift && giftMethod == 0 && !friendChoosesAddress && TextUtils.isEmpty(friendShippingId)) { Toast.makeText(this, "请填写朋友的收货地址", Toast.LENGTH_SHORT).show(); return; }
        if (products.isEmpty()) { Toast.makeText(this, "商品信息尚未加载", Toast.LENGTH_SHORT).show(); return; }
        // submitting stays true until either callback resets it, which blocks double taps.
        submitting = true; setLoading(true); ((TextView)submit).setText("下单中…");
        final boolean fromCart = !TextUtils.isEmpty(cartItemIds);
        List<Map<String,Object>> skus = new ArrayList<Map<String,Object>>();
        // Cart orders send one entry per item with that item's SkuId and Quantity. Single-product
        // orders stop after the first entry and use the launch ids, with an empty jdSkuId sent as
        // 0.
        for (JsonObject p:products) { Map<String,Object> m=new LinkedHashMap<String,Object>(); m.put("ProductId",text(p,"ProductId",productId)); m.put("SkuId",fromCart?text(p,"SkuId",skuId):skuId); m.put("Quantity",fromCart?integer(p,"Quantity",count):count); if(!fromCart){ m.put("ProductId",productId); m.put("JdSkuId",TextUtils.isEmpty(jdSkuId)?0:jdSkuId);} skus.add(m); if(!fromCart) break; }
        // FriendShippingId is filled only for gifts where the buyer chose the address; in all
        // other cases it is 0.
        Map<String,Object> p=new LinkedHashMap<String,Object>(); p.put("GiftMethod",giftMethod); p.put("IsGift",isGift); p.put("FriendShippingId",isGift&&!friendChoosesAddress?emptyAsZero(friendShippingId):0); p.put("openId",MymSession.openId()); p.put("deliveryType",method); p.put("ShipTo",contactUser); p.put("CellPhone",contactPhone); p.put("AddressId",0);
        p.put("UseIntegral", integralSwitch.isChecked()?maxIntegral:0);
        // Balance counts only if the switch is on and a confirmed password is held; otherwise
        // UseCapital is "0.00" and PayPassword is empty.
        boolean submitCapital=capitalSwitch.isChecked() && capitalPasswordConfirmed && !TextUtils.isEmpty(payPassword);
        final double submittedCapitalAmount=submitCapital?usedCapital:0;
        p.put("UseCapital", money(submittedCapitalAmount));
        p.put("PayPassword", submitCapital?payPassword:"");
        // Read from the displayed total so the payment step uses the amount the user saw.
        final double submittedPayAmount=currentPayAmount();
        p.put("CouponId", selectedCoupon==null?0:integer(selectedCoupon,"RecordId",0)); p.put("CouponType", selectedCoupon==null?0:integer(selectedCoupon,"Type",0));
        String remark=remarkView.getText().toString(); if(!TextUtils.isEmpty(remark)) p.put("Remark",remark); p.put("PaymentType",1);
        p.put("BranchId", method==1?emptyAsZero(branchId):0); p.put("SkuItems", skus); p.put("ShipAddressId", emptyAsZero(shippingId));
        // CurrentShopBranchId is left out when it is empty or the literal "undefined".
        if(!cartItems.isEmpty()) p.put("CartItems",cartItems); if(!TextUtils.isEmpty(currentBranchId)&&!"undefined".equals(currentBranchId)) p.put("CurrentShopBranchId",currentBranchId);
        // Logs a copy with the password masked.
        Log.e("API_RESPONSE", "[MYM] SUBMIT params=" + masked(p));
        // Both callbacks restore the button and clear submitting before any other handling, so a
        // failed order can be sent again.
        calls.add(http.post("Order/SubmitOrderSign", p, true, new MymHttpClient.ResultCallback() { @Override public void onResponse(int code,String body){ submitting=false; setLoading(false); ((TextView)submit).setText("提交订单"); try{JsonObject json=new JsonParser().parse(body).getAsJsonObject(); if(!bool(json,"success",false)){showError(text(json,"msg","提交订单失败"));return;} handleSubmitSuccess(object(json,"data"),submittedPayAmount,submittedCapitalAmount);}catch(Exception e){showError("下单结果解析失败");}}
            @Override public void onFailure(IOException exception) { submitting=false; setLoading(false); ((TextView)submit).setText("提交订单"); showError("提交订单失败，请检查网络"); } }));
    }

    /**
     * Reads the order id under three casings. When payment is needed, a missing or "0" id stops
     * here. Otherwise a gift opens its share screen and a normal order opens the order list with
     * status 9. Both paths finish this screen.
     */
    private void handleSubmitSuccess(JsonObject data,double submittedPayAmount,double submittedCapitalAmount){
        if(data==null){showError("订单已创建，但订单信息缺失");return;}
        String orderId=text(data,"OrderId",text(data,"orderId",text(data,"orderid","")));
        if(bool(data,"NeedPay",bool(data,"needPay",false))){ if(TextUtils.isEmpty(orderId)||"0".equals(orderId)){showError("订单已创建，但支付参数缺失");return;} loadLegacyPayment(orderId,submittedPayAmount,submittedCapitalAmount);return; }
        if(isGift){MymGiftShareActivity.open(this,orderId);} else{ Intent intent=new Intent(this,OrderList.class); intent.putExtra("status",9); intent.putExtra("mymSource",true); startActivity(intent); }
        finish();
    }

    /**
     * Fetches the payment URL for the created order, reading payurl first and payUrl second. An
     * error leaves the screen open with the order already created.
     */
    private void loadLegacyPayment(String orderId,double submittedPayAmount,double submittedCapitalAmount){ setLoading(true); Map<String,Object> p=new LinkedHashMap<String,Object>(); p.put("orderId",orderId); p.put("AppId",MymSession.appId("100002")); calls.add(http.get("Payment/GetH5PaymentList",p,false,new MymHttpClient.ResultCallback(){@Override public void onResponse(int code,String body){setLoading(false); try{JsonObject j=new JsonParser().parse(body).getAsJsonObject(); if(!bool(j,"success",false)){showError(text(j,"msg","获取支付参数失败"));return;} JsonObject data=object(j,"data"); String url=text(data,"payurl",text(data,"payUrl","")); if(TextUtils.isEmpty(url)){showError("订单已创建，但支付台参数缺失");return;} openLegacyPayment(url,submittedPayAmount,submittedCapitalAmount,orderId);}catch(Exception e){showError("支付参数解析失败");}}@Override public void onFailure(IOException e){setLoading(false);showError("获取支付参数失败，请检查网络");}})); }

    /**
     * Uses the submitted amount when it is not negative, and otherwise the amount parsed from the
     * URL, falling back to the current total. A route result of -1 keeps the screen open; any
     * other result finishes it.
     */
    private void openLegacyPayment(String url,double submittedPayAmount,double submittedCapitalAmount,String orderId){ double amount=submittedPayAmount>=0?submittedPayAmount:MymLegacyPayment.parseDouble(MymLegacyPayment.parsePayUrl(url).get("amount"),currentPayAmount()); int kind=MymLegacyPayment.route(this,url,amount,submittedCapitalAmount,isGift,orderId); if(kind==MymLegacyPayment.ROUTE_INVALID){showError("订单已创建，但老支付台订单号缺失");return;} finish(); }
    /**
     * Strips the label prefix from the total text, so "实付金额：¥43.00" gives 43.0; any parse failure
     * gives 0.
     */
    private double currentPayAmount(){ String raw=amountView.getText().toString().replace("实付金额：¥",""); try{return Double.parseDouble(raw);}catch(Exception ignored){return 0;} }

    /**
     * Ignores cancelled picks and results without data.
     */
    @Override protected void onActivityResult(int requestCode,int resultCode,Intent data){ super.onActivityResult(requestCode,resultCode,data); if(resultCode!=RESULT_OK||data==null) return;
        // The friend's address only changes the gift row and is sent at submit; no reload is
        // needed.
        if(requestCode==REQUEST_GIFT_ADDRESS){ friendShippingId=safe(data.getStringExtra("mym_address_id")); String name=safe(data.getStringExtra("mym_address_user")),path=safe(data.getStringExtra("mym_address_path")),no=safe(data.getStringExtra("mym_address_no")); giftAddressView.setText(name+"    "+path+no); return; }
        // A new buyer address reloads the confirmation, because freight and totals depend on the
        // shipping id.
        if(requestCode!=REQUEST_ADDRESS) return; shippingId=data.getStringExtra("mym_address_id"); contactUser=data.getStringExtra("mym_address_user"); contactPhone=data.getStringExtra("mym_address_phone"); addressView.setText(safe(data.getStringExtra("mym_address_path"))+safe(data.getStringExtra("mym_address_no"))); contactView.setText(safe(contactUser)+"  "+safe(contactPhone)); loadConfirmOrder(); }
    /**
     * Disables submit while loading so no order goes out on stale data.
     */
    private void setLoading(boolean value){loading.setVisibility(value?View.VISIBLE:View.GONE);submit.setEnabled(!value);}
    /**
     * Empty messages fall back to a generic text.
     */
    private void showError(String message){Toast.makeText(this,TextUtils.isEmpty(message)?"操作失败":message,Toast.LENGTH_SHORT).show();}
    /**
     * Keeps only primitive fields, dropping nulls, nested objects and arrays, and keeps key order.
     */
    private static Map<String,Object> toMap(JsonObject object){ Map<String,Object> out=new LinkedHashMap<String,Object>(); for(Map.Entry<String,JsonElement> e:object.entrySet()){ JsonElement v=e.getValue(); if(v==null||v.isJsonNull()||!v.isJsonPrimitive())continue; out.put(e.getKey(),formPrimitive(v.getAsJsonPrimitive()));} return out; }
    /**
     * Numbers become plain strings without trailing zeros, so 2.50 gives "2.5" and 1E+2 gives
     * "100"; booleans stay booleans, and null gives "".
     */
    private static Object formPrimitive(JsonPrimitive p){ if(p==null)return ""; if(p.isBoolean())return p.getAsBoolean(); if(p.isNumber()){ try{return new BigDecimal(p.getAsString()).stripTrailingZeros().toPlainString();}catch(Exception ignored){return p.getAsString();}} return p.getAsString(); }
    /**
     * Returns null for a missing key, a null parent or a non-object value, so callers must allow
     * null.
     */
    private static JsonObject object(JsonObject parent,String key){try{JsonElement e=parent==null?null:parent.get(key);return e!=null&&e.isJsonObject()?e.getAsJsonObject():null;}catch(Exception ignored){return null;}}
    /**
     * Masks on a copy, so the map that is sent keeps the real password.
     */
    private static String masked(Map<String,Object> params){ Map<String,Object> copy=new LinkedHashMap<String,Object>(params); Object pwd=copy.get("PayPassword"); if(pwd!=null && !TextUtils.isEmpty(String.valueOf(pwd))) copy.put("PayPassword","******"); return copy.toString(); }
    /**
     * Returns an empty array instead of null, so the for-each loops need no null check.
     */
    private static JsonArray array(JsonObject parent,String key){try{JsonElement e=parent==null?null:parent.get(key);return e!=null&&e.isJsonArray()?e.getAsJsonArray():new JsonArray();}catch(Exception ignored){return new JsonArray();}}
    /**
     * Objects and arrays make getAsString throw, which returns the fallback.
     */
    private static String text(JsonObject json,String key,String fallback){try{JsonElement e=json==null?null:json.get(key);return e==null||e.isJsonNull()?fallback:e.getAsString();}catch(Exception ignored){return fallback;}}
    /**
     * Parses the text form, so "3" works, but "3.0" or a blank string return the fallback.
     */
    private static int integer(JsonObject json,String key,int fallback){try{return Integer.parseInt(text(json,key,String.valueOf(fallback)));}catch(Exception ignored){return fallback;}}
    private static double decimal(JsonObject json,String key,double fallback){try{return Double.parseDouble(text(json,key,String.valueOf(fallback)));}catch(Exception ignored){return fallback;}}
    /**
     * Only "true" in any case or "1" count as true. A missing key uses the fallback, while any
     * other value such as "false" or "yes" gives false.
     */
    private static boolean bool(JsonObject json,String key,boolean fallback){String value=text(json,key,String.valueOf(fallback));return "true".equalsIgnoreCase(value)||"1".equals(value);}
    /**
     * Treats a missing and an empty extra alike.
     */
    private static String textExtra(Intent intent,String key,String fallback){String value=intent==null?null:intent.getStringExtra(key);return TextUtils.isEmpty(value)?fallback:value;}
    /**
     * Sends the integer 0 instead of an empty string for absent ids.
     */
    private static Object emptyAsZero(String value){return TextUtils.isEmpty(value)?0:value;}
    /**
     * Clamps negatives to 0 and rounds half up to two places, so -1 gives "0.00" and 3.005 gives
     * "3.01".
     */
    private static String money(double value){return BigDecimal.valueOf(Math.max(0,value)).setScale(2,RoundingMode.HALF_UP).toPlainString();}
    /**
     * Converts design dp to pixels with the screen density, rounding to the nearest pixel.
     */
    private int dp(int value){return Math.round(value*getResources().getDisplayMetrics().density);}
    /**
     * Cancels every tracked request, including finished ones, so no callback touches views after
     * destruction.
     */
    @Override protected void onDestroy(){for(Call c:calls) if(c!=null)c.cancel();super.onDestroy();}
    /**
     * Labels for delivery codes 1 and 2; every other value, 3 included, reads as express delivery.
     */
    private static String methodName(int value){if(value==1)return "门店自提";if(value==2)return "驿站自提";return "物流快递";}
    /**
     * Turns null into an empty string.
     */
    private static String safe(String value){return value==null?"":value;}
}
