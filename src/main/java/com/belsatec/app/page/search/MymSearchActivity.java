/*
 * Shows product search results for a keyword taken from the launch intent, loading them page by
 * page from one of three endpoints. Sort buttons and the first load go through requestFirstPage,
 * which resets paging; scrolling near the end calls requestPage for the next page. The loading
 * flag and the requestGeneration counter together make sure only one request runs and only the
 * newest response changes the screen. The products list mirrors what the adapter shows and decides
 * when the empty view appears. Tapping the keyword bar opens the history screen with the current
 * parameters.
 */
package com.belsatec.app.page.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belsatec.app.adapter.MymCateShopProductAdapter;
import com.belsatec.app.model.category.MymCateProduct;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymProductSkeleton;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MymSearchActivity extends AppCompatActivity {
    private MymHttpClient client;
    private RecyclerView list;
    private MymCateShopProductAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private final List<MymCateProduct> products = new ArrayList<>();
    private final Gson gson = new Gson();
    /**
     * The request in flight; it is cancelled when a new request starts and in onDestroy.
     */
    private Call call;
    private String keyword = "";
    private String pageFrom = "";
    private String shopBranchId = "0";
    private String couponId = "0";
    private boolean isQcode;
    private boolean isShowSomeText = true;
    /**
     * 0 default, 1 sales, 2 price, as set by the sort buttons.
     */
    private int sortType;
    private boolean ascending = true;
    private boolean hasMore = true;
    private boolean loading;
    /**
     * -1 price sort not chosen, 1 price ascending, 2 price descending.
     */
    private int priceTurns = -1;
    /**
     * The last page that came back non-empty; the next scroll load asks for pageNo + 1.
     */
    private int pageNo = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Raised on every request; a callback whose captured value no longer matches is stale and is
     * ignored.
     */
    private int requestGeneration;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_search);
        MymRpx.scaleDesignTree(this, findViewById(android.R.id.content));
        findViewById(R.id.mym_search_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        findViewById(R.id.mym_search_back).setOnClickListener(v -> finish());
        keyword = value(getIntent().getStringExtra("keyword")); pageFrom = value(getIntent().getStringExtra("pageFrom"));
        // The history screen never sets couponId, so results opened from it use "0".
        shopBranchId = valueOr(getIntent().getStringExtra("shopBranchId"), "0"); couponId = valueOr(getIntent().getStringExtra("couponId"), "0");
        isQcode = getIntent().getBooleanExtra("isQcode", false); isShowSomeText = getIntent().getBooleanExtra("isShowSomeText", true);
        client = new MymHttpClient("0"); MymProductSkeleton.build((LinearLayout) findViewById(R.id.mym_search_skeleton));
        // bindViews must come first, because requestFirstPage uses the adapter and list that it
        // creates.
        bindViews(); requestFirstPage();
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.mym_search_keyword)).setText(keyword);
        // Opens a new history screen on top of this one instead of going back, passing the current
        // filters along.
        View.OnClickListener openHistory = v -> MymHistorySearchActivity.open(this, keyword, pageFrom, shopBranchId, isQcode, isShowSomeText);
        findViewById(R.id.mym_search_action).setOnClickListener(openHistory);
        findViewById(R.id.mym_search_keyword).setOnClickListener(openHistory);
        findViewById(R.id.mym_search_bar).setOnClickListener(openHistory);
        list = findViewById(R.id.mym_search_products);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        // A product with a blank shopBranchId opens with this screen's branch instead.
        adapter = new MymCateShopProductAdapter(product -> MymProductDetailActivity.open(this, product.productId, product.jdSkuId, empty(product.shopBranchId) ? shopBranchId : product.shopBranchId));
        adapter.setShowSomeText(isShowSomeText); list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || loading || !hasMore) return;
                // Loads more only on downward scrolls, within 5 items of the end. Example: 20
                // items with item 15 visible gives 15 >= 15, so page pageNo + 1 is requested.
                if (lastVisible() >= adapter.getItemCount() - 5) requestPage(pageNo + 1, true);
            }
        });
        findViewById(R.id.mym_search_layout).setOnClickListener(v -> toggleLayout());
        findViewById(R.id.mym_search_sort_default).setOnClickListener(v -> selectSort(0));
        findViewById(R.id.mym_search_sort_sales).setOnClickListener(v -> selectSort(1));
        findViewById(R.id.mym_search_sort_price).setOnClickListener(v -> selectPriceSort());
        updateSortUi();
    }

    private void toggleLayout() {
        // Refused while a page is loading; the layoutManager field is replaced too, so lastVisible
        // reads the manager actually in use.
        if (loading) return;
        boolean collection = !adapter.isCollection(); adapter.setCollection(collection);
        layoutManager = collection
                ? new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                : new GridLayoutManager(this, 1);
        list.setLayoutManager(layoutManager); ((ImageView) findViewById(R.id.mym_search_layout_icon))
                .setImageResource(collection ? R.drawable.mym_search_table : R.drawable.mym_search_collection);
        findViewById(R.id.mym_search_layout).setContentDescription(collection ? "切换为单列" : "切换为双列");
    }

    private void setLayoutToggleLoading(boolean isLoading) {
        View toggle = findViewById(R.id.mym_search_layout);
        toggle.setEnabled(!isLoading);
        toggle.setAlpha(isLoading ? .45f : 1f);
    }

    private int lastVisible() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // The staggered manager reports one position per column, so the largest is taken.
            // Example: [17, 18] gives 18; with nothing visible, -1 entries leave 0.
            int last = 0; for (int value : ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions(null)) last = Math.max(last, value); return last;
        }
        return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    private void selectSort(int type) {
        // Any non-price sort also resets the price cycle, so the next price tap starts at
        // ascending again.
        sortType = type; ascending = true; priceTurns = -1; updateSortUi(); requestFirstPage();
    }

    // Cycles price ascending -> price descending -> default sort
    private void selectPriceSort() {
        // Example: first tap gives sortType 2 ascending, the second gives descending, and the
        // third falls back to the default sort.
        if (priceTurns == -1) { sortType = 2; ascending = true; priceTurns = 1; }
        else if (priceTurns == 1) { sortType = 2; ascending = false; priceTurns = 2; }
        else { sortType = 0; ascending = true; priceTurns = -1; }
        updateSortUi(); requestFirstPage();
    }

    private void updateSortUi() {
        int primary = MymThemeManager.get().primary();
        ((TextView) findViewById(R.id.mym_search_sort_default)).setTextColor(sortType == 0 ? primary : Color.BLACK);
        ((TextView) findViewById(R.id.mym_search_sort_sales)).setTextColor(sortType == 1 ? primary : Color.BLACK);
        TextView price = findViewById(R.id.mym_search_sort_price); price.setTextColor(sortType == 2 ? primary : Color.BLACK);
        price.setText(priceTurns == 1 ? "价格 ↑" : priceTurns == 2 ? "价格 ↓" : "价格 ↕");
    }

    private void requestFirstPage() {
        // Clearing loading here lets requestPage's guard pass even while an older request was
        // still running.
        if (call != null) call.cancel(); loading = false; pageNo = 1;
        hasMore = true; adapter.setLoadingMore(false); adapter.setEndReached(false); list.scrollToPosition(0); requestPage(1, false);
    }

    private void requestPage(final int target, final boolean append) {
        // A second call while a page is loading is dropped, which also stops the scroll listener
        // from sending duplicate loads.
        if (loading) return; loading = true; adapter.setLoadingMore(append); setLayoutToggleLoading(true);
        findViewById(R.id.mym_search_loading).setVisibility(target == 1 ? View.VISIBLE : View.GONE);
        // The skeleton appears only for a first page with no products yet; a re-sort keeps the old
        // list visible behind the loading view.
        MymProductSkeleton.show(findViewById(R.id.mym_search_skeleton), target == 1 && products.isEmpty());
        findViewById(R.id.mym_search_empty).setVisibility(View.GONE);
        if (call != null) call.cancel(); final int generation = ++requestGeneration;
        Map<String, Object> params = new LinkedHashMap<>(); params.put("categoryId", 0); params.put("keyWord", keyword); params.put("pageNo", target); params.put("pageSize", PAGE_SIZE);
        params.put("isLoadSmallImage", 0); params.put("couponId", couponId); params.put("shopBranchId", shopBranchId); params.put("sortType", sortType); params.put("isAsc", ascending);
        // A blank pageFrom uses the store list; otherwise isQcode picks the showcase list, else
        // the self-store list.
        String path = empty(pageFrom) ? "Home/GetStoreProductList" : isQcode ? "Home/GetShowCaseProductList" : "Home/GetSelfStoreProductList";
        call = client.get(path, params, false, new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int code, String text) {
                // Responses of superseded requests are ignored
                if (generation != requestGeneration) return; adapter.setLoadingMore(false); loading = false;
                setLayoutToggleLoading(false); findViewById(R.id.mym_search_loading).setVisibility(View.GONE);
                MymProductSkeleton.show(findViewById(R.id.mym_search_skeleton), false);
                // Loading state is already cleared above, so the user can retry; the current list
                // stays unchanged.
                if (code < 200 || code >= 300) { fail("搜索加载失败（" + code + "）"); return; }
                List<MymCateProduct> parsed = parse(text);
                // products is changed the same way as the adapter so the two stay in step.
                if (append) { products.addAll(parsed); adapter.append(parsed); }
                else { products.clear(); products.addAll(parsed); adapter.replace(parsed); }
                // Only an empty appended page ends paging; a short page does not. An empty first
                // page shows the empty view.
                if (append && parsed.isEmpty()) { hasMore = false; adapter.setEndReached(true); }
                else { pageNo = target; hasMore = true; adapter.setEndReached(false); findViewById(R.id.mym_search_empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE); }
            }
            @Override public void onFailure(IOException error) {
                // Also ignores failures of a cancelled call, so cancelling for a new search shows
                // no error toast.
                if (generation != requestGeneration || (call != null && call.isCanceled())) return;
                adapter.setLoadingMore(false); loading = false; setLayoutToggleLoading(false); findViewById(R.id.mym_search_loading).setVisibility(View.GONE); MymProductSkeleton.show(findViewById(R.id.mym_search_skeleton), false); fail("搜索加载失败，请检查网络");
            }
        });
    }

    /**
     * Accepts "data" or "Data" as an array, or as an object holding the array under Data, data,
     * Items or items. Any parse error returns an empty list, which shows the empty view on a first
     * page and ends paging on an appended one.
     */
    private List<MymCateProduct> parse(String text) {
        List<MymCateProduct> out = new ArrayList<>();
        try {
            JsonObject root = new JsonParser().parse(text).getAsJsonObject(); JsonArray rows = null;
            JsonElement data = member(root, "data", "Data");
            if (data != null && data.isJsonArray()) rows = data.getAsJsonArray();
            if (data != null && data.isJsonObject()) { JsonElement nested = member(data.getAsJsonObject(), "Data", "data", "Items", "items"); if (nested != null && nested.isJsonArray()) rows = nested.getAsJsonArray(); }
            if (rows != null) for (JsonElement row : rows) out.add(gson.fromJson(row, MymCateProduct.class));
        } catch (Exception ignored) {}
        return out;
    }
    /**
     * The empty view is shown only when no products are on screen; otherwise results already
     * loaded stay visible.
     */
    private void fail(String message) { if (products.isEmpty()) findViewById(R.id.mym_search_empty).setVisibility(View.VISIBLE); Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); }
    /**
     * Returns the first name present with a non-null value, checked in the order given.
     */
    private static JsonElement member(JsonObject object, String... names) { if (object == null) return null; for (String name : names) if (object.has(name) && !object.get(name).isJsonNull()) return object.get(name); return null; }
    private static String valueOr(String value, String fallback) { return empty(value) ? fallback : value; }
    private static String value(String value) { return value == null ? "" : value; }
    /**
     * Whitespace-only strings count as empty too.
     */
    private static boolean empty(String value) { return value == null || value.trim().length() == 0; }
    /**
     * Cancels the pending request so its callback does not update this screen after it is gone.
     */
    @Override protected void onDestroy() { if (call != null) call.cancel(); MymProductSkeleton.show(findViewById(R.id.mym_search_skeleton), false); super.onDestroy(); }
}
