// Stand-in for xUtils 2's HttpRequest: the tree only uses its nested HttpMethod enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only two methods; xUtils also has PUT, DELETE and others.
         */
        GET, POST
    }
}
