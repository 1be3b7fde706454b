/*
 * Request for a consultant's red-point state, keyed by consultant id.
 */
package com.zennevo.columbusserver.bean.request;

public class RedPointParam extends BaseParam {

	public int consultantid;

}
