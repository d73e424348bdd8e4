// Stand-in for the Baidu Map search SDK (not served by any registry): receives PoiSearch results.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);

	void onGetPoiDetailResult(PoiDetailSearchResult result);

	void onGetPoiIndoorResult(PoiIndoorResult result);
}
