/*
 * Runs a category browsing screen. A left column lists first-level categories, a horizontal strip
 * of second-level tabs has a pop-up grid with the same tabs, and a vertical list shows one row per
 * second-level category with a grid of its sub-categories. getFirstCate loads the left column and
 * picks the entry whose id matches the stored currentCateId. getSecondCateData then loads that
 * entry's children and rebuilds the strip, the grid and the list over one shared secondCateList,
 * whose selected flags drive all three. The isClick and canClickLeftCate flags keep tab taps, list
 * scrolling and left-column taps from undoing each other. Pulling up at the end of the list moves
 * to the next first-level category.
 */
package com.torlador.app.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.trello.rxlifecycle.components.support.RxFragment;
import com.torlador.app.R;
import com.torlador.app.bean.NewFirstCateBean;
import com.torlador.app.bean.NewSecondCateBean;
import com.torlador.app.common.Common;
import com.torlador.app.customView.AutoScrollListView;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.categoryDetails.NewCategoryDetailsProductsActivity;
import com.torlador.app.view.search.SearchActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import org.json.JSONException;

/**
 * 分类详情
 */
@SuppressLint("ValidFragment")
public class NewCategoryFragment extends RxFragment {

    /**
     * Left column data. getFirstCate replaces it with a new list on each load, and the left
     * adapter is then rebuilt over the new object.
     */
    private List<NewFirstCateBean> firstCateList = new ArrayList<>();
    /**
     * fourthCateAdapter is reassigned each time a row of the vertical list is bound, so it refers
     * only to the most recently built sub-category grid adapter.
     */
    private CommonAdapter firstCateAdapter, fourthCateAdapter;
    /**
     * Grid inside the pop-up panel. It is built over the same secondCateList as the strip, so
     * notifying both adapters after a flag change keeps the two views in step.
     */
    private CommonAdapter secondCateHeaderAdater;
    /**
     * Second-level data from the server. The field is reassigned on every load, and the three
     * adapters that read it are recreated right after, so none of them keeps reading the previous
     * list.
     */
    private List<NewSecondCateBean> secondCateList = new ArrayList<>();
    private AutoScrollListView firstCateListView;
    private CommonAdapter thirdCateAdapter;
    private RecyclerView secondCateTopRecyclerView;
    private PullToRefreshLayout pullToRefreshLayout;
    private ImageView search_btn_vew;
    private RelativeLayout arrowClickShowPullDownView;
    private GridView secondCateHeaderGridView;
    private TextView firstCateNameView;
    private ImageView closeHeaderView;
    private LinearLayout secondCateHeaderView;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout categoryDetailTitle;
    private LinearLayout secondCateTopView;
    private LinearLayout categoryDetailClose;
    private ImageView loginClose;
    private LinearLayout headerTitleView;
    private LinearLayout netOkView;
    private com.zhy.adapter.recyclerview.CommonAdapter<NewSecondCateBean> secondCateTopAdater;
    private ListView thirdCateListView;
    /**
     * Height in pixels of the system status bar, used as the title bar's top margin; stays 0 when
     * the system dimension is not found.
     */
    int statusBarHeight = 0;
    /**
     * Absolute horizontal scroll offset of the tab strip, refreshed by its scroll listener.
     * Positions from getPositionXDistance minus this value give relative smoothScrollBy distances.
     */
    private int totalScrollX = 0;
    /**
     * False while the vertical list is being dragged or flung, true once it is idle; left-column
     * taps are ignored while it is false.
     */
    private boolean canClickLeftCate = true;
    /**
     * Set for 500 ms after a tab or grid tap, so that the list's onScroll handler does not
     * reselect a tab from the row the list lands on.
     */
    private boolean isClick = false;
    /**
     * Id sent with the second-level request; -1 until the first-level list has loaded.
     */
    private int currentFirstCateId = -1;
    /**
     * Category id stored in SPUtils as a String, read in onHiddenChanged and matched against
     * first-level ids in getFirstCate.
     */
    private int currentCateId;
    private boolean isClickTabBar;
    /**
     * Index into firstCateList of the selected entry. It is not reset when a reload finds no
     * matching id, so the previous index is kept.
     */
    private int currentFirstCateIndex = 0;
    /**
     * The "continue" hint footer currently attached to the vertical list, or null when none is
     * attached.
     */
    private View footerView;
    /**
     * Created once in initPullUpFresher and reused if that method runs again.
     */
    private LoadMoreView loadMoreView;
    private View mask;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_new_category_details, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // SPUtils returns the stored String, or "0" when nothing is stored, which parses to 0; a
        // non-numeric value makes parseInt throw NumberFormatException.
        currentCateId = Integer.parseInt((String) SPUtils.getInstance().get("currentCateId", "0"));
        isClickTabBar = (boolean) SPUtils.getInstance().get("isClickTabBar", false);
        // Becoming hidden, or a set tab-bar flag, skips the reload. Otherwise the first-level list
        // is fetched again and reselected by the id just read.
        if (hidden || isClickTabBar) {
            return;
        }
        getFirstCate();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because getView() returns the inflated layout only after
        // onCreateView, and every view field used below is null until then.
        initView();
        //获取statusbar高度设置标题栏取轻距为statusbar高度
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
            // The existing params are copied so that the title keeps its width and height, and
            // only a top margin is added; a 63 px status bar pushes the title 63 px down.
            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(categoryDetailTitle.getLayoutParams());
            localLayoutParams.setMargins(0, statusBarHeight, 0, 0);
            categoryDetailTitle.setLayoutParams(localLayoutParams);
        }
        initBind();
        // The pull-up listener is installed before any data arrives. Its index guard returns early
        // on an empty list because size-1 is -1 and index 0 is at least that.
        initPullUpFresher();
        getFirstCate();
        initBind();
    }

    public NewCategoryFragment(String s) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 左侧一级列表
     */
    private void initFirstCateAdapter() {

        // Both branches set the colour, the size and the fake-bold flag, because recycled rows
        // keep the styling of whatever entry they showed before.
        firstCateAdapter = new CommonAdapter<NewFirstCateBean>(getContext(), R.layout.new_cate_details_left, firstCateList) {
            @Override
            protected void convert(ViewHolder holder, NewFirstCateBean newFirstCateBean, int i) {
                holder.setText(R.id.left_text, newFirstCateBean.getName());
                TextView textView = holder.getView(R.id.left_text);
                if (newFirstCateBean.isSelected()) {
                    holder.setTextColor(R.id.left_text, Color.parseColor("#ed5c2d"));
                    textView.setTextSize(18);
                    textView.getPaint().setFakeBoldText(true);

                } else {
                    holder.setTextColor(R.id.left_text, Color.parseColor("#333333"));
                    textView.setTextSize(13);
                    textView.getPaint().setFakeBoldText(false);
                }
            }
        };
        firstCateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Taps are dropped while the right list is still scrolling, as tracked by
                // canClickLeftCate.
                if (!canClickLeftCate) {
                    return;
                }
                // The right list is moved to its top before the new category's data replaces it.
                thirdCateListView.setSelection(0);
                // Clearing every flag before setting one leaves exactly one entry selected.
                for (int i = 0; i < firstCateList.size(); i++) {
                    firstCateList.get(i).setSelected(false);
                }
                firstCateList.get(position).setSelected(true);
                currentFirstCateId = firstCateList.get(position).getId();
                currentFirstCateIndex = position;
                firstCateNameView.setText(firstCateList.get(position).getName());
                firstCateAdapter.notifyDataSetChanged();
                // Posted, so the scroll runs after this click handler and the refresh requested
                // just above have been handled.
                firstCateListView.post(new Runnable() {
                    @Override
                    public void run() {
                        firstCateListView.smoothPositionTo(position - 1, true);
                    }
                });
                // Loads the second level for the new currentFirstCateId, which rebuilds the strip,
                // the pop-up grid and the list.
                getSecondCateData();
            }
        });
        firstCateListView.setAdapter(firstCateAdapter);

    }


    /**
     * Returns the left edge, in pixels, of the tab at index pos. If that tab is laid out, its
     * position in the strip is used. Otherwise it sums the widths of laid-out tabs 0 to pos-1,
     * and tabs that are not laid out are counted as 0.
     * Example: tabs 80 px wide, pos 3 gives 240.
     */
    private int getPositionXDistance(int pos) {
        float padding = Common.dip2px(getContext(), 10);
        int distance = 0;
        // findViewByPosition returns null for items that are not currently laid out, which selects
        // the summing branch below.
        View target = mLayoutManager.findViewByPosition(pos);
        if (target != null) {
            // getLeft is measured from the visible edge of the strip, so adding the scroll offset
            // gives a content position. For example, with a scroll of 100, a left of 50 and a
            // padding of 10, the result is 140.
            return totalScrollX + target.getLeft() - secondCateTopRecyclerView.getPaddingLeft();
        }
        for (int i = 0; i < pos; i++) {
            View child = mLayoutManager.findViewByPosition(i);
            if (child != null) {
                distance += child.getWidth();
            }
        }
        return distance;
    }

    /**
     * 二级
     */
    private void initSecondCateAdapter() {
        // Strip tabs: the selected one gets a bordered background and red text, the others a plain
        // white background and grey text.
        secondCateTopAdater = new com.zhy.adapter.recyclerview.CommonAdapter<NewSecondCateBean>(getContext(), R.layout.new_cate_details_right_top, secondCateList) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, NewSecondCateBean newSecondCateBean, int i) {
                TextView textView = viewHolder.getView(R.id.tag_name_view);
                textView.setText(newSecondCateBean.getName());
                if (newSecondCateBean.isSelected()) {
                    textView.setBackgroundResource(R.drawable.radius_200_white_border_tag);
                    textView.setTextColor(Color.parseColor("#ea3021"));
                } else {
                    textView.setBackgroundResource(R.drawable.radius_200_white_tag);
                    textView.setTextColor(Color.parseColor("#666666"));
                }
            }
        };
        // Pop-up grid cells use the same selection styling, except that unselected cells get a
        // grey background.
        secondCateHeaderAdater = new CommonAdapter<NewSecondCateBean>(getContext(), R.layout.new_cate_details_right_header, secondCateList) {
            @Override
            protected void convert(ViewHolder viewHolder, NewSecondCateBean newSecondCateBean, int i) {
                TextView textView = viewHolder.getView(R.id.tag_name_view);
                textView.setText(newSecondCateBean.getName());
                if (newSecondCateBean.isSelected()) {
                    textView.setBackgroundResource(R.drawable.radius_200_white_border_tag);
                    textView.setTextColor(Color.parseColor("#ea3021"));
                } else {
                    textView.setBackgroundResource(R.drawable.radius_200_grey_tag);
                    textView.setTextColor(Color.parseColor("#666666"));
                }
            }
        };
        // This method runs on every second-level load, so earlier scroll listeners are cleared
        // first; otherwise each reload would add one more listener.
        secondCateTopRecyclerView.clearOnScrollListeners();
        secondCateTopRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The absolute offset is read each time instead of summing dx, so totalScrollX
                // matches the strip even after scrollToPosition.
                totalScrollX = recyclerView.computeHorizontalScrollOffset();
            }
        });
        //二级列表的点击事件
        secondCateTopAdater.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The list's onScroll handler returns early while isClick is true, so the
                // setSelection below does not reselect a tab from the first visible row.
                isClick = true;
                // The Handler is created on the main thread here, so the reset runs there after
                // 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClick = false;
                    }
                }, 500);
                for (int i = 0; i < secondCateList.size(); i++) {
                    secondCateList.get(i).setSelected(false);
                }
                secondCateList.get(position).setSelected(true);
                secondCateTopAdater.notifyDataSetChanged();
                secondCateHeaderAdater.notifyDataSetChanged();
                // For a tab other than the first, tab p-1 is brought to the left edge so that one
                // earlier tab stays visible. With 80 px tabs, a scroll of 0 and p of 3, the strip
                // scrolls by 160.
                if (position != 0) {
                    secondCateTopRecyclerView.smoothScrollBy(getPositionXDistance(position - 1) - totalScrollX, 0);
                } else {
                    secondCateTopRecyclerView.scrollToPosition(0);
                }
                // Row indexes match tab indexes, because the vertical list is built over the same
                // secondCateList.
                thirdCateListView.setSelection(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        //头部弹出二级列表点击事件
        secondCateHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The mask and the panel are hidden first; the selection, strip scroll and list
                // jump then match the strip tap handler above.
                mask.setVisibility(View.GONE);
                isClick = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClick = false;
                    }
                }, 500);
                secondCateHeaderView.setVisibility(View.GONE);
                for (int i = 0; i < secondCateList.size(); i++) {
                    secondCateList.get(i).setSelected(false);
                }
                secondCateList.get(position).setSelected(true);
                secondCateTopAdater.notifyDataSetChanged();
                secondCateHeaderAdater.notifyDataSetChanged();
                if (position != 0) {
                    secondCateTopRecyclerView.smoothScrollBy(getPositionXDistance(position - 1) - totalScrollX, 0);
                } else {
                    secondCateTopRecyclerView.scrollToPosition(0);
                }
                thirdCateListView.setSelection(position);
            }
        });
        // A new horizontal manager is made on every rebuild; getPositionXDistance reads whichever
        // one is current.
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondCateTopRecyclerView.setLayoutManager(mLayoutManager);
        secondCateTopRecyclerView.setAdapter(secondCateTopAdater);
        secondCateHeaderGridView.setAdapter(secondCateHeaderAdater);

    }

    /**
     * 下边主页竖向滚动部分
     */
    private void initThirdCateAdapter() {

        // Each row is one second-level category: its title, plus a grid over its sub-categories.
        thirdCateAdapter = new CommonAdapter<NewSecondCateBean>(getContext(), R.layout.new_cate_details_right_bottom, secondCateList) {
            @Override
            protected void convert(ViewHolder viewHolder, final NewSecondCateBean newSecondCateBean, int i) {
                viewHolder.setText(R.id.title, newSecondCateBean.getName());
                // A title tap opens the products screen with the whole second-level bean and
                // isClickSecondTitle set to true.
                viewHolder.setOnClickListener(R.id.main_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), NewCategoryDetailsProductsActivity.class);
                        intent.putExtra("isClickSecondTitle", true);
                        intent.putExtra("secondCate", newSecondCateBean);
                        startActivity(intent);
                    }
                });
                // A new sub-category adapter is built on every bind, over the list of the bean
                // being bound.
                fourthCateAdapter = new CommonAdapter<NewSecondCateBean.SubCategories>(getContext(), R.layout.new_cate_details_right_bottom_sub, newSecondCateBean.getSubCategories()) {
                    @Override
                    protected void convert(ViewHolder viewHolder, NewSecondCateBean.SubCategories subCategories, final int position) {
                        SketchImageView icon = (SketchImageView) viewHolder.getView(R.id.icon);
                        // GIF decoding is switched on in the image view's options before the icon
                        // is displayed.
                        icon.getOptions().setDecodeGifImage(true);
                        icon.displayImage(subCategories.getIcon());
                        viewHolder.setText(R.id.name, subCategories.getName());
                        viewHolder.setOnClickListener(R.id.main, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), NewCategoryDetailsProductsActivity.class);
                                intent.putExtra("isClickSecondTitle", false);
                                // Here position is the index within this row's sub-category list,
                                // passed together with isClickSecondTitle false.
                                intent.putExtra("position", position);
                                intent.putExtra("secondCate", newSecondCateBean);
                                startActivity(intent);
                            }
                        });
                    }
                };
                MyGridView myGridView = (MyGridView) viewHolder.getView(R.id.gridView);
                myGridView.setAdapter(fourthCateAdapter);
            }
        };
        thirdCateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling and flinging both block left-column taps; only the idle state
                // allows them again.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        canClickLeftCate = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        canClickLeftCate = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        canClickLeftCate = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // During the 500 ms after a tab tap, scrolling leaves the tab selection alone.
                if (isClick) {
                    return;
                }
                for (int index = 0; index < secondCateList.size(); index++) {
                    secondCateList.get(index).setSelected(false);
                }
                // firstVisibleItem is used as an index into secondCateList, because there is one
                // list row per entry.
                secondCateList.get(firstVisibleItem).setSelected(true);
                secondCateTopAdater.notifyDataSetChanged();
                secondCateHeaderAdater.notifyDataSetChanged();
                // The first visible row picks the matching tab, and that tab is brought to the
                // left edge of the strip.
                secondCateTopRecyclerView.smoothScrollBy(getPositionXDistance(firstVisibleItem) - totalScrollX, 0);
            }
        });
        // Removes any earlier "continue" footer, so at most one is attached after each
        // rebuild.
        View tagview  = thirdCateListView.findViewWithTag("loadmore");
        if (tagview != null) {
            thirdCateListView.removeFooterView(tagview);
        }
        if (footerView != null) {
            thirdCateListView.removeFooterView(footerView);
            footerView = null;
        }
        // 最后一个一级分类没有下一个分类可以继续浏览
        if (currentFirstCateIndex < firstCateList.size() - 1) {
            // With 5 first-level entries, index 3 gets a footer naming entry 4, while index 4 gets
            // no footer.
            footerView = footerView();
            thirdCateListView.addFooterView(footerView);
        }
        // The footer is added before setAdapter; on older platform versions ListView accepts
        // footers only before its adapter is set.
        thirdCateListView.setAdapter(thirdCateAdapter);
    }






    /**
     * 尾部加载更多
     */
    private void initPullUpFresher(){
        if (loadMoreView == null) {
            loadMoreView = new LoadMoreView(getContext());
        }
        // Pull-down refresh is turned off; only the pull-up load-more gesture is used.
        pullToRefreshLayout.setCanRefresh(false);
        pullToRefreshLayout.setFooterView(loadMoreView);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                // The load-more state is finished at once, before the next category's request is
                // made, so the footer does not wait on the network.
                pullToRefreshLayout.finishLoadMore();
                Log.e("加载更多","加载更多");
                // The last entry has no next category. An empty list also returns here, because
                // size-1 is -1.
                if (currentFirstCateIndex >= firstCateList.size() - 1) {
                    return;
                }
                thirdCateListView.setSelection(0);
                for (int i = 0; i < firstCateList.size(); i++) {
                    firstCateList.get(i).setSelected(false);
                }
                // Moves one entry down and repeats the same selection steps as a left-column tap.
                currentFirstCateIndex += 1;
                firstCateList.get(currentFirstCateIndex).setSelected(true);
                currentFirstCateId = firstCateList.get(currentFirstCateIndex).getId();
                firstCateNameView.setText(firstCateList.get(currentFirstCateIndex).getName());
                firstCateAdapter.notifyDataSetChanged();
                firstCateListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // currentFirstCateIndex is read when the runnable runs, not when it is
                        // posted.
                        firstCateListView.smoothPositionTo(currentFirstCateIndex - 1, true);
                    }
                });
                getSecondCateData();
            }
        });

    }
    /**
     * Builds the hint footer naming the next first-level category; callers add it only when
     * index+1 exists. The "loadmore" tag lets initThirdCateAdapter find it and remove it on the
     * next rebuild.
     */
    private View footerView() {
        Log.e("哈哈", firstCateList.get(currentFirstCateIndex + 1).getName());
        View footerView = getLayoutInflater().inflate(R.layout.new_cate_load_more_text_layout, null);
        footerView.setTag("loadmore");
        TextView textView = footerView.findViewById(R.id.text);
        textView.setText("向上拉继续浏览  "+firstCateList.get(currentFirstCateIndex + 1).getName());
        return footerView;
    }
    /**
     * Footer view given to PullToRefreshLayout; it inflates pull_footer, and of the footer
     * callbacks only loading and normal change state, through isLoading.
     */
    class LoadMoreView extends FrameLayout implements FooterView {

        private ProgressBar arrow;
        private TextView tv;
        public boolean isLoading = false;

        public LoadMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Only this constructor calls init, so instances made with the other two constructors have
         * no inflated content, and arrow and tv stay null.
         */
        public LoadMoreView(Context context) {
            this(context, null);
            init(context);
        }

        public LoadMoreView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        private void init(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.pull_footer, null);
            this.addView(view);
            arrow = (ProgressBar) view.findViewById(R.id.header_arrow);
            tv = (TextView) view.findViewById(R.id.header_tv);
        }

        @Override
        public void begin() {
        }

        @Override
        public void finishing(float moved, float total) {
        }

        @Override
        public void progress(float moved, float total) {
        }

        @Override
        public void loading() {
            // isLoading is true from loading() until normal() is called.
            isLoading = true;
        }

        @Override
        public void normal() {
            isLoading = false;
        }

        @Override
        public View getView() {
            return this;
        }
    }

    /**
     * 一级分类
     */
    private void getFirstCate() {
        // A fresh list is used, so a reload does not append to the earlier entries. The old left
        // adapter keeps showing the previous list until initFirstCateAdapter replaces it.
        firstCateList = new ArrayList<>();
        Request.getInstance().getNewFirstCate(getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String reponse, int code, String message) throws JSONException, IOException {
                Log.e("获取新一级分类", reponse);
                HttpResponse.NewFirstCateBeanResponse newFirstCateBeanResponse = GsonUtil.getGson().fromJson(reponse, HttpResponse.NewFirstCateBeanResponse.class);
                firstCateList.addAll(newFirstCateBeanResponse.data);
                //记录主页发传过来的currentCateId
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
                // The adapter is built after the selected flag is set, so its first draw already
                // highlights the chosen entry.
                initFirstCateAdapter();
                getSecondCateData();
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });

    }

    /**
     * 点击事件函数
     */
    private void initBind() {
        //跳转到搜索界面
        search_btn_vew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        //点击展开隐藏的二级列表
        arrowClickShowPullDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask and the panel are shown together; a tap on the mask, the close button
                // or a grid cell hides both.
                mask.setVisibility(View.VISIBLE);
                secondCateHeaderView.setVisibility(View.VISIBLE);
            }
        });
        //点击关闭展开的分类列表
        closeHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mask.setVisibility(View.GONE);
                secondCateHeaderView.setVisibility(View.GONE);
            }
        });
        // A tap outside the panel, on the mask, closes it the same way as the close button.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mask.setVisibility(View.GONE);
                secondCateHeaderView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 二级分类
     */
    private void getSecondCateData() {
        // The request uses currentFirstCateId as it is when this call is made.
        Request.getInstance().getNewSecondCateData(getContext(), currentFirstCateId, new CommonCallback() {
            @Override
            public void onSuccess(String reponse, int code, String message) {
                Log.e("二级分类数据", reponse);
                // Code 0 is handled as success; any other code shows the server's message as a
                // toast and leaves the current lists in place.
                if (code == 0) {
                    HttpResponse.NewSecondCateBeanResponse newSecondCateBeanResponse = GsonUtil.getGson().fromJson(reponse, HttpResponse.NewSecondCateBeanResponse.class);
                    // The field now refers to a new list object, so the adapters are rebuilt below
                    // to read it.
                    secondCateList = newSecondCateBeanResponse.data;
                    // The first tab starts selected.
                    secondCateList.get(0).setSelected(true);
                    // The strip adapters must exist before the vertical list is rebuilt, because
                    // the list's onScroll handler notifies both of them.
                    initSecondCateAdapter();
                    initThirdCateAdapter();
                } else {
                    T.showToast(message);

                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Every lookup is made on the layout inflated in onCreateView, which getView() returns
        // only after that callback.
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
    }

}
