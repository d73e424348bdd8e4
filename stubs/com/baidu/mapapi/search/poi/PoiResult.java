// Stand-in for the Baidu Map search SDK (not served by any registry): the places a search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	List<PoiInfo> allPoi;

	/** null when nothing was found. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
