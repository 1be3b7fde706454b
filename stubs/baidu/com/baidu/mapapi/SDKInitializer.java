// Stand-in for the Baidu Map SDK's SDKInitializer. The stand-in search (search.poi.PoiSearch)
// needs no map engine or key, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Does nothing here; the SDK sets up its engine.
	 */
	public static void initialize(Context context) {
	}
}
