/*
 * Login request carrying the login name, the password and a device token.
 */
package com.zennevo.columbusserver.bean.request;

public class LoginParam extends BaseParam {

	public String a_loginname;
	public String b_pwd;
	public String c_devicetoken;

}
