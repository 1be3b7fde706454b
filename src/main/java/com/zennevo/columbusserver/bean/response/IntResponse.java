/*
 * Reply type whose payload is a single integer in data.
 */
package com.zennevo.columbusserver.bean.response;

public class IntResponse extends BaseResult {
	public int data;
}
