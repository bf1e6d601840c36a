/*
 * Displays a configurable promotion page whose layout comes from a remote module list. Startup
 * runs a fixed chain: onCreate builds the toolbar and the RecyclerView adapter and calls
 * loadBasic, whose response supplies a background colour, a title and a visual-configuration URL.
 * loadVisual fetches that URL, finds and parses the module array and hands it to the adapter, then
 * loadModuleProducts requests the first product page for every tab of tabbed modules. Product
 * results are written straight into the tab JsonObjects inside the shared module list, and the
 * adapter is resubmitted after each change. Every outstanding call is held in a field so onDestroy
 * can cancel it.
 */
package com.belsatec.app.page.active;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.belsatec.app.component.viewmodule.MymViewModuleAdapter;
import com.belsatec.app.model.viewmodule.MymViewModule;
import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class MymNewActiveActivity extends AppCompatActivity {
    /**
     * Intent extra key for the active id; open writes it and onCreate reads it.
     */
    private static final String EXTRA_ID = "mym_new_active_id";

    private final MymHttpClient http = new MymHttpClient("0");
    private final Gson gson = new Gson();
    /**
     * Per-tab product requests; cancelled and cleared at the start of each full product load and
     * in onDestroy.
     */
    private final List<Call> productCalls = new ArrayList<>();
    private String activeId;
    private Call basicCall;
    private Call visualCall;
    private MymViewModuleAdapter adapter;
    private ProgressBar loading;
    /**
     * Module list last parsed by loadVisual; loadMoreProducts resubmits this list and passes it
     * on, so it must be the same list whose tab objects the adapter is showing.
     */
    private List<MymViewModule> currentModules = new ArrayList<>();

    /**
     * Does nothing for a null context or a null or empty id, so the activity is only started with
     * an id to load.
     */
    public static void open(Context context, String activeId) {
        if (context == null || TextUtils.isEmpty(activeId)) {
            return;
        }
        Intent intent = new Intent(context, MymNewActiveActivity.class);
        intent.putExtra(EXTRA_ID, activeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_new_active);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_new_active_page));
        // Read once here and sent as the id parameter of the basic-info request.
        activeId = getIntent().getStringExtra(EXTRA_ID);
        findViewById(R.id.mym_new_active_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        TextView back = (TextView) findViewById(R.id.mym_new_active_back);
        back.setTextColor(MymThemeManager.get().primaryText());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.mym_new_active_title)).setTextColor(MymThemeManager.get().primaryText());
        loading = (ProgressBar) findViewById(R.id.mym_new_active_loading);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mym_new_active_modules);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Module taps go to the router with the module's kind and target, the search entry opens
        // search history, and the load-more callback requests the next product page of one tab.
        adapter = new MymViewModuleAdapter(new MymViewModuleAdapter.Listener() {
            @Override
            public void onModuleClick(int kind, String target) {
                MymNavigationRouter.navigate(MymNewActiveActivity.this, kind, target);
            }

            @Override
            public void onSearchClick() {
                MymHistorySearchActivity.open(MymNewActiveActivity.this);
            }

            @Override
            public void onLoadMore(JsonObject module, int index) {
                loadMoreProducts(module, index);
            }
        });
        recyclerView.setAdapter(adapter);
        // Starts the load chain; the progress bar stays visible until loadVisual answers or an
        // earlier step fails.
        loadBasic();
    }

    private void loadBasic() {
        loading.setVisibility(View.VISIBLE);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", activeId);
        basicCall = http.get("CommActive/GetCommActiveBasicInfo", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                try {
                    JsonObject data = new JsonParser().parse(body).getAsJsonObject();
                    // Fields may be wrapped in a data or Data object; when neither exists the root
                    // itself is read, so both response shapes work.
                    JsonObject dataNode = object(data, "data", "Data");
                    if (dataNode != null) {
                        data = dataNode;
                    }
                    // Falls back to white when BgColor is missing or not a colour Color.parseColor
                    // accepts; the same colour goes on the page and the list so they match.
                    int backgroundColor = Color.WHITE;
                    try {
                        backgroundColor = Color.parseColor(value(data, "BgColor", "#FFFFFF"));
                    } catch (Exception ignored) {
                        backgroundColor = Color.WHITE;
                    }
                    findViewById(R.id.mym_new_active_page).setBackgroundColor(backgroundColor);
                    findViewById(R.id.mym_new_active_modules).setBackgroundColor(backgroundColor);
                    // The title is taken from ActiveName, then Name, then a fixed default; the
                    // visual URL below uses the same fallback chain over visualConfig and
                    // VisualConfig.
                    String title = value(data, "ActiveName", value(data, "Name", "活动页"));
                    ((TextView) findViewById(R.id.mym_new_active_title)).setText(title);
                    String visualUrl = value(data, "visualConfig", value(data, "VisualConfig", ""));
                    // An empty URL ends the chain here: there is nothing to render, so the spinner
                    // is hidden and a toast shown.
                    if (visualUrl.length() == 0) {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(MymNewActiveActivity.this, "活动装修地址为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    loadVisual(visualUrl);
                } catch (Exception ex) {
                    loading.setVisibility(View.GONE);
                    Toast.makeText(MymNewActiveActivity.this, "活动数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException ex) {
                loading.setVisibility(View.GONE);
                Toast.makeText(MymNewActiveActivity.this, "活动加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadVisual(String visualUrl) {
        visualCall = http.getAbsolute(visualUrl, Collections.<String, Object>emptyMap(), new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                // Hidden before parsing so the spinner disappears whether parsing succeeds or
                // fails.
                loading.setVisibility(View.GONE);
                try {
                    JsonElement root = new JsonParser().parse(body);
                    JsonArray modules = findModules(root);
                    // No array under any known key counts as a parse failure and reaches the toast
                    // below.
                    if (modules == null) {
                        throw new IllegalStateException("LModules missing");
                    }
                    // Must run before the Gson mapping, because content can arrive as a JSON
                    // string and MymViewModule.content is read as a JsonObject later.
                    normalizeModuleContent(modules);
                    Type type = new TypeToken<List<MymViewModule>>() {}.getType();
                    List<MymViewModule> list = gson.fromJson(modules, type);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // The list is shown first; loadModuleProducts then fills tab goods in place
                    // and resubmits it.
                    currentModules = list;
                    adapter.submitList(list);
                    loadModuleProducts(list);
                } catch (Exception ex) {
                    Toast.makeText(MymNewActiveActivity.this, "装修数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException ex) {
                loading.setVisibility(View.GONE);
                Toast.makeText(MymNewActiveActivity.this, "装修加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For each module of type 56 with a non-empty tab list, requests page 1 for every tab that has
     * an id and stores which tab is preselected. selectedIndex is the position of the last tab
     * whose id equals isdefault or isDefault, else 0; for tab ids a, b, c and isdefault b it is 1.
     */
    private void loadModuleProducts(List<MymViewModule> modules) {
        for (Call call : productCalls) {
            call.cancel();
        }
        productCalls.clear();
        for (MymViewModule module : modules) {
            if (module == null || module.type != 56 || module.content == null) {
                continue;
            }
            JsonObject content = module.content;
            JsonArray tabs = array(content, "tablist", "TabList");
            if (tabs == null || tabs.size() == 0) {
                continue;
            }
            String defaultId = value(content, "isdefault", value(content, "isDefault", ""));
            int selectedIndex = 0;
            for (int i = 0; i < tabs.size(); i++) {
                // Non-object entries are skipped but still counted by i, so selectedIndex stays
                // aligned with tab positions.
                JsonObject tab = tabs.get(i).isJsonObject() ? tabs.get(i).getAsJsonObject() : null;
                if (tab == null) {
                    continue;
                }
                // The id is looked up as item_id, then itemId, then id; a tab with none is not
                // loaded and can never match the default id.
                String itemId = value(tab, "item_id", value(tab, "itemId", value(tab, "id", "")));
                if (!TextUtils.isEmpty(defaultId) && defaultId.equals(itemId)) {
                    selectedIndex = i;
                }
                if (!TextUtils.isEmpty(itemId)) {
                    loadTabProducts(modules, tab, itemId, 1, false);
                }
            }
            // Written into the module content for the adapter to read; the submit after the loop
            // shows the selection before any products arrive.
            content.addProperty("selectedIndex", selectedIndex);
        }
        adapter.submitList(modules);
    }

    /**
     * Ignores out-of-range indexes, non-object tabs, tabs without an id and tabs whose loading
     * flag is set, so only one next-page request per tab is in flight.
     */
    private void loadMoreProducts(JsonObject content, int index) {
        JsonArray tabs = array(content, "tablist", "TabList");
        if (tabs == null || index < 0 || index >= tabs.size()) {
            return;
        }
        JsonObject tab = tabs.get(index).isJsonObject() ? tabs.get(index).getAsJsonObject() : null;
        if (tab == null || bool(tab, "loading")) {
            return;
        }
        String itemId = value(tab, "item_id", value(tab, "itemId", value(tab, "id", "")));
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        // A tab without pageno counts as page 1 and asks for page 2; pageno 3 asks for page 4.
        int pageno = number(tab, "pageno", 1) + 1;
        // The flag is set and the adapter refreshed before the request, so the list can show the
        // in-progress state and further calls are rejected until the response clears it.
        tab.addProperty("loading", true);
        adapter.submitList(currentModules);
        loadTabProducts(currentModules, tab, itemId, pageno, true);
    }

    /**
     * Requests one page of six goods for a tab and writes the result into the tab object. Without
     * append the goods replace the old ones; with append they go after the existing goods. Every
     * path clears loading and resubmits modules.
     */
    private void loadTabProducts(final List<MymViewModule> modules, final JsonObject tab, String itemId, final int pageno, final boolean append) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", itemId);
        params.put("pageno", pageno);
        params.put("pagesize", 6);
        Call request = http.get("CommActive/GetCommActive", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String body) {
                // Responses arriving once the activity is finishing are ignored.
                if (isFinishing()) {
                    return;
                }
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    JsonObject data = object(root, "data", "Data");
                    // A missing data object makes array return null, which is treated as an empty
                    // page.
                    JsonArray goods = array(data, "Data", "data", "Goods", "goods");
                    if (goods == null) {
                        goods = new JsonArray();
                    }
                    // An empty next page shows a toast and leaves pageno unchanged, so the next
                    // load-more asks for the same page again.
                    if (append && goods.size() == 0) {
                        Toast.makeText(MymNewActiveActivity.this, "已显示所有商品", Toast.LENGTH_SHORT).show();
                    } else if (append) {
                        JsonArray oldGoods = array(tab, "goods", "Goods");
                        if (oldGoods == null) {
                            oldGoods = new JsonArray();
                        }
                        for (JsonElement element : goods) {
                            oldGoods.add(element);
                        }
                        // Stored under lowercase goods so the merged list sits under the key the
                        // first load writes, even when the old list was read from Goods.
                        tab.add("goods", oldGoods);
                        tab.addProperty("pageno", pageno);
                    } else {
                        tab.add("goods", goods);
                        tab.addProperty("pageno", pageno);
                    }
                    tab.addProperty("loading", false);
                    adapter.submitList(modules);
                } catch (Exception ex) {
                    // The flag is still cleared on a malformed response so the tab can request
                    // again.
                    tab.addProperty("loading", false);
                    adapter.submitList(modules);
                }
            }

            @Override
            public void onFailure(IOException ex) {
                tab.addProperty("loading", false);
                adapter.submitList(modules);
            }
        });
        // Tracked so the next full product load or onDestroy can cancel it.
        productCalls.add(request);
    }

    /**
     * Returns the first named key that holds an object, or null when none does or root is null; a
     * key holding another type is skipped, so the order of names sets priority.
     */
    private static JsonObject object(JsonObject root, String... names) {
        if (root == null) {
            return null;
        }
        for (String name : names) {
            try {
                JsonElement element = root.get(name);
                if (element != null && element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            } catch (Exception ignored) {
                // Try next compatible name.
            }
        }
        return null;
    }

    /**
     * Same lookup as object, but accepting only arrays.
     */
    private static JsonArray array(JsonObject root, String... names) {
        if (root == null) {
            return null;
        }
        for (String name : names) {
            try {
                JsonElement element = root.get(name);
                if (element != null && element.isJsonArray()) {
                    return element.getAsJsonArray();
                }
            } catch (Exception ignored) {
                // Try next compatible name.
            }
        }
        return null;
    }

    /**
     * A string is parsed as JSON and searched again, an array is returned as is, and an object is
     * checked for known array keys before recursing into data, Data, result and Result. For
     * example {"data":"{\"LModules\":[]}"} finds the array through the nested string; an
     * unparseable string gives null.
     */
    private static JsonArray findModules(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            try {
                JsonElement parsed = new JsonParser().parse(element.getAsString());
                if (parsed.isJsonPrimitive() && parsed.getAsString().equals(element.getAsString())) {
                    return null;
                }
                return findModules(parsed);
            } catch (Exception ignored) {
                return null;
            }
        }
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        if (!element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        String[] moduleArrayNames = {"LModules", "lModules", "modules", "Modules", "moduleData"};
        for (String name : moduleArrayNames) {
            JsonElement value = object.get(name);
            if (value != null && value.isJsonArray()) {
                return value.getAsJsonArray();
            }
        }
        String[] nestedNames = {"data", "Data", "result", "Result"};
        for (String name : nestedNames) {
            JsonArray nested = findModules(object.get(name));
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Replaces each module's string-valued content with its parsed JSON in place; content already
     * structured, or failing to parse, is left as is.
     */
    private static void normalizeModuleContent(JsonArray modules) {
        for (JsonElement element : modules) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject module = element.getAsJsonObject();
            JsonElement content = module.get("content");
            if (content == null || !content.isJsonPrimitive() || !content.getAsJsonPrimitive().isString()) {
                continue;
            }
            try {
                module.add("content", new JsonParser().parse(content.getAsString()));
            } catch (Exception ignored) {
                // Leave malformed module content untouched.
            }
        }
    }

    /**
     * Returns the field as a string, or fallback when object is null, the key is missing, the
     * value is JSON null, or getAsString throws, as it does for an object or array. Nesting calls
     * builds a chain of fallback keys.
     */
    private static String value(JsonObject object, String name, String fallback) {
        try {
            return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : fallback;
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * Same rules as value but as an int; Gson converts a numeric string, so "pageno":"2" gives 2,
     * while a non-numeric string throws and returns fallback.
     */
    private static int number(JsonObject object, String name, int fallback) {
        try {
            return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : fallback;
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * False when the object or key is missing or the value cannot be read as a boolean, including
     * JSON null.
     */
    private static boolean bool(JsonObject object, String name) {
        try {
            return object != null && object.has(name) && object.get(name).getAsBoolean();
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request that could still call back into this activity; productCalls is
        // then cleared so no stale calls remain.
        if (basicCall != null) {
            basicCall.cancel();
        }
        if (visualCall != null) {
            visualCall.cancel();
        }
        for (Call call : productCalls) {
            call.cancel();
        }
        productCalls.clear();
        super.onDestroy();
    }
}
