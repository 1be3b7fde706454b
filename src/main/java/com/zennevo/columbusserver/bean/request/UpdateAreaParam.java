/*
 * Area update request: address text with latitude and longitude as doubles.
 */
package com.zennevo.columbusserver.bean.request;

public class UpdateAreaParam extends BaseParam {

	public String address;
	public double latitude;
	public double longitude;

}
