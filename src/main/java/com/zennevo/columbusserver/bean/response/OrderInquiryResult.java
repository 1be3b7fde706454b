package com.zennevo.columbusserver.bean.response;

public class OrderInquiryResult extends BaseResult {

	public OrderInquiryResult1 data;

	public class OrderInquiryResult1 {
		public String order_no;
		public int customer_id;
		/**
		 * Fee in fen, so 1500 means 15.00 yuan.
		 */
		public int fee;    //单位为分
		public String customer_portrait;
		public String customer_account;
		public String customer_nickname;
	}

}
