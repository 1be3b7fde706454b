/*
 * Version-check reply. data starts as an empty UpdateVersionResultData, so it stays non-null until
 * something replaces it.
 */
package com.zennevo.columbusserver.bean.response;

public class UpdateVersionResult extends BaseResult {

	public UpdateVersionResultData data= new UpdateVersionResultData();

	public static class UpdateVersionResultData{
		public String appurl;
		public int version;
		public int type;
		public int state;

	}

}
