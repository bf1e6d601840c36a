/* Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the map widget. It
 * has no tiles; its children are, like the real widget's, the map surface (0), the logo (1), the zoom
 * buttons (2) and the scale (3). A tap is turned into the point under the finger and handed to the
 * map; a drag moves the centre (when gestures are on). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

/**
 * Shows a plain coloured surface instead of map tiles, and the logo and scale slots are empty
 * views. Unlike the Baidu widget, a drag moves the centre only once, when the finger lifts, and
 * pinch zoom is not handled.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private LinearLayout zoomControls;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1f));
        zoomControls.addView(zoomButton(context, "-", -1f));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        addView(new TextView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    private Button zoomButton(Context context, String label, final float step) {
        Button b = new Button(context);
        b.setText(label);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                        new MapStatus.Builder().zoom(map.getMapStatus().zoom + step).build()));
            }
        });
        return b;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.getMapStatus().zoom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                LatLng centre = map.getMapStatus().target;
                double dpp = degreesPerPixel();
                if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                    LatLng point = new LatLng(centre.latitude - (event.getY() - getHeight() / 2f) * dpp,
                            centre.longitude + (event.getX() - getWidth() / 2f) * dpp);
                    map.performClick(point, 24 * dpp);
                } else if (map.getUiSettings().isAllGesturesEnabled()) {
                    map.apply(new MapStatus.Builder()
                            .target(new LatLng(centre.latitude + dy * dpp, centre.longitude - dx * dpp))
                            .build(), BaiduMap.REASON_GESTURE);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Both lifecycle calls are empty here, while in the Baidu SDK onResume and onPause pass the
     * activity lifecycle to the map's rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Ends the map: overlays and listeners are dropped. */
    public void onDestroy() {
        map.destroy();
    }
}
