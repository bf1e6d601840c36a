/*
 * Form screen that fills its inputs from a passed address or from a blank one, checks them on save
 * and sends one request at a time, closing itself when the server reports success. onCreate copies
 * the address's region and tag into fields. The region picker and the tag chips then overwrite
 * those fields, and save reads them rather than the address. send owns the single in-flight Call:
 * it refuses to start while one exists, each callback clears it, and onDestroy cancels it.
 * succeeded and text read the JSON reply, whose flag and message keys may come in either casing.
 */
package com.belsatec.app.page.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatec.app.model.address.MymShippingAddress;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlador.app.R;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Adds a shipping address (open with null) or edits one: contact, phone, region (picked with
 * MymRegionPickerDialog, "province,city,district[,street]"), house number, tag and default flag.
 * Saving posts ShippingAddress/PostAddAdress (Id 0 for a new address); an existing address can
 * also be deleted (ShippingAddress/GetDeleteAddress). The list reloads itself on resume.
 */
public class MymAddressEditActivity extends AppCompatActivity {
    private static final String EXTRA_ADDRESS = "mym_address";
    /**
     * Chip labels, index-aligned with TAG_IDS and tagViews; the chosen label itself is what save
     * sends as Tags.
     */
    private static final String[] TAGS = {"家", "公司", "学校"};
    private static final int[] TAG_IDS = {R.id.mym_address_edit_tag_home, R.id.mym_address_edit_tag_company, R.id.mym_address_edit_tag_school};

    private final MymHttpClient http = new MymHttpClient("0");
    private MymShippingAddress address;
    private boolean isNew;
    private View loading;
    private EditText contactInput;
    private EditText phoneInput;
    private TextView regionView;
    private EditText houseInput;
    private CheckBox defaultBox;
    private final TextView[] tagViews = new TextView[TAGS.length];
    /**
     * Working copies of the region string and the tag, seeded from the address in onCreate; save
     * sends these rather than the address's own fields, and a tag of "" means no chip is chosen.
     */
    private String region = "";
    private String tag = "";
    /**
     * The request in flight, or null; while it is set, send starts nothing new until a callback or
     * onDestroy clears it.
     */
    private Call call;

    /**
     * A null context starts nothing; a null address leaves the extra unset, which onCreate treats
     * as adding a new address.
     */
    public static void open(Context context, MymShippingAddress address) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MymAddressEditActivity.class);
        if (address != null) {
            intent.putExtra(EXTRA_ADDRESS, address);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(EXTRA_ADDRESS);
        // A missing extra, or one of another type, means adding, and a blank MymShippingAddress
        // supplies the starting field values.
        isNew = !(extra instanceof MymShippingAddress);
        address = isNew ? new MymShippingAddress() : (MymShippingAddress) extra;
        // region and tag must be set before buildForm, which renders both from these fields.
        region = address.addressPath;
        tag = address.tags;
        int primary = MymThemeManager.get().primary();
        int onPrimary = MymThemeManager.get().primaryText();
        getWindow().setStatusBarColor(primary);
        setContentView(R.layout.activity_mym_address_edit);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_address_edit_page));
        findViewById(R.id.mym_address_edit_toolbar).setBackgroundColor(primary);
        TextView title = findViewById(R.id.mym_address_edit_title);
        title.setText(isNew ? "新增收货地址" : "编辑收货地址");
        title.setTextColor(onPrimary);
        TextView back = findViewById(R.id.mym_address_edit_back);
        back.setTextColor(onPrimary);
        back.setOnClickListener(v -> finish());
        loading = findViewById(R.id.mym_address_edit_loading);
        buildForm();
    }

    private void buildForm() {
        contactInput = findViewById(R.id.mym_address_edit_contact);
        contactInput.setText(address.contactUser);
        phoneInput = findViewById(R.id.mym_address_edit_phone);
        phoneInput.setText(address.contactPhone);

        regionView = findViewById(R.id.mym_address_edit_region);
        regionView.setText(displayRegion(region));
        // The picker is seeded with the current region and its callback replaces it; a pick of
        // "A,B,C" is stored as is and shown as "A B C".
        findViewById(R.id.mym_address_edit_region_row).setOnClickListener(v -> MymRegionPickerDialog.show(this, region, value -> {
            region = value;
            regionView.setText(displayRegion(value));
        }));

        houseInput = findViewById(R.id.mym_address_edit_house);
        houseInput.setText(address.addressNo);

        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < TAGS.length; i++) {
            final String value = TAGS[i];
            TextView chip = findViewById(TAG_IDS[i]);
            chip.setText(value);
            // Single choice that can be cleared: tapping the selected chip sets tag to "", tapping
            // another replaces it, and renderTags then recolours every chip.
            chip.setOnClickListener(v -> {
                tag = value.equals(tag) ? "" : value;
                renderTags(density);
            });
            tagViews[i] = chip;
        }
        // Runs after the loop because renderTags reads every tagViews slot; it also highlights the
        // tag loaded from the address.
        renderTags(density);

        defaultBox = findViewById(R.id.mym_address_edit_default);
        defaultBox.setChecked(address.isDefault);

        TextView saveButton = findViewById(R.id.mym_address_edit_save);
        saveButton.setTextColor(MymThemeManager.get().primaryText());
        saveButton.setBackground(MymThemeManager.rounded(MymThemeManager.get().primary(), 22, 0, 0, density));
        saveButton.setOnClickListener(v -> save());
        // The delete button stays hidden when adding, and for an existing address the request goes
        // out only after the dialog's confirm button is pressed.
        if (!isNew) {
            TextView delete = findViewById(R.id.mym_address_edit_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> new AlertDialog.Builder(this)
                    .setMessage("确定删除该收货地址吗？")
                    .setPositiveButton("删除", (dialog, which) -> delete())
                    .setNegativeButton("取消", null)
                    .show());
        }
    }

    /**
     * Recolours every chip from tag alone: the one equal to tag gets primary text, a light primary
     * fill and a primary border, the rest grey on white; with tag "" or null none is selected.
     */
    private void renderTags(float density) {
        int primary = MymThemeManager.get().primary();
        for (int i = 0; i < TAGS.length; i++) {
            boolean selected = TAGS[i].equals(tag);
            tagViews[i].setTextColor(selected ? primary : Color.rgb(102, 102, 102));
            tagViews[i].setBackground(MymThemeManager.rounded(selected ? MymThemeManager.get().primaryLight() : Color.WHITE, 12,
                    1, selected ? primary : Color.rgb(221, 221, 221), density));
        }
    }

    private static String displayRegion(String value) {
        // Null becomes ""; commas become spaces, so "A,B,C,D" reads "A B C D".
        return value == null ? "" : value.replace(",", " ");
    }

    /**
     * Checks run in form order and stop at the first failure with a toast, so only one message
     * shows per tap.
     */
    private void save() {
        String contact = contactInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String house = houseInput.getText().toString().trim();
        if (contact.isEmpty()) {
            toast("请填写收货人姓名");
            return;
        }
        // Eleven digits, a leading 1 then 3 to 9: "13812345678" passes, while "12812345678" and
        // "1381234567" fail.
        if (!phone.matches("^1[3-9]\\d{9}$")) {
            toast("请填写正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(region)) {
            toast("请选择所在地区");
            return;
        }
        if (house.isEmpty()) {
            toast("请填写详细地址");
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        // An empty id sends "0", the value used when adding; an edited address sends its own id.
        params.put("Id", TextUtils.isEmpty(address.id) ? "0" : address.id);
        params.put("ContactUser", contact);
        params.put("ContactPhone", phone);
        params.put("AddressPath", region);
        params.put("AddressNo", house);
        // The house text is sent under both AddressNo and AddressDetail.
        params.put("AddressDetail", house);
        params.put("Tags", tag == null ? "" : tag);
        params.put("IsDefault", defaultBox.isChecked());
        // Coordinates pass through unchanged from the loaded address; this form never edits them.
        params.put("Latitude", address.latitude);
        params.put("Longitude", address.longitude);
        send(true, "ShippingAddress/PostAddAdress", params, "保存成功");
    }

    private void delete() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", address.id);
        send(false, "ShippingAddress/GetDeleteAddress", params, "删除成功");
    }

    /**
     * post picks POST or GET; on success the toast shows successText and the screen finishes,
     * otherwise the server's message or a generic one is shown.
     */
    private void send(boolean post, String path, Map<String, Object> params, final String successText) {
        // A save or delete tap while a request is running is ignored rather than queued.
        if (call != null) {
            return;
        }
        loading.setVisibility(View.VISIBLE);
        MymHttpClient.ResultCallback callback = new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpCode, String body) {
                // Cleared first, so the guard in send is released even when the screen is closing.
                call = null;
                // Once finish has begun the views are no longer updated.
                if (isFinishing()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                String message = "操作失败，请稍后重试";
                // Malformed JSON, a non-object body or a flag of an unexpected type throws a
                // RuntimeException and falls through to the generic message.
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    if (succeeded(root)) {
                        toast(successText);
                        finish();
                        return;
                    }
                    message = text(root, message, "msg", "message", "Msg");
                } catch (RuntimeException ignored) {
                }
                toast(message);
            }

            @Override
            public void onFailure(IOException error) {
                call = null;
                if (!isFinishing()) {
                    loading.setVisibility(View.GONE);
                    toast("网络异常，请稍后重试");
                }
            }
        };
        call = post ? http.post(path, params, false, callback) : http.get(path, params, false, callback);
    }

    /**
     * The first success key present decides, even when a code is also present; only without one is
     * code checked, where 0 means success. {"success":"1"} and {"Code":0} pass,
     * {"success":false,"code":0} fails, and a body with neither fails.
     */
    private static boolean succeeded(JsonObject root) {
        for (String key : new String[]{"success", "Success"}) {
            if (root.has(key)) {
                String value = root.get(key).getAsString();
                return "true".equalsIgnoreCase(value) || "1".equals(value);
            }
        }
        for (String key : new String[]{"code", "Code"}) {
            if (root.has(key)) {
                return root.get(key).getAsInt() == 0;
            }
        }
        return false;
    }

    /**
     * Returns the first key whose value is a non-empty primitive, e.g. {"msg":"","message":"x"}
     * gives "x"; otherwise the fallback.
     */
    private static String text(JsonObject root, String fallback, String... keys) {
        for (String key : keys) {
            JsonElement element = root.get(key);
            if (element != null && element.isJsonPrimitive() && !element.getAsString().isEmpty()) {
                return element.getAsString();
            }
        }
        return fallback;
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Stops the pending request when the screen goes away, and nulling it leaves the field
        // matching no request in flight.
        if (call != null) {
            call.cancel();
            call = null;
        }
        super.onDestroy();
    }
}
