/*
 * Request for one page of messages, keyed by consultant and customer ids.
 */
package com.zennevo.columbusserver.bean.request;

public class MsgDetailParam2 extends BaseParam {

	public int aconsultantid;
	public int bcustomerid;
	public int cpagenum;
	public int dpagesize;

}
