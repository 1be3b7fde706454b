/*
 * Listener for the stages of a network request; success and failure carry the ServiceMap so one
 * listener can tell which request finished.
 */
package com.zennevo.columbusserver.task;

import com.lidroid.xutils.exception.HttpException;

public interface IRequestCallBack {
	
	public void onRequestStart();
	public void onRequestCancelled();
	public void onRequestLoading(long total, long current, boolean isUploading);
	public void onRequestSuccess(NetworkResponse networkResponse);
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap);

}
