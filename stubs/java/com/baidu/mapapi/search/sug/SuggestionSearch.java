/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): suggestions without a map service: a keyword is suggested back as one place in the given
 * city, located at the device's position (see LocationClient); an empty keyword finds nothing. */
package com.baidu.mapapi.search.sug;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Results;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        String keyword = option == null || option.keyword == null ? "" : option.keyword.trim();
        if (keyword.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            BDLocation device = LocationClient.currentLocation(false);
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = keyword;
            info.city = option.city;
            info.pt = new LatLng(device.getLatitude(), device.getLongitude());
            List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
            list.add(info);
            result.setAllSuggestions(list);
        }
        Results.post(this, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        Results.cancel(this);
    }
}
