/*
 * Request for one page of a consultant's online consultations.
 */
package com.zennevo.columbusserver.bean.request;

public class OnlineConsultParam extends BaseParam {

	public int consultantid;
	public int pagenum;
	public int pagesize;

}
