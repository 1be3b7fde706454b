/*
 * Password change request: the consultant id as a string, plus the old and new passwords.
 */
package com.zennevo.columbusserver.bean.request;

public class ResetPwdParam extends BaseParam {

	public String aconsultantid;
	public String boldpwd;
	public String cnewpwd;

}
