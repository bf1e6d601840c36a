/*
 * Shows the user's shipping addresses one page at a time, from the ShippingAddress/GetAddressList
 * endpoint, and lets them pick one. load() fills the shared rows list, which AddressAdapter
 * renders, and renderState() switches between the list and the empty view. Scrolling near the end
 * asks for the next page, and every resume after the first reloads from page one. choose() saves
 * the picked address as the session default, returns its fields as result extras and finishes. The
 * static JSON helpers accept either capitalized or lowercase key spellings.
 */
package com.belsatec.app.page.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.model.address.MymShippingAddress;
import com.belsatec.app.net.MymApiConfig;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.belsatec.app.ui.MymSelectionDrawable;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MymAddressListActivity extends AppCompatActivity {
    /**
     * Keys of the result extras; choose() fills all six from the picked address.
     */
    public static final String RESULT_ID = "mym_address_id";
    public static final String RESULT_PATH = "mym_address_path";
    public static final String RESULT_NO = "mym_address_no";
    public static final String RESULT_DETAIL = "mym_address_detail";
    public static final String RESULT_USER = "mym_address_user";
    public static final String RESULT_PHONE = "mym_address_phone";

    private static final String EXTRA_SELECTED_ID = "mym_selected_address_id";
    /**
     * Sent as pageSize; a reply with fewer items than this is treated as the last page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Backing list for the adapter; a reset load clears it only when the reply arrives, and paging
     * loads append to it.
     */
    private final List<MymShippingAddress> rows = new ArrayList<>();
    private final MymHttpClient http = new MymHttpClient("0");

    private AddressAdapter adapter;
    private RecyclerView list;
    private View empty;
    private ProgressBar loading;
    /**
     * Most recent request, cancelled in onDestroy; each load overwrites it.
     */
    private Call call;
    private MymThemeManager.Callback themeCallback;
    /**
     * Next page to request; it moves up only after a full page arrives while more rows remain.
     */
    private int pageNo = 1;
    private boolean hasMore = true;
    /**
     * Set while a request is in flight and cleared in both callbacks, so scroll events cannot
     * start overlapping requests.
     */
    private boolean loadingPage;
    /**
     * Skips the reload on the first onResume, because onCreate has already started one.
     */
    private boolean firstResume = true;
    /**
     * Theme colour handed to each row's selection drawable; it stays 0 until applyTheme runs.
     */
    private int primary;
    /**
     * Id drawn as selected in the list, and also sent to the server as shippingid.
     */
    private String selectedId = "";

    public static void openForResult(Activity activity, int requestCode, String selectedId) {
        Intent intent = new Intent(activity, MymAddressListActivity.class);
        // A null id becomes an empty string, so onCreate falls back to the session default.
        intent.putExtra(EXTRA_SELECTED_ID, selectedId == null ? "" : selectedId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, MymAddressListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_address_list);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_address_page));
        // A missing or empty extra, which includes launches through open(), falls back to the
        // session's default shipping id.
        selectedId = getIntent().getStringExtra(EXTRA_SELECTED_ID);
        if (TextUtils.isEmpty(selectedId)) selectedId = MymSession.defaultShippingId();

        list = findViewById(R.id.mym_address_list);
        empty = findViewById(R.id.mym_address_empty);
        loading = findViewById(R.id.mym_address_loading);
        SimpleDraweeView emptyImage = findViewById(R.id.mym_address_empty_image);
        emptyImage.setImageURI(Uri.parse(MymApiConfig.image("Storage/Plat/Site/seleAddress_none.png")));
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter();
        list.setAdapter(adapter);
        // Loads the next page once the last visible row is within three of the end. With 20 rows,
        // index 17 satisfies 17 >= 20 - 3 and triggers load(false). Upward scrolls, an in-flight
        // load and the last page are all ignored.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || loadingPage || !hasMore) return;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) load(false);
            }
        });

        findViewById(R.id.mym_address_back).setOnClickListener(view -> finish());
        // The toolbar button and the empty-state button both open the edit screen with no address.
        // The row edit button passes the row instead.
        View.OnClickListener add = view -> MymAddressEditActivity.open(this, null);
        findViewById(R.id.mym_address_add).setOnClickListener(add);
        findViewById(R.id.mym_address_empty_add).setOnClickListener(add);

        // Kept in a field so onDestroy can unregister the same instance it registered here.
        themeCallback = manager -> applyTheme();
        MymThemeManager.get().load(this, http, themeCallback);
        load(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every later resume, such as returning from the edit screen, reloads the list from page
        // one.
        if (firstResume) firstResume = false;
        else load(true);
    }

    private void applyTheme() {
        primary = MymThemeManager.get().primary();
        findViewById(R.id.mym_address_toolbar).setBackgroundColor(primary);
        findViewById(R.id.mym_address_add).setBackground(MymThemeManager.rounded(primary, 20, 0, primary,
                getResources().getDisplayMetrics().density));
        findViewById(R.id.mym_address_empty_add).setBackground(MymThemeManager.rounded(Color.TRANSPARENT, 35, 1, Color.rgb(182, 182, 182),
                getResources().getDisplayMetrics().density));
        // Rebinds the rows so their selection drawables use the new primary colour; the adapter
        // may not exist yet when this runs.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void load(boolean reset) {
        // A call made while a request is in flight returns at once and is not queued, and that
        // includes resets.
        if (loadingPage) return;
        loadingPage = true;
        // A reset restarts at page 1 and shows the spinner. Old rows stay visible until the reply
        // replaces them.
        if (reset) {
            pageNo = 1;
            hasMore = true;
            loading.setVisibility(View.VISIBLE);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", PAGE_SIZE);
        params.put("shippingid", selectedId);
        call = http.get("ShippingAddress/GetAddressList", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                // Both flags are cleared before parsing, so a parse failure cannot leave paging
                // blocked.
                loadingPage = false;
                loading.setVisibility(View.GONE);
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // A failed reset empties the list so the empty view shows, while a failed next
                    // page keeps the rows already loaded. The toast uses the server message under
                    // any of four keys, or a default text.
                    if (!requestSuccess(root)) {
                        if (reset) rows.clear();
                        renderState();
                        Toast.makeText(MymAddressListActivity.this, textAny(root, "地址加载失败", "msg", "Msg", "message", "Message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JsonElement dataElement = elementAny(root, "data", "Data");
                    // The payload may arrive as a JSON-encoded string.
                    if (dataElement != null && dataElement.isJsonPrimitive()) {
                        try {
                            // If the string does not parse, the element stays a primitive, which
                            // is neither an object nor an array, so data and array both end up
                            // empty.
                            dataElement = new JsonParser().parse(dataElement.getAsString());
                        } catch (Exception ignored) {
                        }
                    }
                    JsonObject data = dataElement != null && dataElement.isJsonObject() ? dataElement.getAsJsonObject() : new JsonObject();
                    // The data may be the array itself, or an object holding it under rows, Rows,
                    // list or List. arrayAny yields an empty array when none of these is present.
                    JsonArray array = dataElement != null && dataElement.isJsonArray() ? dataElement.getAsJsonArray() : arrayAny(data, "rows", "Rows", "list", "List");
                    if (reset) rows.clear();
                    // Items that are not objects are skipped, but they still count in received
                    // below.
                    if (array != null) for (JsonElement item : array) if (item != null && item.isJsonObject()) rows.add(parse(item.getAsJsonObject()));
                    int received = array == null ? 0 : array.size();
                    // When the total is missing, it defaults to rows.size(), which makes hasMore
                    // false.
                    int total = integerAny(data, rows.size(), "total", "Total");
                    // Say the total is 45: pages 1 and 2 each bring 20, 40 < 45, so pageNo becomes
                    // 3. Page 3 brings 5, 5 < 20, so paging stops.
                    hasMore = received >= PAGE_SIZE && rows.size() < total;
                    if (hasMore) pageNo++;
                    renderState();
                } catch (Exception exception) {
                    if (reset) rows.clear();
                    renderState();
                    Toast.makeText(MymAddressListActivity.this, "地址数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException exception) {
                loadingPage = false;
                loading.setVisibility(View.GONE);
                if (reset) rows.clear();
                renderState();
                Toast.makeText(MymAddressListActivity.this, "地址加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void renderState() {
        adapter.notifyDataSetChanged();
        boolean isEmpty = rows.isEmpty();
        empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves the address with capitalized keys as the session default, so a later launch without an
     * extra preselects it. The same six fields are also returned as extras. Tags, coordinates and
     * the default flag are not included.
     */
    private void choose(MymShippingAddress address) {
        JsonObject saved = new JsonObject();
        saved.addProperty("Id", address.id);
        saved.addProperty("AddressPath", address.addressPath);
        saved.addProperty("AddressNo", address.addressNo);
        saved.addProperty("AddressDetail", address.addressDetail);
        saved.addProperty("ContactUser", address.contactUser);
        saved.addProperty("ContactPhone", address.contactPhone);
        MymSession.saveDefaultShippingAddress(saved);
        Intent result = new Intent();
        result.putExtra(RESULT_ID, address.id);
        result.putExtra(RESULT_PATH, address.addressPath);
        result.putExtra(RESULT_NO, address.addressNo);
        result.putExtra(RESULT_DETAIL, address.addressDetail);
        result.putExtra(RESULT_USER, address.contactUser);
        result.putExtra(RESULT_PHONE, address.contactPhone);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request and unregisters the callback, so the theme manager no longer
        // holds this activity.
        if (call != null) call.cancel();
        MymThemeManager.get().removeCallback(themeCallback);
        super.onDestroy();
    }

    /**
     * Missing fields become empty strings, except for these: addressDetail falls back to
     * addressNo, the coordinates default to "0", and isDefault is false unless it reads true or 1.
     */
    private static MymShippingAddress parse(JsonObject object) {
        MymShippingAddress address = new MymShippingAddress();
        address.id = textAny(object, "", "Id", "id");
        address.tags = textAny(object, "", "Tags", "tags");
        address.addressPath = textAny(object, "", "AddressPath", "addressPath");
        address.addressNo = textAny(object, "", "AddressNo", "addressNo");
        address.addressDetail = textAny(object, address.addressNo, "AddressDetail", "addressDetail");
        address.contactUser = textAny(object, "", "ContactUser", "contactUser");
        address.contactPhone = textAny(object, "", "ContactPhone", "contactPhone");
        address.latitude = textAny(object, "0", "Latitude", "latitude");
        address.longitude = textAny(object, "0", "Longitude", "longitude");
        address.isDefault = boolAny(object, "IsDefault", "isDefault");
        return address;
    }

    /**
     * An explicit success flag decides first. Failing that, code 0 means success, and with no code
     * at all a non-null data field counts as success. {"Code":1,"Data":{}} fails and {"data":[]}
     * succeeds.
     */
    private static boolean requestSuccess(JsonObject object) {
        if (object.has("success")) return boolAny(object, "success");
        if (object.has("Success")) return boolAny(object, "Success");
        int code = integerAny(object, Integer.MIN_VALUE, "code", "Code");
        return code == 0 || (code == Integer.MIN_VALUE && elementAny(object, "data", "Data") != null);
    }

    /**
     * Returns the value of the first listed name that is present and not JSON null. A JSON null
     * counts as absent, so the next name is tried. A null object yields null.
     */
    private static JsonElement elementAny(JsonObject object, String... names) {
        for (String name : names) if (object != null && object.has(name) && !object.get(name).isJsonNull()) return object.get(name);
        return null;
    }

    /**
     * Never returns null; anything that is not an array becomes an empty array.
     */
    private static JsonArray arrayAny(JsonObject object, String... names) {
        JsonElement element = elementAny(object, names);
        try {
            return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
        } catch (Exception exception) {
            return new JsonArray();
        }
    }

    /**
     * Numbers and booleans come back as their text. Objects and arrays throw in getAsString, so
     * the fallback is returned instead.
     */
    private static String textAny(JsonObject object, String fallback, String... names) {
        JsonElement element = elementAny(object, names);
        try {
            return element == null ? fallback : element.getAsString();
        } catch (Exception exception) {
            return fallback;
        }
    }

    /**
     * Gson parses numeric strings, so "12" gives 12. Non-numeric text throws, and the fallback is
     * returned.
     */
    private static int integerAny(JsonObject object, int fallback, String... names) {
        JsonElement element = elementAny(object, names);
        try {
            return element == null ? fallback : element.getAsInt();
        } catch (Exception exception) {
            return fallback;
        }
    }

    /**
     * Accepts JSON true, "true" in any case, and 1 or "1". Anything else, 1.0 included, gives
     * false.
     */
    private static boolean boolAny(JsonObject object, String... names) {
        JsonElement element = elementAny(object, names);
        try {
            if (element == null) return false;
            String text = element.getAsString();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * A non-static inner class, so it can read rows, selectedId and primary and call choose.
     */
    private final class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {
        @Override
        public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHolder(getLayoutInflater().inflate(R.layout.item_mym_address, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressHolder holder, int position) {
            MymShippingAddress address = rows.get(position);
            holder.path.setText(address.addressPath);
            holder.no.setText(address.addressNo);
            holder.contact.setText(address.contactUser + "  " + address.contactPhone);
            holder.defaultTag.setVisibility(address.isDefault ? View.VISIBLE : View.GONE);
            // The tag backgrounds are rebuilt on every bind.
            holder.defaultTag.setBackground(MymThemeManager.rounded(Color.rgb(235, 97, 74), 3, 0, 0,
                    getResources().getDisplayMetrics().density));
            holder.tag.setVisibility(TextUtils.isEmpty(address.tags) ? View.GONE : View.VISIBLE);
            holder.tag.setText(address.tags);
            holder.tag.setBackground(MymThemeManager.rounded(Color.rgb(80, 129, 240), 3, 0, 0,
                    getResources().getDisplayMetrics().density));
            holder.selected.setVisibility(View.VISIBLE);
            // The checked state compares ids with TextUtils.equals, which also tolerates a null
            // id.
            holder.selected.setImageDrawable(new MymSelectionDrawable(
                    MymAddressListActivity.this, TextUtils.equals(selectedId, address.id), true, primary));
            // Tapping the content or the indicator returns this row to the caller. Edit opens the
            // edit screen, and onResume reloads the list afterwards.
            View.OnClickListener select = view -> choose(address);
            holder.content.setOnClickListener(select);
            holder.selected.setOnClickListener(select);
            holder.edit.setOnClickListener(view -> MymAddressEditActivity.open(MymAddressListActivity.this, address));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /**
     * Looks up each row's child views once, when the row is inflated.
     */
    private static final class AddressHolder extends RecyclerView.ViewHolder {
        final View content;
        final ImageView selected;
        final ImageView edit;
        final TextView defaultTag;
        final TextView tag;
        final TextView path;
        final TextView no;
        final TextView contact;

        AddressHolder(View view) {
            super(view);
            content = view.findViewById(R.id.mym_address_content);
            selected = view.findViewById(R.id.mym_address_selected);
            edit = view.findViewById(R.id.mym_address_edit);
            defaultTag = view.findViewById(R.id.mym_address_default);
            tag = view.findViewById(R.id.mym_address_tag);
            path = view.findViewById(R.id.mym_address_path);
            no = view.findViewById(R.id.mym_address_no);
            contact = view.findViewById(R.id.mym_address_contact);
        }
    }
}
