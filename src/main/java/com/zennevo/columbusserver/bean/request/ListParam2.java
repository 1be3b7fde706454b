package com.zennevo.columbusserver.bean.request;

/**
 * One chosen option by id, with optional expanded text.
 */
public class ListParam2 extends BaseParam {

	public int id;
	public String text_expand;
}
