/*
 * Shows a two-pane category browser: first-level categories in the left list, and on the right a
 * horizontal tag strip, a drop-down tag grid and a list of second-level categories, each with a
 * grid of its sub-categories. getFirstCate loads the first-level list and selects the entry
 * matching currentCateId, then chains to getSecondCateData, which loads the second level for
 * currentFirstCateId and rebuilds all right-side adapters. The strip, grid and list all share
 * secondCateList, and selectedSecondCateIndex keeps them in step: scrolling the list moves the
 * strip, and tapping a tag jumps the list. Per-request generation counters drop stale responses,
 * and pulling up at the end of the list advances to the next first-level category. initView must
 * bind the views in onActivityCreated before anything else runs.
 */
package com.belsatec.app.page.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.jwenfeng.library.pulltorefresh.view.FooterView;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.torlador.app.R;
import com.torlador.app.bean.NewFirstCateBean;
import com.torlador.app.bean.NewSecondCateBean;
import com.torlador.app.customView.AutoScrollListView;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.SPUtils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.panpf.sketch.SketchImageView;

import okhttp3.Call;

@SuppressLint("ValidFragment")
public class NewCategoryFragment extends RxFragment {
    /**
     * One client instance serves the theme load and both category requests for the whole life of
     * the fragment.
     */
    private final MymHttpClient mymHttpClient = new MymHttpClient("0");
    private MymThemeManager.Callback themeCallback;
    /**
     * These are default highlight colours until the theme callback replaces them; the adapters
     * read these fields on every bind, so a notify is enough to redraw the selection in new
     * colours.
     */
    private int primaryColor = Color.parseColor("#FB1438");
    private int primaryLightColor = Color.parseColor("#1AFB1438");
    private ImageView closeHeaderView;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView thirdCateListView;
    private ImageView search_btn_vew;
    AutoScrollListView firstCateListView;
    private LinearLayout headerTitleView;
    private ImageView loginClose;
    private LinearLayout netOkView;
    private CommonAdapter firstCateAdapter;
    private CommonAdapter secondCateHeaderAdater;
    private com.zhy.adapter.recyclerview.CommonAdapter<NewSecondCateBean> secondCateTopAdater;
    private CommonAdapter fourthCateAdapter;
    private List<NewSecondCateBean> secondCateList = new ArrayList<>();
    private RecyclerView secondCateTopRecyclerView;
    private LinearLayout secondCateTopView;
    private LinearLayout secondCateHeaderView;
    private View footerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Read from SPUtils in onHiddenChanged; while it is true, showing the fragment again skips the
     * reload.
     */
    private boolean isClickTabBar;    //是否点击的tabbar
    private RelativeLayout categoryDetailTitle;    //标题
    private RelativeLayout arrowClickShowPullDownView;   //箭头
    private LinearLayout categoryDetailClose;
    private GridView secondCateHeaderGridView;
    private LoadMoreView loadMoreView;
    private CommonAdapter thirdCateAdapter;
    private View mask;
    private TextView firstCateNameView;
    private View categoryRightLoading;
    private ProgressBar categoryRightLoadingProgress;
    /**
     * Position of the highlighted second-level entry, or -1 when there is none;
     * updateSecondCategorySelection compares against it to skip redundant redraws.
     */
    private int selectedSecondCateIndex = -1;
    /**
     * True while a list scroll comes from a tag tap, so onScroll does not replace the tapped
     * selection with whatever row lands first; it is cleared when the user starts a touch scroll
     * or a new second-level load begins.
     */
    private boolean secondCategorySelectedByTap;
    /**
     * Position the strip should show; the runnable reads it when it runs, so several schedule
     * calls in one frame collapse to the latest position.
     */
    private int pendingHeaderPosition = -1;
    /**
     * Each request captures the incremented counter, and a response whose captured value no longer
     * matches is discarded. Example: load A takes generation 1, load B takes 2, and A's late
     * response sees 1 != 2 and returns without touching the views.
     */
    private int firstLoadGeneration;
    private int secondLoadGeneration;
    /**
     * A single shared instance lets removeCallbacks cancel a pending post before a new one is
     * queued.
     */
    private final Runnable syncSecondHeaderRunnable = new Runnable() {
        @Override
        public void run() {
            ensureSecondHeaderVisible(pendingHeaderPosition);
        }
    };
    /**
     * Kept so a newer request or onDestroyView can cancel the call still in flight.
     */
    private Call firstCateCall;
    private Call secondCateCall;
    int result = 0;

    /**
     * No-argument constructor for the framework to use when it recreates the fragment.
     */
    public NewCategoryFragment() {
    }

    /**
     * The String argument is not used; this behaves exactly like the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public NewCategoryFragment(String s) {
    }

    /**
     * currentCateId is stored before the view check, so when the view does not exist yet the
     * getFirstCate in onActivityCreated still selects this id. A non-numeric id throws before the
     * assignment and leaves the previous id unchanged.
     */
    public void selectCategory(String cateId) {
        try {
            currentCateId = Integer.parseInt(cateId);
            if (getView() == null) return;
            getFirstCate();
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is rescaled by MymRpx before it is returned, so later lookups in
        // initView see the scaled views.
        View view = inflater.inflate(R.layout.activity_new_category_details, container, false);
        MymRpx.scaleDesignTree(view.getContext(), view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reread on every visibility change; the stored value must be a numeric String, or the
        // cast or parseInt throws, and nothing here catches it.
        currentCateId = Integer.parseInt((String) SPUtils.getInstance().get("currentCateId", "0"));
        isClickTabBar = (boolean) SPUtils.getInstance().get("isClickTabBar", false);
        // Reloads only when the fragment becomes visible and the change did not come from a
        // tab-bar click.
        if (!hidden && !isClickTabBar) {
            getFirstCate();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Recolours the title bar, the title text and the search icon, then notifies each built
        // adapter so that selected rows re-render in the new primary colours.
        themeCallback = new MymThemeManager.Callback() {
            @Override
            public void onThemeChanged(MymThemeManager theme) {
                primaryColor = theme.primary();
                primaryLightColor = theme.primaryLight();
                categoryDetailTitle.setBackgroundColor(primaryColor);
                ((TextView) getView().findViewById(R.id.category_title_text)).setTextColor(theme.primaryText());
                search_btn_vew.setColorFilter(theme.primaryText());
                if (firstCateAdapter != null) firstCateAdapter.notifyDataSetChanged();
                if (secondCateTopAdater != null) secondCateTopAdater.notifyDataSetChanged();
                if (secondCateHeaderAdater != null) secondCateHeaderAdater.notifyDataSetChanged();
            }
        };
        // The same callback object is removed again in onDestroyView.
        MymThemeManager.get().load(getContext(), mymHttpClient, themeCallback);
        initBind();
        initPullUpFresher();
        getFirstCate();
        initBind();

    }

    /**
     * The requested first-level id. getFirstCate selects the entry with this id; if no entry
     * matches, currentFirstCateIndex keeps its previous value.
     */
    private int currentCateId;
    /**
     * Stays -1 until a first-level entry is selected; it is sent as frontendid in the second-level
     * request.
     */
    private int currentFirstCateId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private List<NewFirstCateBean> firstCateList = new ArrayList<>();

    /**
     * Index into firstCateList of the selected first-level entry; loadMore increments it to move
     * to the next category.
     */
    private int currentFirstCateIndex = 0;

    private void initFirstCateAdapter() {
        // Rebuilt after every successful first-level load, because getFirstCate assigns a new list
        // object to firstCateList. The selected row is drawn in the primary colour at 34 rpx in
        // bold, and other rows in grey at 26 rpx.
        firstCateAdapter = new CommonAdapter<NewFirstCateBean>(getContext(), R.layout.new_cate_details_left, firstCateList) {
            @Override
            protected void convert(ViewHolder viewHolder, NewFirstCateBean object, int position) {
                viewHolder.setText(R.id.left_text, object.getName());
                TextView tv = viewHolder.getView(R.id.left_text);
                if (object.isSelected()) {
                    viewHolder.setTextColor(R.id.left_text, primaryColor);
                    MymRpx.setTextRpx(tv, 34);
                    tv.getPaint().setFakeBoldText(true);
                } else {
                    viewHolder.setTextColor(R.id.left_text, Color.parseColor("#333333"));
                    MymRpx.setTextRpx(tv, 26);
                    tv.getPaint().setFakeBoldText(false);
                }
            }
        };
        // Rejects out-of-range positions, returns the right list to its top, makes the tapped
        // entry the only selected one, and updates the header name before loading its second
        // level.
        firstCateListView.setOnItemClickListener((parent, view, i, id) -> {
            if (i < 0 || i >= firstCateList.size()) return;
            thirdCateListView.setSelection(0); //跳到第一个位置
            for (int j = 0; j < firstCateList.size(); j++) {
                firstCateList.get(j).setSelected(false);
            }
            firstCateList.get(i).setSelected(true);
            currentFirstCateId = firstCateList.get(i).getId();
            currentFirstCateIndex = i;
            firstCateNameView.setText(firstCateList.get(currentFirstCateIndex).getName());
            firstCateAdapter.notifyDataSetChanged();
            // Posted so the scroll runs after the data change has been handled; it keeps one row
            // above the tapped one, so a tap on row 5 scrolls to 4, and a tap on row 0 clamps to
            // 0.
            firstCateListView.post(new Runnable() {
                @Override
                public void run() {
                    firstCateListView.smoothPositionTo(Math.max(0, i - 1), true);
                }
            });
            getSecondCateData();
        });
        firstCateListView.setAdapter(firstCateAdapter);
    }


    private void initSecondCateAdapter() {
        // The strip and the drop-down grid bind the same secondCateList and read the same selected
        // flag, so one update highlights a tag in both; unselected tags are white in the strip and
        // light grey in the grid.
        secondCateTopAdater = new com.zhy.adapter.recyclerview.CommonAdapter<NewSecondCateBean>(getContext(), R.layout.new_cate_details_right_top, secondCateList) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, NewSecondCateBean object, int position) {
                TextView tagNameView = viewHolder.getView(R.id.tag_name_view);
                tagNameView.setText(object.getName());
                if (object.isSelected()) {
                    tagNameView.setBackground(MymThemeManager.rounded(primaryLightColor, 20, 1, primaryColor, getResources().getDisplayMetrics().density));
                    tagNameView.setTextColor(primaryColor);
                } else {
                    tagNameView.setBackground(MymThemeManager.rounded(Color.WHITE, 20, 0, 0, getResources().getDisplayMetrics().density));
                    tagNameView.setTextColor(Color.parseColor("#666666"));
                }
            }
        };

        secondCateHeaderAdater = new CommonAdapter<NewSecondCateBean>(getContext(), R.layout.new_cate_details_right_header, secondCateList) {
            @Override
            protected void convert(ViewHolder viewHolder, NewSecondCateBean object, int position) {
                TextView tagNameView = viewHolder.getView(R.id.tag_name_view);
                tagNameView.setText(object.getName());
                if (object.isSelected()) {
                    tagNameView.setBackground(MymThemeManager.rounded(primaryLightColor, 20, 1, primaryColor, getResources().getDisplayMetrics().density));
                    tagNameView.setTextColor(primaryColor);
                } else {
                    tagNameView.setBackground(MymThemeManager.rounded(Color.parseColor("#EEEEEE"), 20, 0, 0, getResources().getDisplayMetrics().density));
                    tagNameView.setTextColor(Color.parseColor("#666666"));
                }
            }
        };
        // Taps in both tag views go through selectSecondCategoryFromTap, so they select and scroll
        // in the same way.
        secondCateTopAdater.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                selectSecondCategoryFromTap(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        secondCateHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid tap closes the overlay before selecting, matching the close button and
                // the mask.
                mask.setVisibility(View.GONE);
                secondCateHeaderView.setVisibility(View.GONE);
                selectSecondCategoryFromTap(position);
            }
        });
        // A horizontal layout manager is kept in a field because ensureSecondHeaderVisible queries
        // its visible range.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        secondCateTopRecyclerView.setLayoutManager(mLayoutManager);
        secondCateTopRecyclerView.setAdapter(secondCateTopAdater);
        secondCateHeaderGridView.setAdapter(secondCateHeaderAdater);
        // Matches the selected flag that getSecondCateData set on element 0, so a later update to
        // position 0 is not redrawn; an empty list gives -1, which the scheduler ignores.
        selectedSecondCateIndex = secondCateList.isEmpty() ? -1 : 0;
        scheduleSecondHeaderPosition(selectedSecondCateIndex);
    }

    /**
     * The flag is set before the jump, so the scroll callbacks that follow setSelectionFromTop do
     * not overwrite the tapped selection. Tag positions equal list rows because thirdCateAdapter
     * binds the same secondCateList.
     */
    private void selectSecondCategoryFromTap(int position) {
        if (position < 0 || position >= secondCateList.size()) return;
        secondCategorySelectedByTap = true;
        updateSecondCategorySelection(position, true);
        thirdCateListView.setSelectionFromTop(position, 0);
    }

    /**
     * The flags are changed and adapters notified only when the position differs; the strip scroll
     * is still requested for an unchanged position, so a tag that has scrolled out of view is
     * brought back.
     */
    private void updateSecondCategorySelection(int position, boolean scrollHeader) {
        if (position < 0 || position >= secondCateList.size()) return;
        if (selectedSecondCateIndex != position) {
            for (int j = 0; j < secondCateList.size(); j++) {
                secondCateList.get(j).setSelected(j == position);
            }
            if (secondCateTopAdater != null) secondCateTopAdater.notifyDataSetChanged();
            if (secondCateHeaderAdater != null) secondCateHeaderAdater.notifyDataSetChanged();
            selectedSecondCateIndex = position;
        }
        if (scrollHeader) {
            scheduleSecondHeaderPosition(position);
        }
    }

    // Defers the header scroll until the RecyclerView has laid out its items
    private void scheduleSecondHeaderPosition(int position) {
        if (secondCateTopRecyclerView == null || position < 0) return;
        pendingHeaderPosition = position;
        secondCateTopRecyclerView.removeCallbacks(syncSecondHeaderRunnable);
        secondCateTopRecyclerView.post(syncSecondHeaderRunnable);
    }

    /**
     * Scrolls only when the target is not fully visible, putting one tag before it with a small
     * offset. Example: target 6 with tags 0–4 fully visible scrolls to position 5. With no tag
     * fully visible, both finds return -1, so any valid target scrolls.
     */
    private void ensureSecondHeaderVisible(int position) {
        if (mLayoutManager == null || secondCateTopRecyclerView == null || position < 0 || position >= secondCateList.size()) {
            return;
        }
        int firstVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
        if (position < firstVisibleItem || position > lastVisibleItem) {
            int scrollToPosition = Math.max(0, position - 1);
            mLayoutManager.scrollToPositionWithOffset(scrollToPosition, MymRpx.px(getContext(), 8));
        }
    }

    private void initThirdCateAdapter() {
        // Builds one list row per second-level entry: the title opens that category's shop list
        // with index -1, and the embedded grid lists its sub-categories.
        thirdCateAdapter = new CommonAdapter<NewSecondCateBean>(getContext(), R.layout.new_cate_details_right_bottom, secondCateList) {
            @Override
            protected void convert(ViewHolder viewHolder, NewSecondCateBean object, int position) {
                viewHolder.setText(R.id.title, object.getName());
                viewHolder.setOnClickListener(R.id.main_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MymCateShopListActivity.open(getContext(), object, -1);
                    }
                });
                List<NewSecondCateBean.SubCategories> subCategories = object.getSubCategories();
                // A new inner adapter is created on every row bind; the field only ever refers to
                // the one built most recently.
                fourthCateAdapter = new CommonAdapter<NewSecondCateBean.SubCategories>(getContext(), R.layout.new_cate_details_right_bottom_sub, subCategories) {
                    @Override
                    protected void convert(ViewHolder viewHolder, NewSecondCateBean.SubCategories subCategory, int position) {
                        SketchImageView icon = viewHolder.getView(R.id.icon);
                        // RGB_565 decodes icons at two bytes per pixel with no alpha, which halves
                        // bitmap memory compared with ARGB_8888.
                        Picasso.with(getContext()).load(subCategory.getIcon())
                                .config(Bitmap.Config.RGB_565)
                                .into(icon);
                        viewHolder.setText(R.id.text_name, subCategory.getName());
                        viewHolder.setOnClickListener(R.id.main, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the parent second-level entry together with the
                                // sub-category's index within that entry's grid.
                                MymCateShopListActivity.open(getContext(), object, position);
                            }
                        });
                    }
                };
                ((MyGridView) viewHolder.getView(R.id.gridView)).setAdapter(fourthCateAdapter);
            }
        };


        // Keeps the tag strip in step with the row at the top of the list while the user scrolls.
        thirdCateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll means the user has taken over, so the tap flag is cleared and the
                // selection follows the first visible row at once.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    secondCategorySelectedByTap = false;
                    updateSecondCategorySelection(view.getFirstVisiblePosition(), true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while a tap-driven jump is settling, and for the footer row, whose index
                // equals the list size.
                if (secondCategorySelectedByTap) return;
                if (firstVisibleItem < 0 || firstVisibleItem >= secondCateList.size()) return;
                updateSecondCategorySelection(firstVisibleItem, true);
            }
        });

        // This method runs on every second-level load, so the footer from the last load, kept in
        // footerView, is removed before a new one is added.
        View view = footerView;
        if (view != null) {
            thirdCateListView.removeFooterView(view);
        }
        // A footer is added only when a next first-level category exists; it is added before
        // setAdapter, which older ListView versions require.
        if (currentFirstCateIndex < firstCateList.size() - 1) {
            footerView = footerView();
            thirdCateListView.addFooterView(footerView);
        }
        thirdCateListView.setAdapter(thirdCateAdapter);

    }


    private void initPullUpFresher() {
        if (loadMoreView == null) {
            loadMoreView = new LoadMoreView(getContext());
        }
        // Pull-down refresh is disabled; the layout is used only for pull-up, which advances to
        // the next first-level category.
        pullToRefreshLayout.setCanRefresh(false);
        pullToRefreshLayout.setFooterView(loadMoreView);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                // The load-more state ends at once, because the next category loads through
                // getSecondCateData and its own spinner.
                pullToRefreshLayout.finishLoadMore();
                Log.e("加载更多", "加载更多");
                // At the last first-level category there is nothing to advance to, so the pull
                // does nothing.
                if (currentFirstCateIndex >= firstCateList.size() - 1) {
                    return;
                }
                thirdCateListView.setSelection(0); //跳到第一个位置
                for (int j = 0; j < firstCateList.size(); j++) {
                    firstCateList.get(j).setSelected(false);
                }
                // Example: with five categories and index 2, the index becomes 3, entry 3 is
                // selected, and the left list scrolls to keep row 2 above it.
                currentFirstCateIndex++;
                firstCateList.get(currentFirstCateIndex).setSelected(true);
                currentFirstCateId = firstCateList.get(currentFirstCateIndex).getId();
                firstCateNameView.setText(firstCateList.get(currentFirstCateIndex).getName());
                firstCateAdapter.notifyDataSetChanged();


                firstCateListView.post(new Runnable() {
                    @Override
                    public void run() {
                        firstCateListView.smoothPositionTo(currentFirstCateIndex - 1, true);
                    }
                });
                getSecondCateData();
            }
        });
    }


    private View footerView() {
        // Inflated fresh on each call with no parent; the tag lets initThirdCateAdapter find and
        // remove it on the next rebuild.
        View view = getLayoutInflater().inflate(R.layout.new_cate_load_more_text_layout, null);
        view.setTag("loadmore");
        TextView tv = view.findViewById(R.id.text);
        if (currentFirstCateIndex < firstCateList.size() - 1) {
            // The text names the next first-level category, the one that loadMore will switch to.
            tv.setText("向上拉继续浏览  " + firstCateList.get(currentFirstCateIndex + 1).getName());
        }
        return view;
    }


    private void getFirstCate() {
        // The generation is taken first so that every response can be checked against it; the list
        // field keeps the current entries until a successful response replaces it.
        final int loadGeneration = ++firstLoadGeneration;
        showRightLoading(true);
        // Any earlier first-level request is cancelled so that only the newest one can complete.
        if (firstCateCall != null) {
            firstCateCall.cancel();
        }
        firstCateCall = mymHttpClient.get("Home/GetCateFrontendAllCategories", Collections.emptyMap(), false, new MymHttpClient.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                // A failure from a superseded request leaves the spinner alone, because a newer
                // request still owns it.
                if (loadGeneration == firstLoadGeneration) {
                    showRightLoading(false);
                }
                Log.e("MYM分类", "一级分类加载失败", e);
            }

            @Override
            public void onResponse(int code, String body) {
                // Responses from superseded requests are ignored
                if (!isAdded() || loadGeneration != firstLoadGeneration) return;
                // Any non-2xx status hides the spinner and leaves the list empty, with no adapter
                // rebuilt.
                if (code < 200 || code >= 300) {
                    showRightLoading(false);
                    return;
                }
                Log.e("获取新一级分类", body);
                HttpResponse.NewFirstCateBeanResponse firstCateBeanResponse = GsonUtil.getGson().fromJson(body, HttpResponse.NewFirstCateBeanResponse.class);
                // A null body, missing data or an empty list ends the load, so the index lookups
                // below always see at least one entry.
                if (firstCateBeanResponse == null || firstCateBeanResponse.data == null || firstCateBeanResponse.data.isEmpty()) {
                    showRightLoading(false);
                    return;
                }
                firstCateList = new ArrayList<>(firstCateBeanResponse.data);
                // Finds the entry whose id equals currentCateId; if none matches, for example on a
                // first load with id 0 and no entry 0, the index keeps its prior value, or becomes
                // 0 when that value is past the end of the new list.
                if (currentFirstCateIndex >= firstCateList.size()) {
                    currentFirstCateIndex = 0;
                }
                for (int i = 0; i < firstCateList.size(); i++) {
                    if (firstCateList.get(i).getId() == currentCateId) {
                        currentFirstCateIndex = i;
                        break;
                    }
                }
                firstCateList.get(currentFirstCateIndex).setSelected(true);
                currentFirstCateId = firstCateList.get(currentFirstCateIndex).getId();
                Log.e("currentFirstCateIndex", currentFirstCateIndex + "");
                firstCateNameView.setText(firstCateList.get(currentFirstCateIndex).getName());
                // The adapter is built only after the list is filled and the selection set, then
                // the second-level load follows for the chosen id.
                initFirstCateAdapter();
                getSecondCateData();

            }
        });

    }


    /**
     * Wires the search button and the drop-down overlay: the arrow opens the mask and tag grid,
     * and the close button, the mask or a grid tap hides both.
     */
    private void initBind() {
        search_btn_vew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when the fragment is no longer attached and has no context.
                if (getContext() != null) {
                    MymHistorySearchActivity.open(getContext());
                }
            }
        });

        arrowClickShowPullDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.setVisibility(View.VISIBLE);
                secondCateHeaderView.setVisibility(View.VISIBLE);
            }
        });
        closeHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.setVisibility(View.GONE);
                secondCateHeaderView.setVisibility(View.GONE);
            }
        });


        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.setVisibility(View.GONE);
                secondCateHeaderView.setVisibility(View.GONE);
            }
        });


    }


    private void getSecondCateData() {
        // Clears the tap flag so that scroll syncing works for the new list, then takes a
        // generation so earlier responses are dropped.
        secondCategorySelectedByTap = false;
        final int loadGeneration = ++secondLoadGeneration;
        showRightLoading(true);
        if (secondCateCall != null) {
            secondCateCall.cancel();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        // The selected first-level id is the only query parameter; it is -1 if nothing has been
        // selected yet.
        map.put("frontendid", currentFirstCateId);
        secondCateCall = mymHttpClient.get("Home/GetCateFrontendSubCategories", map, false, new MymHttpClient.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                // As with the first-level load, only the current generation may hide the spinner.
                if (loadGeneration == secondLoadGeneration) {
                    showRightLoading(false);
                }
                Log.e("MYM分类", "二三级分类加载失败", e);
            }

            @Override
            public void onResponse(int code, String body) {
                // Drops responses that arrive after the fragment is detached or after a newer
                // request has started.
                if (!isAdded() || loadGeneration != secondLoadGeneration) return;
                if (code < 200 || code >= 300) {
                    showRightLoading(false);
                    return;
                }
                Log.e("二级分类数据", body);
                HttpResponse.NewSecondCateBeanResponse beanResponse = GsonUtil.getGson().fromJson(body, HttpResponse.NewSecondCateBeanResponse.class);
                // An empty result still rebuilds both adapters on a new empty list, so the
                // previous category's tags and rows do not stay on screen.
                if (beanResponse == null || beanResponse.data == null || beanResponse.data.isEmpty()) {
                    secondCateList = new ArrayList<>();
                    initSecondCateAdapter();
                    initThirdCateAdapter();
                    showRightLoading(false);
                    return;
                }
                // The field must be reassigned before the rebuild because both init methods bind
                // secondCateList; entry 0 is marked to match the index that initSecondCateAdapter
                // sets.
                secondCateList = beanResponse.data;
                secondCateList.get(0).setSelected(true);
                initSecondCateAdapter();
                initThirdCateAdapter();
                showRightLoading(false);

            }
        });
    }

    private void showRightLoading(boolean visible) {
        // Does nothing when detached or before initView has bound the overlay.
        if (!isAdded() || categoryRightLoading == null) return;
        categoryRightLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Raised above its siblings so that it covers the right pane; the spinner is tinted
            // with the current primary colour each time it is shown.
            categoryRightLoading.bringToFront();
            if (categoryRightLoadingProgress != null) {
                categoryRightLoadingProgress.getIndeterminateDrawable().setColorFilter(primaryColor,
                        PorterDuff.Mode.SRC_IN);
            }
        }
    }


    /**
     * Pull-up footer for the refresh layout; it only records whether loading is in progress, and
     * the progress callbacks draw nothing.
     */
    class LoadMoreView extends FrameLayout implements FooterView {

        private ProgressBar arrow;
        private TextView tv;
        public boolean isLoading = false;

        /**
         * Only this constructor calls init, after chaining to the three-argument one, so the
         * footer content is inflated only on this path.
         */
        public LoadMoreView(Context context) {
            this(context, null);
            init(context);
        }

        public LoadMoreView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LoadMoreView(Context context, @Nullable AttributeSet attrs, int
                defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        private void init(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent and then added as this frame's child.
            View rootView = inflater.inflate(R.layout.pull_footer, null);
            addView(rootView);

            arrow = (ProgressBar) rootView.findViewById(R.id.header_arrow);
            tv = (TextView) rootView.findViewById(R.id.header_tv);

        }


        @Override
        public void begin() {
        }

        @Override
        public void progress(float progress, float all) {

        }

        @Override
        public void finishing(float progress, float all) {

        }

        @Override
        public View getView() {
            return this;
        }


        @Override
        public void loading() {
            // Set by the refresh layout when loading starts, and reset to false by normal().
            isLoading = true;
        }

        @Override
        public void normal() {
            isLoading = false;
        }
    }


    @Override
    public void onDestroyView() {
        // Cancels the pending strip scroll so it cannot run against a destroyed view, and resets
        // the selection state so a recreated view starts with nothing highlighted.
        if (secondCateTopRecyclerView != null) {
            secondCateTopRecyclerView.removeCallbacks(syncSecondHeaderRunnable);
        }
        pendingHeaderPosition = -1;
        selectedSecondCateIndex = -1;
        secondCategorySelectedByTap = false;
        // Cancelling both calls and clearing them stops later callbacks from starting work for
        // views that no longer exist.
        if (firstCateCall != null) {
            firstCateCall.cancel();
            firstCateCall = null;
        }
        if (secondCateCall != null) {
            secondCateCall.cancel();
            secondCateCall = null;
        }
        // Unregistered so the theme manager stops calling back into views that have been
        // destroyed.
        if (themeCallback != null) {
            MymThemeManager.get().removeCallback(themeCallback);
            themeCallback = null;
        }
        super.onDestroyView();
    }

    /**
     * Requires getView() to be non-null, so it may run only after onCreateView has returned, as it
     * does from onActivityCreated.
     */
    private void initView() {
        search_btn_vew = getView().findViewById(R.id.search_btn_vew);
        firstCateNameView = getView().findViewById(R.id.first_cate_name_view);
        closeHeaderView = getView().findViewById(R.id.close_header_view);
        mask = getView().findViewById(R.id.mask);
        secondCateHeaderView = getView().findViewById(R.id.second_cate_header_view);
        secondCateHeaderGridView = getView().findViewById(R.id.gridView);
        categoryDetailTitle = getView().findViewById(R.id.category_detail_title);
        categoryDetailClose = getView().findViewById(R.id.category_detail_close);
        loginClose = getView().findViewById(R.id.login_close);
        headerTitleView = getView().findViewById(R.id.header_title_view);
        netOkView = getView().findViewById(R.id.net_ok_view);
        firstCateListView = getView().findViewById(R.id.left);
        secondCateTopView = getView().findViewById(R.id.second_cate_top_view);
        secondCateTopRecyclerView = getView().findViewById(R.id.second_cate_top_recycler_view);
        arrowClickShowPullDownView = getView().findViewById(R.id.arrow_click_show_pull_down_view);
        pullToRefreshLayout = getView().findViewById(R.id.pullToRefreshLayout);
        thirdCateListView = getView().findViewById(R.id.third_cate_list_view);
        categoryRightLoading = getView().findViewById(R.id.category_right_loading);
        categoryRightLoadingProgress = getView().findViewById(R.id.category_right_loading_progress);
    }
}
