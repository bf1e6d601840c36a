package com.belsatec.app.page.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatec.app.model.address.MymShippingAddress;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymPageShell;
import com.belsatec.app.ui.MymRpx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
    private static final String[] TAGS = {"家", "公司", "学校"};

    private final MymHttpClient http = new MymHttpClient("0");
    private MymShippingAddress address;
    private boolean isNew;
    private MymPageShell shell;
    private EditText contactInput;
    private EditText phoneInput;
    private TextView regionView;
    private EditText houseInput;
    private CheckBox defaultBox;
    private final TextView[] tagViews = new TextView[TAGS.length];
    private String region = "";
    private String tag = "";
    private Call call;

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
        isNew = !(extra instanceof MymShippingAddress);
        address = isNew ? new MymShippingAddress() : (MymShippingAddress) extra;
        region = address.addressPath;
        tag = address.tags;
        shell = MymPageShell.install(this, isNew ? "新增收货地址" : "编辑收货地址", true);
        buildForm();
    }

    private void buildForm() {
        LinearLayout form = shell.section();
        contactInput = field(form, "收货人", "请填写收货人姓名", address.contactUser, InputType.TYPE_CLASS_TEXT, 20);
        phoneInput = field(form, "手机号码", "请填写收货人手机号", address.contactPhone, InputType.TYPE_CLASS_PHONE, 11);

        LinearLayout regionRow = row(form, "所在地区");
        regionView = new TextView(this);
        regionView.setHint("请选择省、市、区");
        regionView.setText(displayRegion(region));
        regionView.setTextColor(Color.rgb(51, 51, 51));
        MymRpx.setTextRpx(regionView, 28);
        regionRow.addView(regionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        regionRow.setOnClickListener(v -> MymRegionPickerDialog.show(this, region, value -> {
            region = value;
            regionView.setText(displayRegion(value));
        }));

        houseInput = field(form, "详细地址", "街道、楼牌号等", address.addressNo, InputType.TYPE_CLASS_TEXT, 60);

        LinearLayout tagRow = row(form, "标签");
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < TAGS.length; i++) {
            final String value = TAGS[i];
            TextView chip = new TextView(this);
            chip.setText(value);
            chip.setGravity(Gravity.CENTER);
            MymRpx.setTextRpx(chip, 24);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MymRpx.px(this, 100), MymRpx.px(this, 48));
            params.rightMargin = MymRpx.px(this, 20);
            tagRow.addView(chip, params);
            chip.setOnClickListener(v -> {
                tag = value.equals(tag) ? "" : value;
                renderTags(density);
            });
            tagViews[i] = chip;
        }
        renderTags(density);

        LinearLayout defaultRow = row(form, "设为默认地址");
        defaultBox = new CheckBox(this);
        defaultBox.setChecked(address.isDefault);
        defaultRow.addView(defaultBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        shell.button(shell.content, "保存", v -> save());
        if (!isNew) {
            TextView delete = shell.text(shell.content, "删除地址", 28, Color.rgb(153, 153, 153));
            delete.setGravity(Gravity.CENTER);
            delete.setPadding(0, MymRpx.px(this, 10), 0, MymRpx.px(this, 30));
            delete.setOnClickListener(v -> new AlertDialog.Builder(this)
                    .setMessage("确定删除该收货地址吗？")
                    .setPositiveButton("删除", (dialog, which) -> delete())
                    .setNegativeButton("取消", null)
                    .show());
        }
    }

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
        return value == null ? "" : value.replace(",", " ");
    }

    private LinearLayout row(LinearLayout parent, String label) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(MymRpx.px(this, 96));
        TextView name = new TextView(this);
        name.setText(label);
        name.setTextColor(Color.rgb(51, 51, 51));
        MymRpx.setTextRpx(name, 28);
        row.addView(name, new LinearLayout.LayoutParams(MymRpx.px(this, 180), ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private EditText field(LinearLayout parent, String label, String hint, String value, int inputType, int maxLength) {
        LinearLayout row = row(parent, label);
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setText(value);
        input.setInputType(inputType);
        input.setSingleLine(true);
        input.setBackground(null);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        MymRpx.setTextRpx(input, 28);
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return input;
    }

    private void save() {
        String contact = contactInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String house = houseInput.getText().toString().trim();
        if (contact.isEmpty()) {
            toast("请填写收货人姓名");
            return;
        }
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
        params.put("Id", TextUtils.isEmpty(address.id) ? "0" : address.id);
        params.put("ContactUser", contact);
        params.put("ContactPhone", phone);
        params.put("AddressPath", region);
        params.put("AddressNo", house);
        params.put("AddressDetail", house);
        params.put("Tags", tag == null ? "" : tag);
        params.put("IsDefault", defaultBox.isChecked());
        params.put("Latitude", address.latitude);
        params.put("Longitude", address.longitude);
        send(true, "ShippingAddress/PostAddAdress", params, "保存成功");
    }

    private void delete() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", address.id);
        send(false, "ShippingAddress/GetDeleteAddress", params, "删除成功");
    }

    private void send(boolean post, String path, Map<String, Object> params, final String successText) {
        if (call != null) {
            return;
        }
        shell.showLoading(true);
        MymHttpClient.ResultCallback callback = new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int httpCode, String body) {
                call = null;
                if (isFinishing()) {
                    return;
                }
                shell.showLoading(false);
                String message = "操作失败，请稍后重试";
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
                    shell.showLoading(false);
                    toast("网络异常，请稍后重试");
                }
            }
        };
        call = post ? http.post(path, params, false, callback) : http.get(path, params, false, callback);
    }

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
        if (call != null) {
            call.cancel();
            call = null;
        }
        super.onDestroy();
    }
}
