/*
 * Shows a three-level category browser: a left list of first-level categories, a horizontal tab
 * strip plus a pop-down grid of second-level categories, and a section list with one row per
 * second-level category and a grid of its sub-categories. onCreate binds the views, then
 * getFirstCate fetches the first-level list, selects the entry at currentFirstCateIndex and calls
 * getSecondCateData, which fetches that category's children and rebuilds the tab, grid and section
 * adapters. The tab strip, grid and section list all read secondCateList and its selected flags,
 * so a tap or a scroll marks one entry and refreshes both tab adapters. Pulling up at the end of
 * the sections moves on to the next first-level category.
 */
package com.torlador.app.view.categoryDetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.squareup.picasso.Picasso;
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
import com.torlador.app.utils.T;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewCategoryDetails extends AppCompatActivity {
    private TextView firstCateNameView;
    private ImageView closeHeaderView;
    private View mask;
    private LinearLayout secondCateHeaderView;
    private GridView secondCateHeaderGridView;
    private RelativeLayout categoryDetailTitle;
    private LinearLayout categoryDetailClose;
    private ImageView loginClose;
    private LinearLayout headerTitleView;
    private LinearLayout netOkView;
    private AutoScrollListView firstCateListView;
    private LinearLayout secondCateTopView;
    private RecyclerView secondCateTopRecyclerView;
    private RelativeLayout arrowClickShowPullDownView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Both tab adapters are recreated on every successful second-level load; fourthCateAdapter
     * only holds the sub-category adapter built most recently by a section row.
     */
    private CommonAdapter firstCateAdapter;
    private CommonAdapter secondCateHeaderAdater;
    private CommonAdapter fourthCateAdapter;
    private CommonAdapter thirdCateAdapter;
    private com.zhy.adapter.recyclerview.CommonAdapter<NewSecondCateBean> secondCateTopAdater;
    private List<NewFirstCateBean> firstCateList =new ArrayList<>();
    /**
     * Replaced by each successful second-level load, after which all three list adapters are
     * rebuilt over the new list; its indices match the tab strip, the grid and the section rows
     * one to one.
     */
    private List<NewSecondCateBean> secondCateList=new ArrayList<>();
    /**
     * Absolute horizontal scroll offset of the tab strip in pixels, kept current by onScrolled and
     * subtracted from getPositionXDistance to get a scroll delta.
     */
    private int totalScrollX =0;
    /**
     * False while the section list is touch-scrolling or flinging and true once it is idle;
     * left-list taps are ignored while it is false.
     */
    private boolean canClickLeftCate=true;
    private ListView thirdCateListView;
    /**
     * Set for 500 ms after a tab or grid tap so that the onScroll calls caused by setSelection do
     * not override the tapped selection with the first visible row.
     */
    private boolean isClick=false;
    private LinearLayoutManager mLayoutManager;
    private View footerView;
    private LoadMoreView loadMoreView;
    /**
     * Stays -1 until first-level data arrives; getSecondCateData compares each reply against it to
     * drop replies for a category that is no longer selected.
     */
    private int currentFirstCateId=-1;
    /**
     * Index of the selected first-level category; it starts at 0, so the first loaded entry is
     * selected, and it decides whether a footer is added and whether pull-up can advance.
     */
    private int currentFirstCateIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because every later step uses the view fields; getFirstCate runs
        // last because its callback builds adapters over those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_category_details);
        initView();
        initBind();
        initPullUpFresher();
        getFirstCate();
    }

    /**
     * Called once per successful first-level load, after firstCateList has been filled.
     */
    private void initFirstCateAdapter() {
        firstCateAdapter = new CommonAdapter<NewFirstCateBean>(this,R.layout.new_cate_details_left,firstCateList) {
            @Override
            protected void convert(ViewHolder holder, NewFirstCateBean cate, int position) {
                holder.setText(R.id.left_text,cate.getName());
                TextView textView = holder.getView(R.id.left_text);

                // The selected entry is drawn larger, bold and in the accent colour; every other
                // entry is reset, because list rows are recycled and may still carry the selected
                // style.
                if(cate.isSelected()){
                    holder.setTextColor(R.id.left_text, Color.parseColor("#ed5c2d"));
                    textView.setTextSize(18);
                    textView.getPaint().setFakeBoldText(true);
                }else {
                    holder.setTextColor(R.id.left_text, Color.parseColor("#333333"));
                    textView.setTextSize(13);
                    textView.getPaint().setFakeBoldText(false);
                }
            }
        };
        firstCateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps during a touch-scroll or fling of the section list are dropped.
                if(!canClickLeftCate){
                    return;
                }
                // Resets the section list to its top so the new category's sections start from the
                // beginning.
                thirdCateListView.setSelection(0);

                // Clearing every flag before setting one keeps exactly one first-level entry
                // selected.
                for(int i=0;i<firstCateList.size();i++){
                    firstCateList.get(i).setSelected(false);
                }

                firstCateList.get(position).setSelected(true);
                currentFirstCateId=firstCateList.get(position).getId();
                currentFirstCateIndex=position;
                firstCateNameView.setText(firstCateList.get(position).getName());
                firstCateAdapter.notifyDataSetChanged();

                // Posted so it runs on a later pass of the UI thread, after this handler returns;
                // it is given the index before the tapped one, e.g. 4 for a tap on row 5, and -1
                // for a tap on row 0.
                firstCateListView.post(new Runnable() {
                    @Override
                    public void run() {
                        firstCateListView.smoothPositionTo(position-1,true);
                    }
                });


                // Loads the second-level data for the id stored above; the reply rebuilds the tabs
                // and sections.
                getSecondCateData();
            }
        });
        firstCateListView.setAdapter(firstCateAdapter);
    }

    /**
     * Gives the offset of the tab at index: its left edge plus totalScrollX when it is attached,
     * otherwise the summed widths of the attached tabs before index, so an index of 0 gives 0.
     * A tab that is not attached to the RecyclerView adds nothing.
     */
    private int getPositionXDistance(int index){
        Common.dip2px(this,10f);
        // findViewByPosition gives null for tabs that are not laid out, which sends the
        // calculation to the fallback loop.
        View target = mLayoutManager.findViewByPosition(index);
        if(target!=null){
            // getLeft is measured from the strip's visible edge, so adding the scroll offset gives
            // the distance from the strip's start; e.g. left 120 with totalScrollX 300 gives 420,
            // and callers subtract 300 again to scroll by 120.
            return target.getLeft()+totalScrollX;
        }
        int distance=0;
        for(int i=0;i<index;i++){
            View child = mLayoutManager.findViewByPosition(i);
            if(child!=null){
                distance=distance+child.getWidth();
            }
        }


        return distance;
    }

    /**
     * Runs after each second-level load; it requires secondCateList to be filled and creates
     * mLayoutManager, which getPositionXDistance needs, so no tab scroll can be computed before
     * the first run.
     */
    private void initSecondCateAdapter() {
        secondCateTopAdater = new com.zhy.adapter.recyclerview.CommonAdapter<NewSecondCateBean>(this,R.layout.new_cate_details_right_top,secondCateList) {

            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, NewSecondCateBean secondCateBean, int position) {
                TextView tagView = (TextView) holder.getView(R.id.tag_name_view);
                tagView.setText(secondCateBean.getName());

                // The strip and grid use the same selected style and differ only in the unselected
                // background.
                if(secondCateBean.isSelected()){
                    tagView.setBackgroundResource(R.drawable.radius_200_white_border_tag);
                    tagView.setTextColor(Color.parseColor("#ea3021"));
                }else {
                    tagView.setBackgroundResource(R.drawable.radius_200_white_tag);
                    tagView.setTextColor(Color.parseColor("#666666"));
                }
            }
        };

        secondCateHeaderAdater = new CommonAdapter<NewSecondCateBean>(this,R.layout.new_cate_details_right_header,secondCateList) {
            @Override
            protected void convert(ViewHolder holder, NewSecondCateBean secondCateBean, int position) {
                TextView tagView = (TextView) holder.getView(R.id.tag_name_view);
                tagView.setText(secondCateBean.getName());

                if(secondCateBean.isSelected()){
                    tagView.setBackgroundResource(R.drawable.radius_200_white_border_tag);
                    tagView.setTextColor(Color.parseColor("#ea3021"));
                }else {
                    tagView.setBackgroundResource(R.drawable.radius_200_grey_tag);
                    tagView.setTextColor(Color.parseColor("#666666"));
                }
            }
        };

        secondCateTopRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads the absolute offset instead of summing dx, so the value stays correct even
                // if some scroll events are missed.
                totalScrollX=recyclerView.computeHorizontalScrollOffset();
            }
        });

        secondCateTopAdater.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                isClick=true;
                // The Handler is created on the UI thread, so the reset runs there 500 ms later,
                // after the list has settled from setSelection.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClick=false;
                    }
                },500);

                // Clearing every flag before setting one keeps exactly one second-level tab
                // selected.
                for(int i=0;i<secondCateList.size();i++){
                    secondCateList.get(i).setSelected(false);
                }
                secondCateList.get(position).setSelected(true);
                secondCateTopAdater.notifyDataSetChanged();
                secondCateHeaderAdater.notifyDataSetChanged();

                // The delta equals the tapped tab's current distance from the strip's left edge,
                // so the smooth scroll brings that tab to the left edge.
                secondCateTopRecyclerView.smoothScrollBy(getPositionXDistance(position) - totalScrollX,0);
                // Section rows are in the same order as the tabs, so the tab index is also the row
                // to jump to.
                thirdCateListView.setSelection(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // A grid tap closes the mask and the pop-down panel, then selects and scrolls exactly like
        // a tab tap.
        secondCateHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                mask.setVisibility(View.GONE);

                isClick=true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClick=false;
                    }
                },500);

                secondCateHeaderView.setVisibility(View.GONE);
                for(int i=0;i<secondCateList.size();i++){
                    secondCateList.get(i).setSelected(false);
                }
                secondCateList.get(position).setSelected(true);
                secondCateTopAdater.notifyDataSetChanged();
                secondCateHeaderAdater.notifyDataSetChanged();

                secondCateTopRecyclerView.smoothScrollBy(getPositionXDistance(position)-totalScrollX,0);
                thirdCateListView.setSelection(position);
            }
        });

        // Horizontal so the tabs form one scrollable row; getPositionXDistance asks this manager
        // for each tab's view.
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondCateTopRecyclerView.setLayoutManager(mLayoutManager);
        secondCateTopRecyclerView.setAdapter(secondCateTopAdater);
        secondCateHeaderGridView.setAdapter(secondCateHeaderAdater);

    }

    /**
     * Builds the section list: each row shows a second-level title that opens the products screen
     * and a grid of that category's sub-categories; it also sets the footer for the next
     * first-level category.
     */
    private void initThirdCateAdapter(){
        thirdCateAdapter = new CommonAdapter<NewSecondCateBean>(this,R.layout.new_cate_details_right_bottom,secondCateList) {
            @Override
            protected void convert(ViewHolder holder, NewSecondCateBean secondCateBean, int i) {
                holder.setText(R.id.title,secondCateBean.getName());//二级标题
                // A tap on the title opens the products screen with isClickSecondTitle true and
                // the whole second-level bean.
                holder.setOnClickListener(R.id.main_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCategoryDetails.this,NewCategoryDetailsProductsActivity.class);
                        intent.putExtra("isClickSecondTitle",true);
                        intent.putExtra("secondCate",secondCateBean);
                        startActivity(intent);
                    }
                });

                List<NewSecondCateBean.SubCategories> subCategories = secondCateBean.getSubCategories();

                // A new sub-category adapter is created on every bind of a row, because each
                // recycled row must show a different child list.
                fourthCateAdapter = new CommonAdapter<NewSecondCateBean.SubCategories>(NewCategoryDetails.this,R.layout.new_cate_details_right_bottom_sub,subCategories) {
                    @Override
                    protected void convert(ViewHolder holder, final NewSecondCateBean.SubCategories subCategory, final int position) {
                        // Picasso loads the icon asynchronously into the row's image view.
                        Picasso.with(NewCategoryDetails.this).load(subCategory.getIcon()).into((ImageView) holder.getView(R.id.tag_icon));//图片
                        holder.setText(R.id.tag_name,subCategory.getName());
                        holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(NewCategoryDetails.this,NewCategoryDetailsProductsActivity.class);
                                intent.putExtra("isClickSecondTitle",false);
                                // The tapped sub-category's index goes along with its parent bean,
                                // with isClickSecondTitle false, so the products screen can tell
                                // which sub-category was chosen.
                                intent.putExtra("position",position);
                                intent.putExtra("secondCate",secondCateBean);

                                startActivity(intent);
                            }
                        });
                    }
                };
                MyGridView gridView = (MyGridView) holder.getView(R.id.gridView);
                gridView.setAdapter(fourthCateAdapter);
            }
        };

        thirdCateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any touch-scroll or fling blocks left-list taps until the list is idle again.
                switch (scrollState){
                    case SCROLL_STATE_FLING:
                        canClickLeftCate=false;
                        break;
                    case SCROLL_STATE_IDLE:
                        canClickLeftCate=true;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        canClickLeftCate=false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // After a tab or grid tap the scroll comes from setSelection, so the selection is
                // already right and must not be changed here.
                if(isClick){return;}
                for(int i=0;i<secondCateList.size();i++){
                    secondCateList.get(i).setSelected(false);
                }
                // The first visible section row decides which tab is selected, so the tabs follow
                // the user's scrolling.
                secondCateList.get(firstVisibleItem).setSelected(true);
                secondCateTopAdater.notifyDataSetChanged();
                secondCateHeaderAdater.notifyDataSetChanged();
                // Same delta as a tab tap, so the tab of the first visible section is moved to the
                // strip's left edge.
                secondCateTopRecyclerView.smoothScrollBy(getPositionXDistance(firstVisibleItem) - totalScrollX,0);
            }
        });

        // This method runs again on each load, so the footer added last time is removed before a
        // new one is added.
        View footView = footerView;
        if(footView!=null){
            thirdCateListView.removeFooterView(footView);
        }
        // the last first-level category has no next one to load
        if(currentFirstCateIndex<firstCateList.size()-1){
            // footerView reads the entry after currentFirstCateIndex, which the check above
            // guarantees exists.
            footerView=footerView();
            thirdCateListView.addFooterView(footerView);
        }

        // The adapter is set after addFooterView because older Android versions accept footers
        // only before setAdapter.
        thirdCateListView.setAdapter(thirdCateAdapter);
    }

    /**
     * Pull-down refresh is turned off; only the pull-up gesture is used, to move to the next
     * first-level category.
     */
    private void initPullUpFresher(){
        if(loadMoreView==null){
            loadMoreView = new LoadMoreView(this);
        }
        pullToRefreshLayout.setCanRefresh(false);
        pullToRefreshLayout.setFooterView(loadMoreView);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void loadMore() {
                // Ends the load-more state at once, because the next category is fetched by
                // getSecondCateData and replaces the sections rather than adding to them.
                pullToRefreshLayout.finishLoadMore();
                Log.e("加载更多","加载更多");

                // With 5 categories, index 4 is the last one, so a pull-up there does nothing.
                if(currentFirstCateIndex>=firstCateList.size()-1){
                    return;
                }

                thirdCateListView.setSelection(0);
                for(int i=0;i<firstCateList.size();i++){
                    firstCateList.get(i).setSelected(false);
                }
                // Moves to the next category and marks only it as selected, the same steps a
                // left-list tap performs.
                currentFirstCateIndex=currentFirstCateIndex+1;
                firstCateList.get(currentFirstCateIndex).setSelected(true);
                currentFirstCateId=firstCateList.get(currentFirstCateIndex).getId();
                firstCateAdapter.notifyDataSetChanged();
                firstCateListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // currentFirstCateIndex is read when the runnable runs, which is after it
                        // has been advanced.
                        firstCateListView.smoothPositionTo(currentFirstCateIndex-1,true);
                    }
                });
                getSecondCateData();
            }
        });
    }

    /**
     * Builds the footer that names the next first-level category; the caller must ensure
     * currentFirstCateIndex + 1 is a valid index.
     */
    private View footerView(){
        Log.e("哈哈",firstCateList.get(currentFirstCateIndex+1).getName());
        View footView = getLayoutInflater().inflate(R.layout.new_cate_load_more_text_layout,null);
        footView.setTag("loadmore");
        TextView textView = footView.findViewById(R.id.text);
        textView.setText("向上拉继续浏览  "+firstCateList.get(currentFirstCateIndex+1).getName());
        return footView;
    }

    private void getFirstCate(){
        // Starts from a new empty list, so a repeated call does not add entries twice.
        firstCateList=new ArrayList<>();
        Request.getInstance().getNewFirstCate(this, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                T.showToast("网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(String result, int msgCode, String msg) throws JSONException, IOException {
                Log.e("获取新一级分类",result);
                // A non-zero msgCode shows the server's message and leaves the screen empty.
                if(msgCode!=0){
                    T.showToast(msg);
                    return;
                }
                HttpResponse.NewFirstCateBeanResponse httpResponse = GsonUtil.getGson().fromJson(result,HttpResponse.NewFirstCateBeanResponse.class);
                firstCateList.addAll(httpResponse.data);
                // Selects the entry at currentFirstCateIndex, which is 0 on first load, then shows
                // its name in the header, builds the left list and loads its children.
                firstCateList.get(currentFirstCateIndex).setSelected(true);
                currentFirstCateId=firstCateList.get(currentFirstCateIndex).getId();
                Log.e("currentFirstCateIndex",""+currentFirstCateIndex);
                firstCateNameView.setText(firstCateList.get(currentFirstCateIndex).getName());
                initFirstCateAdapter();
                getSecondCateData();
            }
        });
    }

    private void initBind() {

        // The arrow opens the pop-down grid together with the dimming mask; the close icon and a
        // tap on the mask both hide the two again.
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

    //获取新二级分类数据
    private void getSecondCateData() {
        // The id is captured at request time so the reply can be checked against the selection
        // current when it arrives.
        final int requestFirstCateId=currentFirstCateId;
        Request.getInstance().getNewSecondCateData(this, requestFirstCateId, new CommonCallback() {
            @Override
            public void onError(Exception errMsg) {
                if(requestFirstCateId==currentFirstCateId){
                    T.showToast("网络异常，请稍后重试");
                }
            }

            @Override
            public void onSuccess(String result, int msgCode, String msg) {
                Log.e("二级分类数据",result);
                // Drops stale replies: after tapping A and then B quickly, A's reply carries A's
                // id, which no longer matches currentFirstCateId, so it cannot overwrite B's
                // sections.
                if(requestFirstCateId!=currentFirstCateId){
                    return;
                }
                if(msgCode==0){
                    HttpResponse.NewSecondCateBeanResponse httpResponse = GsonUtil.getGson().fromJson(result,HttpResponse.NewSecondCateBeanResponse.class);
                    // The new list replaces the old one, its first tab is selected, and the tab
                    // and section adapters are rebuilt over it.
                    secondCateList=httpResponse.data;
                    secondCateList.get(0).setSelected(true);
                    initSecondCateAdapter();
                    initThirdCateAdapter();
                }else{
                    T.showToast(msg);
                }
            }
        });
    }

    /**
     * Only binds layout views to fields; it must finish before any other initialisation method
     * runs.
     */
    private void initView() {
        firstCateNameView = (TextView) findViewById(R.id.first_cate_name_view);
        closeHeaderView = (ImageView) findViewById(R.id.close_header_view);
        mask = (View) findViewById(R.id.mask);
        secondCateHeaderView = (LinearLayout) findViewById(R.id.second_cate_header_view);
        secondCateHeaderGridView = (GridView) findViewById(R.id.gridView);
        categoryDetailTitle = (RelativeLayout) findViewById(R.id.category_detail_title);
        categoryDetailClose = (LinearLayout) findViewById(R.id.category_detail_close);
        loginClose = (ImageView) findViewById(R.id.loginClose);
        headerTitleView = (LinearLayout) findViewById(R.id.header_title_view);
        netOkView = (LinearLayout) findViewById(R.id.net_ok_view);
        firstCateListView = (AutoScrollListView) findViewById(R.id.left);
        secondCateTopView = (LinearLayout) findViewById(R.id.second_cate_top_view);
        secondCateTopRecyclerView = (RecyclerView) findViewById(R.id.second_cate_top_recycler_view);
        arrowClickShowPullDownView = (RelativeLayout) findViewById(R.id.arrow_click_show_pull_down_view);
        pullToRefreshLayout = findViewById(R.id.pullToRefreshLayout);
        thirdCateListView = findViewById(R.id.third_cate_list_view);

    }

    /**
     * Footer given to PullToRefreshLayout; it shows pull_footer and records in isLoading whether
     * the layout reports a loading state.
     */
    class LoadMoreView extends FrameLayout implements FooterView {

        private ProgressBar arrow;
        private TextView tv;
        public boolean isLoading = false;

        /**
         * Only this constructor inflates the layout, after chaining to the three-argument
         * constructor; the other two leave the frame empty.
         */
        public LoadMoreView(Context context) {
            this(context, null);
            init(context);
        }

        public LoadMoreView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        private void init(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.pull_footer, null);
            addView(view);
            arrow = (ProgressBar) view.findViewById(R.id.header_arrow);
            tv = (TextView) view.findViewById(R.id.header_tv);
        }


        @Override
        public View getView() {
            return this;
        }

        /**
         * The pull callbacks do nothing, so the footer looks the same however far it is pulled.
         */
        @Override
        public void begin() {
        }

        @Override
        public void progress(float pullDistance, float maxDistance) {
        }

        @Override
        public void finishing(float pullDistance, float maxDistance) {
        }

        /**
         * Set by the layout when pull-up loading starts and cleared by normal when it ends.
         */
        @Override
        public void loading() {
            isLoading = true;
        }

        @Override
        public void normal() {
            isLoading = false;
        }
    }
}
