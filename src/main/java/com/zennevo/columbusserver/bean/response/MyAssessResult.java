/*
 * Assessment list page: customer, time, float score, text, order money and count, duration and
 * service name.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class MyAssessResult extends BaseResult {

	public ArrayList<MyAssessData> data;

	public static class MyAssessData {
		public int id;
		public String customername;
		public String customerpic;
		public String assesstime;
		public float score;
		public String assessinfo;
		public int ordermoney;
		public int orderperperson;
		public int ssduring;
		public String servicename;
	}

}
