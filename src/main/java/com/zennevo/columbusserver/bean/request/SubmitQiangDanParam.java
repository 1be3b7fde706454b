/*
 * Grab-order submission with the address split into province, city, section, street and detail,
 * plus coordinates.
 */
package com.zennevo.columbusserver.bean.request;

public class SubmitQiangDanParam extends BaseParam {

	public String grabprovince;
	public String grabcity;
	public String grabsection;
	public String grabstreet;
	public String grabaddressinfo;
	/**
	 * Coordinates here are ints, unlike the double coordinates in UpdateAreaParam and
	 * UpdateTimeParam.
	 */
	public int grablatitude;
	public int grablongitude;

}
