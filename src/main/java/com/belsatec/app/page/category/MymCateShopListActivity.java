/*
 * Shows a paged, sortable product list for one category, with a row of tabs for its
 * sub-categories. onCreate reads the category from the launching intent, builds the tabs and list,
 * and requests page 1. Tabs, sort buttons and scrolling all lead to requestFirstPage or
 * requestPage, which fetch products over HTTP and feed the shared products list and the adapter. A
 * generation counter together with call cancellation ensures that only the newest request changes
 * the screen. Theme changes re-colour the toolbar, sort labels and tabs.
 */
package com.belsatec.app.page.category;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;
import com.torlador.app.bean.NewSecondCateBean;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Product list for a second-level category, with one tab per sub-category. */
public class MymCateShopListActivity extends AppCompatActivity {
    private static final String EXTRA_SECOND_CATE = "mym_second_cate";
    private static final String EXTRA_POSITION = "mym_selected_position";
    private static final int PAGE_SIZE = 20;

    /**
     * One tab: its label and the category id it loads. An empty or null name falls back to the
     * default label used for the first tab.
     */
    private static final class TabItem {
        final String name;
        final int categoryId;
        TabItem(String name, int categoryId) {
            this.name = TextUtils.isEmpty(name) ? "全部" : name;
            this.categoryId = categoryId;
        }
    }

    private final List<TabItem> tabs = new java.util.ArrayList<>();
    private final List<MymCateProduct> products = new java.util.ArrayList<>();
    private final Gson gson = new Gson();
    private MymHttpClient client;
    private MymCateShopProductAdapter adapter;
    private LinearLayout tabContainer;
    private HorizontalScrollView tabScroll;
    private RecyclerView productList;
    private View emptyView;
    private View skeletonView;
    private ProgressBar loading;
    private TextView toolbarTitle, sortDefault, sortSales, sortPrice;
    private ImageView layoutToggle;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * selectedTab indexes tabs, where 0 is the whole category. primaryColor is 0 until applyTheme
     * first sets it.
     */
    private int selectedTab, primaryColor;
    /**
     * priceTurns tracks the price-sort cycle: -1 is off, 1 is ascending and 2 is descending.
     * productRequestGeneration increases with every request so that responses from older requests
     * can be recognised and dropped.
     */
    private int categoryId, pageNo = 1, sortType = 0, priceTurns = -1, productRequestGeneration;
    /**
     * loadingPage blocks overlapping requests and layout switches. hasMore turns false only when
     * an appended page comes back empty.
     */
    private boolean loadingPage, hasMore = true, ascending = true;
    private okhttp3.Call productCall;
    private MymThemeManager.Callback themeCallback;
    private String parentName;

    /**
     * position counts sub-categories from 0 and does not count the leading whole-category tab. A
     * negative value selects that tab; readCategoryData does the mapping.
     */
    public static void open(Context context, NewSecondCateBean item, int position) {
        Intent intent = new Intent(context, MymCateShopListActivity.class);
        intent.putExtra(EXTRA_SECOND_CATE, item);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * The order here matters. bindViews must run before readCategoryData, which writes the toolbar
     * title. setupList creates the adapter that requestFirstPage resets. skeletonView must be
     * found before buildSkeleton fills it.
     */
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_mym_cate_shop_list);
        MymRpx.scaleDesignTree(this, findViewById(R.id.mym_cate_page));
        client = new MymHttpClient("0");
        bindViews();
        readCategoryData();
        setupList();
        skeletonView = findViewById(R.id.mym_cate_skeleton);
        buildSkeleton();
        setupActions();
        themeCallback = new MymThemeManager.Callback() {
            @Override public void onThemeChanged(MymThemeManager m) { applyTheme(); }
        };
        // The callback runs applyTheme, which sets primaryColor and redraws the tabs with it.
        MymThemeManager.get().load(this, client, themeCallback);
        rebuildTabs();
        requestFirstPage();
    }

    private void bindViews() {
        tabContainer = (LinearLayout) findViewById(R.id.mym_cate_tabs);
        tabScroll = (HorizontalScrollView) findViewById(R.id.mym_cate_tabs_scroll);
        productList = (RecyclerView) findViewById(R.id.mym_cate_products);
        loading = (ProgressBar) findViewById(R.id.mym_cate_loading);
        emptyView = findViewById(R.id.mym_cate_empty);
        toolbarTitle = (TextView) findViewById(R.id.mym_cate_title);
        sortDefault = (TextView) findViewById(R.id.mym_sort_default);
        sortSales = (TextView) findViewById(R.id.mym_sort_sales);
        sortPrice = (TextView) findViewById(R.id.mym_sort_price);
        layoutToggle = (ImageView) findViewById(R.id.mym_layout_toggle);
        // The back control is also cast to TextView in applyTheme, so it must be a TextView in the
        // layout.
        findViewById(R.id.mym_cate_back).setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) { finish(); }
        });
    }

    private void readCategoryData() {
        NewSecondCateBean selected = (NewSecondCateBean) getIntent().getSerializableExtra(EXTRA_SECOND_CATE);
        int position = getIntent().getIntExtra(EXTRA_POSITION, -1);
        // Without a category the activity finishes, but onCreate still runs its later steps.
        // rebuildTabs then skips because tabs is empty.
        if (selected == null) { finish(); return; }
        // Tab 0 always exists and loads the parent category itself, so the list of tabs is never
        // empty past this point.
        tabs.add(new TabItem("全部", selected.getCategoryId()));
        if (selected.getSubCategories() != null) {
            for (NewSecondCateBean.SubCategories sub : selected.getSubCategories()) {
                tabs.add(new TabItem(sub.getName(), sub.getCategoryId()));
            }
        }
        // Example: with three sub-categories there are 4 tabs, so position 1 maps to tab 2. An
        // out-of-range position 9 is clamped to tab 3.
        selectedTab = position < 0 ? 0 : Math.min(position + 1, tabs.size() - 1);
        categoryId = tabs.get(selectedTab).categoryId;
        // For the whole-category tab the title shows the parent category's name rather than the
        // tab's own label.
        parentName = selected.getName();
        toolbarTitle.setText(selectedTab == 0 ? selected.getName() : tabs.get(selectedTab).name);
    }

    private void setupList() {
        adapter = new MymCateShopProductAdapter(new MymCateShopProductAdapter.OnProductClickListener() {
            @Override public void onProductClick(MymCateProduct item) {
                MymProductDetailActivity.open(MymCateShopListActivity.this, item.productId,
                        item.jdSkuId, item.shopBranchId, "", item.shopBranchId);
            }
        });
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        productList.setLayoutManager(layoutManager);
        productList.setAdapter(adapter);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging starts only on downward scrolls, with no request in flight and more data
                // available. Example: with 20 items it fires once the last visible position
                // reaches 15, which loads pageNo + 1.
                if (dy <= 0 || loadingPage || !hasMore
                        || lastVisiblePosition() < adapter.getItemCount() - 5) return;
                requestPage(pageNo + 1, true);
            }
        });
    }

    /**
     * Fills the placeholder with 4 rows of 2 cards, each a block for the image plus lines for the
     * title and price. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    private void buildSkeleton() {
        if (!(skeletonView instanceof LinearLayout)) return;
        LinearLayout root = (LinearLayout) skeletonView;
        for (int row = 0; row < 4; row++) {
            LinearLayout grid = new LinearLayout(this);
            grid.setOrientation(LinearLayout.HORIZONTAL);
            grid.setLayoutParams(new LinearLayout.LayoutParams(-1, MymRpx.px(this, 420)));
            for (int col = 0; col < 2; col++) {
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(MymRpx.px(this, 10), MymRpx.px(this, 10),
                        MymRpx.px(this, 10), MymRpx.px(this, 10));
                card.setBackgroundColor(0xffffffff);
                // Width 0 with weight 1 splits each row evenly between the two cards.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1);
                params.setMargins(MymRpx.px(this, 5), MymRpx.px(this, 8),
                        MymRpx.px(this, 5), 0);
                grid.addView(card, params);

                View image = new View(this);
                image.setBackgroundResource(R.drawable.bg_mym_skeleton_block);
                card.addView(image, new LinearLayout.LayoutParams(-1, MymRpx.px(this, 330)));
                View title = new View(this);
                title.setBackgroundResource(R.drawable.bg_mym_skeleton_line);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        MymRpx.px(this, 270), MymRpx.px(this, 24));
                titleParams.topMargin = MymRpx.px(this, 12); card.addView(title, titleParams);
                View price = new View(this);
                price.setBackgroundResource(R.drawable.bg_mym_skeleton_line);
                LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                        MymRpx.px(this, 170), MymRpx.px(this, 20));
                priceParams.topMargin = MymRpx.px(this, 8); card.addView(price, priceParams);
            }
            root.addView(grid);
        }
    }

    /**
     * The running animator is kept in the view's tag. Repeated show calls therefore never start a
     * second pulse, and hiding cancels and clears it.
     */
    private void setSkeletonVisible(boolean visible) {
        if (skeletonView == null) return;
        skeletonView.setVisibility(visible ? View.VISIBLE : View.GONE);
        Object tag = skeletonView.getTag();
        if (visible && !(tag instanceof ValueAnimator)) {
            // Fades back and forth between two light greys every 700 ms, forever, until
            // setSkeletonVisible(false) cancels it.
            ValueAnimator pulse = ValueAnimator.ofObject(new ArgbEvaluator(),
                    Color.rgb(227, 230, 232), Color.rgb(244, 246, 247));
            pulse.setDuration(700); pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    tintSkeleton(skeletonView, (Integer) animation.getAnimatedValue());
                }
            });
            pulse.start(); skeletonView.setTag(pulse);
        } else if (!visible && tag instanceof ValueAnimator) {
            ((ValueAnimator) tag).cancel(); skeletonView.setTag(null);
        }
    }

    /**
     * Recurses through the whole view tree and recolours only GradientDrawable backgrounds. The
     * white card backgrounds set with setBackgroundColor are left alone.
     */
    private void tintSkeleton(View target, int color) {
        if (target == null) return;
        if (target.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) target.getBackground().mutate()).setColor(color);
        }
        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            for (int i = 0; i < group.getChildCount(); i++) tintSkeleton(group.getChildAt(i), color);
        }
    }

    private void setupActions() {
        sortDefault.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) { selectSort(0); }
        });
        sortSales.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) { selectSort(1); }
        });
        sortPrice.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // Each tap moves one step along the cycle off → ascending → descending → off.
                // Leaving the cycle also resets the sort to the default type 0.
                if (priceTurns == -1) { sortType = 2; ascending = true; priceTurns = 1; }
                else if (priceTurns == 1) { sortType = 2; ascending = false; priceTurns = 2; }
                else { sortType = 0; ascending = true; priceTurns = -1; }
                updateSortUi(); requestFirstPage();
            }
        });
        layoutToggle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // Changing the layout manager while a page is loading is refused.
                // setLayoutToggleLoading also disables the button for the same period.
                if (loadingPage) return;
                boolean collection = !adapter.isCollection();
                adapter.setCollection(collection);
                // In collection mode the list is a two-column staggered grid. Otherwise it is a
                // single-column grid, which acts as a plain list.
                layoutManager = collection
                        ? new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                        : new GridLayoutManager(MymCateShopListActivity.this, 1);
                productList.setLayoutManager(layoutManager);
                // Show the layout that will be selected next, not the current one.
                layoutToggle.setImageResource(collection
                        ? R.drawable.mym_ic_list : R.drawable.mym_ic_grid);
            }
        });
    }

    private void setLayoutToggleLoading(boolean loading) {
        layoutToggle.setEnabled(!loading);
        layoutToggle.setAlpha(loading ? 0.45f : 1f);
    }

    /**
     * Only the two layout manager types assigned in this class reach here, so the fallback cast
     * holds. For the staggered grid the method returns the largest last position across both
     * columns. Starting max at 0 keeps the result from going below 0.
     */
    private int lastVisiblePosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions(null);
            int max = 0; for (int position : positions) max = Math.max(max, position);
            return max;
        }
        return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    private void selectSort(int type) {
        // Choosing default or sales sorting always sorts ascending and resets the price cycle, so
        // the next price tap starts at ascending.
        sortType = type; ascending = true; priceTurns = -1;
        updateSortUi(); requestFirstPage();
    }

    private void updateSortUi() {
        sortDefault.setTextColor(sortType == 0 ? primaryColor : 0xff000000);
        sortSales.setTextColor(sortType == 1 ? primaryColor : 0xff000000);
        sortPrice.setTextColor(sortType == 2 ? primaryColor : 0xff000000);
        // The price label shows its arrow from priceTurns, not from sortType.
        sortPrice.setText(priceTurns == 1 ? "价格  ↑" : priceTurns == 2 ? "价格  ↓" : "价格  ↕");
    }

    private void applyTheme() {
        primaryColor = MymThemeManager.get().primary();
        findViewById(R.id.mym_cate_toolbar).setBackgroundColor(primaryColor);
        toolbarTitle.setTextColor(MymThemeManager.get().primaryText());
        ((TextView) findViewById(R.id.mym_cate_back)).setTextColor(MymThemeManager.get().primaryText());
        // Rebuilding the tabs is the only way the selected tab and its corner mark pick up the new
        // primary colour.
        updateSortUi(); rebuildTabs();
    }

    /**
     * Discards all tab views and recreates them from tabs and selectedTab. The selected tab is
     * coloured, bolded and marked, and each tab gets a click handler that holds its own index.
     */
    private void rebuildTabs() {
        if (tabContainer == null || tabs.isEmpty()) return;
        tabContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            FrameLayout wrap = new FrameLayout(this);
            wrap.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            TextView tab = new TextView(this);
            tab.setText(tabs.get(i).name); tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true); MymRpx.setTextRpx(tab, 34);
            tab.setTextColor(i == selectedTab ? primaryColor : Color.rgb(51, 51, 51));
            tab.setTypeface(null, i == selectedTab ? android.graphics.Typeface.BOLD
                    : android.graphics.Typeface.NORMAL);
            tab.setPadding(MymRpx.px(this, 18), 0, MymRpx.px(this, 18), 0);
            wrap.addView(tab, new FrameLayout.LayoutParams(-2, -1));
            if (i == selectedTab) addSelectedCorner(wrap);
            final int pos = i;
            wrap.setOnClickListener(new android.view.View.OnClickListener() {
                @Override public void onClick(android.view.View v) { selectTab(pos, v); }
            });
            tabContainer.addView(wrap);
        }
        // Posted so that it runs after layout, when getLeft is valid. The selected tab is scrolled
        // to sit 36 rpx from the left edge, and the offset is clamped at 0 for tabs near the
        // start.
        tabContainer.post(new Runnable() { @Override public void run() {
            View selected = tabContainer.getChildAt(selectedTab);
            if (selected != null) tabScroll.smoothScrollTo(
                    Math.max(0, selected.getLeft() - MymRpx.px(MymCateShopListActivity.this, 36)), 0);
        }});
    }

    /**
     * Draws two bars of primary colour that meet at the tab's bottom-right corner to form an
     * L-shaped mark. Thickness is kept at least 1 px so that rounding after scaling cannot hide
     * it.
     */
    private void addSelectedCorner(FrameLayout tab) {
        int arm = MymRpx.px(this, 12);
        int thickness = Math.max(1, MymRpx.px(this, 4));
        View horizontal = new View(this); horizontal.setBackgroundColor(primaryColor);
        FrameLayout.LayoutParams horizontalParams = new FrameLayout.LayoutParams(arm, thickness, Gravity.BOTTOM|Gravity.RIGHT);
        horizontalParams.rightMargin = MymRpx.px(this, 10); horizontalParams.bottomMargin = MymRpx.px(this, 10);
        tab.addView(horizontal, horizontalParams);
        View vertical = new View(this); vertical.setBackgroundColor(primaryColor);
        FrameLayout.LayoutParams verticalParams = new FrameLayout.LayoutParams(thickness, arm, Gravity.BOTTOM|Gravity.RIGHT);
        verticalParams.rightMargin = MymRpx.px(this, 10); verticalParams.bottomMargin = MymRpx.px(this, 10);
        tab.addView(vertical, verticalParams);
    }

    private void selectTab(int index, android.view.View target) {
        // Tapping the tab that is already selected does nothing, so no request is made again.
        if (index == selectedTab) return;
        selectedTab = index; categoryId = tabs.get(index).categoryId;
        toolbarTitle.setText(index == 0 ? parentName : tabs.get(index).name); rebuildTabs(); requestFirstPage();
    }

    /**
     * Cancels any call in flight and clears loadingPage first, because requestPage would otherwise
     * return early while an older load is pending. Paging state goes back to page 1 and the list
     * scrolls to the top.
     */
    private void requestFirstPage() {
        if (productCall != null) productCall.cancel(); loadingPage = false; pageNo = 1;
        hasMore = true; adapter.setLoadingMore(false); adapter.setEndReached(false);
        productList.scrollToPosition(0); requestPage(1, false);
    }

    /**
     * append is true for scroll paging and false when the list is replaced. The spinner shows only
     * for page 1. The skeleton shows only when page 1 starts with no products, so re-sorting a
     * filled list shows the spinner instead.
     */
    private void requestPage(final int targetPage, final boolean append) {
        if (loadingPage) return;
        loadingPage = true; setLayoutToggleLoading(true); adapter.setLoadingMore(append);
        loading.setVisibility(targetPage == 1 ? View.VISIBLE : View.GONE);
        setSkeletonVisible(targetPage == 1 && products.isEmpty());
        emptyView.setVisibility(View.GONE);
        if (productCall != null) productCall.cancel();
        // The callback captures this value. Any newer request increments the counter, so the older
        // callback sees a mismatch and ignores its result.
        final int generation = ++productRequestGeneration;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("categoryId", categoryId); params.put("keyWord", "");
        params.put("pageNo", targetPage); params.put("pageSize", PAGE_SIZE);
        params.put("isLoadSmallImage", 0); params.put("couponId", 0);
        params.put("shopBranchId", 0); params.put("sortType", sortType);
        params.put("isAsc", ascending);
        productCall = client.get("Home/GetStoreProductListLevel3", params, false,
                new MymHttpClient.ResultCallback() {
            @Override public void onResponse(int status, String body) {
                // A stale response is dropped without resetting loadingPage, because the newer
                // request owns that state.
                if (generation != productRequestGeneration) return;
                adapter.setLoadingMore(false); loadingPage = false;
                setLayoutToggleLoading(false);
                loading.setVisibility(View.GONE); setSkeletonVisible(false);
                if (status < 200 || status >= 300) { showLoadFailure(); return; }
                List<MymCateProduct> page = parseProducts(body);
                // An empty appended page is the only signal that sets hasMore to false. A short
                // page that still has items leaves paging enabled, so the end is found with one
                // more request.
                if (append && page.isEmpty()) {
                    hasMore = false; adapter.setEndReached(true); return;
                }
                // Appends go to both products and the adapter. A first page clears products and
                // passes the whole list to the adapter.
                if (append) { products.addAll(page); adapter.append(page); }
                else { products.clear(); products.addAll(page); adapter.replace(products); }
                pageNo = targetPage; hasMore = true; adapter.setEndReached(false);
                emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }
            @Override public void onFailure(IOException e) {
                // The cancel check keeps calls cancelled by onDestroy from reaching the UI, since
                // that cancellation leaves the generation unchanged. Calls replaced by a newer
                // request are already screened out by the generation check.
                if (generation == productRequestGeneration &&
                        (productCall == null || !productCall.isCanceled())) {
                    adapter.setLoadingMore(false); loadingPage = false;
                    setLayoutToggleLoading(false); loading.setVisibility(View.GONE);
                    setSkeletonVisible(false);
                    if (!isFinishing()) showLoadFailure();
                }
            }
        });
    }

    /**
     * Reads products from data or Data when that value is an array. When it is an object, the
     * array is read from its Data, data, Items or items key. Any parsing error stops quietly and
     * returns the items read so far, which may be none. An unreadable first page therefore shows
     * the empty view, and an unreadable appended page ends paging.
     */
    private List<MymCateProduct> parseProducts(String body) {
        List<MymCateProduct> result = new java.util.ArrayList<>();
        try {
            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
            JsonElement data = member(root, "data", "Data");
            JsonArray array = data != null && data.isJsonArray()
                    ? data.getAsJsonArray() : null;
            if (data != null && data.isJsonObject()) {
                JsonElement inner = member(data.getAsJsonObject(),
                        "Data", "data", "Items", "items");
                if (inner != null && inner.isJsonArray()) array = inner.getAsJsonArray();
            }
            if (array != null) {
                for (JsonElement element : array) {
                    MymCateProduct item = gson.fromJson(element, MymCateProduct.class);
                    if (item != null) result.add(item);
                }
            }
        } catch (Exception ignored) { }
        return result;
    }

    /**
     * Returns the value of the first listed key that is present and not JSON null, checking in the
     * order given. It returns null if none match.
     */
    private static JsonElement member(JsonObject object, String... names) {
        for (String name : names) {
            if (object.has(name) && !object.get(name).isJsonNull()) return object.get(name);
        }
        return null;
    }

    /**
     * The empty view appears only when nothing has loaded, so a failed next page keeps the
     * products already shown.
     */
    private void showLoadFailure() {
        if (products.isEmpty()) emptyView.setVisibility(View.VISIBLE);
        android.widget.Toast.makeText(this, "商品加载失败，请稍后重试",
                android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The cancelled call is ignored by the onFailure check. The theme callback is removed here
     * because it was registered with MymThemeManager in onCreate.
     */
    @Override protected void onDestroy() {
        if (productCall != null) productCall.cancel();
        setSkeletonVisible(false);
        if (themeCallback != null) MymThemeManager.get().removeCallback(themeCallback);
        super.onDestroy();
    }
}
