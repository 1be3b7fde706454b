package com.zennevo.columbusserver.bean.response;

public class PhotoParamResponse extends BaseResult {

	public PhotoParamResponse1 data;

	/**
	 * Original and thumbnail photo urls.
	 */
	public class PhotoParamResponse1 {
		public String original;
		public String thumbnail;

	}
}
