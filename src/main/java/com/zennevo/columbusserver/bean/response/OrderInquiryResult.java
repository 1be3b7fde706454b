/*
 * Order lookup result: order number, customer id, account, nickname and portrait, plus the fee.
 */
package com.zennevo.columbusserver.bean.response;

public class OrderInquiryResult extends BaseResult {

	public OrderInquiryData data;

	public class OrderInquiryData {
		public String order_no;
		public int customer_id;
		/**
		 * Being in fen, a fee of 1250 means 12.50 yuan.
		 */
		public int fee;    //单位为分
		public String customer_portrait;
		public String customer_account;
		public String customer_nickname;
	}

}
