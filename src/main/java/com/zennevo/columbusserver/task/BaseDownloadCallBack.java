/*
 * Adapts an xUtils file-download callback to IRequestCallBack, forwarding start, cancel, success
 * and failure but not progress. A download has no body to parse, so success builds a BaseResult
 * whose result is "success" and sends it to the listener in a NetworkResponse with the ServiceMap.
 */
package com.zennevo.columbusserver.task;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zennevo.columbusserver.bean.response.BaseResult;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseDownloadCallBack extends RequestCallBack<File> {

	private WeakReference<ServiceMap> mServiceMap;
	/**
	 * Held weakly, so the listener, such as a Service, can be collected while a download runs; its
	 * events are then dropped silently.
	 */
	private WeakReference<IRequestCallBack> mCallBack;
	
	public BaseDownloadCallBack(ServiceMap serviceMap, IRequestCallBack callBack) {
		this.mServiceMap = new WeakReference<ServiceMap>(serviceMap);
		this.mCallBack = new WeakReference<IRequestCallBack>(callBack);
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		if(mCallBack.get() != null) {
			mCallBack.get().onRequestCancelled();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(mCallBack.get() != null) {
			mCallBack.get().onRequestStart();
		}
	}

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        // Success and failure are reported only while both weak references are still alive.
        if(mServiceMap.get() != null && mCallBack.get() != null) {
            NetworkResponse networkResponse = new NetworkResponse();
            BaseResult baseResult = new BaseResult();
            baseResult.result = "success";
            networkResponse.serviceMap = mServiceMap.get();
            networkResponse.baseResult = baseResult;
            mCallBack.get().onRequestSuccess(networkResponse);
        }
    }

	@Override
	public void onFailure(HttpException error, String msg) {
		if(mServiceMap.get() != null && mCallBack.get() != null) {
			mCallBack.get().onRequestFailure(error, msg, mServiceMap.get());
		}
	}

}
