/*
 * Builds a home screen from two independent HTTP feeds, configurable layout modules and a paged
 * store list, and hands both to a single MymHomeAdapter, which reports taps back through the
 * Listener methods. Modules load in two steps: a config request yields a URL, and the JSON fetched
 * from that URL is split into two module lists. Store paging shares state in pageNumber, loading
 * and reachedEnd. A reload resets that state, and scrolling near the end appends the next page.
 * Views must be bound in onViewCreated before any loader runs, and onDestroyView cancels every
 * pending call and unregisters the theme callback.
 */
package com.belsatec.app.page.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.belsatec.app.adapter.MymHomeAdapter;
import com.belsatec.app.model.home.MymHomeProduct;
import com.belsatec.app.model.home.MymHomeStore;
import com.belsatec.app.model.viewmodule.MymViewModule;
import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.belsatec.app.page.store.MymShowcaseActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymPageSkeleton;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;
import com.torlador.app.view.user.AboutUsActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HomeFragment extends Fragment implements MymHomeAdapter.Listener {

    /**
     * Stores requested per page; a response shorter than this marks the last page.
     */
    private static final int PAGE_SIZE = 20;

    private final Gson gson = new Gson();
    /**
     * One client serves the theme, module and store requests; each request's Call is kept in a
     * field so it can be cancelled.
     */
    private final MymHttpClient httpClient = new MymHttpClient("0");
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView stateView;
    private TextView fixedTitle;
    private View skeletonView;
    private MymHomeAdapter adapter;
    /**
     * Latest request of each kind; starting a new one cancels the previous, and onDestroyView
     * cancels all three.
     */
    private Call storesCall;
    private Call moduleConfigCall;
    private Call moduleJsonCall;
    /**
     * Kept so the exact same instance can be removed from the theme manager in onDestroyView.
     */
    private MymThemeManager.Callback themeCallback;
    /**
     * One-based page to request next; it advances only after a full page arrives.
     */
    private int pageNumber = 1;
    /**
     * Blocks overlapping store requests; set in loadStores and cleared only in finishLoading.
     */
    private boolean loading;
    private boolean reachedEnd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mym_home, container, false);
        // The whole inflated tree is rescaled once, before onViewCreated looks up any child view.
        MymRpx.scaleDesignTree(view.getContext(), view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.mym_home_refresh);
        recyclerView = view.findViewById(R.id.mym_home_list);
        progressBar = view.findViewById(R.id.mym_home_progress);
        stateView = view.findViewById(R.id.mym_home_state);
        fixedTitle = view.findViewById(R.id.mym_home_fixed_title);
        skeletonView = view.findViewById(R.id.mym_home_skeleton);
        // Placeholder rows are built once here; loadStores and finishLoading only toggle their
        // visibility.
        MymPageSkeleton.buildHome((LinearLayout) skeletonView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        adapter = new MymHomeAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Upward or idle scrolls do nothing, and so does any scroll while a request runs
                // or after a short page ended the list.
                if (dy <= 0 || loading || reachedEnd) return;
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // Prefetches near the bottom: with 40 items the threshold is 37, so once position
                // 37 is visible the next page is requested.
                if (lastVisible >= adapter.getItemCount() - 3) {
                    loadStores(false);
                }
            }
        });
        // Pull-to-refresh reloads modules and the first store page; the spinner is cleared by
        // finishLoading when the store request ends.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadModules();
                loadStores(true);
            }
        });
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the state text retries from page one.
                loadStores(true);
            }
        });
        themeCallback = new MymThemeManager.Callback() {
            @Override
            public void onThemeChanged(MymThemeManager theme) {
                // Skips styling when the layout or adapter has not been assigned yet.
                if (refreshLayout == null || adapter == null) return;
                refreshLayout.setColorSchemeColors(theme.primary());
                fixedTitle.setBackgroundColor(theme.primary());
                fixedTitle.setTextColor(theme.primaryText());
                adapter.setTheme(theme);
            }
        };
        // Registers themeCallback so colours are applied each time the theme manager reports a
        // theme.
        MymThemeManager.get().load(view.getContext(), httpClient, themeCallback);
        loadModules();
        loadStores(true);
    }

    private void loadModules() {
        // Only the newest config request stays alive, so at most one response goes on to trigger a
        // module JSON load.
        if (moduleConfigCall != null) moduleConfigCall.cancel();
        moduleConfigCall = httpClient.get(
                "Home/GetCommunityHomeVisualConfig",
                Collections.<String, Object>emptyMap(),
                false,
                new MymHttpClient.ResultCallback() {
                    @Override
                    public void onResponse(int statusCode, String body) {
                        // Non-2xx responses, like network failures below, are ignored and leave
                        // the current modules in place.
                        if (statusCode < 200 || statusCode >= 300) return;
                        try {
                            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                            JsonObject data = root.getAsJsonObject("data");
                            // A missing data object or key yields an empty URL, which skips the
                            // second request.
                            String configUrl = data != null && data.has("communityHomeVisualConfig")
                                    ? data.get("communityHomeVisualConfig").getAsString()
                                    : "";
                            if (configUrl.length() > 0) loadModuleJson(configUrl);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                    }
                });
    }

    private void loadModuleJson(String url) {
        if (moduleJsonCall != null) moduleJsonCall.cancel();
        // The config-supplied URL goes through getAbsolute, while the other requests pass relative
        // endpoint paths to get.
        moduleJsonCall = httpClient.getAbsolute(
                url,
                Collections.<String, Object>emptyMap(),
                new MymHttpClient.ResultCallback() {
                    @Override
                    public void onResponse(int statusCode, String body) {
                        if (statusCode < 200 || statusCode >= 300) return;
                        try {
                            JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                            // A missing LModules array becomes an empty list, so replaceModules
                            // then clears both module lists.
                            JsonArray array = root.getAsJsonArray("LModules");
                            Type type = new TypeToken<List<MymViewModule>>() {}.getType();
                            List<MymViewModule> all = array == null
                                    ? Collections.<MymViewModule>emptyList()
                                    : gson.fromJson(array, type);
                            List<MymViewModule> normal = new ArrayList<>();
                            List<MymViewModule> special = new ArrayList<>();
                            for (MymViewModule module : all) {
                                // Modules whose type is 54 go to a separate list; all others keep
                                // their original order in the normal list.
                                if (module.type == 54) special.add(module);
                                else normal.add(module);
                            }
                            // Any parse failure above skips this call, so previously shown modules
                            // stay visible.
                            adapter.replaceModules(normal, special);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                    }
                });
    }

    private void loadStores(final boolean reload) {
        // A reload asked for while a request is running is dropped rather than queued, because
        // this return comes before the reset below.
        if (loading) return;
        if (reload) {
            pageNumber = 1;
            reachedEnd = false;
            if (storesCall != null) storesCall.cancel();
        }
        loading = true;
        stateView.setVisibility(View.GONE);
        // The skeleton appears only on a first load with no stores and no pull spinner, so a
        // refresh keeps the current list on screen.
        if (reload && adapter.getStoreCount() == 0 && !refreshLayout.isRefreshing()) {
            MymPageSkeleton.show(skeletonView, true);
        }
        // LinkedHashMap keeps the query parameters in insertion order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("fromLatLng", "");
        params.put("pageNo", pageNumber);
        params.put("pageSize", PAGE_SIZE);
        storesCall = httpClient.get("Home/GetDisplayStoreList", params, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                // Runs first on every response so the loading guard and indicators are reset even
                // when an error is shown.
                finishLoading();
                if (statusCode < 200 || statusCode >= 300) {
                    showError("首页加载失败（" + statusCode + "）");
                    return;
                }
                try {
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // success must be present, non-null and true; otherwise the server's msg, or a
                    // default, is shown.
                    if (!isSuccess(root)) {
                        showError(message(root));
                        return;
                    }
                    JsonObject data = root.getAsJsonObject("data");
                    JsonArray array = data == null ? null : data.getAsJsonArray("Stores");
                    Type type = new TypeToken<List<MymHomeStore>>() {}.getType();
                    List<MymHomeStore> stores = array == null
                            ? Collections.<MymHomeStore>emptyList()
                            : gson.fromJson(array, type);
                    if (reload) adapter.replaceStores(stores);
                    else adapter.appendStores(stores);
                    // With PAGE_SIZE 20, a page of 20 moves pageNumber from 1 to 2, while a page
                    // of 7 sets reachedEnd and leaves pageNumber alone, so scrolling stops
                    // requesting.
                    reachedEnd = stores.size() < PAGE_SIZE;
                    if (!reachedEnd) pageNumber++;
                    // The empty-state text shows only when the adapter holds no stores after this
                    // page is applied.
                    if (adapter.getStoreCount() == 0) {
                        stateView.setText("附近暂无门店");
                        stateView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                    // Covers a body that is not a JSON object as well as a Gson conversion error.
                    showError("首页数据解析失败");
                }
            }

            @Override
            public void onFailure(IOException exception) {
                // As with onResponse, the loading guard is cleared before any early return so
                // later loads are not blocked.
                finishLoading();
                // No error is shown while the fragment is being removed or after the call was cancelled.
                if (isRemoving()) return;
                if (storesCall != null && storesCall.isCanceled()) return;
                showError("网络连接失败，点击重试");
            }
        });
    }

    /**
     * Resets every load indicator at once, whichever one was started.
     */
    private void finishLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        MymPageSkeleton.show(skeletonView, false);
        refreshLayout.setRefreshing(false);
    }

    private void showError(String message) {
        // With no stores on screen, the state text shows the message before the toast appears,
        // so tapping it retries.
        if (stateView != null && adapter.getStoreCount() == 0) {
            stateView.setText(message == null || message.length() == 0 ? "加载失败，点击重试" : message);
            stateView.setVisibility(View.VISIBLE);
        }
        if (getContext() != null) {
            // A null or empty message falls back to the mym_load_failed string, and nothing is
            // shown while the fragment has no context.
            Toast.makeText(getContext(), message == null || message.length() == 0
                    ? getString(R.string.mym_load_failed)
                    : message, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isSuccess(JsonObject root) {
        JsonElement value = root.get("success");
        // A missing or JSON-null success counts as failure instead of throwing.
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static String message(JsonObject root) {
        JsonElement value = root.get("msg");
        // A missing or null msg gives a default retry text, which showError then displays.
        return value == null || value.isJsonNull() ? "加载失败，点击重试" : value.getAsString();
    }

    @Override
    public void onSearchClick() {
        if (getContext() != null) MymHistorySearchActivity.open(getContext());
    }

    @Override
    public void onStoreClick(MymHomeStore store) {
        // Taps are ignored while detached or when the adapter passes a null store.
        if (getContext() == null || store == null) return;
        MymShowcaseActivity.open(
                getContext(),
                store.shopBranchId,
                store.shopBranchName,
                store.shopImages,
                false,
                store.currentId);
    }

    @Override
    public void onProductClick(MymHomeProduct product) {
        // Same guard as onStoreClick; the three identifiers are passed through unchanged.
        if (getContext() == null || product == null) return;
        MymProductDetailActivity.open(
                getContext(),
                product.productId,
                product.jdSkuId,
                product.shopBranchId);
    }

    @Override
    public void onModuleClick(int type, String target) {
        // Routing by type and target is left entirely to MymNavigationRouter, which receives this
        // fragment.
        MymNavigationRouter.navigate(this, type, target);
    }

    @Override
    public void onAboutClick() {
        if (getContext() != null) startActivity(new Intent(getContext(), AboutUsActivity.class));
    }

    private void toast(String message) {
        if (getContext() != null) {
            // Unlike showError, a null message becomes empty text rather than the fallback string.
            Toast.makeText(getContext(), message == null ? "" : message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling all three requests and removing the theme callback here stops responses and
        // theme updates from reaching views that are being torn down.
        if (storesCall != null) storesCall.cancel();
        if (moduleConfigCall != null) moduleConfigCall.cancel();
        if (moduleJsonCall != null) moduleJsonCall.cancel();
        if (themeCallback != null) MymThemeManager.get().removeCallback(themeCallback);
        // Hidden before the reference is cleared, along with fixedTitle.
        MymPageSkeleton.show(skeletonView, false);
        skeletonView = null;
        fixedTitle = null;
        super.onDestroyView();
    }
}
