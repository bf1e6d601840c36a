/*
 * Drives a store home page that lists seckill products page by page, with a header of banners or a
 * single home ad and an optional floating ad. On view creation it wires the list, the refresh and
 * retry listeners and the scroll paging, registers a theme callback and calls loadAll. loadAll
 * fires three independent requests: the visual config, which leads to a second fetch of the JSON
 * at the URL it returns; the system settings, which supply the floating ad; and the first product
 * page. Product paging is guarded by the loading flag and a generation counter, so only the newest
 * request's reply is applied. The header source depends on deliverTypes, and onDestroyView cancels
 * every pending call and clears view references.
 */
package com.belsatec.app.page.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.belsatec.app.adapter.MymStoreHomeAdapter;
import com.belsatec.app.model.store.MymSeckillProduct;
import com.belsatec.app.model.viewmodule.MymModuleItem;
import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymPageSkeleton;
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

/**
 * Acts as the adapter's listener, so search, banner and product taps from list rows are routed
 * back here.
 */
public class StoreHomeFragment extends Fragment implements MymStoreHomeAdapter.Listener {
    /**
     * Sent as pagesize, and a reply with fewer items than this ends paging even if TotalPage says
     * more remain.
     */
    private static final int PAGE_SIZE = 10;

    private final Gson gson = new Gson();
    /**
     * One client is shared by the theme load and all four requests below.
     */
    private final MymHttpClient httpClient = new MymHttpClient("0");
    /**
     * Filled only by loadVisualJson, and shown as the header only while deliverTypes is zero.
     */
    private final List<MymModuleItem> visualBanners = new ArrayList<>();
    private MymStoreHomeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView stateView;
    private TextView fixedTitle;
    private SimpleDraweeView floatAdView;
    private View goTopView;
    private View skeletonView;
    /**
     * Each Call field keeps the latest request of its kind, so a reload can cancel the previous
     * one and onDestroyView can cancel all of them.
     */
    private Call productsCall;
    private Call configCall;
    private Call configJsonCall;
    private Call settingsCall;
    private MymModuleItem homeAd;
    private MymModuleItem floatAd;
    private MymThemeManager.Callback themeCallback;
    /**
     * Next page to request: it starts at 1, goes back to 1 on reset and is incremented only after
     * a reply parses.
     */
    private int pageNumber = 1;
    /**
     * Kept at MAX_VALUE until the first reply, so scroll paging is never blocked before the real
     * TotalPage is known.
     */
    private int totalPage = Integer.MAX_VALUE;
    /**
     * Bumped for every product request; callbacks compare their captured value against it, so
     * replies from superseded requests are dropped.
     */
    private int productsGeneration;
    /**
     * Zero means no deliverTypes query parameter and a visual-banner header; any other value sends
     * the filter and shows the home ad instead.
     */
    private int deliverTypes;
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mym_store_home, container, false);
        MymRpx.scaleDesignTree(view.getContext(), view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.mym_store_refresh);
        progressBar = view.findViewById(R.id.mym_store_progress);
        stateView = view.findViewById(R.id.mym_store_state);
        fixedTitle = view.findViewById(R.id.mym_store_fixed_title);
        floatAdView = view.findViewById(R.id.mym_store_float_ad);
        goTopView = view.findViewById(R.id.mym_store_go_top);
        skeletonView = view.findViewById(R.id.mym_store_skeleton);
        view.findViewById(R.id.mym_store_floating_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { onSearchClick(); }
        });
        // The skeleton container must be a LinearLayout in the layout, because of this cast.
        MymPageSkeleton.buildStore((LinearLayout) skeletonView);
        // Sizes are in design units converted by MymRpx.px, and the ad's height is copied from its
        // width so it stays square.
        ViewGroup.MarginLayoutParams adLayout = (ViewGroup.MarginLayoutParams) floatAdView.getLayoutParams();
        adLayout.width = MymRpx.px(view.getContext(), 100f);
        adLayout.height = adLayout.width;
        adLayout.rightMargin = MymRpx.px(view.getContext(), 20f);
        adLayout.bottomMargin = MymRpx.px(view.getContext(), 100f);
        floatAdView.setLayoutParams(adLayout);
        ViewGroup.MarginLayoutParams topLayout = (ViewGroup.MarginLayoutParams) goTopView.getLayoutParams();
        topLayout.width = MymRpx.px(view.getContext(), 80f);
        topLayout.height = topLayout.width;
        topLayout.rightMargin = MymRpx.px(view.getContext(), 24f);
        topLayout.bottomMargin = MymRpx.px(view.getContext(), 220f);
        goTopView.setLayoutParams(topLayout);

        RecyclerView list = view.findViewById(R.id.mym_store_list);
        // The go-top button appears once the list has scrolled 500 design units.
        final int goTopThreshold = MymRpx.px(view.getContext(), 500f);
        adapter = new MymStoreHomeAdapter(this);
        layoutManager = new LinearLayoutManager(view.getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setHasFixedSize(false);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (goTopView != null) goTopView.setVisibility(recyclerView.computeVerticalScrollOffset() >= goTopThreshold ? View.VISIBLE : View.GONE);
                // Paging only runs on downward scrolls, when no load is running and while pages
                // remain; after page 3 of 3, pageNumber is 4, which is greater than 3, so it
                // stops.
                if (dy <= 0 || loading || pageNumber > totalPage) return;
                // Prefetches when the last visible row is within three of the end; with 20 items,
                // position 17 triggers the next page.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) loadProducts(false);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { loadAll(); }
        });
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { loadAll(); }
        });
        floatAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (floatAd != null) MymNavigationRouter.navigate(StoreHomeFragment.this, floatAd.linkType, floatAd.navigationLink());
            }
        });
        goTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { list.smoothScrollToPosition(0); }
        });
        // Checks adapter and refreshLayout for null because onDestroyView clears them while the
        // theme manager may still call back; the callback is removed there too.
        themeCallback = new MymThemeManager.Callback() {
            @Override
            public void onThemeChanged(MymThemeManager themeManager) {
                if (adapter == null || refreshLayout == null) return;
                adapter.setTheme(themeManager);
                refreshLayout.setColorSchemeColors(themeManager.primary());
                fixedTitle.setBackgroundColor(themeManager.primary());
                fixedTitle.setTextColor(themeManager.primaryText());
            }
        };
        MymThemeManager.get().load(view.getContext(), httpClient, themeCallback);
        loadAll();
    }

    /**
     * The three loads run in parallel in no fixed order, and each reply re-renders only its own
     * part of the page.
     */
    private void loadAll() { loadVisualConfig(); loadSystemSettings(); loadProducts(true); }

    public void setDeliverTypes(String value) {
        // An empty or non-numeric value becomes 0, the unfiltered mode.
        int next = integer(value, 0);
        // 值未变化且已有数据时不重新加载
        if (deliverTypes == next && adapter != null && adapter.getProductCount() > 0) return;
        // The home ad came from a reply for the old filter, so it is dropped and the header is
        // re-rendered before the new page arrives.
        deliverTypes = next;
        homeAd = null;
        renderHeader();
        // Before the view exists only the value is stored, and the loadAll in onViewCreated then
        // requests with it.
        if (refreshLayout != null) loadProducts(true);
    }

    private void loadProducts(boolean reset) {
        // An append is ignored while a load runs, but a reset always proceeds and supersedes it.
        if (loading && !reset) return;
        if (reset) { pageNumber = 1; totalPage = Integer.MAX_VALUE; if (productsCall != null) productsCall.cancel(); }
        // Captured by the callbacks below to detect whether a newer request has started.
        final int generation = ++productsGeneration;
        loading = true;
        stateView.setVisibility(View.GONE);
        // The skeleton is shown only for a first load with an empty list; during pull-to-refresh
        // the refresh spinner is already visible.
        if (reset && adapter.getProductCount() == 0 && !refreshLayout.isRefreshing()) MymPageSkeleton.show(skeletonView, true);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pageno", pageNumber);
        params.put("pagesize", PAGE_SIZE);
        if (deliverTypes != 0) params.put("deliverTypes", deliverTypes);
        productsCall = httpClient.get("Home/GetStoreSeckill", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String text) {
                // A stale reply returns without touching loading, since the newer request still
                // owns that flag.
                if (generation != productsGeneration) return;
                // Runs before any status check, so every current reply ends the loading state even
                // when it fails.
                finishLoading();
                if (code < 200 || code >= 300) { showError("秒一秒加载失败（" + code + "）"); return; }
                try {
                    JsonObject root = new JsonParser().parse(text).getAsJsonObject();
                    if (!success(root)) { showError(message(root)); return; }
                    JsonObject data = object(root, "data");
                    // A missing data object or Data array yields an empty list instead of an
                    // error.
                    JsonArray array = data == null ? null : array(data, "Data");
                    Type type = new TypeToken<List<MymSeckillProduct>>() {}.getType();
                    List<MymSeckillProduct> products = array == null ? Collections.<MymSeckillProduct>emptyList() : gson.fromJson(array, type);
                    // The fallback is the current page, so a reply without TotalPage is treated as
                    // the last page.
                    totalPage = integer(data, "TotalPage", pageNumber);
                    if (reset) {
                        // Both key casings are accepted, and the ad is rebound only on reset, from
                        // the first page's reply.
                        JsonObject ad = data == null ? null : object(data, "HomeAd");
                        if (ad == null && data != null) ad = object(data, "homeAd");
                        bindHomeAd(ad);
                    }
                    if (reset) adapter.replaceProducts(products); else adapter.appendProducts(products);
                    pageNumber++;
                    // If page 1 returns 10 items with TotalPage 3, pageNumber becomes 2 and
                    // hasMore is true; if page 3 returns 4 items, hasMore is false.
                    boolean hasMore = products.size() >= PAGE_SIZE && pageNumber <= totalPage;
                    adapter.setReachedEnd(!hasMore);
                    if (!hasMore) totalPage = pageNumber - 1;
                    if (adapter.getProductCount() == 0) { stateView.setText("当前暂无秒杀商品"); stateView.setVisibility(View.VISIBLE); }
                } catch (Exception ignored) { showError("秒一秒数据解析失败"); }
            }
            @Override
            public void onFailure(IOException e) {
                if (generation != productsGeneration) return;
                finishLoading();
                // No error is shown while the fragment is being removed or when the current call
                // was cancelled.
                if (!isRemoving() && (productsCall == null || !productsCall.isCanceled())) showError("网络连接失败，点击重试");
            }
        });
    }

    private void loadVisualConfig() {
        if (configCall != null) configCall.cancel();
        configCall = httpClient.get("Home/GetCommunityHomeVisualConfig", Collections.<String, Object>emptyMap(), false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String text) {
                // Failures are silent here, and the header keeps whatever banners it already had.
                if (code < 200 || code >= 300) return;
                try {
                    JsonObject root = new JsonParser().parse(text).getAsJsonObject();
                    JsonObject data = object(root, "data");
                    // string returns an empty string for a missing key, so no second fetch is made
                    // without a URL.
                    String url = string(data, "communityHomeVisualConfig");
                    if (!url.isEmpty()) loadVisualJson(url);
                } catch (Exception ignored) {}
            }
            @Override public void onFailure(IOException e) {}
        });
    }

    private void loadVisualJson(String url) {
        if (configJsonCall != null) configJsonCall.cancel();
        configJsonCall = httpClient.getAbsolute(url, Collections.<String, Object>emptyMap(), new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String text) {
                // Skips the reply when the view has been destroyed and adapter is null.
                if (code < 200 || code >= 300 || adapter == null) return;
                try {
                    JsonObject root = new JsonParser().parse(text).getAsJsonObject();
                    JsonArray modules = array(root, "LModules");
                    List<MymModuleItem> banners = new ArrayList<>();
                    String bottomPicture = null;
                    // A missing type becomes -1 and is ignored. Datasets of type 9 modules are
                    // concatenated in module order, and for type 54 the first item's pic of the
                    // last non-empty module wins.
                    if (modules != null) for (JsonElement element : modules) {
                        JsonObject module = element.getAsJsonObject();
                        int type = integer(module, "type", -1);
                        JsonObject content = object(module, "content");
                        JsonArray dataset = content == null ? null : array(content, "dataset");
                        if (type == 9 && dataset != null) {
                            Type itemType = new TypeToken<List<MymModuleItem>>() {}.getType();
                            banners.addAll(gson.<List<MymModuleItem>>fromJson(dataset, itemType));
                        } else if (type == 54 && dataset != null && dataset.size() > 0) {
                            bottomPicture = string(dataset.get(0).getAsJsonObject(), "pic");
                        }
                    }
                    // Banners are replaced as a whole, and setBottomPicture receives null when no
                    // type 54 module was found.
                    visualBanners.clear(); visualBanners.addAll(banners); renderHeader(); adapter.setBottomPicture(bottomPicture);
                } catch (Exception ignored) {}
            }
            @Override public void onFailure(IOException e) {}
        });
    }

    /**
     * A null object gives an empty image string through string, which clears homeAd.
     */
    private void bindHomeAd(JsonObject object) {
        String img = string(object, "AdImgUrl");
        if (TextUtils.isEmpty(img)) homeAd = null;
        else { homeAd = new MymModuleItem(); homeAd.picture = img; homeAd.link = string(object, "AdNavigateUrl"); homeAd.smallProgramLink = homeAd.link; homeAd.linkType = integer(object, "AdNavigateType", 0); }
        renderHeader();
    }

    /**
     * In filtered mode the header is the single home ad or an empty list, passed with true;
     * otherwise the visual banners are passed with false.
     */
    private void renderHeader() {
        if (adapter == null) return;
        if (deliverTypes != 0) {
            if (homeAd != null) adapter.setHeader(Collections.singletonList(homeAd), true);
            else adapter.setHeader(Collections.<MymModuleItem>emptyList(), true);
        } else adapter.setHeader(visualBanners, false);
    }

    private void loadSystemSettings() {
        if (settingsCall != null) settingsCall.cancel();
        settingsCall = httpClient.get("Home/GetSysSettingData", Collections.<String, Object>emptyMap(), false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int code, String text) {
                // floatAdView is null once the view is destroyed, so a late reply is dropped.
                if (code < 200 || code >= 300 || floatAdView == null) return;
                try {
                    JsonObject root = new JsonParser().parse(text).getAsJsonObject();
                    // object tolerates a null parent, so a missing data or floatAd object yields
                    // an empty image and hides the view.
                    JsonObject data = object(object(root, "data"), "floatAd");
                    String img = string(data, "AdImgUrl");
                    if (img.isEmpty()) { floatAdView.setVisibility(View.GONE); return; }
                    floatAd = new MymModuleItem(); floatAd.picture = img; floatAd.link = string(data, "AdNavigateUrl"); floatAd.smallProgramLink = floatAd.link; floatAd.linkType = integer(data, "AdNavigateType", 0);
                    // Animations autoplay, so an animated ad image runs without further calls.
                    floatAdView.setController(Fresco.newDraweeControllerBuilder().setUri(img).setAutoPlayAnimations(true).build());
                    floatAdView.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}
            }
            @Override public void onFailure(IOException e) {}
        });
    }

    /**
     * Clearing loading here is what lets scroll paging and later non-reset loads run again.
     */
    private void finishLoading() { loading = false; if (progressBar != null) progressBar.setVisibility(View.GONE); MymPageSkeleton.show(skeletonView, false); if (refreshLayout != null) refreshLayout.setRefreshing(false); }
    /**
     * With an empty list the message goes in the state view, which retries on tap; otherwise a
     * toast is shown and the loaded products stay visible.
     */
    private void showError(String text) { if (adapter.getProductCount() == 0) { stateView.setText(text); stateView.setVisibility(View.VISIBLE); } else if (getContext() != null) Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show(); }

    @Override public void onSearchClick() { if (getContext() != null) MymHistorySearchActivity.open(getContext()); }
    @Override public void onBannerClick(MymModuleItem item) { MymNavigationRouter.navigate(this, item.linkType, item.navigationLink()); }
    @Override public void onProductClick(MymSeckillProduct product) { if (getContext() != null && product != null) MymProductDetailActivity.open(getContext(), String.valueOf(product.productId), "0", "0"); }

    @Override
    public void onDestroyView() { cancel(productsCall); cancel(configCall); cancel(configJsonCall); cancel(settingsCall); if (themeCallback != null) MymThemeManager.get().removeCallback(themeCallback); adapter = null; refreshLayout = null; progressBar = null; stateView = null; floatAdView = null; goTopView = null; MymPageSkeleton.show(skeletonView, false); skeletonView = null; fixedTitle = null; super.onDestroyView(); }
    private static void cancel(Call call) { if (call != null) call.cancel(); }
    /**
     * Only an explicit true counts as success; a missing or null success field is a failure.
     */
    private static boolean success(JsonObject object) { return object != null && object.has("success") && !object.get("success").isJsonNull() && object.get("success").getAsBoolean(); }
    /**
     * Falls back to a generic retry prompt when msg is missing or empty.
     */
    private static String message(JsonObject object) { String text = string(object, "msg"); return text.isEmpty() ? "加载失败，点击重试" : text; }
    /**
     * object and array return null for a missing key, a null parent or a value of the wrong JSON
     * type, so lookups can be chained.
     */
    private static JsonObject object(JsonObject object, String key) { JsonElement element = object == null ? null : object.get(key); return element != null && element.isJsonObject() ? element.getAsJsonObject() : null; }
    private static JsonArray array(JsonObject object, String key) { JsonElement element = object == null ? null : object.get(key); return element != null && element.isJsonArray() ? element.getAsJsonArray() : null; }
    /**
     * A missing or JSON-null value becomes an empty string; a non-primitive value makes
     * getAsString throw, which the callers' catch blocks absorb.
     */
    private static String string(JsonObject object, String key) { JsonElement element = object == null ? null : object.get(key); return element == null || element.isJsonNull() ? "" : element.getAsString(); }
    /**
     * Returns the fallback for a missing, null or non-numeric value instead of throwing.
     */
    private static int integer(JsonObject object, String key, int fallback) { try { JsonElement element = object == null ? null : object.get(key); return element == null || element.isJsonNull() ? fallback : element.getAsInt(); } catch (Exception ignored) { return fallback; } }
    private static int integer(String text, int fallback) { try { return TextUtils.isEmpty(text) ? fallback : Integer.parseInt(text); } catch (Exception ignored) { return fallback; } }
}
