/*
 * Shows the products of one category, chosen from a second-level category bean passed in the
 * intent, with a horizontal header of its sub-categories above a vertical product list that pages
 * in 20 items at a time. initData builds the header list, putting an extra "全部" entry that carries
 * the parent's category id at index 0. It then marks the starting entry and makes the first
 * request. getCateProducts fetches one page for the shared fields currentCateId, orderType, start
 * and limit: a first page replaces itemList2 and rebuilds the product adapter, while a load-more
 * page is appended to it. Header taps and sort buttons reset start to 1 and refetch; the layout
 * toggle only rebuilds the adapter over the items already held.
 */
package com.torlador.app.view.categoryDetails;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.bean.NewSecondCateBean;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.service.SearchService;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.ProductDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewCategoryDetailsProductsActivity extends AppCompatActivity {


    private RecyclerView recyclerView;


    private TextView title;


    private ImageView change;

    private LinearLayout bujuView;

    private TextView zongheView;

    private TextView xiaoliangView;

    private TextView jiageView;

    private LinearLayout categoryDetailClose;


    private LinearLayout headerTitleView;

    private TextView noProductView;

    private LinearLayout rankView;

    private FragmentManager manager;
    /**
     * True when the screen was opened from the second-level title; the header then starts on the
     * "全部" entry instead of the entry given by the position extra.
     */
    private boolean isClickSecondTitle;

    private LinearLayout jiage_box;
    private ImageView jiageUpView;
    private ImageView jiageDownView;
    private RelativeLayout categoryDetailTitle;
    private ImageView loginClose;


    /**
     * The bean's own sub-category list with the "全部" entry inserted at index 0, so each header
     * index is one more than the incoming position extra.
     */
    private List<NewSecondCateBean.SubCategories> subCategoriesList;
    /**
     * Category id sent with every product request; set from the selected header entry in initData
     * and on each header tap.
     */
    private int currentCateId;
    private int currentPosition;
    private NewSecondCateBean secondCateBean;

    private CommonAdapter headerAdapter;
    private CommonAdapter productAdapter;

    /**
     * One-based page number; incremented before a load-more request, decremented again if that
     * request fails, and reset to 1 for every new category or sort order.
     */
    private int start = 1;
    private int limit = 20;
    /**
     * Sort order sent to the server: 0 from the default button, 1 from the sales button, and 2 and
     * 3 alternating on the price button (2 lights the up arrow, 3 the down arrow).
     */
    private int orderType = 0;  //综合
    private Loading_view loading_view;

    /**
     * Holds only the page most recently received.
     */
    private List<SearchService.SearchRes.Data.Item> itemList1 = new ArrayList<>();
    /**
     * Backing list of productAdapter; after a first page it is the same list object as itemList1,
     * and load-more pages are appended to it.
     */
    private List<SearchService.SearchRes.Data.Item> itemList2 = new ArrayList<>();

    private RecyclerView recyclerView2;

    /**
     * Chooses both the item layout and the span count (2 or 1) in initProductAdapter.
     */
    private int layoutType = 0;   //0双列，1单列
    /**
     * Absolute horizontal scroll offset of the header list, refreshed on every scroll and read by
     * getPositionXDistance.
     */
    private int totalScrollX = 0;

    private boolean isLoadAllProductData = false; //数据是否全部加载完毕
    /**
     * Set while a request is in flight and cleared in both callbacks, so reaching the list end
     * cannot start a second page request at the same time.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_category_details_products);
        initView();
        // Created before initData runs, because initData calls getCateProducts, which shows this
        // dialog straight away.
        loading_view = new Loading_view(this, R.style.CustomDialog);
        initBind();
        initData();
    }

    private void initHeaderAdapter() {
        // Binds directly over subCategoriesList, so the selected flag stored on each bean is what
        // drives the highlight on every rebind.
        headerAdapter = new CommonAdapter<NewSecondCateBean.SubCategories>(
                NewCategoryDetailsProductsActivity.this,
                R.layout.new_cate_product_head_item,
                subCategoriesList
        ) {
            @Override
            protected void convert(ViewHolder holder, NewSecondCateBean.SubCategories categories, int position) {
                holder.setText(R.id.text,categories.getName());
                TextView textView = holder.getView(R.id.text);
                ImageView header_icon = holder.getView(R.id.header_icon);

                // Both branches set colour, boldness and icon visibility because holders are
                // recycled and would otherwise keep the look of an earlier item; INVISIBLE keeps
                // the icon's space so the item width does not change.
                if (categories.isSelected()) {
                    holder.setTextColor(R.id.text, Color.parseColor("#ea4237"));
                    textView.getPaint().setFakeBoldText(true);
                    holder.setVisible(R.id.header_icon, true);
                } else {
                    holder.setTextColor(R.id.text, Color.parseColor("#000000"));
                    textView.getPaint().setFakeBoldText(false);
                    header_icon.setVisibility(View.INVISIBLE);
                }

            }
        };

        headerAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Clears every flag first so exactly one entry stays selected, then rebinds the
                // whole header.
                for (int i = 0; i < subCategoriesList.size(); i++) {
                    subCategoriesList.get(i).setSelected(false);
                }
                subCategoriesList.get(position).setSelected(true);
                headerAdapter.notifyDataSetChanged();
                currentCateId = subCategoriesList.get(position).getCategoryId();
                currentPosition = position;
                //第一次请求三级分类数据
                start = 1;
                title.setText(subCategoriesList.get(position).getName());
                isLoadAllProductData = false;
                // Scrolls so the entry before the tapped one lands at the left edge: target offset
                // minus current offset. Example: totalScrollX 300 and entry position-1 laid out
                // with left 40 and no padding gives a target of 340, so it scrolls by 40. Tapping
                // position 0 asks for position -1, which gives 0, so it scrolls back by the full
                // offset to the start.
                recyclerView.smoothScrollBy(getPositionXDistance(position - 1) - totalScrollX, 0);
                getCateProducts(false);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //总共横向滑动距离
                totalScrollX = recyclerView.computeHorizontalScrollOffset();

            }

        });

        LinearLayoutManager manager = new LinearLayoutManager(NewCategoryDetailsProductsActivity.this);
        //设置横向滑动
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(headerAdapter);

        // Starts with the entry before the selected one in view so the selection is not pinned to
        // the very edge; position 0 has no entry before it.
        if (currentPosition == 0) {
            recyclerView.scrollToPosition(currentPosition);
        } else {
            recyclerView.scrollToPosition(currentPosition - 1);
        }
    }

    //获取该item滑到最顶时的x坐标
    private int getPositionXDistance(int position) {
        // Turns a header entry's left edge into an absolute scroll offset: current offset + view
        // left - left padding. If the entry is not laid out and the position is 0 or more, it
        // returns the current offset, so the caller scrolls by 0; for position -1 it returns 0.
        int totalX = 0;

        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) { //加这个判断是因为滑动过快可能导致下面的这个控件获取不到
            totalX = totalScrollX + view.getLeft() - recyclerView.getPaddingLeft();
        } else if (position >= 0) {
            totalX = totalScrollX;
        }

        return totalX;
    }


    private void addViewByJava(LinearLayout layout, String tab) {
        // Builds one small tag label for an activity name; setMargins and setPadding take pixels,
        // while setTextSize(float) takes sp.
        TextView textView = new TextView(NewCategoryDetailsProductsActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 10, 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(tab);
        textView.setPadding(10, 2, 10, 2);
        textView.setTextColor(Color.parseColor("#f74100"));
        textView.setTextSize(8);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.limit_tag);
        layout.addView(textView);
    }

    private void initProductAdapter(int type) {
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        int layoutId = R.layout.cate_product_item;
        // Type 0 uses the grid item layout for the two-column list; any other value uses the
        // single-column item layout.
        if (type == 0) {
            layoutId = R.layout.cate_product_grid_item;
        } else {
            layoutId = R.layout.cate_product_item;
        }
        // The adapter keeps the itemList2 reference it is given here. Because a first page
        // reassigns itemList2 to a new list, the adapter has to be rebuilt then, not just
        // notified.
        productAdapter = new CommonAdapter<SearchService.SearchRes.Data.Item>(
                NewCategoryDetailsProductsActivity.this,
                layoutId,
                itemList2
        ) {
            @Override
            protected void convert(ViewHolder holder, SearchService.SearchRes.Data.Item item, int position) {
                // Quantity of zero or less shows the sold-out overlay with its reason and hides
                // the corner tag image; stock above zero reverses both, so recycled holders are
                // reset either way.
                if (item.getQuantity() <= 0) {
                    holder.setVisible(R.id.have_sold_out,true);
                    holder.setText(R.id.reasion,item.getDaySoldOutTitle());

                    holder.setVisible(R.id.image_tag,false);
                } else {
                    holder.setVisible(R.id.have_sold_out,false);
                    holder.setVisible(R.id.image_tag,true);
                }

                TextView receiveTimeView = holder.getView(R.id.time);
                // The receive time shows only for a non-null, non-empty string; INVISIBLE keeps
                // the row height the same when it is hidden.
                if (item.getReceiveTimeStr() != null && !item.getReceiveTimeStr().equals("")) {
                    holder.setVisible(R.id.time, true);
                    holder.setText(R.id.time, item.getReceiveTimeStr());
                    receiveTimeView.setVisibility(View.VISIBLE);
                } else {
                    holder.setVisible(R.id.time, false);
                    receiveTimeView.setVisibility(View.INVISIBLE);
                }
                TagTextView tagTextView = holder.getView(R.id.textView);
                // With labels, TagTextView draws the name together with its tags; without them the
                // name is set as plain text.
                if (item.getLabels().size() > 0) {
                    tagTextView.setContentAndTag(item.getName(), item.getLabels());
                } else {
                    tagTextView.setText(item.getName());
                }
                // Clears the tag row before adding one label per activity, because a recycled
                // holder may still hold labels from another item.
                if (item.getActivities().size() > 0) {
                    LinearLayout jtemsView = holder.getView(R.id.jfitems);
                    holder.setVisible(R.id.jfitems, true);
                    jtemsView.removeAllViews();
                    for (int i = 0; i < item.getActivities().size(); i++) {
                        String tab = item.getActivities().get(i).getName();
                        addViewByJava(jtemsView, tab);
                    }
                } else {
                    LinearLayout jtemsView = holder.getView(R.id.jfitems);
                    jtemsView.setVisibility(View.INVISIBLE);
                }


                // A tag image URL counts as missing when it is null, empty or the literal text
                // "null".
                if (item.getTagFloatImgUrl() != null && !item.getTagFloatImgUrl().equals("") && !item.getTagFloatImgUrl().equals("null")) {
                    holder.setVisible(R.id.product_tag_url, true);
                    Picasso.with(NewCategoryDetailsProductsActivity.this)
                            .load(item.getTagFloatImgUrl())
                            .placeholder(R.drawable.placeholder_pic)
                            .into((ImageView) holder.getView(R.id.product_tag_url));
                } else {
                    ImageView product_tag_url = holder.getView(R.id.product_tag_url);
                    product_tag_url.setVisibility(View.INVISIBLE);
                }
                //购物车称重
                if (item.getMaxWeight() > 0 && Double.parseDouble(item.getPriceMax()) < item.getPrice()) {
                    String[] strings;
                    if (item.getDisplaPriceMax().indexOf(".") != -1) {
                        strings = item.getDisplaPriceMax().split("\\.");
                        holder.setText(R.id.textView32, strings[0]);
                        holder.setText(R.id.textView33, "." + strings[1]);
                    } else {
                        holder.setText(R.id.textView32, item.getDisplaPriceMax());
                        holder.setText(R.id.textView33, "");
                    }

                    holder.setVisible(R.id.guige, true);
                    holder.setText(R.id.guige, "/" + item.getMaxWeight() + "g");
                    holder.setText(R.id.oldPrice, "¥" + item.getOriginalPriceMax());
                }

                //普通非称重
                else {
                    // Ordinary goods: the same integer and fraction split on the display price,
                    // with "/unit" shown only when the unit is non-empty.
                    String[] strings;
                    if (item.getDisplayPrice().indexOf(".") != -1) {
                        Log.e("sfsdfs111", item.getDisplayPrice());
                        strings = item.getDisplayPrice().split("\\.");
                        holder.setText(R.id.textView32, strings[0]);
                        holder.setText(R.id.textView33, "." + strings[1]);
                    } else {
                        Log.e("sfsdfs", item.getDisplayPrice());
                        holder.setText(R.id.textView32, item.getDisplayPrice());
                        holder.setText(R.id.textView33, "");
                    }
                    if (item.getUnit().equals("")) {
                        holder.setVisible(R.id.guige, false);
                    } else {
                        holder.setVisible(R.id.guige, true);
                        holder.setText(R.id.guige, "/" + item.getUnit());
                    }
                    holder.setText(R.id.oldPrice, "¥" + item.getDisplayOriginalPrice());
                }
                // The struck-through old price appears only when price differs from the original
                // price; setPaintFlags replaces all paint flags with the strike-through flag
                // alone.
                if (item.getPrice() != item.getOriginalPrice().doubleValue()) {
                    holder.setVisible(R.id.oldPrice, true);
                    TextView oldPriceView = holder.getView(R.id.oldPrice);
                    oldPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                } else {
                    holder.setVisible(R.id.oldPrice, false);
                }


                holder.setText(R.id.textView7, item.getSummary());
                // With no cover URL, any pending Picasso load into this recycled ImageView is
                // cancelled before the placeholder is set, so an older request cannot overwrite
                // it.
                if (!item.getCoverUrl().equals("")) {
                    Picasso.with(NewCategoryDetailsProductsActivity.this)
                            .load(item.getCoverUrl())
                            .into((ImageView) holder.getView(R.id.image));
                } else {
                    Picasso.with(NewCategoryDetailsProductsActivity.this).cancelRequest((ImageView) holder.getView(R.id.image));
                    holder.setImageResource(R.id.image, R.drawable.placeholder_pic);
                }
                // The corner icon depends on getJdSkuId: a positive value picks one icon and zero
                // picks the other.
                if (item.getJdSkuId() > 0L) {
                    holder.setImageResource(R.id.image_tag, R.mipmap.min_shop_logo_icon);
                }
                if (item.getJdSkuId() == 0L) {
                    holder.setImageResource(R.id.image_tag, R.drawable.newaddicon);
                }

                // Tap routing: a positive getJdSkuId with a non-empty saved token opens
                // ActiveActivity at the item's URL; a positive one without a token opens Login;
                // anything else opens ProductDialog for the item id with "0".
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getJdSkuId() > 0 && !SPUtils.getInstance().get("token", "").equals("")) {
                            Intent intent = new Intent(mContext, ActiveActivity.class);
                            intent.putExtra("activeUrl", item.getUrl());
                            mContext.startActivity(intent);
                        } else if (item.getJdSkuId() > 0) {
                            mContext.startActivity(new Intent(mContext, Login.class));
                        } else {
                            new ProductDialog(String.valueOf(item.getId()), "0").show(getSupportFragmentManager(), "dialog");
                        }
                    }
                });


            }
        };

        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only checks once scrolling stops; when the last visible item is the last one
                // held and nothing is loading, it moves start to the next page and requests it as
                // load-more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑到最后一条且没有正在加载时，加载下一页
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        // A staggered layout reports one last-visible position per span, and the
                        // largest of them is the furthest item shown. Example: two spans reporting
                        // [18, 19] with 20 items gives 19 == 20 - 1, which triggers the next page.
                        int[] lastPositions = new int[manager.getSpanCount()];
                        manager.findLastVisibleItemPositions(lastPositions);
                        int lastPos = getMaxElem(lastPositions);
                        if (lastPos == manager.getItemCount() - 1 && !isLoading) {
                            start++;
                            getCateProducts(true);
                        }
                    } else {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastPosition = manager.findLastVisibleItemPosition();
                        if (lastPosition == manager.getItemCount() - 1 && !isLoading) {
                            start++;
                            getCateProducts(true);
                        }
                    }
                }
            }
        });

        if (type == 0) {
            // Both layouts use a vertical staggered grid; only the span count differs, two columns
            // for type 0 and one for anything else.
            StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView2.setLayoutManager(layout);
        } else {
            StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            recyclerView2.setLayoutManager(layout);
        }
        recyclerView2.setAdapter(productAdapter);
    }

    /**
     * Linear scan for the largest value; it returns Integer.MIN_VALUE for an empty array, and the
     * caller passes one slot per span.
     */
    private int getMaxElem(int[] arr /** arr有值*/) {
        int size = arr.length;
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            if (arr[i] > maxVal) {
                maxVal = arr[i];
            }
        }
        return maxVal;
    }

    private void initData() {
        if (getIntent() != null) {
            isClickSecondTitle = getIntent().getBooleanExtra("isClickSecondTitle", false);
            secondCateBean = (NewSecondCateBean) getIntent().getSerializableExtra("secondCate");
            subCategoriesList = secondCateBean.getSubCategories();
            // The "全部" entry takes the parent's own category id, so selecting it requests the
            // whole second-level category; it is inserted into the bean's list itself.
            NewSecondCateBean.SubCategories allSubCategories = new NewSecondCateBean.SubCategories();
            allSubCategories.setCategoryId(secondCateBean.getCategoryId());
            allSubCategories.setName("全部");
            subCategoriesList.add(0, allSubCategories);

            //点的是二级分类标题
            if (isClickSecondTitle) {
                currentPosition = 0;
                title.setText(secondCateBean.getName());

            }
            //从三级列表来的
            else {
                // Adds one to the position extra because of the inserted entry: position 2 becomes
                // index 3, and the default -1 becomes 0, the "全部" entry.
                currentPosition = getIntent().getIntExtra("position", -1) + 1;
                title.setText(subCategoriesList.get(currentPosition).getName());
            }
            // Marks the selection before initHeaderAdapter so that the first bind already shows it
            // highlighted.
            subCategoriesList.get(currentPosition).setSelected(true);
            currentCateId = subCategoriesList.get(currentPosition).getCategoryId();
        }
        // Builds the header, then makes the first-page request for the chosen category.
        initHeaderAdapter();
        getCateProducts(false);
    }

    private void getCateProducts(boolean isLoadMore) {
        // Shows the loading dialog and sets the loading flag; both callbacks dismiss the dialog
        // and clear the flag.
        loading_view.show();
        isLoading = true;
        Request.getInstance().getNewSecondCateProductData(NewCategoryDetailsProductsActivity.this, currentCateId, orderType, start, limit, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                loading_view.dismiss();
                isLoading = false;
                // A failed load-more rolls start back, so the next scroll to the end asks for the
                // same page again; a failed first page leaves the current list as it is.
                if (isLoadMore) {
                    start--;
                }
            }

            @Override
            public void onSuccess(String result, int id, String info) throws JSONException, IOException {
                loading_view.dismiss();
                isLoading = false;
                Log.e("三级分类", result);
                HttpResponse.ThirdCateProductBeanResponse thirdCateProductBeanResponse =
                        GsonUtil
                                .getGson()
                                .fromJson(result, HttpResponse.ThirdCateProductBeanResponse.class);

                itemList1 = thirdCateProductBeanResponse.data.getItems();
                Log.e("itemList1", itemList1.size() + "");

                // An empty first page swaps the list for the empty-state view. An empty page past
                // the first falls through to the else branch and appends nothing.
                if (itemList1.size() == 0 && start == 1) {
                    Log.e("哈哈哈", itemList1.size() + "");

                    noProductView.setVisibility(View.VISIBLE);
                    recyclerView2.setVisibility(View.GONE);
                    return;
                } else {
                    noProductView.setVisibility(View.GONE);
                    recyclerView2.setVisibility(View.VISIBLE);

                    if (isLoadMore) {
                        itemList2.addAll(itemList1);
                        Log.e("itemList2", itemList2.size() + "");
                        productAdapter.notifyDataSetChanged();
                    } else {
                        // A first page becomes the backing list, and the adapter is rebuilt with
                        // the current layoutType.
                        itemList2 = itemList1;
                        initProductAdapter(layoutType);
                    }


                }
            }
        });

    }

    private void initBind() {
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bujuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between grid (0) and single column (1), swaps the icon, and rebuilds the
                // adapter over the items already loaded without a new request.
                if (layoutType == 0) {
                    layoutType = 1;
                    change.setImageResource(R.drawable.changeicon);
                } else {
                    layoutType = 0;
                    change.setImageResource(R.drawable.unchangeicon);
                }
                initProductAdapter(layoutType);

            }
        });

        zongheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the sort that is already active does nothing; otherwise it resets the
                // sort styling, highlights this button and reloads from page 1.
                if (orderType == 0) {
                    return;
                }
                orderType = 0;
                commonUi();
                zongheView.setTextColor(Color.parseColor("#ea4237"));
                start = 1;
                getCateProducts(false);
            }
        });
        xiaoliangView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the default button, for order type 1.
                if (orderType == 1) {
                    return;
                }
                orderType = 1;
                commonUi();
                xiaoliangView.setTextColor(Color.parseColor("#ea4237"));
                start = 1;
                getCateProducts(false);
            }
        });
        jiage_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The price button always refetches: it toggles between 2 and 3 on each tap and
                // starts at 2 from any other order, lighting the matching arrow after commonUi has
                // reset both.
                commonUi();
                jiageView.setTextColor(Color.parseColor("#ea4237"));
                if (orderType == 2) {
                    orderType = 3;
                    jiageDownView.setImageResource(R.drawable.new_cate_active_sanjiao_03);
                } else if (orderType == 3) {
                    orderType = 2;
                    jiageUpView.setImageResource(R.drawable.new_cate_active_sanjiao_01);
                } else {
                    orderType = 2;
                    jiageUpView.setImageResource(R.drawable.new_cate_active_sanjiao_01);
                }
                start = 1;
                getCateProducts(false);
            }
        });

    }

    private void commonUi() {
        // Resets all three sort labels to black and both price arrows to their inactive images;
        // each caller then highlights its own choice.
        zongheView.setTextColor(Color.parseColor("#000000"));
        xiaoliangView.setTextColor(Color.parseColor("#000000"));
        jiageView.setTextColor(Color.parseColor("#000000"));
        jiageUpView.setImageResource(R.drawable.cate_unactive_sanjiao_01);
        jiageDownView.setImageResource(R.drawable.cate_unactive_sanjiao_03);
    }

    private void initView() {
        // Must run before initBind and initData, which use these view fields.
        noProductView = (TextView) findViewById(R.id.no_product_view);
        jiage_box = (LinearLayout) findViewById(R.id.jiage_box);
        jiageDownView = (ImageView) findViewById(R.id.jiage_down_view);
        jiageUpView = (ImageView) findViewById(R.id.jiage_up_view);
        categoryDetailTitle = (RelativeLayout) findViewById(R.id.category_detail_title);
        categoryDetailClose = (LinearLayout) findViewById(R.id.category_detail_close);
        loginClose = (ImageView) findViewById(R.id.loginClose);
        headerTitleView = (LinearLayout) findViewById(R.id.header_title_view);
        title = (TextView) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rankView = (LinearLayout) findViewById(R.id.rank_view);
        zongheView = (TextView) findViewById(R.id.zonghe_view);
        xiaoliangView = (TextView) findViewById(R.id.xiaoliang_view);
        jiageView = (TextView) findViewById(R.id.jiage_view);
        bujuView = (LinearLayout) findViewById(R.id.buju_view);
        change = (ImageView) findViewById(R.id.change);
        recyclerView2 = (RecyclerView) findViewById(R.id.recyclerView2);
    }
}
