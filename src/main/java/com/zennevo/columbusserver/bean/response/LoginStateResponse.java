/*
 * Login reply whose data holds the account name, id, token and a review state code.
 */
package com.zennevo.columbusserver.bean.response;

public class LoginStateResponse extends BaseResult {
	public LoginStateData data;
	public class LoginStateData{
		public String loginName;
		public int id;
		public String token;
		public int authenticationstate;
//		0:未审核  1：审核通过  2：审核驳回   3  审核驳回后重新提交资料
	}
}
