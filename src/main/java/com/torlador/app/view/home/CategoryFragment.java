/*
 * Shows a category grid and one advertisement image under a title bar. The title bar is pushed
 * down by the system status bar height. Whenever onHiddenChanged reports the fragment shown, it
 * requests the category list and the ad list from Request. The category callback builds a new
 * adapter and click listener. The ad callback stores bannerList, which the ad click handler reads
 * later. A RefreshCateEvent on the RxBus reloads only the categories. Tapping an enabled category
 * starts CategoryDetails through the host activity, passing the category, its position and all
 * enabled names and ids.
 */
package com.torlador.app.view.home;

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
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.event.RefreshCateEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.view.categoryDetails.CategoryDetails;
import com.torlador.app.view.home.bean.CategoryAd;
import com.torlador.app.view.home.bean.CategoryModel;
import com.torlador.app.view.search.SearchActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class CategoryFragment extends RxFragment {
    private ImageView ad;
    private GridView mGridView;
    private ImageView cate_search_btn;
    private CategoryAd categoryAd;
    /**
     * Banner entries from the last successful ad load. It is null until then, and only the first
     * entry is shown and linked.
     */
    private List<CategoryAd> bannerList;
    private CategoryModel categoryModel;
    RelativeLayout category_title;
    /**
     * Scratch lists, rebuilt on each grid click from the enabled categories and cleared after that
     * click, so they are empty between clicks.
     */
    private List<String> isenabledCateNameList = new ArrayList<>();
    private List<String> isenabledCateIdList = new ArrayList<>();

    /**
     * Stays 0 when the platform exposes no status_bar_height dimension; in that case no top margin
     * is applied.
     */
    int statusBarHeight = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; child views are looked up in onActivityCreated, once
        // getView() returns this layout.
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ad = (ImageView) getView().findViewById(R.id.category_ad);
        mGridView = (GridView) getView().findViewById(R.id.category);

        category_title = (RelativeLayout) getView().findViewById(R.id.category_title);
        cate_search_btn = (ImageView) getView().findViewById(R.id.cate_search_btn);
        cate_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //友盟埋点
                MobclickAgent.onEvent(getContext(), "cateSearchClick");
                Intent mapIntent = new Intent();
                mapIntent.setClass(getContext(), SearchActivity.class);
                startActivity(mapIntent);
            }
        });
        // getIdentifier returns 0 when the resource is absent, hence the > 0 check below.
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
            // Copying the current layout params keeps the title's width and height. setMargins
            // then sets the top margin to the status bar height and the other three margins to 0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(category_title.getLayoutParams());
            params.setMargins(0, statusBarHeight, 0, 0);
            category_title.setLayoutParams(params);
        }
        initBind();
    }

    /**
     * Data loads here, not in onActivityCreated, so it refreshes every time the fragment is shown
     * again after being hidden. The two requests run independently and may finish in either order.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        if (!isHidden) {
            loadCategory();
            loadCategoryAd();
            // Recolours the status bar white, with the library's light-bar flag set, each time the
            // page becomes visible.
            StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#ffffff"), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription ends at DESTROY, so refresh events keep reaching loadCategory when the
        // view is recreated.
        RxBus.Companion.getDefault()
                .toObservable(RefreshCateEvent.class)
                .compose(this.<RefreshCateEvent>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Only the category menu reloads on this event; the ad image is left as it
                        // was.
                        loadCategory();
                    }
                });
    }

    private void initBind() {
        // The listener reads bannerList at click time, so it always uses the latest ad response.
        // The analytics event is logged even when the click then does nothing.
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //友盟埋点
                MobclickAgent.onEvent(getContext(), "cateAdClick");

                // Nothing to open when no ad has loaded yet or the last response had an empty data
                // array.
                if (bannerList == null || bannerList.size() == 0) return;
                String content = bannerList.get(0).getContent();
                String adName = bannerList.get(0).getName();
                // An ad with empty content opens nothing; otherwise Common.Link receives the
                // content and the ad name.
                if (content.equals("")) return;
                Common.Link(getContext(), content, adName);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking pairs onPageStart here with onPageEnd in onPause, and both use the same
        // page name.
        MobclickAgent.onPageStart("MainActivity"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
    }

    /**
     * 初始化首页分类菜单
     */
    private void loadCategory() {
        // Each successful response rebuilds the grid from scratch: a list of models and a list of
        // names with matching indices, a new adapter, and a new item click listener that captures
        // both lists.
        Request.getInstance().loadCateData(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("分类response", response);
                // Any other code only shows the server's message, and the grid keeps its previous
                // adapter.
                if (code == 0) { //请求成功
                    final List<String> cNameList = new ArrayList<>();
                    final List<CategoryModel> categoryList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    // Each entry must carry name, coverUrl, id and isenabled. A missing key makes
                    // the getter throw JSONException, which leaves onSuccess before the adapter is
                    // replaced.
                    JSONArray jsonData = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonData.length(); i++) {
                        // categoryModel is reassigned for each entry, so after the loop it points
                        // at the last category; the list keeps every entry.
                        categoryModel = new CategoryModel();
                        JSONObject obj = jsonData.getJSONObject(i);
                        categoryModel.setName(obj.getString("name"));
                        categoryModel.setCoverUrl(obj.getString("coverUrl"));
                        categoryModel.setId(obj.getInt("id"));
                        categoryModel.setIsenabled(obj.getBoolean("isenabled"));
                        categoryList.add(categoryModel);
                        cNameList.add(obj.getString("name")); //友盟埋点需要使用
                    }
                    MyCategoryAdapter adapter = new MyCategoryAdapter(getActivity(), categoryList);
                    mGridView.setAdapter(adapter);

                    // One bundle is created per load and shared by all clicks on this grid, so
                    // each launch overwrites the same keys. categoryNameArray holds every category
                    // name, enabled or not.
                    final Bundle bundle = new Bundle();
                    // The cast holds because cNameList was created as an ArrayList.
                    final ArrayList<String> categoryNameArray = (ArrayList<String>) cNameList;
                    bundle.putStringArrayList("categoryNameArray", categoryNameArray);

                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // i serves as the index into both categoryList and cNameList, which
                            // were filled in the same order.
                            int categoryId = categoryList.get(i).getId();

                            //友盟埋点
                            Map<String, String> cateAdClick = new HashMap<String, String>();
                            cateAdClick.put("cateMenuClick", cNameList.get(i));
                            MobclickAgent.onEvent(getContext(), "cateMenuClick", cateAdClick);

                            Log.e("分类id", categoryId + "");
                            // Collects the enabled categories in list order. Example: A enabled, B
                            // disabled, C enabled gives names [A, C] and ids [idA, idC]. Clicking
                            // C then sends firstCateIndex 2, its position in the full list, not 1.
                            for (int j = 0; j < categoryList.size(); j++) {
                                if (categoryList.get(j).isenabled()) {
                                    isenabledCateNameList.add(categoryList.get(j).getName());
                                    isenabledCateIdList.add(String.valueOf(categoryList.get(j).getId()));
                                }
                            }
                            // A disabled category is logged but opens nothing; the lists are still
                            // cleared below.
                            if (categoryList.get(i).isenabled()) {
                                String categoryName = categoryList.get(i).getName();
                                Intent detailsIntent = new Intent();
                                bundle.putInt("categoryId", categoryId);
                                bundle.putInt("firstCateIndex", i);
                                bundle.putBoolean("isHome", false);
                                bundle.putString("categoryName", categoryName);
                                bundle.putStringArrayList("isenabledCateNameList", (ArrayList<String>) isenabledCateNameList);
                                bundle.putStringArrayList("isenabledCateIdList", (ArrayList<String>) isenabledCateIdList);
                                detailsIntent.putExtras(bundle);
                                detailsIntent.setClass(getActivity(), CategoryDetails.class);
                                // Started through the host activity, so the result for request
                                // code 16 arrives in the activity's onActivityResult, not this
                                // fragment's.
                                getActivity().startActivityForResult(detailsIntent, 16);
                            }
                            // Clearing after every click keeps the next click from appending a
                            // second copy of the enabled names and ids.
                            isenabledCateNameList.clear();
                            isenabledCateIdList.clear();
                        }
                    });
                } else {
                    // The server's msg is shown as is for any non-zero code.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * 获取分类广告图
     */
    private void loadCategoryAd() {
        // On success bannerList is replaced by a fresh list, so the ad click handler sees the
        // latest response; a non-zero code keeps the previous list.
        Request.getInstance().getCateAd(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) { //请求成功
                    bannerList = new ArrayList<>();
                    List<String> stringlist = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonData = jsonObject.getJSONArray("data");
                    // Each entry needs id, name, imageUrl and content; otherwise getInt or
                    // getString throws and bannerList stays partly filled.
                    for (int i = 0; i < jsonData.length(); i++) {
                        categoryAd = new CategoryAd();
                        JSONObject obj = jsonData.getJSONObject(i);
                        categoryAd.setId(obj.getInt("id"));
                        categoryAd.setName(obj.getString("name"));
                        categoryAd.setImageUrl(obj.getString("imageUrl"));
                        categoryAd.setContent(obj.getString("content"));
                        stringlist.add(obj.getString("imageUrl"));
                        bannerList.add(categoryAd);
                    }
                    // Only the first banner is displayed. With an empty data array the previously
                    // loaded image stays in the view, while clicks do nothing because bannerList
                    // is empty.
                    if (bannerList.size() > 0) {
                        String adUrl = bannerList.get(0).getImageUrl();
                        // fit() scales the image to the ImageView's measured size.
                        Picasso.with(getContext()).load(adUrl).fit().into(ad);
                    }

                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });

    }

}
