/*
 * Runs the after-sales refund form for one order item, either as a new application or as an edit
 * of an existing one. A new application asks the server for the allowed options and limits, and
 * fills the pickers from the answer. An edit instead builds one-option lists from the refund JSON
 * passed in the intent. Picker choices are kept as indexes into parallel lists: one list holds the
 * labels shown, and the other holds the codes sent. Submit checks those indexes and the inputs,
 * then posts to one of two endpoints. Image uploads and all network calls are kept in one list so
 * that onDestroy can cancel them.
 */
package com.belsatec.app.page.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.torlador.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public final class MymRefundApplyActivity extends AppCompatActivity {
    /**
     * Request code for the image picker. onActivityResult checks it so that it only handles
     * results from pickImage.
     */
    private static final int PICK_IMAGE = 8301;
    private final MymHttpClient http = new MymHttpClient("0");
    /**
     * Every request this screen starts is added here, so that onDestroy can cancel the ones still
     * running.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Uploaded proof image URLs in upload order. Entries 0 to 2 become CertPic1 to CertPic3, and
     * pickImage caps the list at three.
     */
    private final List<String> imageUrls = new ArrayList<>();
    /**
     * Image uploads started but not yet answered. pickImage counts them toward the limit of three.
     */
    private int pendingUploads;
    /**
     * The allow lists hold server codes, and the label lists below hold the text shown for them at
     * the same positions. A picker index chosen in the label list is used to read the code from
     * here.
     */
    private final List<Integer> allowModes = new ArrayList<>();
    private final List<Integer> allowPayTypes = new ArrayList<>();
    private final List<Integer> allowReturns = new ArrayList<>();
    private final List<Integer> allowPickupTypes = new ArrayList<>();
    private final List<String> modes = new ArrayList<>();
    private final List<String> reasons = new ArrayList<>();
    private final List<String> payTypes = new ArrayList<>();
    private final List<String> returns = new ArrayList<>();
    private final List<String> pickupTypes = new ArrayList<>();
    private String orderId;
    private int itemId;
    private int orderItemId;
    /**
     * An index of -1 means nothing is chosen yet, and submit rejects that for mode, reason and pay
     * type.
     */
    private int modeIndex = -1;
    private int reasonIndex = -1;
    private int payIndex = -1;
    /**
     * These two start at 0 rather than -1, so submit sends the first return or pickup option when
     * those lists are not empty, even if the user never picked one.
     */
    private int returnIndex = 0;
    private int pickupIndex = 0;
    private int orderType;
    private int quantity = 1;
    /**
     * Never below 1 after binding. This keeps the divisions that derive unitRefund away from zero.
     */
    private int maxQuantity = 1;
    private double maxRefund;
    private double unitRefund;
    private boolean allowEdit;
    private boolean editMode;
    private String refundId = "";
    private String person = "";
    private String contact = "";
    private String address = "";
    private TextView mode;
    private TextView reason;
    private TextView payType;
    private TextView returnType;
    private TextView pickupType;
    private TextView quantityView;
    private EditText amount;
    private EditText explain;
    private EditText personInput;
    private EditText phoneInput;
    private LinearLayout images;

    /**
     * Starts the form for a new application. When the caller is the order detail screen, it starts
     * for a result with request code 2410 and records fromOrderDetail. submit later reads that
     * flag to decide whether it must open the detail screen itself.
     */
    public static void open(Context context, String orderId, int itemId, int orderType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MymRefundApplyActivity.class)
                .putExtra("orderId", orderId).putExtra("itemId", itemId)
                .putExtra("fromOrderDetail", context instanceof MymOrderDetailActivity)
                .putExtra("orderType", orderType);
        if (context instanceof MymOrderDetailActivity) {
            ((Activity) context).startActivityForResult(intent, MymOrderDetailActivity.REQUEST_REFUND_APPLY);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (!MymSession.isLoggedIn()) {
            MymSession.handleUnauthorized();
            finish();
            return;
        }
        setContentView(R.layout.activity_mym_refund_apply);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_refund_apply_page));
        orderId = getIntent().getStringExtra("orderId");
        itemId = getIntent().getIntExtra("itemId", 0);
        orderType = getIntent().getIntExtra("orderType", -1);
        // bind must run before either binding path, because both write into the views it looks up.
        // The order header text is built here from the orderId read just above.
        bind();
        String refundInfo = getIntent().getStringExtra("refundInfo");
        // A refundInfo extra, which only openEdit sets, switches the screen to edit mode and skips
        // the server pre-check entirely. If parsing fails, the screen closes.
        if (!TextUtils.isEmpty(refundInfo)) {
            editMode = true;
            try {
                bindEditModel(new JsonParser().parse(refundInfo).getAsJsonObject());
            } catch (Exception exception) {
                toast("售后信息解析失败");
                finish();
            }
            return;
        }
        preCheck();
    }

    /**
     * Opens the form to edit an existing refund. It passes the order id, the item id and the whole
     * refund JSON as a string. It sets no orderType, so onCreate reads the default of -1.
     */
    public static void openEdit(Context context, JsonObject refundInfo) {
        if (context == null || refundInfo == null) {
            return;
        }
        context.startActivity(new Intent(context, MymRefundApplyActivity.class)
                .putExtra("orderId", MymOrderDetailActivity.text(refundInfo, "OrderId", ""))
                .putExtra("itemId", MymOrderDetailActivity.integer(refundInfo, "OrderItemId", 0))
                .putExtra("refundInfo", refundInfo.toString()));
    }

    /**
     * Looks up the views, themes the toolbar and the submit button, and sets the placeholder text.
     * Each picker opens choose with its label list. The chosen index is stored and the row text is
     * updated. A mode choice also goes through refreshMode, because the mode decides which other
     * rows are visible.
     */
    private void bind() {
        int color = MymThemeManager.get().primary();
        findViewById(R.id.mym_refund_apply_toolbar).setBackgroundColor(color);
        findViewById(R.id.mym_refund_apply_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.mym_refund_apply_order)).setText("售后订单    " + (orderId == null ? "" : orderId));
        mode = findViewById(R.id.mym_refund_apply_mode);
        reason = findViewById(R.id.mym_refund_apply_reason);
        payType = findViewById(R.id.mym_refund_apply_pay_type);
        returnType = findViewById(R.id.mym_refund_apply_return_type);
        pickupType = findViewById(R.id.mym_refund_apply_pickup_type);
        quantityView = findViewById(R.id.mym_refund_apply_quantity);
        amount = findViewById(R.id.mym_refund_apply_amount);
        explain = findViewById(R.id.mym_refund_apply_explain);
        personInput = findViewById(R.id.mym_refund_apply_person);
        phoneInput = findViewById(R.id.mym_refund_apply_phone);
        images = findViewById(R.id.mym_refund_apply_images);
        mode.setText("售后类型    请选择售后类型");
        reason.setText("退款理由    请选择退款理由");
        payType.setText("退款方式    请选择退款方式");
        returnType.setText("退货方式    请选择退货方式");
        pickupType.setText("商品退回方式    请选择退回方式");
        mode.setOnClickListener(view -> choose("选择售后类型", modes, index -> {
            modeIndex = index;
            refreshMode();
        }));
        reason.setOnClickListener(view -> choose("选择退款理由", reasons, index -> {
            reasonIndex = index;
            reason.setText("退款理由    " + reasons.get(index));
        }));
        payType.setOnClickListener(view -> choose("选择退款方式", payTypes, index -> {
            payIndex = index;
            payType.setText("退款方式    " + payTypes.get(index));
        }));
        returnType.setOnClickListener(view -> choose("选择退货方式", returns, index -> {
            returnIndex = index;
            returnType.setText("退货方式    " + returns.get(index));
        }));
        pickupType.setOnClickListener(view -> choose("选择商品退回方式", pickupTypes, index -> {
            pickupIndex = index;
            pickupType.setText("商品退回方式    " + pickupTypes.get(index));
        }));
        findViewById(R.id.mym_refund_apply_minus).setOnClickListener(view -> changeQuantity(-1));
        findViewById(R.id.mym_refund_apply_plus).setOnClickListener(view -> changeQuantity(1));
        findViewById(R.id.mym_refund_apply_add_image).setOnClickListener(view -> pickImage());
        findViewById(R.id.mym_refund_apply_address_card).setOnClickListener(view -> editReturnAddress());
        TextView submit = findViewById(R.id.mym_refund_apply_submit);
        submit.setBackgroundColor(color);
        submit.setOnClickListener(view -> submit());
    }

    /**
     * Asks the server whether this item can have a new after-sales request and with which options.
     * isnew is sent as true. If success is false, the server message is shown and the screen
     * closes. If the response cannot be parsed, only a toast is shown and the screen stays open
     * with empty pickers.
     */
    private void preCheck() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderId", orderId);
        params.put("itemId", itemId);
        params.put("isnew", true);
        calls.add(http.get("MyOrderRefund/GetOrderRefundModel", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    if (!MymOrderDetailActivity.bool(json, "success")) {
                        toast(MymOrderDetailActivity.text(json, "msg", "无法申请售后"));
                        finish();
                        return;
                    }
                    bindModel(MymOrderDetailActivity.object(json, "data"));
                } catch (Exception exception) {
                    toast("售后信息解析失败");
                }
            }

            @Override
            public void onFailure(IOException exception) {
                toast("售后信息加载失败");
            }
        }));
    }

    /**
     * Turns the server model into picker lists. Each code list is mapped to labels in the same
     * order. For example, AllowModes [2,3] gives the labels 仅退款 and 退货退款. At most six non-empty
     * reasons are kept. Quantity starts at the maximum and the amount starts at MaxRefund. Any
     * list with exactly one option is selected automatically, so the user does not have to pick
     * it.
     */
    private void bindModel(JsonObject model) {
        fillInts(model, "AllowModes", allowModes);
        for (int value : allowModes) {
            modes.add(value == 1 ? "订单退款" : value == 2 ? "仅退款" : "退货退款");
        }
        fillInts(model, "AllowPayTypes", allowPayTypes);
        for (int value : allowPayTypes) {
            payTypes.add(value == 1 ? "原路返回" : "退到预存款");
        }
        fillInts(model, "AllowReturn", allowReturns);
        for (int value : allowReturns) {
            returns.add(value == 0 ? "无需退货" : value == 1 ? "快递寄回" : value == 2 ? "送货到店" : "商家弃货");
        }
        fillInts(model, "AllowPickupWareTypes", allowPickupTypes);
        for (int value : allowPickupTypes) {
            pickupTypes.add(value == 1 ? "上门取件" : "客户自寄");
        }
        for (JsonElement element : MymOrderDetailActivity.array(model, "Reasons")) {
            if (element.isJsonObject()) {
                String item = MymOrderDetailActivity.text(element.getAsJsonObject(), "AfterSalesText", "");
                if (!TextUtils.isEmpty(item) && reasons.size() < 6) {
                    reasons.add(item);
                }
            }
        }
        person = MymOrderDetailActivity.text(model, "Person", "");
        contact = MymOrderDetailActivity.text(model, "Contact", "");
        address = MymOrderDetailActivity.text(model, "OrderShipAddress", "");
        personInput.setText(person);
        phoneInput.setText(contact);
        ((TextView) findViewById(R.id.mym_refund_apply_address_user)).setText(person + "  " + maskPhone(contact));
        ((TextView) findViewById(R.id.mym_refund_apply_address)).setText(address);
        orderItemId = MymOrderDetailActivity.integer(model, "OrderItemId", itemId);
        // The server value is clamped to at least 1. A missing or zero MaxQuantity therefore still
        // allows one item and keeps the division below safe.
        maxQuantity = Math.max(1, MymOrderDetailActivity.integer(model, "MaxQuantity", 1));
        quantity = maxQuantity;
        allowEdit = MymOrderDetailActivity.bool(model, "AllowEdit");
        maxRefund = number(model, "MaxRefund", 0);
        // RefundPrice is the price per item. When it is absent, it is derived: MaxRefund 30 with
        // MaxQuantity 3 gives 10 per item.
        unitRefund = number(model, "RefundPrice", maxRefund / maxQuantity);
        quantityView.setText(String.valueOf(quantity));
        amount.setText(money(maxRefund));
        amount.setEnabled(allowEdit);
        if (modes.size() == 1) {
            modeIndex = 0;
            refreshMode();
        }
        if (payTypes.size() == 1) {
            payIndex = 0;
            payType.setText("退款方式    " + payTypes.get(0));
        }
        if (returns.size() == 1) {
            returnIndex = 0;
            returnType.setText("退货方式    " + returns.get(0));
        }
        if (pickupTypes.size() == 1) {
            pickupIndex = 0;
            pickupType.setText("商品退回方式    " + pickupTypes.get(0));
        }
    }

    /**
     * Rebuilds the form from a saved refund. Mode, reason and pay type each become a one-entry
     * list at index 0, so their pickers can only show the saved value. The return and pickup lists
     * stay empty, and refreshMode therefore hides those rows. The amount is always editable here.
     */
    private void bindEditModel(JsonObject model) {
        refundId = MymOrderDetailActivity.text(model, "Id", "");
        orderId = MymOrderDetailActivity.text(model, "OrderId", orderId);
        orderItemId = MymOrderDetailActivity.integer(model, "OrderItemId", itemId);
        int modeValue = MymOrderDetailActivity.integer(model, "RefundMode", 1);
        String modeText = MymOrderDetailActivity.text(model, "RefundModeText", "订单退款");
        allowModes.clear();
        modes.clear();
        allowModes.add(modeValue);
        modes.add(modeText);
        modeIndex = 0;
        String reasonText = MymOrderDetailActivity.text(model, "Reason", "");
        reasons.clear();
        if (!TextUtils.isEmpty(reasonText)) {
            reasons.add(reasonText);
        }
        reasonIndex = reasons.isEmpty() ? -1 : 0;
        String payText = MymOrderDetailActivity.text(model, "RefundPayType", "原路返回");
        allowPayTypes.clear();
        payTypes.clear();
        // The pay code is inferred from the saved text. Text containing 预存款 becomes code 2, and
        // anything else becomes code 1.
        allowPayTypes.add(payText.contains("预存款") ? 2 : 1);
        payTypes.add(payText);
        payIndex = 0;
        person = MymOrderDetailActivity.text(model, "ContactPerson", "");
        contact = MymOrderDetailActivity.text(model, "ContactCellPhone", "");
        address = MymOrderDetailActivity.text(model, "OrderShipAddress", "");
        maxQuantity = Math.max(1, MymOrderDetailActivity.integer(model, "ReturnQuantity", 1));
        quantity = maxQuantity;
        allowEdit = true;
        maxRefund = number(model, "Amount", 0);
        // Amount 50 with ReturnQuantity 2 gives a per-item value of 25 for later quantity changes.
        unitRefund = maxRefund / maxQuantity;
        personInput.setText(person);
        phoneInput.setText(contact);
        explain.setText(MymOrderDetailActivity.text(model, "ReasonDetail", ""));
        mode.setText("售后类型    " + modeText);
        reason.setText("退款理由    " + reasonText);
        payType.setText("退款方式    " + payText);
        quantityView.setText(String.valueOf(quantity));
        amount.setText(money(maxRefund));
        refreshMode();
    }

    /**
     * Updates the rows that depend on the mode. Only mode code 3 shows the quantity row. It also
     * shows the return-method picker when there are return options. The pickup picker and the
     * address card need code 3, an orderItemId above zero and at least one pickup option. An index
     * out of range leaves the views unchanged.
     */
    private void refreshMode() {
        if (modeIndex < 0 || modeIndex >= modes.size()) {
            return;
        }
        mode.setText("售后类型    " + modes.get(modeIndex));
        boolean quantityMode = allowModes.get(modeIndex) == 3;
        findViewById(R.id.mym_refund_apply_quantity_row).setVisibility(quantityMode ? View.VISIBLE : View.GONE);
        returnType.setVisibility(quantityMode && !returns.isEmpty() ? View.VISIBLE : View.GONE);
        boolean showPickup = quantityMode && orderItemId > 0 && !pickupTypes.isEmpty();
        pickupType.setVisibility(showPickup ? View.VISIBLE : View.GONE);
        findViewById(R.id.mym_refund_apply_address_card).setVisibility(
                showPickup ? View.VISIBLE : View.GONE);
    }

    /**
     * Steps the quantity by ±1 inside the range 1 to maxQuantity, but only when editing is
     * allowed. The amount is recalculated after each step. At full quantity it uses maxRefund
     * exactly, and otherwise it uses unitRefund × quantity. For example, MaxRefund 10 over 3 items
     * gives 6.67 at quantity 2 and exactly 10.00 at 3.
     */
    private void changeQuantity(int offset) {
        if (!allowEdit) {
            return;
        }
        int next = quantity + offset;
        if (next < 1 || next > maxQuantity) {
            toast(next < 1 ? "最少退1件商品" : "最多退" + maxQuantity + "件商品");
            return;
        }
        quantity = next;
        quantityView.setText(String.valueOf(quantity));
        amount.setText(money(quantity == maxQuantity ? maxRefund : unitRefund * quantity));
    }

    /**
     * Validates the form in a fixed order and stops at the first problem, with a toast. The order
     * is: mode, reason, pay type, contact name, phone number, amount, and then the return method
     * for mode 3. It then posts the application.
     */
    private void submit() {
        if (modeIndex < 0) {
            toast("请选择售后类型");
            return;
        }
        if (reasonIndex < 0) {
            toast("请选择退款理由");
            return;
        }
        if (payIndex < 0) {
            toast("请选择退款方式");
            return;
        }
        String person = personInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(person)) {
            toast("请输入联系人");
            return;
        }
        // Accepts exactly 11 digits starting with 1. Surrounding spaces were already trimmed.
        if (!phone.matches("^1\\d{10}$")) {
            toast("请输入有效的手机号码");
            return;
        }
        double value;
        try {
            value = Double.parseDouble(amount.getText().toString().trim());
        } catch (Exception exception) {
            toast("请输入有效的退款金额");
            return;
        }
        // The amount must be above zero and at most maxRefund. The amount is sent as the trimmed
        // text the user typed, not the parsed double.
        if (value <= 0 || value > maxRefund) {
            toast("退款金额不能超过" + money(maxRefund) + "元");
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderId", orderId);
        params.put("formId", "");
        params.put("OrderItemId", orderItemId);
        params.put("VerificationCodeIds", "");
        params.put("RefundType", allowPayTypes.get(payIndex));
        params.put("Reason", reasons.get(reasonIndex));
        params.put("RefundAmount", amount.getText().toString().trim());
        params.put("RefundMode", allowModes.get(modeIndex));
        params.put("version", 1);
        params.put("RefundQuantity", quantity);
        params.put("ContactPerson", person);
        params.put("ContactCellPhone", phone);
        params.put("ReasonDetail", explain.getText().toString().trim());
        params.put("CertPic1", imageUrls.size() > 0 ? imageUrls.get(0) : "");
        params.put("CertPic2", imageUrls.size() > 1 ? imageUrls.get(1) : "");
        params.put("CertPic3", imageUrls.size() > 2 ? imageUrls.get(2) : "");
        // The pickup and return contact fields come from the fields that editReturnAddress
        // maintains, not from the inputs checked above. this.person refers to that field, because
        // a local variable named person hides it.
        params.put("PickAddressDetail", address);
        params.put("PickContactPhone", contact);
        params.put("PickContactUser", this.person);
        params.put("PickupType", !allowPickupTypes.isEmpty()
                && pickupIndex >= 0 && pickupIndex < allowPickupTypes.size()
                ? allowPickupTypes.get(pickupIndex) : 0);
        params.put("IsPickupAddressKeep", true);
        params.put("ReturnAddressDetail", address);
        params.put("ReturnContactPhone", contact);
        params.put("ReturnContactUser", this.person);
        // The return-method check happens after the parameters are built but before the button is
        // disabled. A failure here therefore leaves the button usable.
        if (allowModes.get(modeIndex) == 3 && !allowReturns.isEmpty()) {
            if (returnIndex < 0 || returnIndex >= allowReturns.size()) {
                toast("请选择退货方式");
                return;
            }
            params.put("RefundReturn", allowReturns.get(returnIndex));
        }
        // The button stays disabled until the response or the failure callback. This blocks a
        // second submission while one is in flight.
        findViewById(R.id.mym_refund_apply_submit).setEnabled(false);
        // Edit mode adds the refund id and operation 16. It replaces RefundMode and RefundType
        // with their label text instead of their codes, and also sends the labels under separate
        // name keys.
        if (editMode) {
            params.put("RefundId", refundId);
            params.put("Operation", 16);
            params.put("RefundModeName", modes.get(modeIndex));
            params.put("RefundTypeName", payTypes.get(payIndex));
            params.put("RefundMode", modes.get(modeIndex));
            params.put("RefundType", payTypes.get(payIndex));
        }
        String refundPath = editMode
                ? "MyOrderRefund/PostApplySaleReturnDetail"
                : "MyOrderRefund/PostApplyRefund";
        calls.add(http.post(refundPath, params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                findViewById(R.id.mym_refund_apply_submit).setEnabled(true);
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    // The server msg is preferred. Without one, the toast text falls back
                    // according to the success flag.
                    toast(MymOrderDetailActivity.text(json, "msg",
                            MymOrderDetailActivity.bool(json, "success") ? "提交成功" : "提交失败"));
                    if (MymOrderDetailActivity.bool(json, "success")) {
                        if (editMode) {
                            finish();
                            return;
                        }
                        // The order detail screen is opened only when this form was not launched
                        // from it. CLEAR_TOP with SINGLE_TOP reuses a detail screen already in the
                        // task and drops the screens above it, instead of stacking a new copy.
                        if (!getIntent().getBooleanExtra("fromOrderDetail", false)
                                && !TextUtils.isEmpty(orderId)) {
                            Intent intent = new Intent(MymRefundApplyActivity.this, MymOrderDetailActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("mymRefundSubmitted", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                        // The result lets a detail screen that started this form for a result know
                        // that the submission succeeded.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception exception) {
                    toast("提交结果解析失败");
                }
            }

            @Override
            public void onFailure(IOException exception) {
                findViewById(R.id.mym_refund_apply_submit).setEnabled(true);
                toast("提交失败");
            }
        }));
    }

    /**
     * Builds a dialog with three inputs filled from person, contact and address. On confirm, it
     * saves them back to those fields, copies the name and phone into the main inputs, and
     * refreshes the address card with the phone number masked. Cancel changes nothing.
     */
    private void editReturnAddress() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = MymRpx.px(this, 28);
        layout.setPadding(padding, 0, padding, 0);
        EditText user = new EditText(this);
        user.setHint("联系人");
        user.setText(person);
        EditText phone = new EditText(this);
        phone.setHint("联系方式");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setText(contact);
        EditText addressEdit = new EditText(this);
        addressEdit.setHint("退回地址");
        addressEdit.setText(address);
        addressEdit.setMinLines(2);
        layout.addView(user);
        layout.addView(phone);
        layout.addView(addressEdit);
        new AlertDialog.Builder(this)
                .setTitle("修改退回地址")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    person = user.getText().toString().trim();
                    contact = phone.getText().toString().trim();
                    address = addressEdit.getText().toString().trim();
                    personInput.setText(person);
                    phoneInput.setText(contact);
                    ((TextView) findViewById(R.id.mym_refund_apply_address_user))
                            .setText(person + "  " + maskPhone(contact));
                    ((TextView) findViewById(R.id.mym_refund_apply_address)).setText(address);
                }).show();
    }

    /**
     * The limit of three matches the three CertPic parameters. The document picker is limited to
     * image MIME types.
     */
    private void pickImage() {
        if (imageUrls.size() + pendingUploads >= 3) {
            toast("最多上传3张凭证");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // A null stream from the resolver skips the loop, and an empty byte array is uploaded.
            try {
                while (stream != null && (length = stream.read(buffer)) >= 0) {
                    output.write(buffer, 0, length);
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
            pendingUploads++;
            calls.add(http.uploadImage("MyOrderRefund/PostUploadAppletImage", output.toByteArray(),
                    "refund_" + System.currentTimeMillis() + ".jpg", new MymHttpClient.ResultCallback() {
                @Override
                public void onResponse(int statusCode, String body) {
                    pendingUploads--;
                    try {
                        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                        JsonArray rows = MymOrderDetailActivity.array(MymOrderDetailActivity.object(json, "data"), "Data");
                        // A failed flag or an empty Data array both count as a failed upload. In
                        // that case nothing is added to imageUrls and no preview appears.
                        if (!MymOrderDetailActivity.bool(json, "success") || rows.size() == 0) {
                            toast(MymOrderDetailActivity.text(json, "msg", "凭证上传失败"));
                            return;
                        }
                        imageUrls.add(MymOrderDetailActivity.text(rows.get(0).getAsJsonObject(), "ImageUrl", ""));
                        addPreview(uri, imageUrls.size() - 1);
                    } catch (Exception exception) {
                        toast("凭证上传结果解析失败");
                    }
                }

                @Override
                public void onFailure(IOException exception) {
                    pendingUploads--;
                    toast("凭证上传失败");
                }
            }));
        } catch (Exception exception) {
            toast("无法读取图片");
        }
    }

    /**
     * Adds a fixed-size thumbnail to the images container. A long press removes the thumbnail.
     * When the thumbnail's position maps to an entry, it also removes the matching URL, so later
     * CertPic slots shift forward.
     */
    private void addPreview(Uri uri, int index) {
        SimpleDraweeView image = new SimpleDraweeView(this);
        image.setImageURI(uri);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                MymRpx.px(this, 144), MymRpx.px(this, 144));
        params.rightMargin = MymRpx.px(this, 12);
        image.setLayoutParams(params);
        image.setOnLongClickListener(view -> {
            // The view's position among the container's children, minus one, is used as its index
            // in imageUrls.
            int currentIndex = images.indexOfChild(view) - 1;
            if (currentIndex >= 0 && currentIndex < imageUrls.size()) {
                imageUrls.remove(currentIndex);
            }
            images.removeView(view);
            return true;
        });
        images.addView(image);
    }

    /**
     * Shows the labels as a list dialog and passes the tapped position to the callback. That
     * position indexes both the label list and its parallel code list. An empty list shows a toast
     * instead of an empty dialog.
     */
    private void choose(String title, List<String> values, Choice choice) {
        if (values.isEmpty()) {
            toast("暂无可选项");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(values.toArray(new String[0]), (dialog, which) -> choice.selected(which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The target list is cleared first, so rebinding never duplicates codes. Entries that are not
     * integers are dropped one by one, so the remaining positions shift and stay matched to the
     * labels built from this list.
     */
    private static void fillInts(JsonObject object, String key, List<Integer> values) {
        values.clear();
        for (JsonElement element : MymOrderDetailActivity.array(object, key)) {
            try {
                values.add(element.getAsInt());
            } catch (Exception exception) {
                // Ignore malformed list entries instead of losing the whole refund options list.
            }
        }
    }

    /**
     * A missing key makes get return null, and the exception that follows falls back just like a
     * non-numeric value. For example, a model without RefundPrice uses the fallback passed in.
     */
    private static double number(JsonObject object, String key, double fallback) {
        try {
            return object.get(key).getAsDouble();
        } catch (Exception exception) {
            return fallback;
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Always two decimals with a dot separator: 12.5 becomes "12.50", which Double.parseDouble in
     * submit can read back.
     */
    private static String money(double value) {
        return String.format(Locale.CHINA, "%.2f", value);
    }

    /**
     * Only 11-character values are masked, keeping the first three and the last four characters:
     * 13912345678 becomes 139****5678. Null or other lengths are returned unchanged.
     */
    private static String maskPhone(String phone) {
        return phone != null && phone.length() == 11
                ? phone.substring(0, 3) + "****" + phone.substring(7)
                : phone;
    }

    private void toast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        calls.clear();
        super.onDestroy();
    }

    /**
     * Callback for choose. It receives the tapped position in the list that was shown.
     */
    private interface Choice {
        void selected(int index);
    }
}
