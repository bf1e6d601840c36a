/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): a place. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
    public boolean isPano;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setPano(boolean isPano) {
        this.isPano = isPano;
    }

    public boolean isPano() {
        return isPano;
    }
}
