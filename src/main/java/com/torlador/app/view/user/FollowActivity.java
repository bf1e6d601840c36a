/*
 * Shows the user's followed products as a paged list that can be narrowed by a category popup, a
 * stock popup and a default or price-drop tab. onCreate binds views, click handlers and the list
 * adapter, then asks for the first product page and for the stock and category counts. Each
 * product response is appended to list2, the list the adapter draws from, and a non-empty response
 * also reloads both popups' counts. Tabs, popup choices, unfollow, pinning, onRestart and a
 * RefreshFollowList event all clear list2 and reload from start 1. An edit mode toggled by editbtn
 * turns rows into checkboxes for unfollowing several products at once.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.customView.dialog.FollowDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.HomeShowEvent;
import com.torlador.app.event.RefreshFollowList;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.service.SearchService;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.StringUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.home.bean.PlateItemModel;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.search.SearchResultActivity;
import com.torlador.app.view.user.bean.FollowCateBean;
import com.torlador.app.view.user.bean.FollowStockBean;
import com.torlador.app.view.user.bean.SimilarBean;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class FollowActivity extends RxAppCompatActivity {

    /**
     * Category grid shown inside the dialog popup; initPopAdapter gives it a new adapter after
     * each category response.
     */
    GridView gridview;
    View mask;
    TextView editbtn;
    ImageView close,search;
    /**
     * Stock grid shown inside stock_dialog; initStockAdapter gives it a new adapter after each
     * stock response.
     */
    GridView stock_gridview;
    TextView cancel_btn;
    RecyclerView recyclerView;
    /**
     * Product list adapter built once in initAdapter over list2, so list2 must only ever be
     * cleared or appended to, never replaced, or the adapter would keep drawing the old list.
     */
    CommonAdapter commonAdapter;
    /**
     * Reassigned on every initDiscoutAdapter call, so it holds only the adapter built for the most
     * recently bound row.
     */
    CommonAdapter discountAdapter;
    LinearLayout cart_empty;
    Button cart_empty_btn;
    LinearLayout nav;
    RelativeLayout defaut_btn,price_btn,cate,stock;
    View default_line,price_line,stock_mask;
    ImageView cate_sanjiao,stock_sanjiao;
    TextView cate_text,stock_text;
    /**
     * GridView adapters: popAdapter draws cates and stockAdapter draws stocks.
     */
    com.zhy.adapter.abslistview.CommonAdapter popAdapter,stockAdapter;
    /**
     * Replaced by each category response; the entry at catePosition is marked selected when it
     * arrives.
     */
    List<FollowCateBean.DataBean> cates;
    List<FollowStockBean.DataBean> stocks;
    FollowDialog followDialog;
    /**
     * False from the moment a product request is sent until the latest request's callback runs; the
     * scroll listener pages only while it is true, so only one page request is in flight at a time.
     */
    boolean isLoading;
    /**
     * Counts product requests; a response whose number is no longer the latest is ignored.
     */
    int loadSeq=0;
    /**
     * start and total hold what the server reported for the last page and drive paging in the
     * scroll listener; start2 is the start sent for a fresh load, set back to 1 before every
     * reset, and limit is the page size.
     */
    int start=1,limit=10,total=0,start2=1;
    /**
     * list holds only the latest page, while list2 accumulates every page since the last reset and
     * is what the rows show.
     */
    List<SimilarBean.DataBean.ItemsBean> list=new ArrayList<>(),list2=new ArrayList<>();
    /**
     * Formats prices with two decimals, e.g. 5 becomes "5.00" and 3.5 becomes "3.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * True in normal mode and false in edit mode; copied into every row's complete flag, which the
     * adapter reads to choose between buttons and checkboxes.
     */
    boolean isComplete=true;//操作状态  非编辑状态

    /**
     * dialog is the category popup and stock_dialog the stock popup; closeDialog hides whichever
     * is visible.
     */
    RelativeLayout dialog,stock_dialog;

    /**
     * Rebuilt from the selected rows each time the batch unfollow button is pressed.
     */
    List<String> shipidList=new ArrayList<>();

    /**
     * -1 means no filter. cateId goes to the stock request and cateQuantity to the category
     * request, so each popup's counts reflect the other popup's choice; all three go to the
     * product request, and isReducePrice is 1 on the price-drop tab.
     */
    int cateId=-1,cateQuantity=-1,isReducePrice=-1;//是否降价的 第一次  默认不降价

    /**
     * Index re-marked selected whenever a popup list reloads; index 0 is treated as the unfiltered
     * entry, so choosing it restores the plain popup label.
     */
    int catePosition=0,stockPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        // initView must come first because the bind and adapter steps use its views, and
        // initAdapter must run before the first load because the product callback calls
        // commonAdapter.notifyDataSetChanged.
        initView();
        initBind();
        initData();
        initAdapter();
        loadFollowProdData(start2);
        loadStockData();
        loadCateData();


        // The subscription is bound to DESTROY, so after the activity is destroyed events no
        // longer reach it; each event resets paging and reloads from the first page.
        RxBus.Companion.getDefault()
                .toObservable(RefreshFollowList.class)
                .compose(this.<RefreshFollowList>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        start2=1;
                        if(list2.size()>0){
                            list2.clear();
                        }
                        loadFollowProdData(start2);

                    }
                });


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen after it was stopped discards the shown rows and reloads from
        // the first page.
        start2=1;
        if(list2.size()>0){
            list2.clear();
        }
        loadFollowProdData(start2);
    }

    //获取关注库存
    private void loadStockData() {
        // The list is reset before the request, so until a successful response arrives (or if it
        // fails or returns a nonzero code) closeDialog sees it as empty.
        stocks=new ArrayList<>();
        Request.getInstance().getFollowStock(this, cateId, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if(code==0){
                    Log.e("获取关注库存",response);

                    FollowStockBean followStockBean=new Gson().fromJson(response,FollowStockBean.class);
                    stocks=followStockBean.getData();
                    // Marks the entry the user chose before, so the highlight survives each reload
                    // of counts.
                    if(stocks.size()>0){
                        stocks.get(stockPosition).setSelected(true);
                    }

                    initStockAdapter();

                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });



    }

    //库存列表
    private void initStockAdapter() {

        // Selected entries get a bold label and the left_line marker; entries whose count is 0
        // have R.id.main hidden, and the label reads name and count, e.g. "A(3)".
        stockAdapter=new com.zhy.adapter.abslistview.CommonAdapter<FollowStockBean.DataBean>(this, R.layout.follow_cate_item, stocks) {

            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder helper, FollowStockBean.DataBean item, int position) {

                TextView textView=(TextView) helper.getView(R.id.text);
                if(item.isSelected()){
                    helper.setVisible(R.id.left_line,true);;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    helper.setVisible(R.id.left_line,false);;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                if(item.getNum() != 0){
                    helper.setVisible(R.id.main,true);;
                }else{
                    helper.setVisible(R.id.main,false);
                }

                helper.setText(R.id.text, item.getName() + "(" + item.getNum() + ")");




            }
        };

        SearchService.SearchRes.Data.Item item=new SearchService.SearchRes.Data.Item();


        stock_gridview.setAdapter(stockAdapter);
        // Choosing an entry clears the shown rows, moves the selection to that entry, updates the
        // popup label, stores its cateQuantity filter and reloads from the first page.
        stock_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(list2.size()>0){
                    list2.clear();
                }
                for(int i=0;i<stocks.size();i++){
                    stocks.get(i).setSelected(false);
                }

                stocks.get(position).setSelected(true);
                stockPosition=position;
                // Only the clicked entry is selected at this point, so this is true exactly when
                // the first entry was chosen, which shows the plain label and grey arrow.
                if(stocks.get(0).isSelected()){
                    stock_text.setTextColor(Color.parseColor("#333333"));
                    stock_text.setText("库存");
                    stock_text.setSelected(false);
                    stock_sanjiao.setImageResource(R.drawable.sanjiao_un);
                }else{
                    stock_text.setTextColor(Color.parseColor("#ff0000"));
                    stock_text.setText(stocks.get(position).getName());
                    stock_text.setSelected(true);
                    stock_sanjiao.setImageResource(R.drawable.sanjiao_active);
                }


                cateQuantity=stocks.get(position).getCateQuantity();
                start2=1;
                loadFollowProdData(start2);
                // Called to hide the open popup; its result changes nothing here because no step
                // follows.
                if(!closeDialog()){
                    return;
                }



            }
        });
    }

    //获取关注分类
    private void loadCateData() {
        // Reset before the request, like stocks, so a failed or nonzero response leaves an empty
        // list.
        cates=new ArrayList<>();
        Request.getInstance().getFollowCate(this, cateQuantity, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("获取关注分类",response);
                if(code==0){
                    FollowCateBean followCateBean=new Gson().fromJson(response,FollowCateBean.class);
                    cates=followCateBean.getData();


                    // Marks the previously chosen category again after the counts are refreshed.
                    if(cates.size()>0){
                        cates.get(catePosition).setSelected(true);

                    }

                    initPopAdapter();


                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });



    }


    //获取关注商品
    private void loadFollowProdData(int start2) {
        // The parameter hides the start2 field, so this method never changes the field; paging
        // passes a computed start here instead.
        this.isLoading=false;
        // Each call takes a new number; only the callback carrying the latest number may touch the
        // screen.
        final int seq=++loadSeq;
        // Only the previous page is cleared here; list2 is cleared by the callers that need a
        // fresh list, so paged calls append.
        if(list.size()>0){
            list.clear();
        }

        Request.getInstance().getFollowProd(this, start2, limit, cateId, cateQuantity, isReducePrice,new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("获取关注商品",response);
                // Example: a category tap sends request 5 and a stock tap sends request 6 before 5
                // answers; when 5 arrives it is dropped, so its rows never mix into the list built
                // for 6.
                if(seq!=loadSeq){
                    return;
                }
                isLoading=true;
                if(code==0){

                    SimilarBean similarBean=new Gson().fromJson(response,SimilarBean.class);
                    // start and total are read straight from the data object, next to the Gson
                    // parse, and feed the scroll listener's paging test.
                    start=new JSONObject(response).getJSONObject("data").getInt("start");
                    total=new JSONObject(response).getJSONObject("data").getInt("total");
                    list=similarBean.getData().getItems();


                    // An empty answer on the default tab with no filter means nothing is followed:
                    // the filter bar is hidden as well, and the empty view's button posts
                    // HomeShowEvent and closes this screen.
                    if(list.size()==0 && isReducePrice==-1 && catePosition==0 && stockPosition==0){
                        editbtn.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        cart_empty.setVisibility(View.VISIBLE);
                        nav.setVisibility(View.GONE);
                        cart_empty_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                RxBus.Companion.getDefault().post(new HomeShowEvent(true));

                                finish();
                            }
                        });
                        // Skips appending and the count reloads, leaving only the empty view and
                        // its button.
                        return;

                    }

                    // On the price-drop tab or under a filter an empty answer only hides the list
                    // and keeps the tabs and filters, so the user can switch back.
                    if(list.size()==0){//降价
                        editbtn.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        return;

                    }else{
                        editbtn.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        cart_empty.setVisibility(View.GONE);

                    }


                    // Appends the new page, then sets every row's flag so the new rows match the
                    // current normal or edit mode.
                    for(int i=0;i<list.size();i++){
                        list2.add(list.get(i));
                    }
                    for(int i=0;i<list2.size();i++){
                        list2.get(i).setComplete(isComplete);
                    }



                    commonAdapter.notifyDataSetChanged();


                    // Refreshes both popups' counts and rebuilds their adapters after every
                    // non-empty page, keeping the stored selections.
                    loadCateData();
                    loadStockData();


                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // Only the latest request re-enables paging and shows the network error toast.
                if(seq==loadSeq){
                    isLoading=true;
                    T.showToast(Constant.NET_BREAK);
                }
            }
        });
    }




    //弹窗分类列表
    private void initPopAdapter() {
        // Same row layout as the stock grid: the selected category is bold with the left_line
        // marker, and the label reads category name and product count.
        popAdapter=new com.zhy.adapter.abslistview.CommonAdapter<FollowCateBean.DataBean>(this, R.layout.follow_cate_item, cates) {

            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder helper, FollowCateBean.DataBean item, int position) {

                TextView textView=(TextView) helper.getView(R.id.text);
                if(item.isSelected()){
                    helper.setVisible(R.id.left_line,true);;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    helper.setVisible(R.id.left_line,false);;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                helper.setText(R.id.text, item.getCateName() + "(" + item.getShopSum() + ")");




            }
        };
        gridview.setAdapter(popAdapter);
        // Choosing a category clears the shown rows, moves the selection, updates the label,
        // stores the category id as the filter and reloads from the first page.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(list2.size()>0){
                    list2.clear();
                }
                for(int i=0;i<cates.size();i++){
                    cates.get(i).setSelected(false);
                }

                cates.get(position).setSelected(true);
                catePosition=position;
                // True only when the first entry was the one tapped, which restores the plain "分类"
                // label.
                if(cates.get(0).isSelected()){
                    cate_text.setTextColor(Color.parseColor("#333333"));
                    cate_text.setText("分类");
                    cate_text.setSelected(false);
                    cate_sanjiao.setImageResource(R.drawable.sanjiao_un);
                }else{
                    cate_text.setTextColor(Color.parseColor("#ff0000"));
                    cate_text.setText(cates.get(position).getCateName());
                    cate_text.setSelected(true);
                    cate_sanjiao.setImageResource(R.drawable.sanjiao_active);
                }

           

                cateId=cates.get(position).getProductCateId();
                start2=1;
                loadFollowProdData(start2);
                if(!closeDialog()){
                    return;
                }



            }
        });
    }


    private void initAdapter() {

        // Binds each followed product; which views show depends on whether it is offline or sold
        // out, on normal or edit mode and on how many discounts it carries.
        commonAdapter=new CommonAdapter<SimilarBean.DataBean.ItemsBean>(this,R.layout.follow_item, list2) {
            @Override
            protected void convert(ViewHolder holder, final SimilarBean.DataBean.ItemsBean itemsBean, int position) {
                // An empty cover URL cancels any pending load and clears the image, so a recycled
                // row does not keep another product's picture.
                if(!itemsBean.getCoverUrl().equals("")){
                    Picasso.with(FollowActivity.this).load(itemsBean.getCoverUrl()).into((ImageView) holder.getView(R.id.prod_img));
                }else{
                    Picasso.with(FollowActivity.this).cancelRequest((ImageView) holder.getView(R.id.prod_img));
                    ((ImageView) holder.getView(R.id.prod_img)).setImageDrawable(null);
                }

                ((TextView)holder.getView(R.id.prod_name)).setText(itemsBean.getName());
                ((TextView)holder.getView(R.id.prod_price)).setText(df.format(itemsBean.getPrice()));

                // The nested discount list starts hidden on every bind, so an expanded list from a
                // recycled row does not carry over.
                RecyclerView recyclerView=(RecyclerView) holder.getView(R.id.discount_recyclerView);
                holder.setVisible(R.id.discount_recyclerView,false);

                RelativeLayout btn_box=(RelativeLayout) holder.getView(R.id.btn_box);



                int size;

                size=itemsBean.getDiscounts().size();



                // Shows the subscribed price when one is set, otherwise the plain price-drop
                // label.
                if(!itemsBean.getExpectPrice().equals("")){
                    holder.setText(R.id.price_notice,"订阅价"+itemsBean.getExpectPrice()+"元");
                }else{
                    holder.setText(R.id.price_notice,"降价通知");
                }


                // Opens SimilarActivity with this product's name, price, cover and shopid.
                holder.setOnClickListener(R.id.look_similar, new View.OnClickListener(
                ) {
                    @Override
                    public void onClick(View view) {

                        Intent intent=new Intent(FollowActivity.this, SimilarActivity.class);
                        intent.putExtra("name",itemsBean.getName());
                        intent.putExtra("price",itemsBean.getPrice());
                        intent.putExtra("cover",itemsBean.getCoverUrl());
                        intent.putExtra("shopid",itemsBean.getShopid());
                        startActivity(intent);
                    }
                });



                // Opens PriceDown with the price, shopid and current expected price so the user
                // can set or change it.
                holder.setOnClickListener(R.id.price_notice, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(FollowActivity.this, PriceDown.class);
                        intent.putExtra("price",itemsBean.getPrice());
                        intent.putExtra("shopid",itemsBean.getShopid());
                        intent.putExtra("expectPrice",itemsBean.getExpectPrice());
                        startActivity(intent);

                    }
                });

                // Offline and sold-out rows are greyed and lose the price-drop badge, buttons and
                // discounts; offline is tested first, so an offline product with quantity 0 shows
                // the offline icon.
                if (itemsBean.isoffline()||itemsBean.getQuantity()==0) {//商品已下架或售罄

                    if(itemsBean.isoffline())
                    {
                        holder.setVisible(R.id.prod_price_down, false);
                        btn_box.setVisibility(View.INVISIBLE);
                        holder.setVisible(R.id.discount_box, false);
                        holder.setVisible(R.id.box_a, false);
                        holder.setVisible(R.id.box_b, false);

                        holder.setVisible(R.id.lowershelf_icon, true);
                        holder.setVisible(R.id.soldout_icon, false);

                        holder.setTextColor(R.id.prod_name,Color.parseColor("#dddddd"));
                        holder.setTextColor(R.id.prod_price,Color.parseColor("#dddddd"));
                        holder.setTextColor(R.id.pricetext,Color.parseColor("#dddddd"));

                        // In edit mode unavailable rows still show the checkbox, so they can be
                        // unfollowed with the rest.
                        if(itemsBean.isComplete()){
                            holder.setVisible(R.id.choose_box, false);

                        }else{
                            holder.setVisible(R.id.choose_box, true);
                            btn_box.setVisibility(View.INVISIBLE);

                            if(itemsBean.isSelected()){
                                holder.setImageResource(R.id.chose_box,R.drawable.icon_ychoose);
                            }else{
                                holder.setImageResource(R.id.chose_box,R.drawable.default_icon_choose);
                            }

                        }
                    } else {

                        holder.setVisible(R.id.prod_price_down, false);
                        btn_box.setVisibility(View.INVISIBLE);
                        holder.setVisible(R.id.discount_box, false);
                        holder.setVisible(R.id.box_a, false);
                        holder.setVisible(R.id.box_b, false);

                        holder.setVisible(R.id.lowershelf_icon, false);
                        holder.setVisible(R.id.soldout_icon, true);

                        holder.setTextColor(R.id.prod_name,Color.parseColor("#dddddd"));
                        holder.setTextColor(R.id.prod_price,Color.parseColor("#dddddd"));
                        holder.setTextColor(R.id.pricetext,Color.parseColor("#dddddd"));



                        if(itemsBean.isComplete()){
                            holder.setVisible(R.id.choose_box, false);

                        }else{
                            holder.setVisible(R.id.choose_box, true);
                            btn_box.setVisibility(View.INVISIBLE);

                            if(itemsBean.isSelected()){
                                holder.setImageResource(R.id.chose_box,R.drawable.icon_ychoose);
                            }else{
                                holder.setImageResource(R.id.chose_box,R.drawable.default_icon_choose);
                            }

                        }
                    }



                } else {


                    holder.setVisible(R.id.lowershelf_icon, false);
                    holder.setVisible(R.id.soldout_icon, false);


                    holder.setTextColor(R.id.prod_name,Color.parseColor("#333333"));
                    holder.setTextColor(R.id.prod_price,Color.parseColor("#ff0000"));
                    holder.setTextColor(R.id.pricetext,Color.parseColor("#ff0000"));

                    // The badge is hidden both for an empty value and for the literal text "null".
                    if(itemsBean.getReducePrice().equals("") || itemsBean.getReducePrice().equals("null")){
                        holder.setVisible(R.id.prod_price_down,false);
                    }else{
                        holder.setVisible(R.id.prod_price_down, true);
                        holder.setText(R.id.price_down_text,itemsBean.getReducePrice());
                    }



                    // Normal mode: the arrow and buttons show and the checkbox hides; discounts
                    // show nothing for 0, a link to their search results for 1, and an expandable
                    // list for more.
                    if(itemsBean.isComplete()){

                        holder.setVisible(R.id.arrow_status,true);

                        if(size==0){
                            holder.setVisible(R.id.discount_recyclerView,false);
                            holder.setVisible(R.id.discount_box,false);
                        }else
                        if(size==1){
                            holder.setImageResource(R.id.arrow_status,R.drawable.arrow_right);
                            holder.setVisible(R.id.discount_box,true);
                            holder.setVisible(R.id.box_a,false);
                            holder.setVisible(R.id.box_b,true);
                            holder.setText(R.id.tag,itemsBean.getDiscounts().get(0).getDiscounttypename());
                            holder.setText(R.id.discount_title,itemsBean.getDiscounts().get(0).getName());

                            // With a single discount the summary opens SearchResultActivity
                            // filtered by that discount's id.
                            holder.setOnClickListener(R.id.box_b, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(FollowActivity.this, SearchResultActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putString("discountId",String.valueOf(itemsBean.getDiscounts().get(0).getId()));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });

                        }else{
                            // With several discounts, box_b (collapsed summary) and box_a
                            // (expanded header) swap with the nested list on each tap.
                            initDiscoutAdapter(itemsBean.getDiscounts(),recyclerView);
                            holder.setVisible(R.id.discount_box,true);
                            holder.setVisible(R.id.box_a,false);
                            holder.setVisible(R.id.box_b,true);
                            holder.setImageResource(R.id.arrow_status,R.drawable.arrow1up);
                            holder.setText(R.id.tag,itemsBean.getDiscounts().get(0).getDiscounttypename());
                            holder.setText(R.id.discount_title,itemsBean.getDiscounts().get(0).getName());

                            holder.setOnClickListener(R.id.box_b, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    holder.setVisible(R.id.discount_recyclerView,true);
                                    holder.setVisible(R.id.box_a,true);
                                    holder.setVisible(R.id.box_b,false);
                                }
                            });

                            holder.setOnClickListener(R.id.box_a, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    holder.setVisible(R.id.discount_recyclerView,false);
                                    holder.setVisible(R.id.box_a,false);
                                    holder.setVisible(R.id.box_b,true);
                                }
                            });

                        }
                        holder.setVisible(R.id.choose_box, false);
                        btn_box.setVisibility(View.VISIBLE);

                        // Only the logged-in flag matters; a product whose getPs() list is empty
                        // is added to the cart directly, otherwise BuyDetailDg's dialog is opened
                        // with its details, and a logged-out user is sent to Login with request
                        // code 8.
                        holder.setOnClickListener(R.id.add, new View.OnClickListener() {
                                    int pid = 0;
                                    String token = "";
                                    Boolean isLogin=false;

                                    @Override
                                    public void onClick(View v) {
                                        pid = itemsBean.getId();
                                        token = (String) SPUtils.getInstance().get("token","");
                                        isLogin = (Boolean)SPUtils.getInstance().get("LOGIN",false);

                                        if(isLogin){

                                            if (itemsBean.getPs().size() == 0) {

                                                add(pid, itemsBean.getPrice());

                                            }else{
                                                BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(itemsBean.getId(), itemsBean.getQuantity(), itemsBean.getMaxWeight(), itemsBean.getPrice(), itemsBean.getCoverUrl(), itemsBean.getUnit(), itemsBean.getSpecification(), itemsBean.getMachiningTags(), itemsBean.getIsStepByMaxWeight(), itemsBean.getDefaultMachiningTag(), 0,itemsBean.getPs());
                                                BuyDetailDg.INSTANCE.showBuyDetailDialog(FollowActivity.this, commonData);
                                            }
                                        }
                                        else{

                                            Intent intent =new Intent();
                                            intent.setClass(FollowActivity.this, Login.class);
                                            startActivityForResult(intent,8);
                                        }

                                    }
                                });



                    }else{

                        // Edit mode: the checkbox replaces the buttons and shows the row's
                        // selected state; discount summaries stay visible but are not clickable.
                        holder.setVisible(R.id.choose_box, true);
                        btn_box.setVisibility(View.INVISIBLE);
                        holder.setVisible(R.id.arrow_status,false);

                        if(itemsBean.isSelected()){
                            holder.setImageResource(R.id.chose_box,R.drawable.icon_ychoose);
                        }else{
                            holder.setImageResource(R.id.chose_box,R.drawable.default_icon_choose);
                        }

                        if(size==0){
                            holder.setVisible(R.id.discount_recyclerView,false);
                            holder.setVisible(R.id.discount_box,false);
                        }else
                        if(size==1){
                            holder.setImageResource(R.id.arrow_status,R.drawable.arrow_right);
                            holder.setVisible(R.id.discount_box,true);
                            holder.setVisible(R.id.box_a,false);
                            holder.setVisible(R.id.box_b,true);
                            holder.setText(R.id.tag,itemsBean.getDiscounts().get(0).getDiscounttypename());
                            holder.setText(R.id.discount_title,itemsBean.getDiscounts().get(0).getName());

                            holder.setOnClickListener(R.id.box_b, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    holder.setVisible(R.id.discount_recyclerView,true);
                                    holder.setVisible(R.id.box_a,true);
                                    holder.setVisible(R.id.box_b,false);
                                }
                            });

                            // Must come after setOnClickListener, because setting a click listener
                            // makes a view clickable again; in normal mode the listener set again
                            // restores clickability on recycled views.
                            holder.getView(R.id.box_b).setClickable(false);

                        }else{
                            initDiscoutAdapter(itemsBean.getDiscounts(),recyclerView);
                            holder.setVisible(R.id.discount_box,true);
                            holder.setVisible(R.id.box_a,false);
                            holder.setVisible(R.id.box_b,true);

                            holder.getView(R.id.box_b).setClickable(false);

                            holder.setText(R.id.tag,itemsBean.getDiscounts().get(0).getDiscounttypename());
                            holder.setText(R.id.discount_title,itemsBean.getDiscounts().get(0).getName());

                        }
                    }
                }

                // Rows with istop 1 show the pinned icon.
                if(itemsBean.istop()==1){
                    holder.setVisible(R.id.totop_icon,true);
                }else{
                    holder.setVisible(R.id.totop_icon,false);
                }




            }
        };


        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {


                // In normal mode a tap opens the product dialog for this id; in edit mode it
                // toggles the row's checkbox and redraws.
                if(list2.get(position).isComplete()){
                    ProductDialog productDialog = new ProductDialog( String.valueOf(list2.get(position).getId()),"0");
                    productDialog.show(getSupportFragmentManager(), "dialog");

                }else{
                    list2.get(position).setSelected(!list2.get(position).isSelected());
                    commonAdapter.notifyDataSetChanged();
                }

            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {


                // All rows share the mode flag, so the first row's flag tells the mode; a long
                // press exists only on a shown row, so list2 is not empty here, and long presses
                // in edit mode do nothing.
                if(list2.get(0).isComplete()){

                    int istop =list2.get(position).istop();
                    // The dialog is given the current pin state; its actions toggle pinning or
                    // unfollow this single product by shopid, then close it.
                    followDialog=new FollowDialog(FollowActivity.this,istop) {

                        @Override
                        public void roofPlacement() {
                            roofPlacementCb(String.valueOf(list2.get(position).getShopid()),list2.get(position).istop());
                            followDialog.dismiss();
                        }

                        @Override
                        public void cancelFollow() {
                            cancelFollowCb(String.valueOf(list2.get(position).getShopid()));
                            followDialog.dismiss();

                        }

                    };
                    followDialog.show();


                }
                // Returning true consumes the long press so it doesn't also count as a tap.
                return true;
            }
        });


        recyclerView.setLayoutManager(manager);//纵向列表布局
        recyclerView.setAdapter(commonAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // Paging starts only when scrolling stops with the last row visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItemPosition  == (totalItemCount - 1)) && (visibleItemCount > 0)) {
                    // Example with limit 10: if the server reports start 1 and total 25, 11 < 25
                    // requests start 11; after start 11 it requests 21; after start 21, 31 is not
                    // below 25, so paging stops.
                    if(isLoading && (start + limit < total)){
                        int start = FollowActivity.this.start + FollowActivity.this.limit;
                        loadFollowProdData(start);
                    }


                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


    }

    //取消关注
    private void cancelFollowCb(String shipId) {

        // shipId is either one shopid or the joined list from the batch button; msg is shown as a
        // toast for any code.
        Request.getInstance().cancelProdFollow(this, shipId, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("取消关注",response);
                // msg is shown whatever the code.
                T.showToast(msg);


                // The unfollowed rows disappear, so edit mode is left and the list reloads from
                // the first page.
                if(code==0){

                    list2.clear();
                    start2=1;

                    cancel_btn.setVisibility(View.GONE);
                    editbtn.setText("编辑");
                    isComplete=true;
                    loadFollowProdData(start2);
                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });

    }

    /**
     * Sends the opposite of the current pin state: a pinned row (1) sends 0 to unpin, any other
     * value sends 1.
     */
    private void roofPlacementCb(String shopid, int  itemTop) {

        int isTop;//是否置顶
        if(itemTop==1){
            isTop=0;
        }else{
            isTop=1;
        }

        Request.getInstance().followToTop(this, shopid, isTop, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {

                Log.e("置顶",response);
                T.showToast(msg);

                // Reloads from the first page so the new pinned order is shown.
                if(code==0){


                    list2.clear();
                    start2=1;
                    loadFollowProdData(start2);
                }


            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }


    /**
     * Posts the stored cart count and a cart refresh event; add calls this after the stored count
     * has been raised, so the event carries the new value.
     */
    private void addCartNum() {

        int cartNum = (Integer) SPUtils.getInstance().get("shoppingcart_count", 0);
        RxBus.Companion.getDefault().post(new CartCountEvent(cartNum, false,-1));

        RxBus.Companion.getDefault().post(new CartRefresh(true));
    }

    /**
     * Adds one unit; msg is shown for any code, 10 and -10 open the two cart capacity dialogs, and
     * -99 sends the user to Login with request code 2.
     */
    private void add(int pid, double price) {


        Request.getInstance().addShoppingCart(this, pid, "1",new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {

                T.showToast(msg);

                if(code==0){

                    // Posts EnjoyEvent only when Common.isHasEnjoyProd returns true for this
                    // product id and price.
                    if(Common.isHasEnjoyProd(pid, price)){
                        RxBus.Companion.getDefault().post(new EnjoyEvent());
                    }


                    // The stored count goes up by one before addCartNum reads it, e.g. 4 becomes 5
                    // and the event carries 5.
                    int cartNum = (Integer)SPUtils.getInstance().get("shoppingcart_count", 0);
                    SPUtils.getInstance().put("shoppingcart_count", cartNum + 1);

                    addCartNum();

                }else if(code==10){
                    new CartSoonFullDialog(FollowActivity.this).show();

                }else if(code==-10){
                    new CartFullDialog(FollowActivity.this).show();
                }else if(code==-99){
                    //未登录
                    Intent intent =new Intent();
                    intent.setClass(FollowActivity.this, Login.class);
                    startActivityForResult(intent,2);
                }



            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });



    }


    /**
     * Builds a new adapter per call over the given discounts and attaches it to the row's nested
     * list; tapping an entry opens SearchResultActivity filtered by that discount's id.
     */
    private void initDiscoutAdapter(final List<PlateItemModel.DiscountItemBean> discounts, RecyclerView recyclerView) {
        discountAdapter = new CommonAdapter<PlateItemModel.DiscountItemBean>(this,R.layout.follow_discount_item, discounts) {
            @Override
            protected void convert(ViewHolder holder, final PlateItemModel.DiscountItemBean item, int position) {
                holder.setText(R.id.discount_title, item.getName());
                holder.setText(R.id.tag, item.getDiscounttypename());


                holder.setOnClickListener(R.id.dialog_box, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FollowActivity.this, SearchResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("discountId", String.valueOf(item.getId()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(discountAdapter);
    }

    /**
     * Looks up every view once; the other init steps and handlers rely on these fields being set.
     */
    private void initView() {

        nav=findViewById(R.id.nav);
        cart_empty_btn=findViewById(R.id.cart_empty_btn);
        cart_empty=findViewById(R.id.cart_empty);
        stock_dialog=findViewById(R.id.stock_dialog);//库存列表
        stock_mask=findViewById(R.id.stock_mask);
        stock_gridview=findViewById(R.id.stock_gridview);
        dialog=findViewById(R.id.dialog);//分类列表
        gridview=findViewById(R.id.gridview);
        mask=findViewById(R.id.mask);
        cancel_btn=findViewById(R.id.cancel_btn);
        editbtn=findViewById(R.id.editbtn);
        close=findViewById(R.id.close);
        search=findViewById(R.id.search);
        recyclerView=findViewById(R.id.recyclerView);
        defaut_btn=findViewById(R.id.defaut_btn);
        price_btn=findViewById(R.id.price_btn);
        cate=findViewById(R.id.cate);
        stock=findViewById(R.id.stock);
        default_line=findViewById(R.id.default_line);
        price_line=findViewById(R.id.price_line);
        cate_sanjiao=findViewById(R.id.cate_sanjiao);
        stock_sanjiao=findViewById(R.id.stock_sanjiao);
        cate_text=findViewById(R.id.cate_text);
        stock_text=findViewById(R.id.stock_text);
    }

    /**
     * Returns false if it just hid a popup and true if none was open; callers stop when it returns
     * false, so with a popup open the first tap anywhere only closes it, and one call closes at
     * most one popup, category first.
     */
    private boolean closeDialog() {
        if(dialog.getVisibility() == View.VISIBLE){
            dialog.setVisibility(View.GONE);

            // Keeps the active down arrow if a filter other than the first entry is chosen;
            // otherwise the label goes back to grey, e.g. opening the category popup and tapping
            // the mask without choosing resets it.
            if(cate_text.isSelected() && !cates.isEmpty() && !cates.get(0).isSelected()){//首项没有默认选中
                cate_sanjiao.setImageResource(R.drawable.sanjiao_active_down);
            }else{
                cate_sanjiao.setImageResource(R.drawable.sanjiao_un);
                cate_text.setTextColor(Color.parseColor("#333333"));
            }

            return false;
        }
        if(stock_dialog.getVisibility() == View.VISIBLE){
            stock_dialog.setVisibility(View.GONE);

            if(stock_text.isSelected() && !stocks.isEmpty() && !stocks.get(0).isSelected()){//首项没有默认选中
                stock_sanjiao.setImageResource(R.drawable.sanjiao_active_down);
            }else{
                stock_sanjiao.setImageResource(R.drawable.sanjiao_un);
                stock_text.setTextColor(Color.parseColor("#333333"));
            }

            return false;
        }

        return true;

    }

    private void initBind() {

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Collects the shopids of checked rows, shows a hint and stops if none is checked,
        // otherwise unfollows them in one request as a joined string.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!closeDialog()){
                    return;
                }

                if(shipidList.size()>0){
                    shipidList.clear();
                }

                for(int i=0;i<list2.size();i++){
                    if(list2.get(i).isSelected()){
                        shipidList.add(String.valueOf(list2.get(i).getShopid()));
                    }
                }
                if(shipidList.size()==0){
                    T.showToast("你还没有选中商品哦");
                    return;
                }
                Log.e("shipidList",StringUtils.listToString(shipidList));

                cancelFollowCb(StringUtils.listToString(shipidList));

            }
        });

        // Toggles normal and edit mode, swaps the button label, shows or hides the batch button
        // and copies the mode to every row before redrawing.
        editbtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                if(!closeDialog()){
                    return;
                }

                isComplete=!isComplete;
                if(isComplete){

                    editbtn.setText("编辑");
                    cancel_btn.setVisibility(View.GONE);

                }else{

                    cancel_btn.setVisibility(View.VISIBLE);
                    editbtn.setText("完成");
                }

                for(int i=0;i<list2.size();i++){
                    list2.get(i).setComplete(isComplete);
                }



                commonAdapter.notifyDataSetChanged();
            }
        });

        // Does nothing if the default tab is already active; otherwise clears the price-drop
        // filter and reloads from the first page.
        defaut_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!closeDialog()){
                    return;
                }

                if(default_line.getVisibility() == View.VISIBLE){
                    return;
                }

                isReducePrice=-1;
                default_line.setVisibility(View.VISIBLE);
                price_line.setVisibility(View.GONE);

                start2=1;

                list2.clear();
                loadFollowProdData(start2);
            }
        });

        // Switching to the price-drop tab reloads products and also asks for category and stock
        // counts directly, since a product response reloads them only when it is not empty.
        price_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!closeDialog()){
                    return;
                }

                if(price_line.getVisibility() == View.VISIBLE){
                    return;
                }

                isReducePrice=1;
                default_line.setVisibility(View.GONE);
                price_line.setVisibility(View.VISIBLE);


                start2=1;

                list2.clear();
                loadFollowProdData(start2);
                loadCateData();
                loadStockData();


            }
        });


        // Highlights the stock label and opens its popup; the highlight is undone by closeDialog
        // if no entry other than the first ends up chosen.
        stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!closeDialog()){
                    return;
                }

                stock_text.setTextColor(Color.parseColor("#ff0000"));
                stock_text.setSelected(true);
                stock_sanjiao.setImageResource(R.drawable.sanjiao_active);


                stock_dialog.setVisibility(View.VISIBLE);

            }
        });

        // Highlights the category label and opens the category popup, the same way as the stock
        // button.
        cate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!closeDialog()){
                    return;
                }
                cate_text.setTextColor(Color.parseColor("#ff0000"));
                cate_text.setSelected(true);

                cate_sanjiao.setImageResource(R.drawable.sanjiao_active);
                dialog.setVisibility(View.VISIBLE);

            }
        });

        // Tapping the dimmed area behind either popup closes it through closeDialog.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!closeDialog()){
                    return;
                }

            }
        });
        stock_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!closeDialog()){
                    return;
                }

            }
        });

    }

    private void initData() {




    }
}
