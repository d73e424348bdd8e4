// Stand-in for the Baidu Map search SDK (not served by any registry): never produced, no detail or indoor search is made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
