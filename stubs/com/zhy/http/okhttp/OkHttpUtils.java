// Stand-in for the okhttputils client library (com.zhy, not served): a small replacement on OkHttp 2.7.5.
package com.zhy.http.okhttp;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /** With the setting sglm.server, sends the request there, keeping path and query. */
    public static String target(String url) {
        String server = System.getProperty("sglm.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int start = url.indexOf("://");
        int end = start < 0 ? 0 : start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        HttpUrl base = HttpUrl.parse(server);
        return base.scheme() + "://" + base.host() + ":" + base.port() + url.substring(end);
    }
}
