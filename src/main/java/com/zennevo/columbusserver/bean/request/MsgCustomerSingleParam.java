/*
 * Request for one page of messages between one consultant and one customer.
 */
package com.zennevo.columbusserver.bean.request;

public class MsgCustomerSingleParam extends BaseParam {

	public int customerid;
	public int consultantid;
	public int pagenum;
	public int pagesize;

}
