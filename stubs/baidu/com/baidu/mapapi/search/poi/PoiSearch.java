// Stand-in for the Baidu Map SDK's PoiSearch. No place-search service can be reached here, so a
// city search answers, on the main thread, with the one place its input names: the keyword in the
// city, without coordinates.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

public class PoiSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (mListener == null) {
			return false;
		}
		final PoiResult result = new PoiResult();
		// the one place is on the first page
		if (option.mPageNum == 0) {
			PoiInfo poi = new PoiInfo();
			poi.name = option.mKeyword;
			poi.address = option.mCity + option.mKeyword;
			result.poiList.add(poi);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// a destroyed search delivers nothing
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
