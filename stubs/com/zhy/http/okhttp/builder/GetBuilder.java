// Stand-in for the okhttputils client library (com.zhy, not served): GET request builder.
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder {
    private String url;
    private Map<String, String> params;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addParams(String key, String value) {
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, value);
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        // The query is appended as written (key=value&...), without URL-encoding.
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append("?");
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        // Unlike the real library, the URL is passed through OkHttpUtils.target, which can send it
        // to the host set in sglm.server.
        return new RequestCall(new Request.Builder().url(OkHttpUtils.target(sb.toString())).build());
    }
}
