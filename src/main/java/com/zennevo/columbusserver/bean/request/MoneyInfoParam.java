/*
 * Request for a consultant's money summary, keyed by consultant id.
 */
package com.zennevo.columbusserver.bean.request;

public class MoneyInfoParam extends BaseParam {

	public int consultantid;

}
