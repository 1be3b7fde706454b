/*
 * Request for one page of a consultant's cash-out history, by page number and size.
 */
package com.zennevo.columbusserver.bean.request;

public class CashoutHistoryParam extends BaseParam {

	public int consultantid;
	public int pagenum;
	public int pagesize;

}
