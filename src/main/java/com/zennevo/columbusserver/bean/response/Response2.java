package com.zennevo.columbusserver.bean.response;

/**
 * Response whose payload is a single int.
 */
public class Response2 extends BaseResult {
	public int data;
}
