/*
 * Online consultation list: each entry has a session id, a read flag, content, time, customer and
 * score.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class OnlineConsultListResult extends BaseResult {

	/**
	 * Named values for isread: an entry with isread 1 equals READED_FALSE, meaning it has unread
	 * new messages; 0 equals READED_TRUE.
	 */
	public static final int READED_TRUE = 0;
	public static final int READED_FALSE = 1;

	public ArrayList<OnlineConsultListData> data;

	public static class OnlineConsultListData {
		public int id;
		public int customertid;   //会话id
		public int isread;   //  1代表有新消息，0代表新消息已读
		public String content;
		public String asktime;
		public String customername;
		public String customerpic;
		public float score;
	}

}
