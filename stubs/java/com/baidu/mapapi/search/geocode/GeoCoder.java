/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): reverse geocoding without a map service: the result for a point is that point itself, one
 * place named by its coordinates (or by the system property device.addr when the point is the
 * device's own position). */
package com.baidu.mapapi.search.geocode;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Results;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng point = option == null ? null : option.location;
        if (point == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.setLocation(point);
            PoiInfo poi = new PoiInfo();
            poi.location = point;
            poi.name = describe(point);
            poi.address = poi.name;
            result.getPoiList().add(poi);
        }
        Results.post(this, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    private static String describe(LatLng point) {
        BDLocation device = LocationClient.currentLocation(true);
        if (System.getProperty("device.addr") != null
                && Math.abs(device.getLatitude() - point.latitude) < 1e-6
                && Math.abs(device.getLongitude() - point.longitude) < 1e-6) {
            return device.getAddrStr();
        }
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }

    public void destroy() {
        listener = null;
        Results.cancel(this);
    }
}
