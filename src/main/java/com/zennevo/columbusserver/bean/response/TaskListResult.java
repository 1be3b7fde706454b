/*
 * Task list reply. Each TaskListResultData combines an order's state, booking and current-service
 * fields with payment type, the amount due offline, a rating and the start and end dynamic codes.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class TaskListResult extends BaseResult {

	public ArrayList<TaskListResultData> data;
	
	/**
	 * Static nested, so instances can be created without an enclosing TaskListResult, unlike
	 * QiangDanResult.QiangDanData, which shares many of these field names.
	 */
	public static class TaskListResultData{
		public String advancetime;
		public int paytype; //支付方式               1、在线支付   0、线下支付
		public String serviceendtime; //服务结束时间
		public int ssid;
		public int contentfile;
		public int ispackage;
		public int score; //评分
		public String serviceendcode; //结束动态码
		public int orderstate;
		public String servicestarttime; //开始服务时间
		public String customername;
		public int currentserviceduring;
		public int otherservicetimeperiod;
		public String memo;
		public String ssname;
		public int ssduring; //服务项目时长
		public String ordernum;
		public int customerid;
		public int id;
		public String address;
		public int topayoffline;//待线下支付金额
		public int ordermoney;
		public int currentserviceprice;
		public int orderperperson;
		public String servicestartcode; //服务开始动态码
		public String currentadvancetime;
		public String currentservicepic;
		public String currentservicename;
		public String customerphoto;
		public String phone;
	}
}
