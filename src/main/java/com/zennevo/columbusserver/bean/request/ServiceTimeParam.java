/*
 * Request for a consultant's service times, keyed by consultant id.
 */
package com.zennevo.columbusserver.bean.request;

public class ServiceTimeParam extends BaseParam {

	public int consultantid;

}
