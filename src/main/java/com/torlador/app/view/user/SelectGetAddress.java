/*
 * Lets the user choose a delivery point and returns it to the caller as "lng", "lat" and "name"
 * strings with result code 39. The point can come from a keyword suggestion, from one of up to
 * three nearby places found by reverse geocoding the device's first location fix, from the
 * current-location address, or from LocationActivity. Except for the LocationActivity result, each
 * choice is first sent to the server through isSendAre and is returned only when the reply code is
 * 0. In onResume, a user whose stored LOGIN flag is true has their saved addresses loaded from the
 * server. Tapping a saved address makes it the default on the server, stores it in SPUtils, posts
 * a HomeLocation event and finishes. drawCover loads the delivery-area polygons into list, and the
 * suggestion listener uses them to tag each result, while location work runs only when the stored
 * MapUse value matches the Baidu map type.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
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
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.user.bean.AddressModel;
import com.torlador.app.view.user.bean.LatLongModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGetAddress extends AppCompatActivity {
    private MapView mMapView;
    private BaiduMap baiduMap;
    /**
     * Set from the first location fix in MyLocationListener and read when the current-location
     * address is clicked, so a later relocation changes what that click sends.
     */
    private double latitude;
    private double longitude;
    private LocationClient client;
    private TextView location_address;
    private TextView mylocationaddress;
    private ImageView select_address_close;
    /**
     * Makes onReceiveLocation handle only the first callback after a client starts. The relocate
     * button sets it back to true before calling initLocation.
     */
    private boolean isFirstLoc = true;
    private MyLocationListener myLocationListener;
    private TextView location_mask;
    private LinearLayout reLocation_btn;
    private TextView add_address_btn;
    private Button select_add_btn;
    private String token;
    private RelativeLayout unlogin_box;
    private MyListView myLocationGridView;
    private MyGridView myAddGirdView;
    private MyListView search_list;
    /**
     * Rebuilt for every suggestion result instead of being notified, because nearList1 is replaced
     * with the new suggestion list.
     */
    private LocNearAddressAdapter2 adapter1;
    private EditText search_input;
    private ScrollView search_list_box;
    //配送区域
    private List<LatLng> jiangbeiPts = new ArrayList<>();

    private LinearLayout near_address_container;

    private TextView add_address_btn2;
    private RelativeLayout more_address_btn;

    private SpatialRelationUtil spatialRelationUtil;
    /**
     * Delivery-area polygons, each a list of LatLng, filled by drawCover. The field stays null
     * until that request succeeds with code 0, and while it is null the suggestion listener skips
     * the polygon test.
     */
    List<List<LatLng>> list;

    //配送区域
    private List<LatLng> jiangnanPts = new ArrayList<>();
    //配送区域
    private List<LatLng> jindongPts = new ArrayList<>();
    //附近地址集合
    private List<PoiInfo> nearList;
    //地址搜索项集合
    private List<SuggestionResult.SuggestionInfo> nearList1;
    //用户地址集合
    private List<AddressModel> addressModelList;
    /**
     * Scratch reference that gets a new AddressModel for each parsed JSON item. Every instance is
     * kept in addressModelList.
     */
    private AddressModel addressModel;
    /**
     * Wraps nearList by reference, so the reverse-geocode listener has to change that same list in
     * place and then call notifyDataSetChanged.
     */
    private MyAdapter myLocationAdapter;
    /**
     * Wraps addressModelList by reference. onResume clears the list and isLoginForAddress refills
     * it, so the grid must only ever see that one list instance.
     */
    private MyAddAdapter myAddAdapter;
    //百度地址检索类
    private GeoCoder mSearch = null;
    //百度地址搜索
    private SuggestionSearch mSuggestionSearch = null;
    private LatLongModel latLongModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        // Comes after SDKInitializer.initialize, so the layout's MapView is inflated once the SDK
        // has its context.
        setContentView(R.layout.activity_select_get_address);
        // initView has to run before initBind because the listeners attach to views and lists that
        // initView looks up and creates.
        initView();
        initBind();
        // The same MapUse check appears in onStop, onResume, onPause and onDestroy, so the map and
        // location client are touched only in the Baidu case set up here.
        String MAPTYPE = (String) SPUtils.getInstance().get("MapUse","");
        if (MAPTYPE.equals(Constant.MapUseType.BAIDU.getContent())) {
            near_address_container.setVisibility(View.VISIBLE);
            initLocation();
        } else {
            near_address_container.setVisibility(View.GONE);
        }
        // Creates the GeoCoder mSearch. MyLocationListener calls mSearch.reverseGeoCode, so
        // mSearch must exist before the first fix is handled.
        search();
        // Starts the asynchronous polygon load. Suggestions that arrive before it succeeds are all
        // tagged "false".
        drawCover();
    }

    //数据绑定
    private void initBind() {
        //点击搜索栏表项
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the soft keyboard before the server check starts.
                Common.hintKeyBoard(SelectGetAddress.this);
                latLongModel = new LatLongModel();
                // A suggestion without a point has no coordinates to check or return, so it only
                // shows a toast.
                if (nearList1.get(position).pt == null) {
                    Toast.makeText(SelectGetAddress.this, "未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                //服务器所需参数
                final double thisLat = nearList1.get(position).pt.latitude;
                // The values are captured as final locals because the server callback runs later
                // and must not depend on nearList1, which a newer search may replace.
                final double thisLng = nearList1.get(position).pt.longitude;
                final String thisName = nearList1.get(position).key;
                //判断是否位于配送范围内
                Request.getInstance().isSendAre(SelectGetAddress.this, String.valueOf(thisLng), String.valueOf(thisLat), new CommonCallback() {
                    @Override
                    public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                        // Code 0 means the server accepts the point. Its message is shown and the
                        // point is returned as strings with result 39. This path writes nothing to
                        // SPUtils.
                        if (code == 0) {
                            Toast.makeText(SelectGetAddress.this, message, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("lng", String.valueOf(thisLng));
                            bundle.putString("lat", String.valueOf(thisLat));
                            bundle.putString("name", thisName);
                            intent.putExtras(bundle);
                            setResult(39, intent);
                            finish();
                        } else {
                            Toast.makeText(SelectGetAddress.this, "不在配送范围内",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                    }
                }) ;
            }
        });
        //点击周边位置表项
        myLocationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes nearList, the same list that myLocationAdapter shows.
                final double thisLat = nearList.get(position).location.latitude;
                final double thisLng = nearList.get(position).location.longitude;
                final String thisAddress = nearList.get(position).name;
                //判断是否位于配送范围内
                Request.getInstance().isSendAre(SelectGetAddress.this, String.valueOf(thisLng), String.valueOf(thisLat), new CommonCallback() {
                    @Override
                    public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                        // Only code 0 returns the point; any other code just shows a toast and
                        // keeps the screen open.
                        if (code == 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("lng", String.valueOf(thisLng));
                            bundle.putString("lat", String.valueOf(thisLat));
                            bundle.putString("name", thisAddress);
                            intent.putExtras(bundle);
                            // Besides returning the point, this path saves the name and
                            // coordinates as strings. initView and onResume read "address_name"
                            // back for the "送至：" label.
                            SPUtils.getInstance().put("address_name",thisAddress);
                            SPUtils.getInstance().put("longitude",String.valueOf(thisLng));
                            SPUtils.getInstance().put("latitude",String.valueOf(thisLat));
                            setResult(39, intent);
                            finish();
                        } else {
                            Toast.makeText(SelectGetAddress.this, "不在配送范围内",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
            }
        });
        //搜索栏获取焦点
        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mask stays visible while the search box has focus and covers the content
                // beneath it.
                if (hasFocus) {
                    location_mask.setVisibility(View.VISIBLE);
                } else {
                    location_mask.setVisibility(View.GONE);
                }

            }
        });
        //掩层
        location_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mask hides it, closes the keyboard using the tapped view's window
                // token, and clears focus. Losing focus fires the focus listener, which hides the
                // mask again.
                location_mask.setVisibility(View.GONE);
                InputMethodManager im= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                search_input.clearFocus();
            }
        });
        // 检索框输入监听
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change to the text sends a new suggestion request. For example, typing "a"
                // then "b" sends requests for "a" and for "ab", and whichever reply the listener
                // gets last fills the list. Empty text only hides the results box.
                String str = String.valueOf(search_input.getText());
                if (!str.equals("")){
                    search_list_box.setVisibility(View.VISIBLE);
                    keywordSearch(str);
                }else{
                    search_list_box.setVisibility(View.GONE);
                }
            }
        });
        //关闭按钮
        select_address_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Finishes without calling setResult, so the caller receives Android's default
               // RESULT_CANCELED.
               finish();
            }
        });
        //地址栏重新定位点击
        reLocation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag lets the new client's first fix be handled again.
                // initLocation stops the old client first.
                isFirstLoc = true;
                initLocation();
            }
        });
        //登录点击
        select_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SelectGetAddress.this, Login.class);
                SelectGetAddress.this.startActivity(intent);
            }
        });
        add_address_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens EditAddress in add mode (isEdit false) without a login check.
                // isLoginForAddress shows this button only for a logged-in user with no saved
                // addresses.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isEdit",false);
                intent.putExtras(bundle);
                intent.setClass(SelectGetAddress.this, EditAddress.class);
                SelectGetAddress.this.startActivity(intent);
            }
        });
        //添加收货地址点击
        add_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user counts as logged in only when the LOGIN key exists and holds true. The
                // true default is never used here because contains has already checked the key.
                if (SPUtils.getInstance().contains("LOGIN")) {
                    Boolean loginBoolean = (Boolean) SPUtils.getInstance().get("LOGIN", true);
                    token = (String) SPUtils.getInstance().get("token", "");
                    if (loginBoolean) {
                      Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isEdit",false);
                        intent.putExtras(bundle);
                        intent.setClass(SelectGetAddress.this, EditAddress.class);
                        SelectGetAddress.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SelectGetAddress.this, Login.class);
                        SelectGetAddress.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SelectGetAddress.this, Login.class);
                    SelectGetAddress.this.startActivity(intent);
                }
            }
        });
        //更多
        more_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 37 is the one onActivityResult matches to handle this activity's
                // reply.
                Intent intent = new Intent();
                intent.setClass(SelectGetAddress.this, LocationActivity.class);
                SelectGetAddress.this.startActivityForResult(intent,37);
            }
        });
    }

    /**
     * Receives the replies to keywordSearch. It tags each suggestion against the delivery polygons
     * and shows the results in search_list.
     */
    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // If there is no result or no suggestions, a toast appears and the current list and
            // adapter stay as they are.
            if (res == null || res.getAllSuggestions() == null) {
                //未找到相关结果
                Toast.makeText(SelectGetAddress.this, "未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            List<SuggestionResult.SuggestionInfo>  suggestionInfoList = res.getAllSuggestions();
            // Clears the old list, which the old adapter still points to, and then switches to the
            // new list. A new adapter is built below.
            nearList1.clear();
            nearList1 = suggestionInfoList;
            //标记每个搜索结果是否位于配送区域内
            for (int index=0;index<suggestionInfoList.size();index++){
                // Each suggestion starts tagged "false" and becomes "true" at the first polygon
                // that contains its point. For example, with two polygons and a point only inside
                // the second, the first pass sets "false" and the second sets "true" and breaks.
                // Suggestions without a point, or any suggestion while list is null, stay "false".
                LatLng point = suggestionInfoList.get(index).pt;
                suggestionInfoList.get(index).setTag("false");
                if (point == null || list == null) {
                    continue;
                }
                for (int i =0;i < list.size();i++) {
                    if (SpatialRelationUtil.isPolygonContainsPoint(list.get(i), point)) {
                        suggestionInfoList.get(index).setTag("true");
                        break;
                    }else{
                        suggestionInfoList.get(index).setTag("false");
                    }
                }
            }
            adapter1 = new LocNearAddressAdapter2(SelectGetAddress.this,nearList1);
            search_list.setAdapter(adapter1);
        }
    };

    /**
     * 关键字查询
     */
    private void  keywordSearch(String keyword){
        // One SuggestionSearch instance is made on first use and reused for every keyword.
        if (mSuggestionSearch == null) {
            mSuggestionSearch = SuggestionSearch.newInstance();
            mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        }
        // Limits the search to the city given by the literal. Results arrive asynchronously in
        // listener, not as a return value.
        mSuggestionSearch
                .requestSuggestion((new SuggestionSearchOption())
                        .keyword(keyword)
                        .city("金华"));
    }

    /**
     *
     * 绘制覆盖物
     * */
    private void drawCover() {
        // The expected response is data.deliver_ares, an array of objects, each with a points
        // array of {lat, lng}. Every object becomes one polygon in list.
        Request.getInstance().loadSetupData(this, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("deliver_ares");
                    // list is replaced only after a code 0 reply. If a required key is missing,
                    // the JSON getters throw JSONException, which onSuccess declares.
                    list = new ArrayList<>();
                    for (int index=0;index<jsonArray.length();index++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(index);
                        List<LatLng> latLngList = new ArrayList<>();
                        for (int j=0;j<jsonObject1.getJSONArray("points").length();j++ ){
                            JSONObject jsonObject2 = jsonObject1.getJSONArray("points").getJSONObject(j);
                            // LatLng takes latitude first, matching the "lat" then "lng" reads.
                            latLngList.add(new LatLng(jsonObject2.getDouble("lat"), jsonObject2.getDouble("lng")));
                        }
                        list.add(latLngList);
                    }
                }
            }
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the LocationActivity reply (request 37) with result code 35 is handled. Its
        // LatLongModel is passed on as strings with result 39, with no delivery-range check here.
        if (requestCode == 37 && resultCode == 35){
           LatLongModel latLongModel = (LatLongModel) data.getSerializableExtra("latLongModel");
           Intent intent = new Intent();
           Bundle bundle = new Bundle();
           bundle.putString("lng", String.valueOf(latLongModel.getLongitude()));
           bundle.putString("lat", String.valueOf(latLongModel.getLatitude()));
           bundle.putString("name", latLongModel.getName());
           intent.putExtras(bundle);
           setResult(39, intent);
           finish();
        }
    }

    //地图参数初始化
    private void initLocation() {
        // Stops and unregisters the previous client, so relocating leaves only one client sending
        // fixes to a listener.
        if (client != null) {
            client.stop();
            client.unRegisterLocationListener(myLocationListener);
        }
        baiduMap = mMapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        LocationClientOption option = new LocationClientOption();
        // The client is asked for bd09ll coordinates, the type the map and search calls in this
        // class are given.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // The client is built with the option before the address settings are added. setLocOption
        // then applies the full option, including the address that MyLocationListener reads with
        // getAddrStr.
        client = new LocationClient(this, option);
        option.setAddrType("all");//定位结果包含地址信息
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        myLocationListener = new MyLocationListener();
        client.registerLocationListener(myLocationListener);
        // Each call stops the previous client and registers a new listener on a new client.
        // onStop stops and unregisters the latest pair.
        client.start();
        // The listener never draws on the map, and the location layer is turned off right after
        // start. Fixes still reach MyLocationListener.
        baiduMap.setMyLocationEnabled(false);
    }

    //初始化页面
    private void initView() {
        near_address_container = findViewById(R.id.near_address_container);
        search_list = findViewById(R.id.search_list);
        search_list_box = findViewById(R.id.search_list_box);
        location_mask = findViewById(R.id.location_mask);
        search_input = findViewById(R.id.search_input);
        add_address_btn2 = findViewById(R.id.add_address_btn2);
        select_address_close = findViewById(R.id.select_address_close);
        reLocation_btn = findViewById(R.id.reLocation_btn);
        more_address_btn = findViewById(R.id.more_address_btn);
        add_address_btn = findViewById(R.id.add_address_btn);
        location_address = findViewById(R.id.location_address);
        select_add_btn = findViewById(R.id.select_add_btn);
        myAddGirdView = findViewById(R.id.address_list);
        myLocationGridView = findViewById(R.id.near_address);
        mylocationaddress = findViewById(R.id.mylocationaddress);
        mMapView = findViewById(R.id.bmapView);
        unlogin_box = findViewById(R.id.unlogin_box);
        // These lists are created once and given to the adapters. Later code changes them in
        // place, except nearList1, which the suggestion listener replaces.
        nearList = new ArrayList<>();
        nearList1 = new ArrayList<>();
        addressModelList = new ArrayList<>();
        myAddAdapter = new MyAddAdapter(SelectGetAddress.this,addressModelList);
        myAddGirdView.setAdapter(myAddAdapter);
        myLocationAdapter = new MyAdapter(SelectGetAddress.this,nearList);
        myLocationGridView.setAdapter(myLocationAdapter);
        // Shows the last stored delivery name, if there is one, as soon as the view loads.
        if (SPUtils.getInstance().contains("address_name")){
            final String address_name = (String)SPUtils.getInstance().get("address_name","");
            location_address.setText("送至："+address_name);
        }
    }

    //判断用户是否登录
    public void isLoginForAddress() {
        // Uses the same login rule as the add-address button. Both logged-out branches below hide
        // the saved-address grid and show the login box.
        if (SPUtils.getInstance().contains("LOGIN")) {
            Boolean loginBoolean = (Boolean) SPUtils.getInstance().get("LOGIN", true);
            token = (String) SPUtils.getInstance().get("token", "");
            if (loginBoolean) {
                unlogin_box.setVisibility(View.GONE);
                myAddGirdView.setVisibility(View.VISIBLE);
                // Loads the saved addresses asynchronously. onResume clears addressModelList
                // before calling here, so each resume rebuilds the list from the server reply.
                Request.getInstance().getAddressList(this, new CommonCallback() {
                    @Override
                    public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                        if (code == 0) {
                            Log.e("收货地址", response);
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            // When there are saved addresses, the empty-state add button is
                            // hidden. When there are none, it is shown instead.
                            if (array.length()>0){
                                add_address_btn2.setVisibility(View.GONE);
                                // Each item must have every field read below, or the JSON getters
                                // throw.
                                for (int i = 0;i<array.length();i++){
                                    JSONObject jsonObject1 = array.getJSONObject(i);
                                    addressModel = new AddressModel();
                                    addressModel.setId(jsonObject1.getInt("id"));
                                    addressModel.setName(jsonObject1.getString("name"));
                                    addressModel.setCnee(jsonObject1.getString("cnee"));
                                    addressModel.setCnee_mobilephone(jsonObject1.getString("cnee_mobilephone"));
                                    addressModel.setIsdefault(jsonObject1.getBoolean("isdefault"));
                                    addressModel.setProvince(jsonObject1.getString("province"));
                                    addressModel.setCity(jsonObject1.getString("city"));
                                    addressModel.setArea(jsonObject1.getString("area"));
                                    addressModel.setAddress(jsonObject1.getString("address"));
                                    addressModel.setLongitude(jsonObject1.getDouble("longitude"));
                                    addressModel.setLatitude(jsonObject1.getDouble("latitude"));
                                    addressModelList.add(addressModel);
                                }
                                // The item listener is set once parsing is done. position indexes
                                // addressModelList, which matches the grid's adapter.
                                myAddGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Makes the tapped address the default by its id. On code
                                        // 0, the reply's data string is saved as deliverSiteId.
                                        Request.getInstance().setDefaultAddress(SelectGetAddress.this, addressModelList.get(position).getId(), new CommonCallback() {
                                            @Override
                                            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                                                if (code==0){
                                                    JSONObject object1 = new JSONObject(response);
                                                    String deliverSiteId = object1.getString("data");
                                                    Log.e("name",addressModelList.get(position).getName());
                                                    Log.e("longitude",String.valueOf(addressModelList.get(position).getLongitude()));
                                                    Log.e("latitude",String.valueOf(addressModelList.get(position).getLatitude()));
                                                    SPUtils.getInstance().put("address_name",addressModelList.get(position).getName());
                                                    SPUtils.getInstance().put("deliverSiteId",deliverSiteId);
                                                    // Longitude and latitude are saved here as the
                                                    // model's double values.
                                                    SPUtils.getInstance().put("longitude",addressModelList.get(position).getLongitude());
                                                    SPUtils.getInstance().put("latitude",addressModelList.get(position).getLatitude());
                                                    // Posts a HomeLocation(true) event for subscribers
                                                    // elsewhere and finishes without setResult, so no
                                                    // result-39 data is returned.
                                                    RxBus.Companion.getDefault().post(new HomeLocation(true));
                                                    finish();
                                                }else{
                                                    Toast.makeText(SelectGetAddress.this, message, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            @Override
                                            public void onError(Exception e) throws IOException, JSONException {

                                            }
                                        });
                                    }
                                });
                                // Notified once after all items are added, so the grid redraws a
                                // single time.
                                myAddAdapter.notifyDataSetChanged();
                            }else{
                                add_address_btn2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(SelectGetAddress.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
            } else {
                add_address_btn2.setVisibility(View.GONE);
                unlogin_box.setVisibility(View.VISIBLE);
                myAddGirdView.setVisibility(View.GONE);
            }
        } else {
            add_address_btn2.setVisibility(View.GONE);
            unlogin_box.setVisibility(View.VISIBLE);
            myAddGirdView.setVisibility(View.GONE);
        }
    }

    /**
     * 经纬度查询周边信息
     */
    private void search(){
        // A single GeoCoder handles the reverse-geocode requests from MyLocationListener. Its
        // listener fills nearList for the nearby-address grid.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // If there is no result or an error occurs, a toast appears and the nearby list
                // keeps its previous items.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(SelectGetAddress.this, "抱歉，未能找到结果",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (nearList.size()>0){
                    nearList.clear();
                }
                //最多取前三个周边地点
                List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
                if (poiList != null) {
                    // Takes at most the first three places. With five places, indexes 0 to 2 are
                    // used, and with two places both are used. A null entry is skipped but still
                    // uses up one of the three indexes.
                    for (int i = 0;i < 3 && i < poiList.size();i++){
                        if (poiList.get(i) != null){
                            nearList.add(poiList.get(i));
                        }
                    }
                }
                // Required because myLocationAdapter holds nearList by reference and is not
                // rebuilt.
                myLocationAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Registered on each new LocationClient by initLocation. It turns the first fix into the
     * current-address label, its click handler, and a reverse-geocode request.
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (isFirstLoc) {
                // The flag is cleared before the null check, so a null first fix also ends
                // handling until the user relocates.
                isFirstLoc = false;
                if (location == null) {
                    Toast.makeText(SelectGetAddress.this, "请重新定位", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.e("latitude",""+latitude);
                final LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                // A fix counts as failed when the string form of either coordinate equals
                // Constant.WRONG_LOCATION. Only a good fix sets the label and requests nearby
                // places.
                if (!String.valueOf(latitude).equals(Constant.WRONG_LOCATION) && !String.valueOf(longitude).equals(Constant.WRONG_LOCATION)) {
                    mylocationaddress.setText(location.getAddrStr());
                    // At click time the handler reads the latitude and longitude fields and takes
                    // the name from this captured location.
                    mylocationaddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isSendAre takes longitude before latitude, as in the other calls in
                            // this class.
                            Request.getInstance().isSendAre(SelectGetAddress.this, String.valueOf(longitude),
                                    String.valueOf(latitude), new CommonCallback() {
                                        @Override
                                        public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                                            if (code == 0) {
                                                Toast.makeText(SelectGetAddress.this, message, Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("lng", String.valueOf(longitude));
                                                bundle.putString("lat", String.valueOf(latitude));
                                                bundle.putString("name", location.getAddrStr());
                                                intent.putExtras(bundle);
                                                setResult(39, intent);
                                                finish();
                                            } else {
                                                Toast.makeText(SelectGetAddress.this, "不在配送范围内",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        @Override
                                        public void onError(Exception e) throws IOException, JSONException {
                                        }
                                    });
                        }
                    });
                    // Starts the reverse geocode whose listener in search() fills the nearby grid.
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
                } else {
                    Toast.makeText(SelectGetAddress.this, "定位失败,请开启手机定位功能", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In the Baidu case onCreate has already called initLocation, so baiduMap and client are
        // set. The client is not restarted in onResume, and the relocate button starts a new one.
        String MAPTYPE = (String) SPUtils.getInstance().get("MapUse","");
        if (MAPTYPE.equals(Constant.MapUseType.BAIDU.getContent())) {
            baiduMap.setMyLocationEnabled(false);
            client.stop();
            client.unRegisterLocationListener(myLocationListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String MAPTYPE = (String) SPUtils.getInstance().get("MapUse","");
        if (MAPTYPE.equals(Constant.MapUseType.BAIDU.getContent())) {
            // Forwards the resume to the MapView only when the map is in use.
            mMapView.onResume();
        }
        // Cleared before reloading so that returning to this screen does not add the same
        // addresses twice.
        addressModelList.clear();
        isLoginForAddress();
        // Shows any address_name stored while another screen was on top, such as after editing
        // addresses.
        if (!SPUtils.getInstance().get("address_name","").equals("")){
            location_address.setText("送至："+SPUtils.getInstance().get("address_name",""));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()
        String MAPTYPE = (String) SPUtils.getInstance().get("MapUse","");
        if (MAPTYPE.equals(Constant.MapUseType.BAIDU.getContent())) {
            // Pauses the MapView together with the activity when the map is in use.
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        String MAPTYPE = (String) SPUtils.getInstance().get("MapUse","");
        if (MAPTYPE.equals(Constant.MapUseType.BAIDU.getContent())) {
            // Destroys the MapView only in the Baidu case, matching onCreate.
            mMapView.onDestroy();
        }
        // The search objects exist only if they were created, because keywordSearch creates
        // mSuggestionSearch lazily, so each is checked before it is released.
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
    }



}
