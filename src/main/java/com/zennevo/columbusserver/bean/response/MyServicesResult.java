/*
 * Service catalog: groups by id and name, each listing its services with price, duration, coupon
 * flag and show state.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class MyServicesResult extends BaseResult {

	public ArrayList<MyServicesData> data;

	public static class MyServicesData {
		public int id;
		public String name;
		public ArrayList<ServiceListData> servicelist;
	}

	public static class ServiceListData {
		public int id;
		/**
		 * Whole yuan held in an int, so a price of 99 is 99 yuan and fractional prices can't be
		 * held.
		 */
		public int price;   //元
		public String name;
		public String pic;  //图标
		public String descs;
		public int during;  //时长（分钟）
		public int usecoupon;  //1可用 0 不可用
		public int showstate;
	}

}
