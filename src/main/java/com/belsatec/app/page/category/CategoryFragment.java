/*
 * Shows the server's product categories in a grid and opens a detail screen when an enabled
 * category is tapped. loadCategory runs once the views are found, whenever the fragment is shown
 * again, and on each RefreshCateEvent from the bus. bindCategories fills the shared categories
 * list, which the adapter, the click handler and scrollToSelectedCategory all read by position.
 * Only one request is kept in flight: a new load cancels the previous Call, and onDestroyView
 * cancels it and clears the view references so late callbacks stop early. selectCategory can run
 * before any data arrives, because the stored id is applied again after every bind.
 */
package com.belsatec.app.page.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.event.RefreshCateEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.view.categoryDetails.CategoryDetails;
import com.torlador.app.view.home.bean.CategoryModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class CategoryFragment extends RxFragment {
    private static final String TAG = "MYM_CATEGORY";

    private final MymHttpClient httpClient = new MymHttpClient("0");
    /**
     * Parallel lists rebuilt on every tap, where index i of the names matches index i of the ids;
     * the bundle gets copies of them.
     */
    private final List<String> enabledCategoryNames = new ArrayList<>();
    private final List<String> enabledCategoryIds = new ArrayList<>();
    /**
     * Cleared and refilled by each successful bind; its indexes are the grid positions used by the
     * click handler.
     */
    private final List<CategoryModel> categories = new ArrayList<>();

    private ImageView ad;
    private ImageView searchButton;
    private GridView gridView;
    private RelativeLayout categoryTitle;
    private Call categoryCall;
    private int loadGeneration;
    /**
     * Kept across reloads, so the selection is applied again after each bind; it is compared
     * against String.valueOf of each numeric id.
     */
    private String selectedCategoryId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // With no view nothing is wired, and no load starts from here.
        if (view == null) {
            return;
        }

        ad = view.findViewById(R.id.category_ad);
        gridView = view.findViewById(R.id.category);
        categoryTitle = view.findViewById(R.id.category_title);
        searchButton = view.findViewById(R.id.cate_search_btn);
        ad.setVisibility(View.GONE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "cateSearchClick");
                if (getContext() != null) {
                    MymHistorySearchActivity.open(getContext());
                }
            }
        });

        // Push the title bar below the system status bar
        if (getContext() != null) {
            // A result of 0 means the platform dimension was not found, and the title bar then
            // keeps its original layout.
            int resId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                int height = getContext().getResources().getDimensionPixelSize(resId);
                // Copying the current params keeps the width and height; setMargins then sets the
                // top margin to the status bar height and the other margins to 0.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(categoryTitle.getLayoutParams());
                params.setMargins(0, height, 0, 0);
                categoryTitle.setLayoutParams(params);
            }
        }

        loadCategory();
    }

    /**
     * Null or empty ids are ignored and the previous selection stays; before data arrives, the
     * scroll does nothing and waits for bindCategories.
     */
    public void selectCategory(String categoryId) {
        if (categoryId == null || categoryId.length() == 0) {
            return;
        }
        selectedCategoryId = categoryId;
        scrollToSelectedCategory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every time the fragment is shown, the list is fetched again and the status bar is set to
        // white.
        if (!hidden) {
            loadCategory();
            if (getActivity() != null) {
                StatusBarCompat.setStatusBarColor(getActivity(), Color.WHITE, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts until DESTROY, matching onCreate; events that arrive while
        // gridView is null are dropped by loadCategory's guard.
        RxBus.Companion.getDefault().toObservable(RefreshCateEvent.class)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    public void call(Object s) {
                        loadCategory();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
    }

    private void loadCategory() {
        // gridView is null both before the views are found and after onDestroyView, so no request
        // is made then.
        if (gridView == null) {
            return;
        }
        // Cancelling first stops an older, slower response from overwriting newer data.
        if (categoryCall != null) {
            categoryCall.cancel();
        }
        final int generation = ++loadGeneration;
        categoryCall = httpClient.get("Home/GetCateFrontendAllCategories", Collections.emptyMap(), false, new MymHttpClient.ResultCallback() {
            public void onResponse(int statusCode, String body) {
                // The callback can arrive after the fragment is detached or its view is destroyed.
                if (!isAdded() || gridView == null) {
                    return;
                }
                // Only 2xx responses are parsed; a 500, for example, shows a toast that includes
                // the code.
                if (statusCode < 200 || statusCode >= 300) {
                    showMessage("分类加载失败（" + statusCode + "）");
                    return;
                }
                try {
                    JSONObject root = new JSONObject(body);
                    // A missing success flag counts as failure; the server's msg is shown, or a
                    // default text.
                    if (!root.optBoolean("success", false)) {
                        showMessage(root.optString("msg", "分类加载失败"));
                        return;
                    }
                    bindCategories(root.optJSONArray("data"));
                } catch (Exception e) {
                    Log.e(TAG, "MYM 分类数据解析失败", e);
                    showMessage("分类数据解析失败");
                }
            }

            public void onFailure(IOException e) {
                // Cancellation also reports an IOException here; onDestroyView nulls categoryCall,
                // so failures after the view is gone stay silent.
                if (!isAdded() || generation != loadGeneration || categoryCall == null || categoryCall.isCanceled()) {
                    return;
                }
                Log.e(TAG, "MYM 分类接口请求失败", e);
                showMessage("网络连接失败，请稍后重试");
            }
        });
    }

    private void bindCategories(JSONArray array) {
        categories.clear();
        // A per-bind snapshot captured by the click listener, in the same order as categories and
        // including disabled entries.
        final ArrayList<String> categoryNames = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                CategoryModel model = new CategoryModel();
                // A missing Id becomes 0.
                model.setId(item.optInt("Id"));
                model.setName(item.optString("Name"));
                // optString returns the text "null" for a JSON null. So
                // {"Icon":null,"Image":"a.png"} gives "a.png", and null for both gives "".
                String cover = item.optString("Icon");
                if (cover.length() == 0 || "null".equalsIgnoreCase(cover)) {
                    cover = item.optString("Image");
                }
                if ("null".equalsIgnoreCase(cover)) {
                    cover = "";
                }
                model.setCoverUrl(cover);
                // A missing IsShow counts as enabled.
                model.setIsenabled(item.optBoolean("IsShow", true));
                categories.add(model);
                categoryNames.add(model.getName());
            }
        }

        MyCategoryAdapter categoryAdapter = new MyCategoryAdapter(getActivity(), categories);
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                openCategoryDetails(position, categoryNames);
            }
        });
        // Applies a selection that was made before this data arrived.
        scrollToSelectedCategory();
        // A null or empty data array leaves the grid empty and shows this notice.
        if (categories.isEmpty()) {
            showMessage("暂无分类");
        }
    }

    private void openCategoryDetails(int position, ArrayList<String> categoryNames) {
        if (position < 0 || position >= categories.size() || getActivity() == null) {
            return;
        }
        CategoryModel category = categories.get(position);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cateMenuClick", category.getName());
        MobclickAgent.onEvent(getContext(), "cateMenuClick", hashMap);

        // Rebuilt before the enabled check, so this runs even when the tapped category is
        // disabled.
        enabledCategoryNames.clear();
        enabledCategoryIds.clear();
        for (CategoryModel item : categories) {
            if (item.isenabled()) {
                enabledCategoryNames.add(item.getName());
                enabledCategoryIds.add(String.valueOf(item.getId()));
            }
        }

        // A tap on a disabled category only records the analytics event.
        if (!category.isenabled()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", category.getId());
        // This is the position in the full list, but the enabled lists skip disabled entries. With
        // A enabled, B disabled and C enabled, tapping C gives firstCateIndex 2 and the enabled
        // lists [A, C].
        bundle.putInt("firstCateIndex", position);
        bundle.putBoolean("isHome", false);
        bundle.putString("categoryName", category.getName());
        bundle.putStringArrayList("categoryNameArray", categoryNames);
        // Copies, so the next tap's clear() cannot change a bundle that was already built.
        bundle.putStringArrayList("isenabledCateNameList", new ArrayList<>(enabledCategoryNames));
        bundle.putStringArrayList("isenabledCateIdList", new ArrayList<>(enabledCategoryIds));

        android.content.Intent intent = new android.content.Intent(getActivity(), CategoryDetails.class);
        intent.putExtras(bundle);
        // Started from the host activity, so the result with request code 16 goes to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 16);
    }

    private void scrollToSelectedCategory() {
        if (gridView == null || selectedCategoryId == null || categories.isEmpty()) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            // The first category whose id text equals the stored text wins; "07" never matches id
            // 7, and with no match the grid position stays as it was.
            if (selectedCategoryId.equals(String.valueOf(categories.get(i).getId()))) {
                gridView.setSelection(i);
                return;
            }
        }
    }

    private void showMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the call makes a later onFailure return early, and clearing the views makes
        // pending callbacks skip binding.
        if (categoryCall != null) {
            categoryCall.cancel();
            categoryCall = null;
        }
        ad = null;
        searchButton = null;
        gridView = null;
        categoryTitle = null;
        super.onDestroyView();
    }
}
