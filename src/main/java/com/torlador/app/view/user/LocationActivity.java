/*
 * Lets the user pick a delivery location, either on a Baidu map or in a web page, and hands the
 * choice back to the calling screen. In map mode, onCreate starts the location client and
 * drawCover. drawCover fetches the delivery polygons, draws them and then creates the reverse
 * geocoder through search(). The first location fix centres the map and installs a drag listener,
 * which reverse-geocodes each new centre into the nearby-address list; typed text runs a
 * suggestion search instead. Both lists tag each entry by whether it lies inside a loaded polygon.
 * Picking an entry asks the server whether the point is deliverable; on success the activity
 * returns a LatLongModel with result code 35 and finishes.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Js;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.bean.LatLongModel;
import com.torlador.app.view.user.bean.PointModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map mode and web mode share this activity. The lifecycle methods re-read the MapUse preference
 * and touch baiduMap, client and mMapView only when it matches Baidu, the only mode in which those
 * are set up.
 */
public class LocationActivity extends AppCompatActivity {

    private MapView mMapView;
    private LocationClient client;
    private MyLocationListener myLocationListener;
    /**
     * Only the first valid fix recentres the map, installs the drag listener and starts a reverse
     * geocode; later fixes just overwrite latitude and longitude.
     */
    private boolean isFirstLoc = true; // 第一次定位
    private BaiduMap baiduMap;
    /**
     * latitude/longitude hold the latest fix; centerLatitude/centerLongitude hold the map centre
     * after the latest finished map move and stay 0.0 until one finishes; row 0 of the nearby list
     * returns them.
     */
    private double longitude,latitude,centerLatitude,centerLongitude;
    private WebView webView;
    private ImageView loacation_close,mark_icon;
    private EditText location_search_box;
    private List<LatLng> jiangnanPts = new ArrayList<>();// 设置覆盖物属性
    private List<LatLng> jiangbeiPts = new ArrayList<>();// 设置覆盖物属性
    private List<LatLng> jindongPts = new ArrayList<>();// 设置覆盖物属性
    private TextView search_cancel_btn,location_mask;
    private MyListView search_list;
    private ScrollView search_list_box,map_view;
    private LinearLayout search_box;
    private MyListView peripheralAddress;
    private LatLongModel latLongModel;
    /**
     * Stays null until drawCover succeeds and calls search(), so reverse-geocode requests issued
     * before that are skipped by the null checks.
     */
    private GeoCoder mSearch = null;//地理编码实例
    /**
     * POIs from the latest reverse geocode, indexed the same as the rows of peripheralAddress.
     */
    private List<PoiInfo> nearList;
    /**
     * Suggestions from the latest keyword search, indexed the same as the rows of search_list.
     */
    private List<SuggestionResult.SuggestionInfo> nearList1;
    private List<PointModel> pointModelList = new ArrayList<>();
    private SpatialRelationUtil spatialRelationUtil ;
    private LocNearAddressAdapter adapter;
    private LocNearAddressAdapter1 adapter1;
    private SuggestionSearch mSuggestionSearch = null;
    private List<PointModel.PointSend> pointSendList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK has to be initialised before setContentView inflates the layout that
        // contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_location);
        // 初始化地图
        initView();
        // An unset preference yields "", which never equals the Baidu value, so the web page is
        // the default mode.
        if(SPUtils.getInstance().get("MapUse","").equals(Constant.MapUseType.BAIDU.getContent())){
            webView.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            map_view.setVisibility(View.VISIBLE);
            search_box.setVisibility(View.VISIBLE);
            search_cancel_btn.setVisibility(View.VISIBLE);
            mark_icon.setVisibility(View.VISIBLE);
            baiduMap = mMapView.getMap();
            // 清除原来的覆盖物
            baiduMap.clear();
            // 初始化定位sdk
            location();
        }else{
            mMapView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            map_view.setVisibility(View.GONE);
            search_box.setVisibility(View.GONE);
            search_cancel_btn.setVisibility(View.GONE);
            mark_icon.setVisibility(View.GONE);
            initWebView();
        }
        // Runs in both modes, so the search and list listeners are attached even when those views
        // are hidden.
        initBind();
    }

    private void initWebView() {

        // Both values are read back as strings; if none were stored the URL becomes "?lng=&lat=".
        String longitude = (String) SPUtils.getInstance().get("longitude", "");
        String latitude = (String) SPUtils.getInstance().get("latitude", "");
        WebSettings webSettings = webView.getSettings();
        // Exposes a Js object to the page as window.torlador.
        webView.addJavascriptInterface(new Js(this), "torlador");

        //设置默认编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 10 = 10,485,760 bytes of app cache.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        // Coordinates are appended by plain concatenation, without URL encoding.
        webView.loadUrl(Constant.LOCATION_URL + "?lng=" + longitude + "&lat=" + latitude);
        Log.e("sadada",Constant.LOCATION_URL + "?lng=" + longitude + "&lat=" + latitude);
    }

    private void initBind() {
        // Focus shows a mask over the map; tapping the mask (below) clears the focus, which hides
        // it again.
        location_search_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    location_mask.setVisibility(View.VISIBLE);
                } else {
                    location_mask.setVisibility(View.GONE);
                }
            }
        });
        location_search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit that leaves non-empty text fires a new suggestion request; results
                // arrive asynchronously in listener, which refills search_list.
                String content = String.valueOf(location_search_box.getText());
                if (!content.equals("")) {
                    search_list_box.setVisibility(View.VISIBLE);
                    //检索这些关键字
                    keywordSearch(content);
                } else {
                    search_list_box.setVisibility(View.GONE);
                }
            }
        });
        search_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also triggers afterTextChanged with empty content, which hides
                // the list a second time.
                search_list_box.setVisibility(View.GONE);
                location_search_box.setText("");
            }
        });
        location_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                location_mask.setVisibility(View.GONE);
                location_search_box.clearFocus();
            }
        });
        loacation_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Common.hintKeyBoard(LocationActivity.this);
                latLongModel = new LatLongModel();
                // A suggestion without coordinates produces a toast only, and no server check is
                // sent.
                if (nearList1.get(position).pt == null) {
                    Toast.makeText(LocationActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                final double lat = nearList1.get(position).pt.latitude;
                final double lng = nearList1.get(position).pt.longitude;
                final String locationName = nearList1.get(position).key;
                // Asks the server whether the point is deliverable. Code 0 returns the point to
                // the caller with result 35; any other code shows a toast and keeps the screen
                // open. onError does nothing, so a failed request leaves the screen unchanged.
                // Unlike the nearby list, this path stores no deliverSiteId.
                Request.getInstance().isSendAre(LocationActivity.this, String.valueOf(lng), String.valueOf(lat), new CommonCallback() {
                    @Override
                    public void onSuccess(String resultStr, int reCode, String msg) throws JSONException, IOException {
                        if(reCode == 0) {
                            Toast.makeText(LocationActivity.this,msg,Toast.LENGTH_SHORT).show();

                            latLongModel.setLongitude(lng);
                            latLongModel.setLatitude(lat);
                            latLongModel.setName(locationName);

                            Intent intent = new Intent();
                            intent.putExtra("latLongModel", latLongModel);
                            setResult(35, intent);
                            LocationActivity.this.finish();
                        }else{
                            Toast.makeText(LocationActivity.this,"不在配送范围内",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });

            }
        });
        peripheralAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                latLongModel = new LatLongModel();

                final double lat;
                final double lng;

                if (position == 0) {//表示第一个条目
                    //经纬度
                    lat = centerLatitude;
                    lng = centerLongitude;

                } else {//表示其它的条目
                    //经纬度
                    lat = nearList.get(position).location.latitude;
                    lng = nearList.get(position).location.longitude;
                }

                final String locationName = nearList.get(position).name;
                //请求是否配送接口
                Request.getInstance().newIsSendAre(LocationActivity.this, String.valueOf(lng), String.valueOf(lat), new CommonCallback() {
                    @Override
                    public void onSuccess(String resultStr, int reCode, String msg) throws JSONException {
                        Log.e("是否在配送范围内",resultStr);
                        if(reCode == 0){

                            // If the data object or its ispolygon int is missing, a JSONException
                            // is thrown before setResult, so nothing is returned to the caller.
                            JSONObject jsonObject = new JSONObject(resultStr);
                            JSONObject data = jsonObject.getJSONObject("data");
                            String ispolygon = String.valueOf(data.getInt("ispolygon"));
                            // The ispolygon integer is stored as a string under deliverSiteId,
                            // e.g. 3 becomes "3".
                            SPUtils.getInstance().put("deliverSiteId",ispolygon);

                            latLongModel.setLongitude(lng);
                            latLongModel.setLatitude(lat);
                            latLongModel.setName(locationName);

                            Intent intent = new Intent();
                            intent.putExtra("latLongModel", latLongModel);
                            setResult(35, intent);
                            LocationActivity.this.finish();
                        }else{
                            Toast.makeText(LocationActivity.this,"不在配送范围内",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });

            }
        });
    }

    private void initView() {
        mark_icon = findViewById(R.id.mark_icon);
        search_box = findViewById(R.id.search_box);
        map_view = findViewById(R.id.map_view);
        webView = findViewById(R.id.webView);
        loacation_close = findViewById(R.id.loacation_close);
        search_cancel_btn = findViewById(R.id.search_cancel_btn);
        search_list = findViewById(R.id.search_list);
        search_list_box = findViewById(R.id.search_list_box);
        location_mask = findViewById(R.id.location_mask);
        location_search_box = findViewById(R.id.location_search_box);
        mMapView = findViewById(R.id.bmapView);
        peripheralAddress = findViewById(R.id.peripheralAddress);
        // Both lists start empty and are replaced by the SDK callbacks.
        nearList = new ArrayList<>();
        nearList1 = new ArrayList<>();
    }

    public void location() {
        // Enables the my-location layer that setMyLocationData later feeds.
        baiduMap.setMyLocationEnabled(true);
        LocationClientOption option = new LocationClientOption();
        // 设置坐标类型
        option.setCoorType("bd09ll");
        option.setOpenGps(true); // 打开gps
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client = new LocationClient(LocationActivity.this, option);
        // These options are set after the client was constructed with the same object;
        // setLocOption below applies them.
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        client.setLocOption(option);
        // 注册定位监听
        myLocationListener = new MyLocationListener();
        // The listener is registered before start() so that the first fix reaches it.
        client.registerLocationListener(myLocationListener);
        // 启动定位
        client.start();
        // 绘制配送区域
        drawCover();

        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * 创建反向地理编码检索实例并设置监听
     */
    private void search(){
        //创建地理编码检索实例
        mSearch = GeoCoder.newInstance();
        //创建地理编码检索监听者
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            //反向地理编码，圆心点定位的获取到的信息在此
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result or any SDK error leaves the address list as it is (empty after a drag).
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(LocationActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
                } else {

                    // Each POI is checked against every polygon in turn. A miss sets pano to
                    // false, and the first hit sets it to true and stops. Example: a POI inside
                    // polygon 2 of 3 gets false from polygon 1, then true from polygon 2. With no
                    // polygons loaded, the flag is not touched. The pano field is reused as the
                    // in-area flag read by the adapter.
                    for(int i = 0;i < result.getPoiList().size();i++){
                        LatLng point = result.getPoiList().get(i).getLocation();
                        for( int j = 0;j<LocationActivity.this.list.size();j++){
                            if(SpatialRelationUtil.isPolygonContainsPoint(LocationActivity.this.list.get(j), point)){
                                result.getPoiList().get(i).setPano(true);
                                break;
                            }else{
                                result.getPoiList().get(i).setPano(false);
                            }
                        }
                    }

                    /**
                     * 步骤一：获取位置的 经纬度
                     * 步骤二：判断经纬度是否再范围内
                     * 步骤三：会返回一个boolean
                     */
                    nearList = result.getPoiList();
                    adapter = new LocNearAddressAdapter(LocationActivity.this,result.getPoiList());
                    peripheralAddress.setAdapter(adapter);
                }

            }
            //地理编码结果，不处理
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }
        };
        //设置地理编码检索监听者
        mSearch.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Delivery polygons, one list of vertices per area. They are rebuilt by drawCover and read by
     * both tagging loops, and stay empty until drawCover succeeds.
     */
    List<List<LatLng>> list = new ArrayList<List<LatLng>>();

    private void drawCover() {
        Request.getInstance().loadSetupData(this, new CommonCallback() {
            @Override
            public void onSuccess(String responseStr, int reCode, String msg) throws JSONException, IOException {
                if(reCode == 0) {
                    Log.e("经纬度",responseStr);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONObject data = jsonObject.getJSONObject("data");

                    // Expected shape: data.deliver_ares[i].points[j] with numeric lat and lng; a
                    // missing key throws JSONException and aborts the remaining drawing.
                    JSONArray jsonArray = data.getJSONArray("deliver_ares");

                    // Rebuilt from scratch on each successful load, so areas are never duplicated.
                    list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        List<LatLng> pts = new ArrayList<>();
                        for (int j = 0; j < jsonObject1.getJSONArray("points").length(); j++) {
                            JSONObject jsonObject2 = jsonObject1.getJSONArray("points").getJSONObject(j);
                            double lat = jsonObject2.getDouble("lat");
                            double lng = jsonObject2.getDouble("lng");
                            pts.add(new LatLng(lat, lng));
                        }
                        list.add(pts);

                        // One overlay per area; list.get(i) is the pts list just added. It has a
                        // 1-pixel stroke and a translucent ARGB fill.
                        OverlayOptions yellowPolygon = new PolygonOptions()
                                .points(list.get(i))
                                .stroke(new Stroke(1, 0xAA00FF00))
                                .fillColor(0x668BEDFF);
                        baiduMap.addOverlay(yellowPolygon);
                    }
                    // The geocoder is created only after the polygons exist, so the inside flags
                    // are computed against the loaded areas.
                    search();
                }
            }
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * 百度地图 --->关键字搜索，在金华市内检索输入的关键字
     */
    private void keywordSearch(String keyword){
        // 初始化建议搜索模块，注册建议搜索事件监听
        if (mSuggestionSearch == null) {
            // Created once on first use and reused for later keystrokes; onDestroy releases it.
            mSuggestionSearch = SuggestionSearch.newInstance();
            //OnGetSuggestionResultListener 搜索结果监听
            mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        }
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .keyword(keyword)//搜索关键字
                .city("金华"));//城市
    }

    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            // A null result or null suggestion list only shows a toast and leaves the previous
            // list displayed.
            if (suggestionResult != null && suggestionResult.getAllSuggestions() != null){
                List<SuggestionResult.SuggestionInfo> result = suggestionResult.getAllSuggestions();
                nearList1.clear();
                // The old list is cleared and the reference then points at the SDK's list, which
                // search_list's click handler indexes.
                nearList1 = result;
                // Same containment walk as the nearby list, but the flag is stored as the tag
                // string "true" or "false"; with no polygons loaded the tag stays unset.
                for(int i = 0;i < result.size();i++){
                    LatLng point = result.get(i).getPt();
                    for( int j = 0;j<LocationActivity.this.list.size();j++){
                        if(SpatialRelationUtil.isPolygonContainsPoint(LocationActivity.this.list.get(j), point)){
                            result.get(i).setTag("true");
                            break;
                        }else{
                            result.get(i).setTag("false");
                        }
                    }
                }
                adapter1 = new LocNearAddressAdapter1(LocationActivity.this,result);
                search_list.setAdapter(adapter1);
            }else{
                Toast.makeText(LocationActivity.this,"未找到结果",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 定位SDK监听函数
     */
    class MyLocationListener implements BDLocationListener {
        /**
         * Called by the location client for each fix until onStop unregisters it.
         */
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // 得到经纬度
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // 说明经纬度没有拿到
            if(String.valueOf(latitude).equals(Constant.WRONG_LOCATION) ||
                    String.valueOf(longitude).equals(Constant.WRONG_LOCATION)){
                Toast.makeText(LocationActivity.this,"定位失败", Toast.LENGTH_SHORT).show();
            }else{
                // 设置定位数据
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
                    // Accuracy comes from the fix radius; the direction is a fixed 100.
                    MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                            .direction(100).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    baiduMap.setMyLocationData(locData);

                    /**
                     * 设置地图缩放到合适的倍数，并移动到中心点
                     */
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Zoom 18 centres closely on the fix.
                    builder.target(ll).zoom(18.0f);//缩放倍数
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    /*
                    地图拖动监听
                     */

                    baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                        @Override
                        public void onMapStatusChangeStart(MapStatus mapStatus) {

                        }

                        @Override
                        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                        }

                        @Override
                        public void onMapStatusChange(MapStatus mapStatus) {

                        }



                        @Override
                        public void onMapStatusChangeFinish(MapStatus mapStatus) {
                            // Clears the shown list at the start of each move result. The adapter
                            // is swapped only if one already exists, that is, after the first
                            // reverse-geocode result.
                            nearList = new ArrayList<>();
                            if (adapter != null) {
                                adapter = new LocNearAddressAdapter(LocationActivity.this, nearList);
                                peripheralAddress.setAdapter(adapter);
                            }
                            //发起反向地理编码检索
                            if (mSearch != null) {//反向地理编码检索
                                // Reverse-geocodes the new centre; the POIs arrive asynchronously
                                // in onGetReverseGeoCodeResult.
                                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                        .location(mapStatus.target));
                            }
                            // The centre is saved for row 0 of the nearby list, which returns
                            // these coordinates.
                            centerLatitude = mapStatus.target.latitude;
                            centerLongitude = mapStatus.target.longitude;
                        }
                    });
                    //发起反向地理编码检索
                    if (mSearch != null) {//反向地理编码检索
                        // Fills the nearby list for the first fix without waiting for a map move.
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
                    }
                }

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop here and the listener is removed; both exist only in Baidu mode.
        if(SPUtils.getInstance().get("MapUse","").equals(Constant.MapUseType.BAIDU.getContent())){
            // 关闭图层定位
            baiduMap.setMyLocationEnabled(false);
            client.stop();

            client.unRegisterLocationListener(myLocationListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(SPUtils.getInstance().get("MapUse","").equals(Constant.MapUseType.BAIDU.getContent())){
            // The MapView must receive the activity's lifecycle calls, here and in onPause and
            // onDestroy.
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(SPUtils.getInstance().get("MapUse","").equals(Constant.MapUseType.BAIDU.getContent())){
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(SPUtils.getInstance().get("MapUse","").equals(Constant.MapUseType.BAIDU.getContent())){
            mMapView.onDestroy();
        }
        // Both search objects are released if they were created, whatever the map mode.
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
    }
}
