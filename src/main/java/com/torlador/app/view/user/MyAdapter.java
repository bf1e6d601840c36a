package com.torlador.app.view.user;

import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * The nearby places of SelectGetAddress. Same rows as LocNearAddressAdapter, but no place is
 * greyed: the delivery area is checked when a place is tapped.
 */
class MyAdapter extends LocNearAddressAdapter {
    public MyAdapter(Context context, List<PoiInfo> nearList) {
        super(context, nearList);
    }

    @Override
    protected boolean inArea(PoiInfo poiInfo) {
        return true;
    }
}
