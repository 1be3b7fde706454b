/*
 * Request naming only a theme id, with no paging fields.
 */
package com.zennevo.columbusserver.bean.request;

public class MsgDetailParam3 extends BaseParam {

	public int athemeid;

}
