// Stand-in for xUtils 2 (not served by the registries): form parameters of HttpUtils.send.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {
    private final StringBuilder form = new StringBuilder();

    /** Adds a form field; a null value is left out. */
    public void addBodyParameter(String name, String value) {
        if (value == null) return;
        if (form.length() > 0) form.append('&');
        form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public String encode() {
        return form.toString();
    }
}
