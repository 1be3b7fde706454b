/*
 * Adapts an xUtils string request callback to IRequestCallBack, parsing the body into the result
 * class that the ServiceMap names. A usable body is parsed with GsonUtils and delivered in a
 * NetworkResponse. A null, empty or "failed" body instead opens LoginActivity through the stored
 * context. Start, cancel and failure are forwarded; progress is not.
 */
package com.zennevo.columbusserver.task;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zennevo.columbusserver.utils.GsonUtils;
import com.zennevo.columbusserver.bean.response.BaseResult;
import com.zennevo.columbusserver.ui.LoginActivity;

import java.lang.ref.WeakReference;

public class BaseRequestCallBack extends RequestCallBack<String> {

	private WeakReference<ServiceMap> mServiceMap;
	private WeakReference<IRequestCallBack> mCallBack;
	/**
	 * Held strongly, unlike the service map and the listener; if it is null, the redirect to login
	 * is skipped.
	 */
	private Context context;
	
	public BaseRequestCallBack(ServiceMap serviceMap, IRequestCallBack callBack, Context context) {
		this.mServiceMap = new WeakReference<ServiceMap>(serviceMap);
		this.mCallBack = new WeakReference<IRequestCallBack>(callBack);
		this.context=context;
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
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (responseInfo.result!=null&&!responseInfo.result.equals("failed")&&!responseInfo.result.equals("")) {
			if(mServiceMap.get() != null && mCallBack.get() != null) {
				NetworkResponse networkResponse = new NetworkResponse();
				BaseResult baseResult = GsonUtils.parseJsonString(responseInfo.result, mServiceMap.get().getClassType());
				// When parsing yields null, the listener still gets a success call, carrying a
				// BaseResult whose result is "fail". Callers must therefore check result rather
				// than wait for a failure callback.
				if(baseResult == null) {
					baseResult = new BaseResult();
					baseResult.result = "fail";
				}
				networkResponse.serviceMap = mServiceMap.get();
				networkResponse.baseResult = baseResult;
				mCallBack.get().onRequestSuccess(networkResponse);
			}
		} 
		else if (context != null) {
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(mServiceMap.get() != null && mCallBack.get() != null) {
			mCallBack.get().onRequestFailure(error, msg, mServiceMap.get());
		}
	}

}
