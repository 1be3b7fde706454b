/*
 * Request for one page of a consultant's online reports.
 */
package com.zennevo.columbusserver.bean.request;

public class OnlineReportParam extends BaseParam {

	public int consultantid;
	public int pagenum;
	public int pagesize;

}
