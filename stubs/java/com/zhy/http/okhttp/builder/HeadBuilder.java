/* Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): HEAD request builder. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        Request request = newRequestBuilder(urlWithParams()).head().build();
        return new RequestCall(request, id);
    }
}
