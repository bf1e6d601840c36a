package com.torlador.app.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Walking route on a BaiduMap: a start marker at the route's first point and a terminal marker at
 * its last one (subclasses choose the icons); zoomToSpan fits the whole route.
 */
public class WalkingRouteOverlay extends OverlayManager {
    private WalkingRouteLine routeLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        this.routeLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        List<LatLng> points = getSpanPoints();
        if (points.isEmpty()) {
            return options;
        }
        options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
        return options;
    }

    @Override
    protected List<LatLng> getSpanPoints() {
        List<LatLng> points = new ArrayList<>();
        if (routeLine != null && routeLine.getPoints() != null) {
            for (LatLng point : routeLine.getPoints()) {
                if (point != null) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    /** Icon of the start marker; null leaves the marker without an icon of its own. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Icon of the terminal marker; null leaves the marker without an icon of its own. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
