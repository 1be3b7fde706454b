// Stand-in for xUtils 2's ResponseInfo: carries the result of a request to RequestCallBack.onSuccess
// (the body as a String for HttpUtils.send, the written File for HttpUtils.download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    /**
     * Only the result; xUtils also carries the status code and headers.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
