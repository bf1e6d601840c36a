/*
 * Shows products similar to one product: a header card for that product, followed by a two-column
 * grid of results loaded page by page from the server. The product comes either from a serialized
 * cart item in the similarProd extra, or from the shopid, name, price and cover extras. initData
 * must fill those fields before initAdapter builds the header. Each page response is appended to
 * list2, the list the grid adapter reads, and scrolling to the bottom requests the next page. Grid
 * items open a ProductDialog or add the product to the cart, and a user who is not logged in is
 * sent to Login first.
 */
package com.torlador.app.view.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.ProductDialog;
import com.torlador.app.view.user.bean.SimilarBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SimilarActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ImageView close;
    /**
     * Always two decimals with at least one integer digit. For example, 12.5 formats as 12.50 and
     * 0.456 as 0.46, because DecimalFormat rounds half-even by default.
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Offset of the last loaded page as returned by the server; the scroll listener requests start
     * + limit next.
     */
    int start = 1;
    int limit = 10;
    /**
     * Item count reported by the last response. It stays 0 until the first page arrives.
     */
    int total = 0;
    int shopid;
    /**
     * Offset used only for the first request, made from initData.
     */
    int start2 = 1;
    CommonAdapter commonAdapter;
    List<SimilarBean.DataBean.ItemsBean> list = new ArrayList<>();
    /**
     * After initAdapter this is the adapter's backing list and collects every page. The field
     * list, by contrast, is replaced by each parsed page.
     */
    List<SimilarBean.DataBean.ItemsBean> list2 = new ArrayList<>();
    HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    MyAdapter myAdapter;
    /**
     * True means the last request has been answered. loadSimilarProdData sets it false and
     * onSuccess or onError sets it true, and the scroll listener pages only while it is true.
     */
    boolean isLoading = false;
    String name;
    double price;
    String cover;
    /**
     * Non-null only when the activity was opened with the similarProd extra; the header and its
     * click handler branch on this.
     */
    CartBean.DataBean.SectionsBean.ItemsBean cartProdModle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar);
        initView();
        initBind();
        // initData runs before initAdapter because initHeader, called from initAdapter, reads the
        // shopid, name, price, cover and cartProdModle fields that initData sets. The page request
        // that initData starts is asynchronous, and its items reach the grid through list2.
        initData();
        initAdapter(list);
    }

    /**
     * Builds the top card from the cart item when there is one, otherwise from the separate
     * extras. The view is inflated without a parent and then handed to HeaderAndFooterWrapper as
     * its header.
     */
    private View initHeader() {
        final View header = getLayoutInflater().inflate(R.layout.layout, null);
        ImageView image = (ImageView) header.findViewById(R.id.prod_img);
        TextView prod_name = (TextView) header.findViewById(R.id.prod_name);
        TextView prod_price = (TextView) header.findViewById(R.id.prod_price);
        RelativeLayout main = (RelativeLayout) header.findViewById(R.id.main);
        if(cartProdModle!=null){

            Picasso.with(this).load(cartProdModle.getCoverUrl()).into(image);
            prod_name.setText(cartProdModle.getName());
            prod_price.setText("¥"+df.format(cartProdModle.getPrice()));

        }else{
            Picasso.with(this).load(cover).into(image);
            prod_name.setText(name);
            prod_price.setText("¥"+df.format(price));
        }

        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDialog productDialog;
                // Checks the extra rather than cartProdModle. Without the extra, the dialog gets
                // "0" and the shop id; with it, the dialog gets the cart item's product id and
                // "0".
                if(getIntent().getSerializableExtra("similarProd")==null){
                    productDialog = new ProductDialog("0",String.valueOf(shopid));
                }else{
                    productDialog = new ProductDialog(String.valueOf(cartProdModle.getProductId()),"0");
                }
                productDialog.show(getSupportFragmentManager(), "dialog");
            }
        });


        return header;
    }

    private void initData() {
        // When the similarProd extra is present, the individual extras are ignored. Without it,
        // missing int and double extras fall back to 0 and missing strings are null.
        if(getIntent().getSerializableExtra("similarProd")==null){
            shopid = getIntent().getIntExtra("shopid",0);
            name = getIntent().getStringExtra("name");
            price = getIntent().getDoubleExtra("price",0.0);
            cover = getIntent().getStringExtra("cover");
        }else{
            cartProdModle = (CartBean.DataBean.SectionsBean.ItemsBean) getIntent().getSerializableExtra("similarProd");
            // shopid is taken from the cart item, so page requests use the same field in both
            // modes.
            shopid = cartProdModle.getShopId();
        }
        loadSimilarProdData(start2);
    }

    private void initAdapter(List<SimilarBean.DataBean.ItemsBean> list) {
        // list2 starts as the same ArrayList object as the field list. The items of the first
        // response are appended to list2, so they land in that shared list, while list itself is
        // reassigned to the parsed page.
        list2 = list;
        commonAdapter = new CommonAdapter<SimilarBean.DataBean.ItemsBean>(this, R.layout.recommend_item, list2) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final SimilarBean.DataBean.ItemsBean prodModle, final int position) {
                // 商品图片，size为80*80
                if(!prodModle.getCoverUrl().equals("")){
                    // dip2px converts 80 dp to pixels for the screen density before the resize,
                    // and centerCrop fills that square.
                    Picasso.with(SimilarActivity.this).load(prodModle.getCoverUrl()).resize(Common.dip2px(SimilarActivity.this, 80), Common.dip2px(SimilarActivity.this, 80)).centerCrop().placeholder(R.drawable.placeholder_pic).into((ImageView) holder.getView(R.id.image));
                }else{
                    ImageView emptyImage = (ImageView) holder.getView(R.id.image);
                    Picasso.with(SimilarActivity.this).cancelRequest(emptyImage);
                    emptyImage.setImageResource(R.drawable.placeholder_pic);
                }
                holder.setText(R.id.name, prodModle.getName()); // 商品名称
                holder.setText(R.id.summary, prodModle.getSummary()); // 商品简介
                // 判断是否售罄
                if(prodModle.getQuantity()<=0){
                    // 售罄
                    holder.setVisible(R.id.sale, true);
                    // A quantity of zero or less counts as sold out: both sold-out views are
                    // shown, the add button is hidden, and the sold-out title text is filled in.
                    holder.setVisible(R.id.sale_out_rl,true);
                    // 添加购物车
                    holder.setVisible(R.id.add, false);
                    // 售罄时间

                    holder.setText(R.id.soldout, prodModle.getDaySoldOutTitle());

                }else {
                    // 售罄和售罄时间
                    holder.setVisible(R.id.sale, false);
                    holder.setVisible(R.id.sale_out_rl,false);
                    // 添加购物车
                    holder.setVisible(R.id.add, true);
                }
                holder.setText(R.id.price, "¥" + SimilarActivity.this.df.format(prodModle.getPrice())); // 商品现价
                holder.setText(R.id.unit, "/" + prodModle.getNameUnit()); // 商品价格单位
                // 现价与原价不同时显示划线原价
                if(prodModle.getPrice()!=prodModle.getOriginalPrice()){
                    // 显示原价
                    holder.setVisible(R.id.originalPrice,true);
                    // The strike-through flag is set on every bind where the prices differ. For
                    // example, price 9.9 with original 12.0 shows a struck-through ¥12.00, while
                    // equal doubles hide the view.
                    TextView originalPriceTextView = (TextView)holder.getConvertView().findViewById(R.id.originalPrice);
                    originalPriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    originalPriceTextView.setText("¥" + SimilarActivity.this.df.format(prodModle.getOriginalPrice()));
                }else{
                    // 不显示原价
                    holder.setVisible(R.id.originalPrice,false);
                }

                // 整个条目点击事件，跳转到商品详情
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the item up in list2 at position - 1 instead of using prodModle,
                        // so it depends on the position passed to convert counting the header row.
                        ProductDialog productDialog = new ProductDialog(String.valueOf(list2.get(position-1).getId()),"0");
                        productDialog.show(getSupportFragmentManager(), "dialog");
                    }
                });

                // 添加购物车点击事件
                holder.setOnClickListener(R.id.add, new View.OnClickListener() {
                    // These values are fields of the listener object and are overwritten on each
                    // click.
                    int pid=0;
                    String token = "";
                    Boolean isLogin = false;
                    @Override
                    public void onClick(View v) {
                        pid = prodModle.getId();

                        token = (String) SPUtils.getInstance().get("token", "");
                        // Login state comes only from the stored LOGIN flag, which is false when
                        // unset.
                        isLogin = (Boolean) SPUtils.getInstance().get("LOGIN",false);
                        if (isLogin) { // 已登录
                            // A product whose getPs list is empty goes straight to add, which
                            // sends a sale value of "1". Otherwise the purchase details dialog is
                            // built from the product's fields.
                            if (prodModle.getPs().size() == 0 ) {

                                add(pid,prodModle.getPrice());
                            }else {
                                BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(
                                        prodModle.getId(),                //id
                                        prodModle.getQuantity(),
                                        prodModle.getMaxWeight(),                   //maxWeight
                                        prodModle.getPrice(),
                                        prodModle.getCoverUrl(),
                                        prodModle.getUnit(),
                                        prodModle.getSpecification(),
                                        prodModle.getMachiningTags(),
                                        prodModle.getIsStepByMaxWeight(),
                                        prodModle.getDefaultMachiningTag(),     //加工
                                        0,
                                        prodModle.getPs());
                                BuyDetailDg.INSTANCE.showBuyDetailDialog(SimilarActivity.this,commonData);
                            }

                        } else { // 未登录
                            // 跳转到登录页
                            Intent to = new Intent();
                            to.setClass(SimilarActivity.this, Login.class);
                            // Request code 8 marks a login started from a grid item, as distinct
                            // from code 2, which add uses after a -99 response.
                            startActivityForResult(to, 8);
                        }
                    }
                });
            }
        };

        // The wrapper places the header in front of commonAdapter's items. For that reason the
        // wrapper, not commonAdapter, is set on the RecyclerView.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(commonAdapter);
        mHeaderAndFooterWrapper.addHeaderView(initHeader());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(mHeaderAndFooterWrapper);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast works because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Counts come from the wrapper, so they include the header. With 10 items plus the
                // header, the last position is 10.
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // 获取可见的最后一个item的position
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                // Paging needs four conditions together: scrolling has stopped, the last adapter
                // position is on screen, there is at least one child, and no request is
                // outstanding (isLoading is true).
                int visibleItemCount = recyclerView.getChildCount();
                // 停止滚动且最后一个item可见时，判断已经到了列表底部
                if (newState == recyclerView.SCROLL_STATE_IDLE && (lastVisibleItem) == (totalItemCount - 1) && visibleItemCount > 0 && isLoading) {
                    // 如果没有更多了
                    if (start + limit > total) {
                        // For example, with start 21, limit 10 and total 25, 31 exceeds 25, so
                        // only this toast appears. With start 1 and total 25, 11 does not exceed
                        // 25, so offset 11 is requested next.
                        T.showToast("已显示所有商品");
                    }else{
                        // 加载更多
                        loadSimilarProdData(start + limit);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    // 加载相似商品列表
    private void loadSimilarProdData(final int start) {
        isLoading = false;
        // After the first response, list points at the previously parsed page, so clearing it
        // leaves the collected list2 untouched.
        if (list.size() > 0) {
            list.clear();
        }
        Request.getInstance().getSimilarProd(SimilarActivity.this, shopid, start, limit, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                Log.e("相似商品列表", response);
                // Set before the code is checked, so a response with a non-zero code still lets a
                // later scroll try again.
                isLoading = true;
                if (code == 0) { // 请求成功
                    Gson gson = new Gson();
                    // total and start are read directly from the JSON data object; a missing key
                    // throws JSONException out of onSuccess. The returned start replaces the
                    // field, not the parameter of the same name.
                    total = new JSONObject(response).getJSONObject("data").getInt("total");
                    SimilarActivity.this.start = new JSONObject(response).getJSONObject("data").getInt("start");
                    SimilarBean similarBean = gson.fromJson(response, SimilarBean.class);
                    // The parsed page replaces list, and each of its items is appended to list2,
                    // so pages collect in arrival order. Loading the same offset twice appends its
                    // items twice.
                    SimilarActivity.this.list = similarBean.getData().getItems(); // 解析列表

                    for(int i = 0;i<list.size();i++){
                        list2.add(list.get(i));
                    }
                    commonAdapter.notifyDataSetChanged();
                    // Both adapters are notified, and the wrapper is the one attached to the
                    // RecyclerView.
                    mHeaderAndFooterWrapper.notifyDataSetChanged();


                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // start is unchanged after a failure, so the next idle scroll at the bottom
                // requests the same offset again.
                isLoading = true;
                T.showToast("网络异常，请稍后重试");
            }
        });
    }

    // 添加购物车后，通知刷新购物车角标和购物车
    private void addCartNum() {
        // Reads the count that add has just stored, so add must put the new count before calling
        // this method.
        RxBus.Companion.getDefault().post(new CartCountEvent(((Integer)SPUtils.getInstance().get("shoppingcart_count",0)),false, -1));
        RxBus.Companion.getDefault().post(new CartRefresh(true));
    }

    private void add(final int pid,final double price) {
        String sale = "1";
        Request.getInstance().addShoppingCart(SimilarActivity.this, pid, sale, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                T.showToast(message);
                if (code == 0) { // 成功
                    // Common.isHasEnjoyProd decides from the product id and price whether an
                    // EnjoyEvent is also posted.
                    if (Common.isHasEnjoyProd(pid,price)) {
                        RxBus.Companion.getDefault().post(new EnjoyEvent());
                    }

                    // The badge count is kept locally as the stored count plus one, so 3 becomes
                    // 4. No count is read from the response.
                    int shoppingcart_count = (int) SPUtils.getInstance().get("shoppingcart_count", 0) + 1;
                    SPUtils.getInstance().put("shoppingcart_count", shoppingcart_count);
                    addCartNum();
                } else if (code == 10) { // 购物车即将满
                    CartSoonFullDialog dialog = new CartSoonFullDialog(SimilarActivity.this);
                    dialog.show();
                } else if (code == -10) { // 购物车已满
                    CartFullDialog dialog = new CartFullDialog(SimilarActivity.this);
                    dialog.show();
                } else if (code == -99) { // 跳转登录页
                    Intent to = new Intent();
                    to.setClass(SimilarActivity.this, Login.class);
                    startActivityForResult(to, 2);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                // The stored cart count is not changed here, so it stays as it was before the
                // failed add.
                T.showToast("添加购物车失败，请稍后重试");
            }
        });
    }

    /**
     * Must run before initBind, which sets the listener on close.
     */
    private void initView() {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        close = (ImageView)findViewById(R.id.close);
    }

    private void initBind() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * A list-style BaseAdapter over recommend_item rows. getView inflates a row only when no
     * recycled view is passed in and caches the row's child views in a ViewHolder set as its tag.
     * A recycled row gets those views back from the tag. getCount reports one more than the list
     * size.
     */
    class MyAdapter extends BaseAdapter{
        public MyAdapter(Context context, List<SimilarBean.DataBean.ItemsBean> data) {
            this.context = context;
            this.list = data;
        }
        Context context;
        List<SimilarBean.DataBean.ItemsBean> list;
        @Override
        public int getCount() {
            return list.size()+1;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if(view == null){
                view = View.inflate(context, R.layout.recommend_item, null);
                viewHolder = new ViewHolder();
                // 商品整个条目layout
                viewHolder.main = (LinearLayout)view.findViewById(R.id.main);
                viewHolder.sale = (RelativeLayout) view.findViewById(R.id.sale);
                // 【售罄】布局
                viewHolder.sale_out_rl = (RelativeLayout) view.findViewById(R.id.sale_out_rl);
                // 商品名称
                viewHolder.name = (TextView)view.findViewById(R.id.name);
                // 售罄
                viewHolder.soldout = (TextView)view.findViewById(R.id.soldout);
                // 商品原价
                viewHolder.originalPrice = (TextView)view.findViewById(R.id.originalPrice);
                // 商品简介
                viewHolder.summary = (TextView)view.findViewById(R.id.summary);
                // 商品现价
                viewHolder.price = (TextView)view.findViewById(R.id.price);
                // 商品价格单位
                viewHolder.unit =(TextView)view.findViewById(R.id.unit);
                viewHolder.tagFloatImg = (ImageView) view.findViewById(R.id.tagFloatImg);
                // 添加购物车
                viewHolder.add = (ImageView)view.findViewById(R.id.add);
                // 商品图片
                viewHolder.image = (ImageView)view.findViewById(R.id.image);
                // The tag lets a recycled row skip the findViewById calls above.
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            SimilarBean.DataBean.ItemsBean modle = list.get(position);
            return view;
        }
        /**
         * Holds the child views of one inflated row.
         */
        public class ViewHolder {
            private ImageView image;//大图
            private LinearLayout main;//整个布局
            private TextView name;
            private TextView summary;
            private TextView price;
            private TextView punit;
            private RelativeLayout sale;
            private RelativeLayout sale_out_rl;
            private ImageView tagFloatImg;
            private TextView soldout;
            private ImageView add;
            private TextView originalPrice;
            private TextView unit;
        }
    }


}
