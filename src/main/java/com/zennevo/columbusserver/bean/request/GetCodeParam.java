/*
 * Request for a code, sent with the login name and device id.
 */
package com.zennevo.columbusserver.bean.request;

public class GetCodeParam extends BaseParam {

	public String loginname;
	public String deviceid;

}
