/*
 * Gives the original and thumbnail strings for an uploaded IM file, the same shape as
 * PhotoParamResponse.
 */
package com.zennevo.columbusserver.bean.response;

//im上传图片或者语音 接口模型
public class ImsPostFileResponse extends BaseResult {

	public ImsPostFileBean data;

	public class ImsPostFileBean {
		public String original;
		public String thumbnail;

	}
}
