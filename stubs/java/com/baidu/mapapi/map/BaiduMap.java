/* Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the map model behind
 * a MapView: centre and zoom, overlays, the user's location layer and the listeners. Status changes
 * are reported to the status listener (animated ones on the next main-loop turn); taps are reported
 * to the marker listener when they hit a marker, else to the map click listener. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's status, overlays and listeners in memory only, and draws nothing. Unlike the
 * Baidu SDK, the enabled location layer and the data passed to setMyLocationData never appear on
 * screen. A tap is never treated as a tap on a point of interest, so onMapPoiClick is never
 * called.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Reasons passed to onMapStatusChangeStart. */
    public static final int REASON_GESTURE = 1;
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(
            new LatLng(LocationClient.DEFAULT_LATITUDE, LocationClient.DEFAULT_LONGITUDE), 12f);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapStatusChangeListener statusListener;
    private OnMapClickListener clickListener;
    private OnMarkerClickListener markerListener;

    BaiduMap() {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update.status, REASON_DEVELOPER_ANIMATION);
    }

    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                apply(update.status, REASON_DEVELOPER_ANIMATION);
            }
        });
    }

    void apply(MapStatus wanted, int reason) {
        LatLng target = wanted.target != null ? wanted.target : status.target;
        float zoom = wanted.zoom >= 0 ? Math.max(3f, Math.min(21f, wanted.zoom)) : status.zoom;
        MapStatus next = new MapStatus(target, zoom);
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status, reason);
        }
        status = next;
        if (statusListener != null) {
            statusListener.onMapStatusChange(next);
            statusListener.onMapStatusChangeFinish(next);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions
                ? new Marker(this, (MarkerOptions) options)
                : new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    /** A tap at point; a marker within tolerance degrees of it gets the tap first. */
    void performClick(LatLng point, double tolerance) {
        if (markerListener != null) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay o = overlays.get(i);
                if (!(o instanceof Marker)) continue;
                LatLng p = ((Marker) o).getPosition();
                if (p != null && Math.abs(p.latitude - point.latitude) <= tolerance
                        && Math.abs(p.longitude - point.longitude) <= tolerance) {
                    if (markerListener.onMarkerClick((Marker) o)) return;
                    break;
                }
            }
        }
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        overlays.clear();
        statusListener = null;
        clickListener = null;
        markerListener = null;
    }
}
