/* Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): result callback; parseNetworkResponse runs on the network thread, the rest on the main thread. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Before the request is sent; main thread. */
    public void onBefore(Request request, int id) {
    }

    /** After onResponse or onError; main thread. */
    public void onAfter(int id) {
    }

    /** Turns the response into T; runs on the network thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress (0..1) of total bytes; main thread. */
    public void inProgress(float progress, long total, int id) {
    }
}
