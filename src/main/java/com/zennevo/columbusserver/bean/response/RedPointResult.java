/*
 * Reply holding a static nested data object with integer message fields plus a record id and a
 * consultant id.
 */
package com.zennevo.columbusserver.bean.response;

public class RedPointResult extends BaseResult {


	public RedPointResultData data;

	public static class RedPointResultData {
		public int customermsg;
		public int onlinemsg;
		public int newfirstmsg;
		public int id;
		public int warnmsg;
		public int consultantid;

	}

}
