/*
 * Request for one page of a consultant's customer message list.
 */
package com.zennevo.columbusserver.bean.request;

public class MsgCustomerListParam extends BaseParam {

	public int consultantid;
	public int pagenum;
	public int pagesize;

}
