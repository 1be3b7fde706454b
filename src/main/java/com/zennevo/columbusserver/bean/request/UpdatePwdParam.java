/*
 * Password update by login name, with the new password, a code and the device id.
 */
package com.zennevo.columbusserver.bean.request;

public class UpdatePwdParam extends BaseParam {

	public String aloginname;
	public String bpwd;
	public String ccode;
	public String deviceid;

}
