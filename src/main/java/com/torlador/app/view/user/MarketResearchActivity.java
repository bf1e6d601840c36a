/*
 * Screen for browsing market-research products. The user picks a site and a store, can then narrow
 * the list by category, level and status, and the matching products fill a grid. onCreate finds
 * the views, wires the click handlers, fetches the site and store lists, and attaches the grid
 * adapter. Picking a site clears the three narrower filters and calls loadCondition, which fetches
 * that site's option lists and then loadProduct; picking a store or any narrower option calls
 * loadProduct directly. Every chosen id lives in an activity field that loadProduct reads, and
 * tapping a product opens a price dialog whose success reloads the grid.
 */
package com.torlador.app.view.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.MarketModifyPriceDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.HttpResponse;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.MarketProductBean;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//市场调研
public class MarketResearchActivity extends AppCompatActivity {

    private RelativeLayout loginTitle;
    private ImageView loginClose;

    private TextView selectSiteView;  //站点
    /**
     * Site id from the site picker; -1 means no site is chosen yet, and while it is -1 the
     * category, level and status pickers refuse to open.
     */
    private int dsid = -1;
    private TextView selectStoreView;  //门店
    /**
     * Store id from the store picker, -1 until one is chosen; it is sent with every product query
     * and passed to the price dialog.
     */
    private int storeid = -1;
    private RelativeLayout selectCateView; // 分类
    private TextView cateView;
    /**
     * Category id, -1 when unset; resetCondition sets it back to -1 whenever a new site is picked.
     */
    private int cateid = -1;
    private RelativeLayout selectLevelView; // 等级
    private TextView levelView;
    /**
     * Level id, with the same -1 and reset rules as cateid.
     */
    private int levelid = -1;
    private RelativeLayout selectStatusView; // 状态
    private TextView statusView;
    /**
     * Status id, with the same -1 and reset rules as cateid.
     */
    private int statusid = -1;

    /**
     * Site picker, built on the first tap. sites holds the display names and siteMaps holds an
     * {id, name} map at the same index, so the picked index finds the id.
     */
    OptionsPickerView pvOptions1;
    List<String> sites =new ArrayList<>();
    List<Map<String,String>> siteMaps =new ArrayList<>();
    OptionsPickerView pvOptions2;
    List<String> stores =new ArrayList<>();
    List<Map<String,String>> storesMaps =new ArrayList<>();
    /**
     * These three pickers and their lists are replaced by loadCondition on each site pick, so
     * these fields point to new objects after every site change.
     */
    OptionsPickerView pvOptions3;
    List<String> cates =new ArrayList<>();
    List<Map<String,String>> catesMaps =new ArrayList<>();
    OptionsPickerView pvOptions4;
    List<String> levels =new ArrayList<>();
    List<Map<String,String>> levelsMaps =new ArrayList<>();
    OptionsPickerView pvOptions5;
    List<String> status =new ArrayList<>();
    List<Map<String,String>> statusMaps =new ArrayList<>();
    private MarketModifyPriceDialog marketModifyPriceDialog;//进价弹框
    private GridView gridView;
    /**
     * Holds the latest product reply data; the grid does not read this list.
     */
    private List<MarketProductBean> marketProductBeanList=new ArrayList<>();
    /**
     * The list the adapter was built with. loadProduct clears and refills this same object,
     * because assigning a new list to the field would not reach the adapter.
     */
    private List<MarketProductBean> marketProductBeanList2=new ArrayList<>();
    private CommonAdapter commonAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_research);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#09c1ff"), false);

        // initView must run first because initBind and resetCondition use the views it finds.
        // initAdapter can run last because commonAdapter is only used by loadProduct and
        // loadCondition, which run after a picker selection.
        initView();
        initBind();
        loadSite();
        getStore();
        initAdapter();
    }
    /**
     * Fetches the store list. Each element of data adds its Name to stores and an {id, name} map
     * to storesMaps at the same index; for example, data [{Id:7, Name:A}] gives stores [A] and
     * storesMaps [{id:"7", name:"A"}].
     */
    private void getStore() {
        Request.getInstance().getMarketStore(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String msg) throws JSONException, IOException {
                Log.e("获取门店", response);
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                for (int i=0;i<jsonArray.length();i++){
                    String name=jsonArray.getJSONObject(i).getString("Name");
                    int id=jsonArray.getJSONObject(i).getInt("Id");
                    stores.add(name);
                    Map<String,String> map=new HashMap<>();
                    map.put("id", String.valueOf(id));
                    map.put("name",name);
                    storesMaps.add(map);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * Runs on each site pick because loadCondition replaces the category, level and status lists
     * for the new site. Besides clearing the ids, it restores the placeholder labels.
     */
    private void resetCondition() { //重置查询条件
        cateid=-1;
        levelid=-1;
        statusid=-1;
        cateView.setText("分类");
        levelView.setText("等级");
        statusView.setText("状态");
    }

    /**
     * Fetches the site list and parses it the same way getStore does, filling sites and siteMaps.
     */
    private void loadSite() {
        Request.getInstance().getMarketSite(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String msg) throws JSONException, IOException {
                Log.e("获取站点", response);
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                for (int i=0;i<jsonArray.length();i++){
                    String name=jsonArray.getJSONObject(i).getString("Name");
                    int id=jsonArray.getJSONObject(i).getInt("Id");
                    sites.add(name);
                    Map<String,String> map=new HashMap<>();
                    map.put("id", String.valueOf(id));
                    map.put("name",name);
                    siteMaps.add(map);
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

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
        selectSiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built on the first tap from the sites list as it stands then, and
                // later taps reuse it.
                if (pvOptions1 == null) {
                    pvOptions1 = new OptionsPickerBuilder(MarketResearchActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // The id was stored as a string in the map, so it is parsed back. For
                            // example, options1 = 0 with siteMaps [{id:"3", name:"X"}] sets dsid
                            // to 3.
                            dsid=Integer.parseInt(siteMaps.get(options1).get("id"));
                            selectSiteView.setText(siteMaps.get(options1).get("name"));
                            // The order matters: the old filters are cleared before loadCondition
                            // fetches new options and then products, so the query carries only the
                            // new site's values.
                            resetCondition();
                            loadCondition(); //获取查询条件
                        }
                    }).build();
                    pvOptions1.setPicker(sites);
                }
                pvOptions1.show();

            }
        });
        selectStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pvOptions2 == null) {
                    pvOptions2 = new OptionsPickerBuilder(MarketResearchActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            storeid=Integer.parseInt(storesMaps.get(options1).get("id"));
                            selectStoreView.setText(storesMaps.get(options1).get("name"));
                            // A store change keeps the current filters and only runs the query
                            // again.
                            loadProduct();
                        }
                    }).build();
                    pvOptions2.setPicker(stores);
                }
                pvOptions2.show();

            }
        });
        selectCateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category options come from loadCondition, which needs a chosen site.
                if (dsid==-1){
                    T.showToast("请选择站点");
                    return;
                }
                if (pvOptions3 == null) {
                    pvOptions3 = new OptionsPickerBuilder(MarketResearchActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // Guards an empty list, as when the condition reply has not arrived or
                            // held no entries. Index 0 is not less than size 0, so the selection
                            // is ignored.
                            if (options1 >= catesMaps.size()){
                                return;
                            }
                            cateid=Integer.parseInt(catesMaps.get(options1).get("id"));
                            cateView.setText(catesMaps.get(options1).get("name"));
                            loadProduct();
                        }
                    }).build();
                    pvOptions3.setPicker(cates);
                }
                pvOptions3.show();

            }
        });
        selectLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dsid==-1){
                    T.showToast("请选择站点");
                    return;
                }
                if (pvOptions4 == null) {
                    pvOptions4 = new OptionsPickerBuilder(MarketResearchActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // Same empty-list guard as for categories.
                            if (options1 >= levelsMaps.size()){
                                return;
                            }
                            levelid=Integer.parseInt(levelsMaps.get(options1).get("id"));
                            levelView.setText(levelsMaps.get(options1).get("name"));
                            loadProduct();
                        }
                    }).build();
                    pvOptions4.setPicker(levels);
                }
                pvOptions4.show();

            }
        });
        selectStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dsid==-1){
                    T.showToast("请选择站点");
                    return;
                }
                if (pvOptions5 == null) {
                    pvOptions5 = new OptionsPickerBuilder(MarketResearchActivity.this, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            // Same empty-list guard as for categories.
                            if (options1 >= statusMaps.size()){
                                return;
                            }
                            statusid=Integer.parseInt(statusMaps.get(options1).get("id"));
                            statusView.setText(statusMaps.get(options1).get("name"));
                            loadProduct();
                        }
                    }).build();
                    pvOptions5.setPicker(status);
                }
                pvOptions5.show();

            }
        });
    }

    /**
     * Starts new lists for the chosen site and calls getCondition. On reply it fills the three
     * name lists, each with its parallel id/name maps, and then loads products.
     */
    private void loadCondition() { //获取查询条件
        cates =new ArrayList<>();
        catesMaps =new ArrayList<>();
        levels =new ArrayList<>();
        levelsMaps =new ArrayList<>();
        status =new ArrayList<>();
        statusMaps =new ArrayList<>();
        // 条件列表已更换，选择器需按新列表重建
        pvOptions3 = null;
        pvOptions4 = null;
        pvOptions5 = null;
        // Captures this request's list object. A later site pick replaces cates, so the reply to
        // an older request finds a different object and is dropped. For example, if site A and
        // then site B are picked quickly and A's reply arrives last, requestCates is A's list
        // while cates is B's, so A's data is discarded.
        final List<String> requestCates = cates;
        Request.getInstance().getCondition(this,dsid, new CommonCallback() {
            @Override
            public void onSuccess(String response, int errorCode, String msg) throws JSONException {
                Log.e("获取筛选条件", response);
                if (requestCates != cates){
                    return;
                }
                // A nonzero code only shows the message; the parsing below still runs.
                if (errorCode!=0){
                    T.showToast(msg);
                }
                JSONObject jsonObject=new JSONObject(response);
                JSONObject jsonObject1=jsonObject.getJSONObject("data");
                // productcatedata feeds the categories, selltypelist feeds the levels and
                // adjustlist feeds the status list. Each is parsed with the same Name/Id pattern.
                JSONArray jsonArray=jsonObject1.getJSONArray("productcatedata");
                JSONArray jsonArray1=jsonObject1.getJSONArray("selltypelist");
                JSONArray jsonArray2=jsonObject1.getJSONArray("adjustlist");
                for (int i=0;i<jsonArray.length();i++){
                    String name=jsonArray.getJSONObject(i).getString("Name");
                    int id=jsonArray.getJSONObject(i).getInt("Id");
                    cates.add(name);
                    Map<String,String> map=new HashMap<>();
                    map.put("id", String.valueOf(id));
                    map.put("name",name);
                    catesMaps.add(map);
                }
                for (int i=0;i<jsonArray1.length();i++){
                    String name=jsonArray1.getJSONObject(i).getString("Name");
                    int id=jsonArray1.getJSONObject(i).getInt("Id");
                    levels.add(name);
                    Map<String,String> map=new HashMap<>();
                    map.put("id", String.valueOf(id));
                    map.put("name",name);
                    levelsMaps.add(map);
                }
                for (int i=0;i<jsonArray2.length();i++){
                    String name=jsonArray2.getJSONObject(i).getString("Name");
                    int id=jsonArray2.getJSONObject(i).getInt("Id");
                    status.add(name);
                    Map<String,String> map=new HashMap<>();
                    map.put("id", String.valueOf(id));
                    map.put("name",name);
                    statusMaps.add(map);
                }
                // Products load only after the new option lists are in place.
                loadProduct(); //获取商品
            }

            @Override
            public void onError(Exception e) {
                if (requestCates != cates){
                    return;
                }
                // On failure the grid is emptied, so products from the previous site do not stay
                // on screen.
                T.showToast("获取筛选条件失败");
                marketProductBeanList2.clear();
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds each MarketProductBean to a market_product_item cell and opens the price dialog when
     * the cell is tapped.
     */
    private void initAdapter() {
        commonAdapter =new CommonAdapter<MarketProductBean>(MarketResearchActivity.this,R.layout.market_product_item,marketProductBeanList2) {
            @Override
            protected void convert(ViewHolder holder, final MarketProductBean item, int position) {
                holder.setText(R.id.name, item.getSpname());
                holder.setText(R.id.code, item.getItem_no());
                holder.setText(R.id.level, item.getSelltype());
                holder.setText(R.id.status, item.getUnit());
                // Appending "" turns the price into a String for setText.
                holder.setText(R.id.price, item.getMarkertPrice()+"");
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the product name, the current storeid (-1 if no store is
                        // picked) and the product's gid. item is final so the listener can capture
                        // it.
                        marketModifyPriceDialog=new MarketModifyPriceDialog(MarketResearchActivity.this,item.getSpname(),storeid,item.getGid()){//进价弹框
                            @Override
                            public void modifySuccess() {
                                // On success the dialog closes and the grid reloads with the same
                                // filters, so the new price shows.
                                marketModifyPriceDialog.dismiss();
                                loadProduct();
                            }
                        };
                        marketModifyPriceDialog.show();
                    }
                });
            }
        };
        gridView.setAdapter(commonAdapter);
    }

    /**
     * Queries products with all five current ids, using -1 for any not yet chosen, and replaces
     * the grid contents with the reply.
     */
    private void loadProduct() {
        Request.getInstance().getMarketProduct(this, dsid, statusid, levelid, cateid, storeid, new CommonCallback() { //获取商品
            @Override
            public void onSuccess(String response, int errorCode, String msg) throws JSONException, IOException {
                Log.e("商品", response);
                // A nonzero code returns here and leaves the current grid unchanged.
                if (errorCode!=0){
                    return;
                }
                HttpResponse.MarketProductBeanResponse marketProductBeanResponse= GsonUtil.getGson().fromJson(response, HttpResponse.MarketProductBeanResponse.class);
                // An empty result still falls through to the code below, so the grid is cleared
                // after the toast.
                if (marketProductBeanResponse.data.size()==0){
                    T.showToast("没有相关商品");
                }
                if (marketProductBeanList2.size()>0){
                    marketProductBeanList2.clear();
                }
                marketProductBeanList=marketProductBeanResponse.data;
                marketProductBeanList2.addAll(marketProductBeanList);
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });

    }

    private void initView() {
        cateView=findViewById(R.id.cate_view);
        levelView=findViewById(R.id.level_view);
        statusView=findViewById(R.id.status_view);
        loginTitle=(RelativeLayout)findViewById(R.id.login_title);
        loginClose=(ImageView)findViewById(R.id.login_close);
        selectSiteView=(TextView)findViewById(R.id.select_site_view);
        selectStoreView=(TextView)findViewById(R.id.select_store_view);
        selectCateView=(RelativeLayout) findViewById(R.id.select_cate_view);
        selectLevelView=(RelativeLayout)findViewById(R.id.select_level_view);
        selectStatusView=(RelativeLayout)findViewById(R.id.select_status_view);
        gridView=(GridView)findViewById(R.id.gridView);
    }
}
