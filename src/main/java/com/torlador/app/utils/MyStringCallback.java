package com.torlador.app.utils;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Response;

/** StringCallback that logs each raw response before subclasses handle result and error. */
public abstract class MyStringCallback extends StringCallback {
    public MyStringCallback() {
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        String body = super.parseNetworkResponse(response, id);
        Log.d("MyStringCallback", response.request().url() + " -> " + body);
        return body;
    }
}
