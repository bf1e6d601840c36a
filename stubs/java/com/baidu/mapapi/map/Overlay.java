/* Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): a drawing on the map, as added by BaiduMap.addOverlay. */
package com.baidu.mapapi.map;

public class Overlay {

    private final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public OverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
