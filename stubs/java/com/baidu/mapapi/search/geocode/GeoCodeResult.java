/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): an address-to-point result. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
