/*
 * Alert list page: each alert has an id, a time string, content, a read flag and a consultant id.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class MsgAlertListResult extends BaseResult {

	public ArrayList<MsgAlertListData> data;

	public static class MsgAlertListData {
		public int id;
		public String addtime;
		public String content;
		public int isread;
		public int consultantid;
	}

}
