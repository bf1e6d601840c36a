/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): place suggestions for a keyword. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    private List<SuggestionInfo> suggestions;

    /** null when nothing was found. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    void setAllSuggestions(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public LatLng pt;
        private String tag;

        public LatLng getPt() {
            return pt;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
