// Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener: receives search answers on the main thread.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
