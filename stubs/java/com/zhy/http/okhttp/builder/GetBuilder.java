/* Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): GET request builder; params go into the query string. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    protected String urlWithParams() {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        // If HttpUrl cannot parse the url, the params are dropped and the url goes out as given.
        // The library appends them through android.net.Uri instead.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return b.build().toString();
    }

    @Override
    public RequestCall build() {
        Request request = newRequestBuilder(urlWithParams()).get().build();
        return new RequestCall(request, id);
    }
}
