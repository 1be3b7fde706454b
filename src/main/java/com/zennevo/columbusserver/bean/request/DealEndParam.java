/*
 * Request to end a service order: order id, end code and order number.
 */
package com.zennevo.columbusserver.bean.request;

public class DealEndParam extends BaseParam {

	public String aorderid;
	public String bserviceendcode;
	public String cordernum;

}
