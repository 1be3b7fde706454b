// Stand-in for the Baidu Map SDK's PoiInfo: a place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	/** null when the place has no known coordinates */
	public LatLng location;
}
