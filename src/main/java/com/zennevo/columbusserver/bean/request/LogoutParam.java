/*
 * Logout request that names only the consultant, by id.
 */
package com.zennevo.columbusserver.bean.request;

public class LogoutParam extends BaseParam {

	public int consultantid;

}
