/*
 * Request for one page of a consultant's assessments.
 */
package com.zennevo.columbusserver.bean.request;

public class MyAssessParam extends BaseParam {

	public int consultantid;
	public int pagenum;
	public int pagesize;

}
