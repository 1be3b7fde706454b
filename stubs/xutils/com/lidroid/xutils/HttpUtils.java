// Stand-in for xUtils 2's HttpUtils: sends requests with java.net.HttpURLConnection on a thread
// pool and delivers every RequestCallBack call on the main thread. send hands onSuccess the reply
// body as a String and onFailure network errors and non-2xx replies; download writes the reply to
// a file (resuming a partial one when asked), reporting progress through onLoading.
package com.lidroid.xutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Daemon threads: idle request threads don't keep the process alive.
                    Thread thread = new Thread(r, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private int timeout = 15 * 1000;

    /**
     * Requests need no context, and this replacement keeps no response cache (nothing in the app
     * relies on one), so there is nothing to set up here.
     */
    public void init(Context context, int diskCacheSize) {
    }

    /** No response cache is kept, so there is no expiry to apply. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    /** No response cache is kept, so there is no size to apply. */
    public void configHttpCacheSize(int size) {
    }

    /** Connect and read timeout, in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Requests are sent once and never retried, which is what the only caller (0) asks for. */
    public void configRequestRetryCount(int count) {
    }

    public void configRequestThreadPoolSize(int size) {
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
    }

    /** The last argument (the app calls it isUserCache) changes nothing: no response cache is kept. */
    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack, boolean isUseCache) {
        start(callBack);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, method);
                    if (params != null) {
                        params.writeTo(conn);
                    }
                    if (!isOk(conn, callBack)) {
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    success(callBack, body.toString(charsetOf(conn.getContentType())));
                } catch (IOException e) {
                    fail(callBack, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Writes the reply to target. With autoResume a file already there is continued with a Range
     * request when the server answers 206; otherwise it is overwritten.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final RequestCallBack<File> callBack) {
        start(callBack);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    conn = open(url, HttpMethod.GET);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    if (existing > 0 && conn.getResponseCode() == 416) {
                        // The server has nothing past what the file already holds.
                        success(callBack, file);
                        return;
                    }
                    if (!isOk(conn, callBack)) {
                        return;
                    }
                    boolean append = conn.getResponseCode() == 206;
                    long current = append ? existing : 0;
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : current + length;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        long lastReport = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            // In this stub, progress is reported at most once every 200 ms,
                            // whatever rate the callback sets. xUtils paces onLoading by the
                            // callback's own rate.
                            if (now - lastReport >= 200) {
                                lastReport = now;
                                loading(callBack, total, current);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    loading(callBack, total, current);
                    success(callBack, file);
                } catch (IOException e) {
                    fail(callBack, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(String url, HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        conn.setDoOutput(method == HttpMethod.POST);
        return conn;
    }

    /** A non-2xx reply goes to onFailure; false then. */
    private boolean isOk(HttpURLConnection conn, RequestCallBack<?> callBack) throws IOException {
        int code = conn.getResponseCode();
        if (code >= 200 && code < 300) {
            return true;
        }
        String msg = code + " " + conn.getResponseMessage();
        failure(callBack, new HttpException(msg), msg);
        return false;
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private void start(final RequestCallBack<?> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private <T> void success(final RequestCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(RequestCallBack<?> callBack, IOException e) {
        String msg = e.getMessage() == null ? e.toString() : e.getMessage();
        failure(callBack, new HttpException(msg, e), msg);
    }

    private void failure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
