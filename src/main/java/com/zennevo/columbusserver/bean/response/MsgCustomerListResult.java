/*
 * Customer message list: one entry per customer with name, picture, content, ask time, read flag
 * and score.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class MsgCustomerListResult extends BaseResult {

	public ArrayList<MsgCustomerListData> data;

	public static class MsgCustomerListData {
		public int customertid;  //消息数量
		public int id; //客户的人名 id
		public String customername;
		public String customerpic;
		public String content;
		public String asktime;
		public int isread;
		public int score;  //评分
	}

}
