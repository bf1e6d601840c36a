/*
 * Shows the route from the user's address to a self-pickup point, using either a native MapView or
 * a WebView page depending on the stored MapUse preference. In the MapView branch, a
 * MyLocationListener subclass reports coordinates through callBack, which stores them and requests
 * the default address. In the WebView branch, the coordinates come from stored preferences and are
 * put into the page URL. Both branches end in loadDefaultAddress, which fills the store name,
 * distance and address, and draws a route only when the listener exists.
 */
package com.torlador.app.view.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Js;
import com.torlador.app.utils.MyLocationListener;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 自提地图
 */
public class SelfMotionMapActivity extends AppCompatActivity {
    private WebView  webView;
    private MapView  mMapView;
    /**
     * Written by whichever branch runs, and read by loadDefaultAddress for each request.
     */
    private double   lat, lng;
    private TextView storeName, distanceView, addressDetailsView;
    MyLocationListener myLocationListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_motion_map);
        // This id comes from a different package's R class than the other views.
        webView = (WebView) findViewById(com.nbcb.cashier.R.id.webView);
        mMapView = (MapView) findViewById(R.id.bmapView);
        storeName = (TextView) findViewById(R.id.storeName);
        distanceView = (TextView) findViewById(R.id.distance_view);
        addressDetailsView = (TextView) findViewById(R.id.address_details_view);
        //设置状态栏的颜色
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#7f000000"), false);
        //判断使用哪种地图
        if (SPUtils.getInstance().get("MapUse", "").equals(Constant.MapUseType.BAIDU.getContent())) {
            webView.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            // callBack gets longitude first and latitude second. Each call stores both values and
            // sends a new address request.
            myLocationListener = new MyLocationListener(this,mMapView) {
                @Override
                public void callBack(double newLng, double newLat) {
                    lat = newLat;
                    lng = newLng;
                    loadDefaultAddress();
                }
            };
        } else {
            webView.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);
            initWebView();
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        //获取经纬度等参数
        lng = Double.parseDouble((String) SPUtils.getInstance().get("longitude", ""));
        // Coordinates are stored as strings, so they are parsed here before they are used in the
        // URL and the request.
        lat = Double.parseDouble((String) SPUtils.getInstance().get("latitude", ""));
        String deliverSiteId = (String) SPUtils.getInstance().get("deliverSiteId", "");
        //设置WebView
        WebSettings webSettings = webView.getSettings();
        // The page reaches Js under the name "torlador". The bridge and JavaScript are set up before
        // loadUrl so they are there when the page loads.
        webView.addJavascriptInterface(new Js(this), "torlador");
        webSettings.setDefaultTextEncodingName("UTF-8");
        //打开js支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        // For example, lng 120.5, lat 30.2 and deliverSiteId 7 add "?lng=120.5&lat=30.2&dsid=7" to
        // the base URL. The values are joined as they are, without encoding.
        webView.loadUrl(Constant.TIANDITU_LOCATION_LINE + "?lng=" + lng + "&lat=" + lat + "&dsid=" + deliverSiteId);
        // The address request is sent right away and does not wait for the page to finish loading.
        loadDefaultAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SPUtils.getInstance().get("MapUse", "").equals(Constant.MapUseType.BAIDU.getContent())) {
            // The null check also covers the case where the listener was never created.
            if(myLocationListener!=null)myLocationListener.closebaiduLocation();
        }
    }

    /**
     * 加载默认地址
     */
    private void loadDefaultAddress() {
        Request.getInstance().getDefaultAddress(lat, lng, this, new CommonCallback() {
            @Override
            public void onSuccess(String json, int code, String msg) throws JSONException {
                Log.e("地址", json);
                // The response code is not checked here. If data is missing, getJSONObject throws
                // a JSONException, which this method declares.
                JSONObject data = new JSONObject(json).getJSONObject("data");
                // The route starts at the returned address coordinates and ends at the self-pickup
                // point's coordinates.
                LatLng startLatLng = new LatLng(data.getDouble("latitude"), data.getDouble("longitude"));
                LatLng endLatLng = new LatLng(data.getDouble("selfdlvlatitude"), data.getDouble("selfdlvlongitude"));
                // Only the MapView branch has a listener, so the WebView branch fills in the text
                // fields but draws no route here.
                if(myLocationListener!=null) myLocationListener.planningRoute(startLatLng,endLatLng,true);
                distanceView.setText("距您收货地址"+data.getString("selfdistance"));
                storeName.setText(data.getString("selfdlvname"));
                addressDetailsView.setText(data.getString("selfdlvaddress"));
            }
            @Override
            public void onError(Exception e) {
                T.showToast(Constant.NET_BREAK);
            }
        });
    }
}
