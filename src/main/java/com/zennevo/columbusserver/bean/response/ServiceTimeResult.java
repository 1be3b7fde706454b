/*
 * Reply listing, for each sdate string, a consultant's service times as integers, with an address
 * and coordinates. The STATE_TIME_* constants name per-date availability codes.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class ServiceTimeResult extends BaseResult {

	public static final int STATE_TIME_UNUSE = 0;//此日期无服务时间段
	public static final int STATE_TIME_USABLE = 1;//此日期有服务时间段  可用
	public static final int STATE_TIME_APPOINT = 2;//此日期有服务时间被预约
	public static final int STATE_TIME_THREE = 3;
	
	public ArrayList<ServiceTimeData> data;
	
	public static class ServiceTimeData{


		public String sdate;
		
		public ArrayList<Integer> times;
		public int id;
		public int consultantid;
		public String address;
		public double longitude;
		public double latitude;
	}
}
