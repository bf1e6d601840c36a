/*
 * Wraps a Baidu map view. On construction it centres the map on a fixed default point, starts a
 * location client and reports the first non-null fix through the abstract callBack. On request it
 * runs one walking route search and draws the first route with custom start and end markers. The
 * constructor sets the map handle that planningRoute and closebaiduLocation use.
 * closebaiduLocation stops the client, destroys the route search if one was made and turns the
 * map's location layer off.
 */
package com.torlador.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.torlador.app.R;

public abstract class MyLocationListener {

    /**
     * Set false by the first non-null fix; MyL checks it before anything else.
     */
    private boolean isFirst = true;
    private double lat;
    private double lng;
    private Context context;
    private MyL myLocationListener;
    private ProgressDialog progressDialog;
    private BaiduMap baiduMap;
    private LocationClient client;

    /**
     * Receives longitude first, then latitude, in the bd09ll coordinate type requested in
     * initLocation.
     */
    public abstract void callBack(double lng, double lat);

    private MapView mMapView;

    public MyLocationListener(Context context, MapView mapView) {
        mMapView = mapView;
        this.context = context;
        // Not cancellable by the back key; MyL dismisses it on the first result, null or not.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在加载中，请稍等......");
        progressDialog.setCancelable(false);
        initLocation();
    }

    /**
     * Stays null until planningRoute runs, which is why closebaiduLocation checks it before
     * destroying it.
     */
    private RoutePlanSearch mSearch = null;

    /**
     * Runs once per instance: listener is set below and never cleared, so later calls return at
     * once. The second removeViewAt sees indices already shifted by the first, so it removes the
     * child originally at index 3. The map view needs at least four children. When
     * gesturesEnabled is false, map gestures are switched off.
     */
    public void planningRoute(LatLng start, LatLng end, boolean gesturesEnabled) {
        if (this.listener != null) {
            return;
        }
        mMapView.removeViewAt(1);
        mMapView.removeViewAt(2);
        this.mMapView.showZoomControls(false);
        if (!gesturesEnabled) {
            UiSettings settings = this.baiduMap.getUiSettings();
            settings.setAllGesturesEnabled(false);
            settings.setOverlookingGesturesEnabled(false);
            settings.setZoomGesturesEnabled(false);
        }
        this.mSearch = RoutePlanSearch.newInstance();
        this.listener = new OnGetRoutePlanResultListener() {
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                // A null result or any error shows the not-found toast. A null or
                // ambiguous-address result then stops here; other errors fall through and draw
                // nothing.
                if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(context,"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }
                if (walkingRouteResult == null || walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    return;
                }
                if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the first route line is drawn, and the overlay also becomes the map's
                    // marker click listener.
                    WalkingRouteOverlay walkingRouteOverlay = new MyWalkingRouteOverlay(baiduMap);
                    baiduMap.setOnMarkerClickListener(walkingRouteOverlay);
                    walkingRouteOverlay.setData(walkingRouteResult.getRouteLines().get(0));
                    walkingRouteOverlay.addToMap();
                    walkingRouteOverlay.zoomToSpan();
                }
            }

            // Only a walking search is issued, so the other result kinds are left empty.
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            }

            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
            }

            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            }

            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
            }

            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
            }
        };
        // The listener is attached before walkingSearch so the result has somewhere to go.
        this.mSearch.setOnGetRoutePlanResultListener(this.listener);
        PlanNode startNode = PlanNode.withLocation(start);
        PlanNode endNode = PlanNode.withLocation(end);
        this.mSearch.walkingSearch(new WalkingRoutePlanOption().from(startNode).to(endNode));
    }

    /**
     * Doubles as the run-once guard for planningRoute.
     */
    OnGetRoutePlanResultListener listener;

    /**
     * Reuses the walking overlay and swaps only the start and end marker icons for app drawables.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
        }
    }


    /**
     * Called once from the constructor. It gets the map, sets a high-accuracy GPS option asking
     * for bd09ll coordinates and a full address, moves the camera to a fixed default point at zoom
     * 10, then registers MyL and starts the client.
     */
    private void initLocation() {
        baiduMap = mMapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client = new LocationClient(context, option);
        // These settings land on the same option object that setLocOption passes below, so setting
        // them after the client is built still counts.
        option.setAddrType("all");
        option.setIsNeedAddress(true);
        MapStatusUpdate defaultMapStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(29.110845, 119.660242)).zoom(10.0f).build());
        baiduMap.setMapStatus(defaultMapStatus);
        client.setLocOption(option);
        myLocationListener = new MyL();
        client.registerLocationListener(myLocationListener);
        client.start();
        // The location layer is on only during setup and is off again once the client has started.
        baiduMap.setMyLocationEnabled(false);
    }

    /**
     * 关闭百度MAP getclient
     */
    public void closebaiduLocation() {
        // The listener field is left set here, so planningRoute still returns at once after this
        // call.
        if (client != null) {
            client.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        baiduMap.setMyLocationEnabled(false);
    }

    private class MyL implements BDLocationListener {
        public void onReceiveLocation(BDLocation bDLocation) {
            // Once a fix has been delivered, every later update is ignored. A null update passes a
            // failure message to T.showToast and dismisses the dialog but leaves isFirst true, so
            // a later real fix still reaches callBack.
            if (!isFirst) {
            } else if (bDLocation == null) {
                T.showToast("定位失败");
                progressDialog.dismiss();
            } else {
                lat = bDLocation.getLatitude();
                lng = bDLocation.getLongitude();
                isFirst = false;
                progressDialog.dismiss();
                // The fix is stored in lat and lng and the dialog is dismissed before callBack
                // runs.
                callBack(lng, lat);
            }
        }
    }
}
