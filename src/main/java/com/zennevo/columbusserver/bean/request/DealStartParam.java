/*
 * Request to start a service order: order id, start code and order number.
 */
package com.zennevo.columbusserver.bean.request;

public class DealStartParam extends BaseParam {

	public String aorderid;
	public String bservicestartcode;
	public String cordernum;

}
