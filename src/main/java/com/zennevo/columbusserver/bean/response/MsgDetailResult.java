/*
 * Message history page: each message has type, theme, a time string, content or url, a duration
 * and a who code.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class MsgDetailResult extends BaseResult {

	/**
	 * Values for MsgDetailData.who: 2 is WHO_COLUMBUS and 1 is WHO_CUSTOMER.
	 */
	public static final int WHO_COLUMBUS = 2;
	public static final int WHO_CUSTOMER = 1;

   //历史消息 返回类
	public ArrayList<MsgDetailData> data;

	public static class MsgDetailData {
		public int id;
		public int duration;
		public int who;
		public int detailtype;
		public int themeid;
		public String addtime;   //消息时间
		public String content;   //图片 语音
		public String url;
	}

}
