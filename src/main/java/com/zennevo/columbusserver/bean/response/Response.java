/*
 * Reply type whose payload is a plain string in data.
 */
package com.zennevo.columbusserver.bean.response;

public class Response extends BaseResult {
	public String data;
}
