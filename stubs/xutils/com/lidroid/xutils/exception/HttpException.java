// Stand-in for xUtils 2's HttpException: what HttpUtils hands to onFailure for network errors
// and non-2xx replies.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
