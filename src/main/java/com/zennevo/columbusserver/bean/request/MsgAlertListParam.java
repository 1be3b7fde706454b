/*
 * Request for one page of a consultant's alert messages.
 */
package com.zennevo.columbusserver.bean.request;

public class MsgAlertListParam extends BaseParam {

	public int consultantid;
	public int pagenum;
	public int pagesize;

}
