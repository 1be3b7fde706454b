/*
 * Request fields for adding a report about a good, naming consultant and customer, with title,
 * text, overview and score.
 */
package com.zennevo.columbusserver.bean.request;

public class AddReportParam extends BaseParam {

	public int goodid;
	public String goodname;
	public int consultantid;
	public String consultantname;
	public int customerid;
	public String title;
	public String content;
	public String overview;
	public int score;

}
