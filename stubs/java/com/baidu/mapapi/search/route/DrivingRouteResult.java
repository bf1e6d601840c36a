/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): a route result the app does not ask for. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
