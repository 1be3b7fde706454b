/*
 * Request for one page of message details under one theme id.
 */
package com.zennevo.columbusserver.bean.request;

public class MsgDetailParam extends BaseParam {

	public int athemeid;
	public int bpagenum;
	public int cpagesize;

}
