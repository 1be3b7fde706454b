/*
 * Reply message in a theme between a consultant and a customer, with detail type, duration,
 * content and file suffix.
 */
package com.zennevo.columbusserver.bean.request;

public class ReplyMsgParam extends BaseParam {

	public int consultantid;
	public int customerid;
	public int themeid;
	public int detailtype;
	public int duration;
	public String content;
	public int who;
	public String suffix;   //后缀

}
