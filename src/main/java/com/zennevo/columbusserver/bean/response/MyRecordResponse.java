/*
 * One record: title, content, type, creator and owner ids, create and modify times as longs,
 * counters, tags and status.
 */
package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;

public class MyRecordResponse extends BaseResult {

	public MyRecordData data;

	/**
	 * Non-static inner class, so serializing it also writes the enclosing response.
	 */
	public class MyRecordData implements Serializable {
		public int id;
		public String title;   //标题
		public String content;  //内容
		public int type;
		public int creator_id;
		public int belonger_id;
		public long createtime;
		public long lastmodiytime;
		public int datatype;
		public int edits;
		public int reviews;
		public String tags;
		public int status;
	}

}
