/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): one walking route, as its points from start to end. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteLine {

    private final List<LatLng> points;

    WalkingRouteLine(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
