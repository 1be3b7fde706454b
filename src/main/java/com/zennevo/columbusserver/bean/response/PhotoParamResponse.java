/*
 * Photo upload result giving the original and thumbnail strings.
 */
package com.zennevo.columbusserver.bean.response;

public class PhotoParamResponse extends BaseResult {

	public PhotoData data;

	public class PhotoData {
		public String original;
		public String thumbnail;

	}
}
