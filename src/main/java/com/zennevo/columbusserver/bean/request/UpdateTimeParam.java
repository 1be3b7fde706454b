/*
 * Schedule update for a consultant: location, a date string and a list of integer time values.
 */
package com.zennevo.columbusserver.bean.request;

import java.util.ArrayList;

public class UpdateTimeParam extends BaseParam {

	public int consultantid;
	public double latitude;
	public double longitude;
	public String address;
	public String sdate;
	public ArrayList<Integer> times;
	public int id;

}
