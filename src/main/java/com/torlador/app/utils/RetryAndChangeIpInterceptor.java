/*
 * OkHttp interceptor that gives each request at most one retry on the other server base. The
 * outcome of the first attempt decides what happens. A success or any status below 500 is returned
 * untouched. A 5xx answer or an IOException leads to switchBase; if no usable swapped URL results,
 * the original failure or response goes back to the caller.
 */
package com.torlador.app.utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request; when it fails with an IOException or a 5xx answer and its URL starts with
 * one of the two bases, retries once with that base swapped for the other one.
 */
public class RetryAndChangeIpInterceptor implements Interceptor {
    private final String firstBase;
    private final String secondBase;

    public RetryAndChangeIpInterceptor(String firstBase, String secondBase) {
        this.firstBase = firstBase;
        this.secondBase = secondBase;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException failure = null;
        Response response = null;
        try {
            response = chain.proceed(request);
            if (response.isSuccessful() || response.code() < 500) {
                return response;
            }
        } catch (IOException e) {
            failure = e;
        }
        Request other = switchBase(request);
        if (other == null) {
            if (failure != null) {
                throw failure;
            }
            return response;
        }
        if (response != null) {
            // The 5xx response is closed before the retry so its connection and body are released.
            response.close();
        }
        // Second attempt: its response, whatever its code, or its IOException goes straight to the
        // caller, with no further swap.
        return chain.proceed(other);
    }

    private Request switchBase(Request request) {
        String url = request.url().toString();
        String target;
        if (firstBase != null && url.startsWith(firstBase)) {
            // Swaps the prefix and keeps path and query: firstBase + "/order/list?id=3" becomes
            // secondBase + "/order/list?id=3".
            target = secondBase + url.substring(firstBase.length());
        } else if (secondBase != null && url.startsWith(secondBase)) {
            target = firstBase + url.substring(secondBase.length());
        } else {
            return null;
        }
        HttpUrl parsed = HttpUrl.parse(target);
        return parsed == null ? null : request.newBuilder().url(parsed).build();
    }
}
