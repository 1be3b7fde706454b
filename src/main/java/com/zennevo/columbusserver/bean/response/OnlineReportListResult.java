/*
 * Online report list: each entry names a good, a consultant and a customer with a picture, plus
 * the service end time.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class OnlineReportListResult extends BaseResult {

	public ArrayList<OnlineReportListData> data;

	public static class OnlineReportListData {
		public int id;
		public int goodid;
		public int consultantid;
		public String goodname;
		public String customername;  //客户名称
		public String customerpic;
		public int customerid;    //客户ID
		public String endtime;  //服务结束时间
	}

}
