/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): receives geocoder results. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
