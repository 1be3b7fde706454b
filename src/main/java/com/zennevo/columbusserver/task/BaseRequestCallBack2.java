/*
 * Base for typed request callbacks: a subclass supplies T and receives the response body already
 * parsed into T. xUtils start and progress events are forwarded to hooks that do nothing unless
 * overridden. A body equal to "failed" clears stored data through DataUtils.removeAll and opens
 * LoginActivity instead of calling onRequestSuccess.
 */
package com.zennevo.columbusserver.task;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zennevo.columbusserver.utils.GsonUtils;
import com.zennevo.columbusserver.ui.LoginActivity;
import com.zennevo.columbusserver.utils.DataUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Subclasses must be direct concrete subclasses with a concrete T, for example new
 * BaseRequestCallBack2<Foo>(ctx){...}, or getGenericClass fails.
 */
public abstract class BaseRequestCallBack2<T> extends RequestCallBack<String> {

	private Context context;

	public BaseRequestCallBack2(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Called after onRequestSuccess with the raw JSON text, for subclasses that need the unparsed
	 * body; it is empty by default.
	 */
	public void getJson(String json) {
	}

	@SuppressWarnings("unchecked")
	private Class<T> getGenericClass() {
		// Reads T from the subclass's declared generic superclass; for a subclass of
		// BaseRequestCallBack2<Foo> it returns Foo.class.
		Type genType = getClass().getGenericSuperclass();
		return (Class<T>) ((ParameterizedType) genType)
				.getActualTypeArguments()[0];
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		onRequestLoading(total, current, isUploading);
	}

	@Override
	public void onStart() {
		super.onStart();
		onRequestStart();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Only the exact string "failed" triggers logout; an empty body goes to the parser.
		if (responseInfo.result.equals("failed")) {
			DataUtils.removeAll();
			Intent intent = new Intent(
					context,
					LoginActivity.class);
			context.startActivity(intent);
		} else {
			// Whatever the parser returns goes to onRequestSuccess without a null check.
			T t = GsonUtils.parseJsonString(responseInfo.result,
					this.getGenericClass());
			onRequestSuccess(t);
			getJson(responseInfo.result);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		onRequestFailure(error, msg);
	}

	public void onRequestStart() {
	}

	public void onRequestCancelled() {

	}

	public void onRequestLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onRequestSuccess(T baseResult);

	public abstract void onRequestFailure(HttpException error, String msg);
}
