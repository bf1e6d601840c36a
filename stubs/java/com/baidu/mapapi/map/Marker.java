/* Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): a marker on the map. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }

    public LatLng getPosition() {
        return ((MarkerOptions) getOptions()).getPosition();
    }
}
