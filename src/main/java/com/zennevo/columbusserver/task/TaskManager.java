/*
 * Sends the app's HTTP calls through one xUtils HttpUtils owned by a lazily created singleton.
 * Each request method builds a URL, either from a ServiceMap suffix through UrlFactory.genUrl or
 * by joining a host constant to a raw path. It then adds the same headers read from DataUtils and,
 * for a POST with a param, a UTF-8 JSON body made by GsonUtils. Replies go either to a
 * BaseRequestCallBack that wraps the ServiceMap constant and the caller's IRequestCallBack, or
 * straight to a caller-supplied BaseRequestCallBack2. Settings changed in startRequest(String,
 * ...) and startFilePost stay on the shared HttpUtils and carry over to later calls.
 */
package com.zennevo.columbusserver.task;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.zennevo.columbusserver.utils.GsonUtils;
import com.zennevo.columbusserver.bean.request.BaseParam;
import com.zennevo.columbusserver.bean.request.PostPhotoParam;
import com.zennevo.columbusserver.utils.DataUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.entity.StringEntity;

public class TaskManager {

	/**
	 * Shared by every request, so a config call on it changes behaviour for all later calls, not
	 * just the current one.
	 */
	private HttpUtils httpUtils;

	private static TaskManager mInstance;

	// 最大缓存量
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

	private TaskManager() {
		httpUtils = new HttpUtils();
	}

	/**
	 * Double-checked: the outer test skips locking once the instance exists. The inner test stops
	 * a thread that waited on the lock from building a second instance.
	 */
	public static TaskManager getInstance() {
		if (mInstance == null) {
			synchronized (TaskManager.class) {
				if (mInstance == null) {
					mInstance = new TaskManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * application中需要初始化
	 * 
	 * @param context
	 *            上下文环境
	 * 
	 */
	public void init(Context context) {
		// DISK_CACHE_SIZE is 1024 * 1024 * 10 = 10,485,760 bytes, handed to HttpUtils together
		// with the context.
		httpUtils.init(context, DISK_CACHE_SIZE);
	}

	/**
	 * @param context
	 *            上下文对象
	 * @param serviceMap
	 *            URL后缀对象
	 * @param param
	 *            请求参数对象
	 * @param callBack
	 *            返回回调
	 */
	public void startRequest(Context context, ServiceMap serviceMap,
                             BaseParam param,String token, IRequestCallBack callBack) {
		// Delegates with isUserCache false, so callers of this public form never ask for cached
		// replies.
		startRequest(context, serviceMap, param,token, callBack, false);
	}

	private void startRequest(Context context, ServiceMap serviceMap,
                              BaseParam param,String token, IRequestCallBack callBack,
                              boolean isUserCache) {
		String url;
		// A null param takes the one-argument genUrl, and otherwise the param goes to genUrl.
		// These GETs carry no body, so the URL is the only place the param's values can travel.
		if (param == null) {
			url = UrlFactory.genUrl(serviceMap.getUrlSuffix());
		} else {
			url = UrlFactory.genUrl(serviceMap.getUrlSuffix(), param);
		}
		LogUtils.d(serviceMap.getUrlSuffix() + " " + url);
		RequestParams requestParam = new RequestParams();
		// String concatenation turns the millisecond clock value into decimal text, and each
		// request gets a fresh value.
		requestParam.addHeader("timestamp", ""
				+ System.currentTimeMillis());
		requestParam.addHeader("phone", DataUtils.getString("key_account"));
		// The consultant id is stored as an int and sent as its decimal string; for example, 42
		// becomes "42".
		requestParam.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		requestParam.addHeader("os", "android");
		requestParam.addHeader("deviceid", DataUtils.getUUID());
		requestParam.addHeader("role", "consultant");
		requestParam.addHeader("param", "");
		// TextUtils.isEmpty covers both null and "", so the token header is left out entirely
		// rather than sent blank.
		if(!TextUtils.isEmpty(token)){
			requestParam.addHeader("token", token);
		}
		System.out.println("url:"+url);
		// isUserCache is passed through as the last argument to send.
		httpUtils.send(HttpMethod.GET, url, requestParam,
				new BaseRequestCallBack(serviceMap, callBack, context),
				isUserCache);
	}

	/**
	 * Variant for a raw path: the URL is URL_HOST plus URL, and the ServiceMap constant serves
	 * only the callback, not the address.
	 */
	public void startRequest(Context context, ServiceMap serviceMap,
			String URL, BaseParam param,String token, IRequestCallBack callBack,
			boolean isUserCache) {
		String url = UrlFactory.URL_HOST + URL;
		RequestParams requestParam = new RequestParams();
		requestParam.addHeader("timestamp", ""
				+ System.currentTimeMillis());
		requestParam.addHeader("phone", DataUtils.getString("key_account"));
		requestParam.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		requestParam.addHeader("os", "android");
		requestParam.addHeader("deviceid", DataUtils.getUUID());
		requestParam.addHeader("role", "consultant");
		requestParam.addHeader("param", "");
		if(!TextUtils.isEmpty(token)){
			requestParam.addHeader("token", token);
		}
		System.out.println("url:"+url);
		httpUtils.send(HttpMethod.GET, url, requestParam,
				new BaseRequestCallBack(serviceMap, callBack, context), false);
	}

	/**
	 * Same as the raw-path GET above, but joined to URL_HOST2.
	 */
	public void startRequest2(Context context, ServiceMap serviceMap,
			String URL,String token, IRequestCallBack callBack,
			boolean isUserCache) {
		String url = UrlFactory.URL_HOST2 + URL;
		RequestParams requestParam = new RequestParams();
		requestParam.addHeader("timestamp", ""
				+ System.currentTimeMillis());
		requestParam.addHeader("phone", DataUtils.getString("key_account"));
		requestParam.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		requestParam.addHeader("os", "android");
		requestParam.addHeader("deviceid", DataUtils.getUUID());
		requestParam.addHeader("role", "consultant");
		requestParam.addHeader("param", "");
		if(!TextUtils.isEmpty(token)){
			requestParam.addHeader("token", token);
		}
		System.out.println("url:"+url);
		httpUtils.send(HttpMethod.GET, url, requestParam,
				new BaseRequestCallBack(serviceMap, callBack, context), false);
	}

	public void startRequest3(Context context, ServiceMap serviceMap,
							  String URL,String token, IRequestCallBack callBack,
							  int type) {
		// type 1 picks URL_HOST2 and type 2 picks URL_HOST3. Any other value leaves url as the
		// empty string, which is still passed to send. Unlike the other GETs, this one does not
		// print the URL.
		String url = "";
		if(type==1){
			url=UrlFactory.URL_HOST2 + URL;
		} else if(type==2) {
			url=UrlFactory.URL_HOST3 + URL;
		}
		RequestParams requestParam = new RequestParams();
		requestParam.addHeader("timestamp", ""
				+ System.currentTimeMillis());
		requestParam.addHeader("phone", DataUtils.getString("key_account"));
		requestParam.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		requestParam.addHeader("os", "android");
		requestParam.addHeader("deviceid", DataUtils.getUUID());
		requestParam.addHeader("role", "consultant");
		requestParam.addHeader("param", "");

		if(!TextUtils.isEmpty(token)){
			requestParam.addHeader("token", token);
		}
		httpUtils.send(HttpMethod.GET, url, requestParam,
				new BaseRequestCallBack(serviceMap, callBack, context), false);
	}

	/**
	 * POST to the suffix alone: the param never goes into the URL here, only into the JSON body.
	 */
	public void startPost(Context context, ServiceMap serviceMap,
			BaseParam param,String token, IRequestCallBack callBack) {
		String url = UrlFactory.genUrl(serviceMap.getUrlSuffix());
		LogUtils.d(serviceMap.getUrlSuffix() + " " + url);
		RequestParams requestParam = new RequestParams();
		requestParam.addHeader("timestamp", ""
				+ System.currentTimeMillis());
		requestParam.addHeader("phone", DataUtils.getString("key_account"));
		requestParam.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		requestParam.addHeader("os", "android");
		requestParam.addHeader("deviceid", DataUtils.getUUID());
		requestParam.addHeader("role", "consultant");
		requestParam.addHeader("param", "");
		if(!TextUtils.isEmpty(token)){
			requestParam.addHeader("token", token);
		}
		
		// The JSON content type is set only when there is a body. A null param sends a POST with
		// the common headers and no entity.
		if (param != null) {
			requestParam.addHeader("content-type",
					"application/json;charset=UTF-8");
			try {
				String json = GsonUtils.toJsonString(param);
				LogUtils.d(serviceMap.getUrlSuffix() + " json " + json);
				requestParam.setBodyEntity(new StringEntity(json, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		httpUtils.send(HttpMethod.POST, url, requestParam,
				new BaseRequestCallBack(serviceMap, callBack, context), false);
	}
	public void startPost(Context context, ServiceMap serviceMap,
			String URL, BaseParam param,String token, IRequestCallBack callBack) {
		// The address is URL_HOST plus URL, yet the log line below still names serviceMap's
		// suffix, so the logged path and the sent path can differ.
		String url = UrlFactory.URL_HOST + URL;
		RequestParams requestParam = new RequestParams();
		requestParam.addHeader("timestamp", ""
				+ System.currentTimeMillis());
		requestParam.addHeader("phone", DataUtils.getString("key_account"));
		requestParam.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		requestParam.addHeader("os", "android");
		requestParam.addHeader("deviceid", DataUtils.getUUID());
		requestParam.addHeader("role", "consultant");
		requestParam.addHeader("param", "");
		if(!TextUtils.isEmpty(token)){
			requestParam.addHeader("token", token);
		}

		if (param != null) {
			requestParam.addHeader("content-type",
					"application/json;charset=UTF-8");
			try {
				String json = GsonUtils.toJsonString(param);
				LogUtils.d(serviceMap.getUrlSuffix() + " json " + json);
				requestParam.setBodyEntity(new StringEntity(json, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		httpUtils.send(HttpMethod.POST, url, requestParam,
				new BaseRequestCallBack(serviceMap, callBack, context), false);
	}

	public void startPost2(Context context, ServiceMap serviceMap,
						   String URL, BaseParam param,String token, IRequestCallBack callBack,
						   int type) {
		// The host is chosen by type as in startRequest3: 1 gives URL_HOST2, 2 gives URL_HOST3,
		// and any other value leaves an empty URL.
		String url = "";
		if(type==1){
			url=UrlFactory.URL_HOST2 + URL;
		} else if(type==2) {
			url=UrlFactory.URL_HOST3 + URL;
		}

		RequestParams requestParam = new RequestParams();
		requestParam.addHeader("timestamp", ""
				+ System.currentTimeMillis());
		requestParam.addHeader("phone", DataUtils.getString("key_account"));
		requestParam.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		requestParam.addHeader("os", "android");
		requestParam.addHeader("deviceid", DataUtils.getUUID());
		requestParam.addHeader("role", "consultant");
		requestParam.addHeader("param", "");
		if(!TextUtils.isEmpty(token)){
			requestParam.addHeader("token", token);
		}

		if (param != null) {
			requestParam.addHeader("content-type",
					"application/json;charset=UTF-8");
			try {
				String json = GsonUtils.toJsonString(param);
				LogUtils.d(serviceMap.getUrlSuffix() + " json " + json);
				requestParam.setBodyEntity(new StringEntity(json, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		httpUtils.send(HttpMethod.POST, url, requestParam,
				new BaseRequestCallBack(serviceMap, callBack, context), false);
	}
	
	/**
	 * Here the token comes from DataUtils under key_token rather than from an argument. The HTTP
	 * method follows the param: null sends a GET, and non-null sends a POST with a JSON body.
	 */
	public void startRequest(String URL,
			BaseParam param, BaseRequestCallBack2<?> callBack, int type) {
		RequestParams params = new RequestParams();
		params.addHeader("timestamp",
				"" + System.currentTimeMillis());
		params.addHeader("phone", DataUtils.getString("key_account"));
		params.addHeader("archiveid",
				String.valueOf(DataUtils.getInt("key_consultantid")));
		params.addHeader("os", "android");
		params.addHeader("deviceid", DataUtils.getUUID());
		params.addHeader("role", "consultant");
		params.addHeader("param", "");
		String token = DataUtils.getString("key_token");
		if (!TextUtils.isEmpty(token)) {
			params.addHeader("token", token);
		}

		HttpMethod method = HttpMethod.POST;
		if (param == null) {
			method = HttpMethod.GET;
		} else {
			params.addHeader("content-type",
					"application/json;charset=UTF-8");
			String json = GsonUtils.toJsonString(param);
			// The test is a case-sensitive substring search over the whole path. When "photo" is
			// absent, the empty param header is added again on top of the one set above.
			if (URL.indexOf("photo") < 0) {
				params.addHeader("param", "");
			}
			try {
				params.setBodyEntity(new StringEntity(json, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = UrlFactory.getUrl(URL, type);
		// Expiry 0 is set on the shared HttpUtils, so it also replaces the expiry of 2 left by an
		// earlier startFilePost.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(method, url, params, callBack, false);

	}

	public void startFilePost(String URL,
			PostPhotoParam param, String strFileType, BaseRequestCallBack2<?> callBack,
			int type) {

		// Without a param or a file, nothing is sent and callBack is never called, so the caller
		// gets no reply at all.
		if (param != null && param.file != null) {
			RequestParams params = new RequestParams();

			params.addHeader("timestamp",
					"" + System.currentTimeMillis());
			params.addHeader("phone", DataUtils.getString("key_account"));
			params.addHeader("archiveid", String.valueOf(DataUtils.getInt("key_consultantid")));
			params.addHeader("os", "android");
			params.addHeader("deviceid", DataUtils.getUUID());
			params.addHeader("role", "consultant");
			params.addHeader("param", "");
			String token = DataUtils.getString("key_token");
			if (!TextUtils.isEmpty(token)) {
				params.addHeader("token", token);
			}

			// The file goes in the upload-file field under its own name, and strFileType goes in
			// the type field. No JSON content-type header is set here.
			params.addBodyParameter("upload-file", param.file,
					param.file.getName());
			params.addBodyParameter("type", strFileType );

			String url = UrlFactory.getUrl(URL, type);
			// Order matters: the cache size is set to DISK_CACHE_SIZE and then to 0 below, so the
			// later value is the one that stays. The timeout is 1000 * 60 = 60,000 ms, and a retry
			// count of 0 means a failed upload is not sent again. All of these settings remain on
			// the shared HttpUtils after this call.
			httpUtils.configHttpCacheSize(DISK_CACHE_SIZE);
			httpUtils.configCurrentHttpCacheExpiry(2);
			httpUtils.configTimeout(1000 * 60);
			httpUtils.configRequestRetryCount(0);
			httpUtils.configHttpCacheSize(0);
			httpUtils.configRequestThreadPoolSize(20);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack,
					true);

		}
	}

	public void startPhotoPost(ServiceMap serviceMap, IRequestCallBack callBack, File file){
		if(file != null && !file.exists()){

		}
	}

	public void startDownload(ServiceMap serviceMap, String url,
			IRequestCallBack callBack, String target) {
		// The given url is used as is, with no host added. URLDecoder.decode applies only to the
		// logged copy, using the platform default charset of its one-argument form.
		LogUtils.d(serviceMap.getUrlSuffix() + " " + URLDecoder.decode(url));
		// BaseDownloadCallBack wraps the ServiceMap constant and the caller's callback, and target
		// names where the downloaded file is written.
		httpUtils.download(url, target, true, new BaseDownloadCallBack(
				serviceMap, callBack));
	}

	public void cancelTaskByCallBack(IRequestCallBack callBack) {

	}

	public void removeTaskByCallBack(IRequestCallBack callBack) {

	}

}
