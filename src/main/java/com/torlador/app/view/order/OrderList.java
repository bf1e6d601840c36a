/*
 * Shows the signed-in user's orders as a paged list filtered by one status tab, and gives each
 * order's actions: pay, review, buy again, delete, and open details. getOrderList fetches one
 * page, parses its JSON rows into OrderListModel objects, appends them through MyOuterAdapter, and
 * then arms a scroll-to-bottom listener that asks for the next page. Every full reload follows the
 * same order of steps: swap OrderListModelList for a new empty list, wrap it in a new
 * MyOuterAdapter, set that adapter on mRec, and request page 0 for the current status. Responses
 * are dropped when the list they were requested for has been replaced in the meantime. RxBus
 * events, results from other screens and onRestart all start this reload.
 */
package com.torlador.app.view.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.MainActivity;
import com.torlador.app.R;
import com.torlador.app.common.CombinedPayment;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.DeleteOrderEvent;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.OrderCancelEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.CacheActivity;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyScrollView;
import com.torlador.app.utils.NoProdDialog;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.ScrollLinearLayoutManager;
import com.torlador.app.utils.T;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.order.bean.OrderAddress;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.order.bean.OrderListModel;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.vendingMachine.VendingMachineLocationActivity;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * The activity is the only owner of the list and adapter fields. The nested adapter, its dialogs
 * and the event handlers all reach back into OrderList to replace OrderListModelList and
 * myOuterAdapter together, so the two always describe the same rows.
 */
public class OrderList extends RxAppCompatActivity implements View.OnClickListener {
    private TextView order_list_title;
    private TextView status_all;
    private TextView status_daifu;
    private TextView status_daipei;
    private TextView status_peisong;
    private TextView status_pingjia;
    /**
     * Current tab code: -1 all, 0, 1, 2 or 3, as mapped in initView and onClick. It comes from the
     * launching intent, changes on each tab click, and is read by every reload and by the pay
     * flow.
     */
    private int status;

    private ImageView gotoTopBtn;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyScrollView sclview;

    private Button list_btn;

    /**
     * Never cleared in place; each reload assigns a new list. getOrderList compares its captured
     * list with this field by reference, so clearing the old list instead of replacing it would
     * let stale pages be appended.
     */
    public List<OrderListModel> OrderListModelList;
    /**
     * Reassigned for every parsed order, so each OrderListModel keeps its own product list.
     * Reusing one list would make all orders on a page share the same products.
     */
    public List<OrderItemProdModel> OrderItemProdModelList;

    public MyOuterAdapter myOuterAdapter;
    /**
     * Static and overwritten on every outer bind, so it always refers to the inner adapter of the
     * most recently bound row, until this screen is destroyed.
     */
    public static MyInnerAdapter myInnerAdapter;

    /**
     * Shared two-decimal formatter for amounts: 12.5 becomes "12.50" and 0.456 becomes "0.46",
     * with at least one integer digit.
     */
    public static DecimalFormat df = new DecimalFormat("######0.00");

    public Loading_view loading;
    /**
     * Lets one scroll-to-bottom start at most one next-page request. It is cleared when that
     * request starts and set again when a page with total > 0 arrives or a request fails.
     */
    boolean isLoading = true;

    private RelativeLayout list_bar;

    private ImageView order_list_close;

    private LinearLayout order_empty_box;

    private RecyclerView mRec;
    private Common common;

    private Button order_list_to_home_btn;

    private List<ProcessingLabelBean> processingLabelBeanList = new ArrayList<>();

    private ImageView searchBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"),true);
        loading = new Loading_view(this, R.style.CustomDialog);
        common = new Common(this);
        // Must run before the token lookup below, which reads from the "LOGIN" preference store.
        SPUtils.init(this, "LOGIN");
        //获取intent中的status，决定展示哪个列表
        status = getIntent().getExtras().getInt("status");
        token  = (String) SPUtils.getInstance().get("token", "");

        CacheActivity.addActivity(OrderList.this);

        // Order matters: initView creates OrderListModelList and starts the first request,
        // initBind attaches the listeners, and initData builds myOuterAdapter over that same list
        // object. The onSuccess callback appends through myOuterAdapter and checks the list's
        // identity, so both must be in place by the time the callback runs.
        initView();
        initBind();
        initData();

        //订单取消事件
        RxBus.Companion.getDefault().toObservable(OrderCancelEvent.class)
                .compose(OrderList.this.<OrderCancelEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<OrderCancelEvent>() {
                    @Override
                    public void call(OrderCancelEvent event) {
                        // A cancelled order only switches the screen to the empty state. No reload
                        // runs here, so the rows stay in the adapter behind the hidden list.
                        mRec.setVisibility(View.GONE);
                        order_empty_box.setVisibility(View.VISIBLE);
                    }
                });

        //删除订单事件
        RxBus.Companion.getDefault().toObservable(DeleteOrderEvent.class)
                .compose(OrderList.this.<DeleteOrderEvent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<DeleteOrderEvent>() {
                    @Override
                    public void call(DeleteOrderEvent event) {
                        // Posted to the refresh layout so the spinner and the adapter swap happen
                        // on its message queue. The reload always uses page 0 of the tab currently
                        // shown. Both subscriptions end at onDestroy through bindUntilEvent.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(true);
                                OrderListModelList = new ArrayList<OrderListModel>();
                                myOuterAdapter = new MyOuterAdapter(OrderList.this, OrderListModelList, OrderList.this.getSupportFragmentManager());
                                mRec.setAdapter(myOuterAdapter);

                                getOrderList(status, 0);
                            }
                        });
                    }
                });
    }

    private void initData(){
        // Wraps the list created in initView, so the first page requested there passes the
        // identity check in getOrderList.
        myOuterAdapter = new MyOuterAdapter(this, OrderListModelList, this.getSupportFragmentManager());
        ScrollLinearLayoutManager linearLayoutManager = new ScrollLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        // Scrolling is turned off on mRec's layout manager. The surrounding MyScrollView scrolls
        // instead, and bottom detection for paging comes from sclview, not from the RecyclerView.
        linearLayoutManager.setScrollEnable(false);
        mRec.setLayoutManager(linearLayoutManager);
        mRec.setAdapter(myOuterAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 41 is the one the review button passes to startActivityForResult for
        // Evaluate. The reload only runs when that screen also returns result code 41.
        if (requestCode == 41 && resultCode == 41){
            Log.e("34242","232345345");
            // Reloads page 0 of the tab currently shown.
            OrderListModelList = new ArrayList<OrderListModel>();
            myOuterAdapter = new MyOuterAdapter(this, OrderListModelList, this.getSupportFragmentManager());
            mRec.setAdapter(myOuterAdapter);
            getOrderList(status,0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return to this screen from another activity, for example OrderDetails, the cart or
        // the search screen, rebuilds the list from page 0 of the current tab. Changes made
        // elsewhere therefore show up here.
        OrderListModelList = new ArrayList<OrderListModel>();
        myOuterAdapter = new MyOuterAdapter(this, OrderListModelList, this.getSupportFragmentManager());
        mRec.setAdapter(myOuterAdapter);
        getOrderList(status, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static adapter field outlives the activity. Clearing it here means it no longer
        // points at an adapter built for this screen.
        myInnerAdapter = null;
    }

    private void initBind() {
        // The five status tabs, both often-ordered buttons and the home button all share the
        // activity's onClick, which empties the list before it handles the view id.
        list_btn.setOnClickListener(this);
        status_all.setOnClickListener(this);
        status_daifu.setOnClickListener(this);
        status_daipei.setOnClickListener(this);
        status_peisong.setOnClickListener(this);
        status_pingjia.setOnClickListener(this);
        list_bar.setOnClickListener(this);
        order_list_to_home_btn.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull-to-refresh runs the standard reload. The spinner is stopped in getOrderList's
        // callbacks, not here.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        OrderListModelList = new ArrayList<OrderListModel>();
                        myOuterAdapter = new MyOuterAdapter(OrderList.this, OrderListModelList, getSupportFragmentManager());
                        mRec.setAdapter(myOuterAdapter);
                        getOrderList(status, 0);
                    }
                });

        order_list_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sclview.setOnScrollChanged(new MyScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // The back-to-top button shows once the scroll offset passes the value Common
                // returns for "height" and hides at or below it. The two checks cover every
                // offset, so exactly one of them applies on each scroll event.
                if (t > common.getAndroiodScreenProperty(OrderList.this,"height")) {
                    gotoTopBtn.setVisibility(View.VISIBLE);
                }
                if (t <= common.getAndroiodScreenProperty(OrderList.this,"height")) {
                    gotoTopBtn.setVisibility(View.GONE);
                }
            }
        });
        gotoTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the outer MyScrollView to the top, since mRec itself does not scroll.
                sclview.fullScroll(View.FOCUS_UP);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OrderList.this,OrderSearch.class));
            }
        });
    }

    private void initView() {
        list_btn = (Button) findViewById(R.id.list_btn);
        list_bar = (RelativeLayout) findViewById(R.id.list_bar);

        searchBtn = (ImageView)findViewById(R.id.searchBtn);

        order_list_close = (ImageView) findViewById(R.id.order_list_close);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_list_container);

        order_empty_box = (LinearLayout) findViewById(R.id.order_empty_box);

        mRec = (RecyclerView) findViewById(R.id.list_box);
        order_list_title = (TextView) findViewById(R.id.order_list_title);
        status_all = (TextView) findViewById(R.id.status_all);
        status_daifu = (TextView) findViewById(R.id.status_daifu);
        status_daipei = (TextView) findViewById(R.id.status_daipei);
        status_peisong = (TextView) findViewById(R.id.status_peisong);
        status_pingjia = (TextView) findViewById(R.id.status_pingjia);
        sclview = (MyScrollView) findViewById(R.id.sclview);

        order_list_to_home_btn = (Button) findViewById(R.id.order_list_to_home_btn);

        // Fresh lists are created before the first getOrderList call below, which captures
        // OrderListModelList as its request list.
        OrderItemProdModelList = new ArrayList<OrderItemProdModel>();
        OrderListModelList = new ArrayList<OrderListModel>();

        gotoTopBtn = (ImageView) findViewById(R.id.gotoTopBtn);


        // Every tab is reset first, so only the tab matching status is selected and colored. A
        // status outside -1..3 leaves all tabs unselected and the title unchanged, but a request
        // is still sent.
        allTabSelectedFalse();
        switch (status){
            case -1:
                order_list_title.setText("全部订单");
                status_all.setSelected(true);
                status_all.setTextColor(Color.parseColor("#008FD7"));
                break;
            case 0:
                order_list_title.setText("待付款");
                status_daifu.setSelected(true);
                status_daifu.setTextColor(Color.parseColor("#008FD7"));
                break;
            case 1:
                order_list_title.setText("待配送");
                status_daipei.setSelected(true);
                status_daipei.setTextColor(Color.parseColor("#008FD7"));
                break;
            case 2:
                order_list_title.setText("配送中");
                status_peisong.setSelected(true);
                status_peisong.setTextColor(Color.parseColor("#008FD7"));
                break;
            case 3:
                order_list_title.setText("待评价");
                status_pingjia.setSelected(true);
                status_pingjia.setTextColor(Color.parseColor("#008FD7"));
                break;
            default:
                break;
        }
        // First page for the launch tab. Pages are addressed by offset, so 0 is the first row.
        getOrderList(status, 0);

    }

    /**订单列表
     * @param status
     * @param start
     */
    private void getOrderList(final int status, final int start) {
        // Fetches one page at row offset start. Each page is parsed and appended through
        // myOuterAdapter, then the next-page trigger is armed. The loading dialog covers the
        // request and is dismissed in both callbacks.
        loading.show();
        // Captures the list this request belongs to. Tab switches and reloads assign a new list,
        // so a slow response for an older tab or offset fails the reference check below.
        final List<OrderListModel> requestList = OrderListModelList;
        Request.getInstance().getOrderList(OrderList.this, status, start, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException,JSONException {
                Toast.makeText(OrderList.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                loading.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                // Re-arms paging so the next scroll to the bottom can retry this page.
                isLoading = true;
            }

            @Override
            public void onSuccess(String response,int code,String msg) throws JSONException,IOException {
                Log.e("订单列表response",response);
                loading.dismiss();

                // The spinner is kept for another 500 ms after the response arrives. It stops even
                // when the response is then dropped as stale.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);

                // A response for a list that has since been replaced is dropped.
                if (requestList != OrderListModelList) {
                    return;
                }

                if (code == 0) {
                    //start:"2" limit:"5" total:"45" rows:[{},{}]

                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    // Shadows the start parameter with the offset the server reports, and the
                    // paging listener below uses that value. Expected shape is data.start,
                    // data.limit, data.total and data.rows. A missing key makes getInt or
                    // getJSONArray throw JSONException.
                    int start = jsonObject.getInt("start");
                    int limit = jsonObject.getInt("limit");
                    int total = jsonObject.getInt("total");
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    Log.e("列表数量：",jsonArray.length()+"");
                    // total counts all matching orders, not the rows on this page. Any later page
                    // with total > 0 keeps the list visible even if its rows array is empty.
                    if (total > 0) {
                        mRec.setVisibility(View.VISIBLE);
                        order_empty_box.setVisibility(View.GONE);

                        // The often-ordered bar is only shown on the all tab (-1) and tab 1. It is
                        // never hidden here, only in the empty branch below, so it stays visible
                        // after switching to another tab that has orders.
                        if (status == -1 || status == 1) {
                            list_bar.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A new product list for each order. See the field comment on
                            // OrderItemProdModelList.
                            OrderItemProdModelList = new ArrayList<OrderItemProdModel>();

                            OrderListModel ordersModel = new OrderListModel();
                            OrderAddress orderAddress = new OrderAddress();

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            ordersModel.setId(jsonObject1.getInt("id"));
                            ordersModel.setStatus(jsonObject1.getInt("status"));
                            ordersModel.setStatusName(jsonObject1.getString("statusName"));

                            // Each address read re-fetches the "address" object. All three keys
                            // are required, since getString throws if one is absent.
                            orderAddress.setName(jsonObject1.getJSONObject("address").getString("name"));
                            orderAddress.setCnee(jsonObject1.getJSONObject("address").getString("cnee"));
                            orderAddress.setCneeMobilePhone(jsonObject1.getJSONObject("address").getString("cneeMobilePhone"));
                            ordersModel.setOriginalAmount(jsonObject1.getDouble("originalAmount"));
                            ordersModel.setAmount(jsonObject1.getDouble("amount"));
                            ordersModel.setGiftCard(jsonObject1.getBoolean("isGiftCard"));
                            ordersModel.setVmc(jsonObject1.getBoolean("isVmc"));
                            ordersModel.setDiscountAmount(jsonObject1.getDouble("discountAmount"));
                            ordersModel.setDiffAmount(jsonObject1.getDouble("diffAmount"));
                            ordersModel.setDatecreated(jsonObject1.getString("datecreated"));
                            ordersModel.setOrderNo(jsonObject1.getString("orderNo"));
                            ordersModel.setShopname(jsonObject1.getString("shopname"));
                            ordersModel.setTradeNo(jsonObject1.getString("tradeNo"));
                            ordersModel.setDelivery(jsonObject1.getString("delivery"));

                            // isMym picks the layout in getItemViewType. Those rows only use
                            // datecreated, amount and mymurl, but every key above is still read,
                            // so it must be present.
                            ordersModel.setMym(jsonObject1.getBoolean("isMym"));
                            ordersModel.setMymurl(jsonObject1.getString("mymurl"));

                            // Every product needs all the keys read below except "ps". A single
                            // missing key stops parsing at this row, and orders parsed before it
                            // stay in the list.
                            for (int j = 0; j < jsonObject1.getJSONArray("shops").length(); j++) {
                                List<LabelBean> labelBeenList = new ArrayList<LabelBean>();

                                OrderItemProdModel orderItemProdModel = new OrderItemProdModel();
                                JSONObject jsonObject2 = jsonObject1.getJSONArray("shops").getJSONObject(j);
                                orderItemProdModel.setId(jsonObject2.getInt("id"));
                                orderItemProdModel.setCateid(jsonObject2.getString("cateid"));
                                orderItemProdModel.setName(jsonObject2.getString("name"));
                                orderItemProdModel.setCoverUrl(jsonObject2.getString("coverUrl"));
                                orderItemProdModel.setOriginalPrice(jsonObject2.getDouble("originalPrice"));
                                orderItemProdModel.setPrice(jsonObject2.getDouble("price"));
                                orderItemProdModel.setOriginalAmount(jsonObject2.getDouble("originalAmount"));
                                orderItemProdModel.setAmount(jsonObject2.getDouble("amount"));
                                orderItemProdModel.setUnit(jsonObject2.getString("unit"));
                                //加工包
                                if (!jsonObject2.isNull("ps")){
                                    ProcessingLabelBean processingLabelBean = new ProcessingLabelBean();
                                    processingLabelBean.setIs_default(jsonObject2.getJSONObject("ps").getBoolean("is_default"));
                                    processingLabelBean.setId(jsonObject2.getJSONObject("ps").getInt("id"));
                                    processingLabelBean.setQuantity(jsonObject2.getJSONObject("ps").getInt("quantity"));
                                    processingLabelBean.setPrice(jsonObject2.getJSONObject("ps").getString("price"));
                                    processingLabelBean.setUnit(jsonObject2.getJSONObject("ps").getString("unit"));
                                    processingLabelBean.setName(jsonObject2.getJSONObject("ps").getString("name"));
                                    processingLabelBean.setAmount(jsonObject2.getJSONObject("ps").getString("amount"));
                                    processingLabelBean.setCoverUrl(jsonObject2.getJSONObject("ps").getString("coverUrl"));

                                    orderItemProdModel.setPs(processingLabelBean);
                                }
                                orderItemProdModel.setIsStepByMaxWeight(jsonObject2.getInt("isStepByMaxWeight"));
                                orderItemProdModel.setSpecification(jsonObject2.getString("specification"));
                                orderItemProdModel.setQuantity(jsonObject2.getInt("quantity"));
                                orderItemProdModel.setDiffAmount(jsonObject2.getDouble("diffAmount"));
                                orderItemProdModel.setWeight(jsonObject2.getDouble("weight"));
                                orderItemProdModel.setMaxWeight(jsonObject2.getDouble("maxWeight"));
                                orderItemProdModel.setMachiningTags(jsonObject2.getString("machiningTags"));
                                // Labels are parsed into a new list for each product, and an empty
                                // "labels" array gives an empty list. The array itself must exist.
                                for (int labelIndex = 0; labelIndex < jsonObject2.getJSONArray("labels").length(); labelIndex++) {
                                    JSONObject jsonObject4 = jsonObject2.getJSONArray("labels").getJSONObject(labelIndex);
                                    LabelBean labelBean = new LabelBean();
                                    labelBean.setId(jsonObject4.getInt("id"));
                                    labelBean.setSolid(jsonObject4.getBoolean("solid"));
                                    labelBean.setFaceColor(jsonObject4.getString("faceColor"));
                                    labelBean.setName(jsonObject4.getString("name"));
                                    labelBean.setColor(jsonObject4.getString("color"));
                                    labelBeenList.add(labelBean);
                                }
                                orderItemProdModel.setLabelBeen(labelBeenList);
                                OrderItemProdModelList.add(orderItemProdModel);

                            }
                            ordersModel.setOrderItemProdModelList(OrderItemProdModelList);
                            // addItem appends to the adapter's list, which is requestList, and
                            // triggers a full rebind for every order parsed.
                            myOuterAdapter.addItem(ordersModel);
                        }
                        loading.dismiss();

                        // Unlocks paging for this page. The listener is replaced on every
                        // successful page, so it always closes over the newest start, limit and
                        // total.
                        isLoading = true;
                        sclview.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                if (isLoading) {
                                    isLoading = false;
                                    // With limit 10 and total 25: page 0 leads to a request at
                                    // offset 10, and page 10 to a request at 20. On page 20, 30 <
                                    // 25 fails, so no request is made and isLoading stays false
                                    // until the next reload sets it again.
                                    if (start + limit < total) {
                                        getOrderList(status, start + limit);
                                    }
                                }
                            }

                            @Override
                            public void onScrolledToTop() {
                            }
                        });
                    } else {
                        // Empty result for this tab: the list, the empty view and the
                        // often-ordered bar switch to their empty-state visibility. Rows already
                        // appended from earlier pages are not removed.
                        mRec.setVisibility(View.GONE);
                        order_empty_box.setVisibility(View.VISIBLE);
                        list_bar.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero code shows the server's message and re-arms paging. The list is
                    // left as it was.
                    Toast.makeText(OrderList.this, msg, Toast.LENGTH_SHORT).show();
                    isLoading = true;
                }
            }
        });
    }

    /**
     * 所有tab设置为未选中状态
     */
    private void allTabSelectedFalse() {
        // Also puts every tab back to the unselected text color, so a caller only needs to select
        // and color the one tab it wants.
        status_all.setSelected(false);
        status_daifu.setSelected(false);
        status_daipei.setSelected(false);
        status_peisong.setSelected(false);
        status_pingjia.setSelected(false);

        status_all.setTextColor(Color.parseColor("#666666"));
        status_daifu.setTextColor(Color.parseColor("#666666"));
        status_daipei.setTextColor(Color.parseColor("#666666"));
        status_peisong.setTextColor(Color.parseColor("#666666"));
        status_pingjia.setTextColor(Color.parseColor("#666666"));
    }

    private String token;
    @Override
    public void onClick(View view) {
        // Runs before the switch for every bound view, including the navigation buttons. Those
        // leave the list empty until onRestart reloads it on return, while the tab cases request
        // page 0 into the new list straight away.
        OrderListModelList = new ArrayList<OrderListModel>();
        myOuterAdapter = new MyOuterAdapter(this, OrderListModelList, this.getSupportFragmentManager());
        mRec.setAdapter(myOuterAdapter);

        switch (view.getId()) {
            // The bar and the button open the same often-ordered screen.
            case R.id.list_bar:
                Intent intent = new Intent();
                intent.setClass(OrderList.this, OftenOrderListAcitivity.class);
                startActivity(intent);
                break;
            case R.id.list_btn:
                Intent intent1 = new Intent();
                intent1.setClass(OrderList.this, OftenOrderListAcitivity.class);
                startActivity(intent1);
                break;
            case R.id.order_list_to_home_btn:
                // Clears the main activity's stack above it with FLAG_ACTIVITY_CLEAR_TOP and posts
                // HomeShowEvent(true) for whichever subscriber switches the home view.
                allTabSelectedFalse();
                Intent intent2 = new Intent();
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.setClass(OrderList.this, MainActivity.class);
                startActivity(intent2);
                RxBus.Companion.getDefault().post(new HomeShowEvent(true));
                break;
            case R.id.status_all:
                allTabSelectedFalse();
                // Each tab case sets status before calling getOrderList. The call passes status
                // explicitly, and later reloads also read the field.
                status = -1;
                order_list_title.setText("全部订单");
                status_all.setSelected(true);
                status_all.setTextColor(Color.parseColor("#008FD7"));
                getOrderList(status, 0);

                break;
            case R.id.status_daifu:
                allTabSelectedFalse();
                status = 0;
                order_list_title.setText("待付款");
                status_daifu.setSelected(true);
                status_daifu.setTextColor(Color.parseColor("#008FD7"));
                getOrderList(status, 0);
                break;
            case R.id.status_daipei:
                allTabSelectedFalse();
                status = 1;
                order_list_title.setText("待配送");
                status_daipei.setSelected(true);
                status_daipei.setTextColor(Color.parseColor("#008FD7"));
                getOrderList(status, 0);
                break;
            case R.id.status_peisong:
                allTabSelectedFalse();
                status = 2;
                order_list_title.setText("配送中");
                status_peisong.setSelected(true);
                status_peisong.setTextColor(Color.parseColor("#008FD7"));
                getOrderList(status, 0);
                break;
            case R.id.status_pingjia:
                allTabSelectedFalse();
                status = 3;
                order_list_title.setText("待评价");
                status_pingjia.setSelected(true);
                status_pingjia.setTextColor(Color.parseColor("#008FD7"));
                getOrderList(status, 0);
                break;
            default:
                break;
        }

    }

    /**
     * Adapter for the outer list. It holds a reference to the list it was built with, not a copy,
     * so getOrderList's appends and its identity check both work on this same object.
     */
    class MyOuterAdapter extends RecyclerView.Adapter<MyOuterAdapter.ViewHolder> {
        /**
         * The two view-type keys only need to be distinct. getItemViewType returns them and
         * onCreateViewHolder inflates the matching layout.
         */
        public static final int ITEM_TYPE_COMMOM = 0xff01;
        public static final int ITEM_TYPE_H5= 0xff02;
        public Context context;
        private List<OrderListModel> orderListModelList;
        FragmentManager supportFragmentManager;

        public MyOuterAdapter(Context context, List<OrderListModel> orderListModelList, FragmentManager supportFragmentManager) {
            this.context = context;
            this.orderListModelList = orderListModelList;
            this.supportFragmentManager = supportFragmentManager;
        }

        public void addItem(OrderListModel data) {
            // Rebinds the whole list on each append, so a page of N orders triggers N full
            // rebinds.
            orderListModelList.add(data);
            notifyDataSetChanged();
        }

        public NoProdDialog noProdDialog;

        /*重新购买*/
        List<CartBean.DataBean.SectionsBean.ItemsBean> shoppingNoProdList = new ArrayList<>();
        private void buyAg(final int orderId,final int isReorder){
            // Clears the unavailable-product list so a retry from the dialog does not show items
            // from an earlier attempt twice.
            if (shoppingNoProdList.size() > 0){
                shoppingNoProdList.clear();
            }
            // isReorder is 0 from the buy-again button and 1 when the user confirms in
            // NoProdDialog, which calls this method again.
            Request.getInstance().buyAgain(OrderList.this, orderId, isReorder, new CommonCallback() {
                @Override
                public void onError(Exception e) throws IOException, JSONException {
                    T.showToast(Constant.NET_BREAK);
                }

                @Override
                public void onSuccess(String response, int status, String msg) throws JSONException, IOException {
                    Log.e("再次购买",response);
                    // Success: items are in the cart. Any unavailable-items dialog left over from
                    // the first attempt is dismissed before the cart opens.
                    if (status == 0){
                        if (noProdDialog != null){
                            noProdDialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setClass(context, CartActivity.class);
                        context.startActivity(intent);
                    }else if (status == -1){
                        // Status -1 means data is an array of products that cannot be bought. They
                        // are listed in a dialog that cannot be cancelled, so the user must act
                        // through its buttons.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CartBean.DataBean.SectionsBean.ItemsBean cartItemNoProdBean = new CartBean.DataBean.SectionsBean.ItemsBean();
                            JSONObject obj = jsonArray.getJSONObject(i);
                            cartItemNoProdBean.setId(obj.getInt("id"));
                            cartItemNoProdBean.setName(obj.getString("name"));
                            cartItemNoProdBean.setCoverUrl(obj.getString("coverUrl"));
                            shoppingNoProdList.add(cartItemNoProdBean);
                        }
                        noProdDialog = new NoProdDialog(context, shoppingNoProdList, R.style.MyDialog,"orderlist") {
                            @Override
                            public void removeNoProdItem() {
                                // Confirming retries the same order with isReorder 1. The dialog
                                // stays stored in noProdDialog, so the retry's success branch can
                                // dismiss it.
                                buyAg(orderId,1);
                            }
                        };
                        noProdDialog.show();
                        noProdDialog.setCancelable(false);
                    }else if (status == 1){
                        // Status 1 means data is a plain string passed to Common.Link rather than
                        // an object. new JSONObject(response).getString reads it directly.
                        String push_url = new JSONObject(response).getString("data");
                        Common.Link(OrderList.this,push_url,"");
                    }
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // Both layouts share one ViewHolder class. The fields whose ids are missing from the
            // inflated layout stay null, because findViewById returns null for them.
            if (viewType == ITEM_TYPE_COMMOM) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.order_item_outer, null, false);
            }
            if (viewType == ITEM_TYPE_H5) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.orders_min_program_item, null, false);
            }

            return new ViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Depends only on isMym, so a recycled holder always has the layout its row needs.
            if (!orderListModelList.get(position).isMym()) {
                return ITEM_TYPE_COMMOM;
            }
            return ITEM_TYPE_H5;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final OrderListModel orderListModelItem = orderListModelList.get(position);
            // Mini-program rows only fill the three views their layout has and open ActiveActivity
            // with mymurl. The amount is shown raw, without df.
            if (orderListModelList.get(position).isMym()){
                holder.store_order_time.setText("下单时间："+orderListModelItem.getDatecreated());
                holder.store_order_amount.setText("订单金额："+orderListModelItem.getAmount());
                holder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("sadasd","sadasda"+ orderListModelItem.isMym());
                        Intent intent = new Intent(context, ActiveActivity.class);
                        intent.putExtra("activeUrl",orderListModelItem.getMymurl());
                        startActivity(intent);
                    }
                });
            }else {
                holder.order_item_no.setText("订单号：" + orderListModelItem.getOrderNo());
                // Shows the amount net of the difference: amount 58.5 and diffAmount 3.2 display
                // as "¥55.30".
                holder.order_item_total.setText("¥" + df.format(orderListModelItem.getAmount() - orderListModelItem.getDiffAmount()));
                holder.order_item_delivery.setText(orderListModelItem.getDelivery());
                // Both buttons are hidden first because holders are recycled, and the status
                // checks below only switch one of them back on.
                holder.order_item_pay_btn.setVisibility(View.GONE);
                holder.order_item_pingjia_btn.setVisibility(View.GONE);

                // The difference row appears only for a non-zero diffAmount, including negative
                // values, which df formats with a leading minus.
                if (orderListModelItem.getDiffAmount() != 0) {
                    holder.order_item_diffAmount.setText("¥" + df.format(orderListModelItem.getDiffAmount()));
                    holder.order_item_diffAmount.setVisibility(View.VISIBLE);
                    holder.order_item_diffAmount_llt.setVisibility(View.VISIBLE);
                } else {
                    holder.order_item_diffAmount.setVisibility(View.GONE);
                    holder.order_item_diffAmount_llt.setVisibility(View.GONE);
                }
                //待付款展示 立即付款
                if (orderListModelItem.getStatus() == 0) {
                    // Status 0 gets the pay button and status 3 the review button. Other statuses
                    // keep both hidden.
                    holder.order_item_pay_btn.setVisibility(View.VISIBLE);
                } else if (orderListModelItem.getStatus() == 3) {
                    holder.order_item_pingjia_btn.setVisibility(View.VISIBLE);
                }

                //状态为3、4、5时展示再次订购
                if (orderListModelItem.getStatus() == 3 || orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 5) {
                    // Statuses 3, 4 and 5 get buy-again. For 3 and 4 the status text is blanked
                    // and the completion icon stands in for it.
                    holder.order_item_buy_again_btn.setVisibility(View.VISIBLE);
                } else {
                    holder.order_item_buy_again_btn.setVisibility(View.GONE);
                }
                if (orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 3) {
                    holder.complete_icon.setVisibility(View.VISIBLE);
                    holder.order_item_status.setText("");
                } else {
                    holder.complete_icon.setVisibility(View.GONE);
                    holder.order_item_status.setText(orderListModelItem.getStatusName());
                }

                // Machine-pickup orders get both links shown and underlined. The click listeners
                // are set for every row, but they only matter when the links are visible.
                if (orderListModelItem.isVmc()) {
                    holder.findSet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    holder.getCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    holder.findSet.getPaint().setAntiAlias(true);//抗锯齿
                    holder.getCode.getPaint().setAntiAlias(true);//抗锯齿
                    holder.findSet.setVisibility(View.VISIBLE);
                    holder.getCode.setVisibility(View.VISIBLE);
                } else {
                    holder.findSet.setVisibility(View.GONE);
                    holder.getCode.setVisibility(View.GONE);
                }

                holder.findSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(context, VendingMachineLocationActivity.class));
                    }
                });

                // The pickup-code link opens the same OrderDetails screen as tapping a product,
                // keyed by order id.
                holder.getCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderid", orderListModelItem.getId());
                        intent.putExtras(bundle);
                        intent.setClass(OrderList.this, OrderDetails.class);
                        context.startActivity(intent);
                    }
                });

                // Statuses 3, 4 and 5 can be deleted, and their status text is colored: 5 in a
                // muted color, 3 and 4 in the tab highlight color. All other statuses restore the
                // colors the holder's status view had when it was created.
                if (orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 5 || orderListModelItem.getStatus() == 3) {
                    holder.order_delete.setVisibility(View.VISIBLE);
                    if (orderListModelItem.getStatus() == 5) {
                        holder.order_item_status.setTextColor(Color.parseColor("#999999"));
                    } else {
                        holder.order_item_status.setTextColor(Color.parseColor("#008FD7"));
                    }
                } else {
                    holder.order_delete.setVisibility(View.GONE);
                    holder.order_item_status.setTextColor(holder.statusTextColors);
                }

                holder.order_item_buy_again_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A gift-card order is re-bought through CardOrderConfirm using only its
                        // first product's id and quantity, which assumes the product list is not
                        // empty. Other orders go through buyAg.
                        if (orderListModelItem.isGiftCard()) {
                            Intent intent = new Intent();
                            intent.putExtra("cardId", orderListModelItem.getOrderItemProdModelList().get(0).getId());
                            intent.putExtra("quantity", orderListModelItem.getOrderItemProdModelList().get(0).getQuantity());
                            intent.setClass(OrderList.this, CardOrderConfirm.class);
                            startActivity(intent);
                        } else {
                            buyAg(orderListModelItem.getId(),0);
                        }
                    }
                });


                holder.order_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order id is read from the list at click time using the bound
                        // position. On success, the dialog's request posts DeleteOrderEvent, which
                        // reloads this screen.
                        DeleteOrderDialog deleteOrderDialog = new DeleteOrderDialog(context, R.style.MyDialog, orderListModelList.get(position).getId());
                        deleteOrderDialog.show();
                        deleteOrderDialog.setCancelable(true);
                    }
                });

                holder.order_item_pay_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The server decides first whether the order can still be paid. A
                        // network error shows a toast.
                        Request.getInstance().canGotoPay(OrderList.this, orderListModelItem.getId(), new CommonCallback() {
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {
                                T.showToast(Constant.NET_BREAK);
                            }

                            @Override
                            public void onSuccess(String response, int status, String msg) throws JSONException, IOException {
                                // When the server allows payment, CombinedPayment gets the order's
                                // id and amount together with the current tab code. When it
                                // refuses, for example because the order changed elsewhere, the
                                // message is shown and the list reloads so the row reflects the
                                // new state.
                                if (status == 0) {
                                    CombinedPayment combinedPayment = new CombinedPayment(context, orderListModelList.get(position).getId(), orderListModelList.get(position).getAmount());
                                    combinedPayment.isHasCombinePay(OrderList.this.status);
                                } else {
                                    T.showToast(msg);
                                    OrderListModelList = new ArrayList<OrderListModel>();
                                    myOuterAdapter = new MyOuterAdapter(OrderList.this, OrderListModelList, OrderList.this.getSupportFragmentManager());
                                    mRec.setAdapter(myOuterAdapter);
                                    getOrderList(OrderList.this.status, 0);
                                }
                            }
                        });
                    }
                });

                holder.order_item_pingjia_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The whole order model goes to Evaluate through the intent extras, so
                        // OrderListModel must be Serializable at runtime. Request code 41 is what
                        // onActivityResult checks.
                        bundle.putSerializable("orderListMode", (Serializable) orderListModelList.get(position));
                        intent.putExtras(bundle);
                        intent.setClass(context, Evaluate.class);
                        ((Activity) context).startActivityForResult(intent, 41);
                    }
                });

                // Orders with more than one product show a horizontal strip of products (mode 1)
                // with a count such as "共3种". A single product uses a vertical, non-scrolling list
                // (mode 0).
                if (orderListModelItem.getOrderItemProdModelList().size() > 1) {
                    holder.order_list_package_box.setVisibility(View.VISIBLE);
                    holder.order_list_box.setVisibility(View.GONE);
                    holder.confirm_order_package_num.setText("共" + orderListModelItem.getOrderItemProdModelList().size() + "种");
                    myInnerAdapter = new MyInnerAdapter(context, orderListModelItem.getOrderItemProdModelList(), 1, supportFragmentManager);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    holder.confirm_order_package.setLayoutManager(layoutManager);
                    holder.confirm_order_package.setAdapter(myInnerAdapter);
                } else {
                    holder.order_list_package_box.setVisibility(View.GONE);
                    holder.order_list_box.setVisibility(View.VISIBLE);
                    myInnerAdapter = new MyInnerAdapter(context, orderListModelItem.getOrderItemProdModelList(), 0, supportFragmentManager);
                    ScrollLinearLayoutManager mLayoutManager = new ScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    mLayoutManager.setScrollEnable(false);
                    holder.order_item_inner.setLayoutManager(mLayoutManager);
                    holder.order_item_inner.setAdapter(myInnerAdapter);
                }

                // Set on whichever inner adapter was just created above, before the static field
                // is overwritten by the next row's bind. Tapping any product opens this order's
                // details.
                myInnerAdapter.setOnItemClickListener(new MyInnerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int innerPosition) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderid", orderListModelList.get(position).getId());
                        intent.putExtras(bundle);
                        intent.setClass(OrderList.this, OrderDetails.class);
                        context.startActivity(intent);
                    }
                });
            }
        }



        @Override
        public int getItemCount() {
            return orderListModelList.size();
        }

        /**
         * Confirmation dialog for deleting one order, bound to the order id given at creation. Its
         * buttons are looked up in onCreate, so they exist only after show().
         */
        public class DeleteOrderDialog extends Dialog {
            Context context;
            int orderId;

            public DeleteOrderDialog(Context context, int themeResId, int id) {
                super(context, themeResId);
                this.context = context;
                this.orderId = id;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.delete_order_dialog);
                initView();
            }

            Button backCartBtn;
            Button removeNoProdBtn;
            private void initView(){
                backCartBtn = (Button)findViewById(R.id.backCartBtn);
                removeNoProdBtn = (Button)findViewById(R.id.removeNoProdBtn);

                backCartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                removeNoProdBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reply's status decides the outcome. 0 broadcasts DeleteOrderEvent
                        // and anything else shows a failure toast, and either way the dialog is
                        // closed. The onError callback does nothing.
                        Request.getInstance().deleteOrder(OrderList.this, orderId, new CommonCallback() {
                            @Override
                            public void onError(Exception e) throws IOException, JSONException {

                            }

                            @Override
                            public void onSuccess(String response, int status, String msg) throws JSONException, IOException {
                                Log.e("删除订单response",response);
                                if (status == 0){
                                    RxBus.Companion.getDefault().post(new DeleteOrderEvent());
                                }else {
                                    T.showToast("失败");
                                }
                                dismiss();
                            }
                        });
                    }
                });
            }
        }

        /**
         * Holds the views of both row layouts. Only those present in the inflated layout are
         * non-null, so binding code must touch only the fields for the row's type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView store_branch_name;
            TextView store_order_item_status;
            public RelativeLayout main;
            TextView   store_order_time;
            TextView   store_order_amount;
            public ViewHolder(View itemView) {
                super(itemView);

                findSet = (TextView) itemView.findViewById(R.id.findSet);
                getCode = (TextView) itemView.findViewById(R.id.getCode);
                complete_icon = (ImageView) itemView.findViewById(R.id.complete_icon);
                order_list_box = (LinearLayout) itemView.findViewById(R.id.order_list_box);
                confirm_order_package_num = (TextView) itemView.findViewById(R.id.confirm_order_package_num);
                order_item_no = (TextView) itemView.findViewById(R.id.order_item_no);
                order_item_buy_again_btn = (Button) itemView.findViewById(R.id.order_item_buy_again_btn);
                order_item_status = (TextView) itemView.findViewById(R.id.order_item_status);
                // Captures the layout's original status colors once per holder, so binding can
                // restore them after a recycled holder was recolored for status 3, 4 or 5. It is
                // null for mini-program rows, which have no status view.
                statusTextColors = order_item_status != null ? order_item_status.getTextColors() : null;
                order_item_total = (TextView) itemView.findViewById(R.id.order_item_total);
                order_item_diffAmount = (TextView) itemView.findViewById(R.id.order_item_diffAmount);
                order_item_delivery = (TextView) itemView.findViewById(R.id.order_item_delivery);
                order_delete = (ImageView) itemView.findViewById(R.id.order_delete);
                order_item_pay_btn = (Button) itemView.findViewById(R.id.order_item_pay_btn);
                order_item_pingjia_btn = (Button) itemView.findViewById(R.id.order_item_pingjia_btn);
                order_item_cancel_btn = (Button) itemView.findViewById(R.id.order_item_cancel_btn);
                order_item_inner = (RecyclerView) itemView.findViewById(R.id.order_item_inner);

                order_item_diffAmount_llt = (LinearLayout) itemView.findViewById(R.id.order_item_diffAmount_llt);

                confirm_order_package = (RecyclerView) itemView.findViewById(R.id.confirm_order_package);
                order_list_package_box = (LinearLayout) itemView.findViewById(R.id.order_list_package_box);

                // Only present in the mini-program layout, and null in the standard one.
                main = (RelativeLayout) itemView.findViewById(R.id.main);
                store_order_time = (TextView) itemView.findViewById(R.id.store_order_time);
                store_order_amount = (TextView) itemView.findViewById(R.id.store_order_amount);
            }

            public TextView order_item_no;
            public TextView order_item_total;
            public TextView order_item_status;
            public ColorStateList statusTextColors;
            public Button   order_item_pay_btn;
            public Button   order_item_pingjia_btn;
            public Button   order_item_buy_again_btn;

            public Button   order_item_cancel_btn;
            public TextView order_item_diffAmount;
            public TextView order_item_delivery;

            public RecyclerView order_item_inner;
            public LinearLayout order_list_box;
            public LinearLayout order_item_diffAmount_llt;
            public RecyclerView confirm_order_package;
            public TextView confirm_order_package_num;

            public LinearLayout order_list_package_box;

            public ImageView complete_icon;

            public TextView findSet;
            public TextView getCode;

            public ImageView order_delete;
        }
    }
}
