/*
 * Request for one page of a consultant's customers, filtered by a query state.
 */
package com.zennevo.columbusserver.bean.request;

public class CustomerListParam extends BaseParam {

	public int consultantid;
	public int querystate;
	public int pagenum;
	public int pagesize;

}
