/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): the places at a point. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    private LatLng location;
    private List<PoiInfo> poiList = new ArrayList<>();

    public LatLng getLocation() {
        return location;
    }

    void setLocation(LatLng location) {
        this.location = location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
