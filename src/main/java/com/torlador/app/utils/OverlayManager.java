package com.torlador.app.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of overlays on a BaiduMap: subclasses say what to draw (getOverlayOptions); addToMap
 * draws it, zoomToSpan centres and zooms the map on it, and marker clicks on the group's own
 * markers go to onMarkerClick.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected final BaiduMap mBaiduMap;
    private final List<Overlay> overlays = new ArrayList<>();
    private List<OverlayOptions> options;

    public OverlayManager(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    /** Points the group covers besides its markers (e.g. a route's line); none by default. */
    protected List<LatLng> getSpanPoints() {
        return new ArrayList<>();
    }

    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        removeFromMap();
        options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            if (option != null) {
                overlays.add(mBaiduMap.addOverlay(option));
            }
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /** Centres the map on everything the group shows and picks a zoom level that fits it. */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>(getSpanPoints());
        if (options != null) {
            for (OverlayOptions option : options) {
                if (option instanceof MarkerOptions && ((MarkerOptions) option).getPosition() != null) {
                    points.add(((MarkerOptions) option).getPosition());
                }
            }
        }
        if (points.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        // Zoom level z shows roughly 360 / 2^(z-1) degrees across; one level of margin is kept.
        float zoom = span <= 0 ? 18f : (float) Math.floor(Math.log(360.0 / span) / Math.log(2));
        zoom = Math.max(3f, Math.min(19f, zoom));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(zoom).build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }
}
