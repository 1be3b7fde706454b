/*
 * Pairs a parsed result with the ServiceMap of the request that produced it, for
 * IRequestCallBack.onRequestSuccess.
 */
package com.zennevo.columbusserver.task;

import com.zennevo.columbusserver.bean.response.BaseResult;

public class NetworkResponse {
	
	public ServiceMap serviceMap;
	public BaseResult baseResult;

}
