/*
 * Reply for orders offered to grab. Each QiangDanData holds one order's customer, service, booking
 * time and price fields, and pushtype tells a main-order push from a package-order push.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.List;

public class QiangDanResult extends BaseResult {
	public List<QiangDanData> data;
	/**
	 * Declared non-static, so building one in code needs an enclosing QiangDanResult instance,
	 * unlike the static nested classes in some other reply types.
	 */
	public class QiangDanData{
		public int id;
		public int customerid;
		public int orderstate;
		public String memo;
		public int servicecount;
		public String createtime;
		public String address;
		public String ordernum;
		public int ssid;
		public String customerphoto;
		public String servicename;
		public String phone;
		public String customername;
		public int completedays;
		public int during;
		public int ispackage;
		public int otherservicetimeperiod;
//		预约时间
		public String advancetime;
//		当前预约时间
		public String currentadvancetime;
//		封面路径
		public String currentservicepic;
//		当前时长
		public int currentserviceduring;
//		当前服务名称
		public String currentservicename;
//		当前当次服务的价格
		public int currentserviceprice;
//		(0:主订单推送   1：打包订单推送)
		public int pushtype;
//		主订单价格
		public int ordermoney;
//		持卡人根据主订单算出的打包订单价格
		public int orderperperson;

	}
}
