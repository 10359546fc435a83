// Stand-in for xUtils 2 (not served by the registries): the request method of HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { POST }
}
