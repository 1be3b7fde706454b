package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Response whose data is a list of record entries.
 */
public class RecordFragmentResponse extends BaseResult {

	public List<RecordData> data;
	/**
	 * Inner (non-static) class, so each instance is tied to an enclosing RecordFragmentResponse.
	 */
	public class RecordData implements Serializable{
		
		public int belonger_id;
		public String tags;
		public int edits;
		public String title;
		public String content;
		/**
		 * The timestamps are long, so values beyond the int range still fit.
		 */
		public long createtime;
		public int id;
		/**
		 * This line declares two fields: lastmodiytime and type.
		 */
		public long lastmodiytime;		public int type;
		public int reviews;
		public int datatype;
		public int status;
		public int creator_id;
	}

	
	
}
