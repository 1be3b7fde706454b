/*
 * Request for a consultant's services, keyed only by consultant id.
 */
package com.zennevo.columbusserver.bean.request;

public class MyServicesParam extends BaseParam {

	public int consultantid;

}
