/* Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): an icon for a marker, named by its drawable resource. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
