/*
 * Version-check request carrying only an int type code.
 */
package com.zennevo.columbusserver.bean.request;

public class UpdateVersionParam extends BaseParam {

	public int type;

}
