/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): route planning without a map service: a walking route goes straight from start to end. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Results;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;

public class RoutePlanSearch {

    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        LatLng from = option == null || option.from == null ? null : option.from.location;
        LatLng to = option == null || option.to == null ? null : option.to.location;
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            // Unlike the Baidu SDK, no route service is asked: the single line holds just the two
            // plan points, so start and end come back unchanged.
            result.getRouteLines().add(new WalkingRouteLine(Arrays.asList(from, to)));
        }
        Results.post(this, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        Results.cancel(this);
    }
}
