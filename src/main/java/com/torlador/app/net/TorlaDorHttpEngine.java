/*
 * Runs OkHttp requests on its own client with 10-second connect and read timeouts. Each reply is
 * parsed with Gson into a given HttpResponse subclass, and code, msg, the parsed object and the
 * raw body go to a typed callback. Each started Call is stored under its URL so that cancel can
 * stop it. A second request to the same URL replaces the stored Call, and only cancel removes
 * entries. The StringCallback overrides only log a message.
 */
package com.torlador.app.net;

import android.util.Log;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class TorlaDorHttpEngine extends StringCallback{
    /**
     * Started calls keyed by full URL string; concurrent because the OkHttp callbacks run on
     * worker threads.
     */
    private ConcurrentHashMap<String,Call>map = new ConcurrentHashMap<>();

    /*连接超时*/
    private final static int NET_CONNECT_TIME_OUT =10 ;
    /*读取超时*/
    private final static int NET_READ_TIME_OUT = 10;
    public interface HttpResponseResultCallback<T>{
        void onResponse(int result, String msg, T t, String originalResult);
        void error(Call call, IOException e);
    }
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(NET_CONNECT_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(NET_READ_TIME_OUT, TimeUnit.SECONDS)
            .build();

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e("sdasda","asdasda");
    }

    @Override
    public void onResponse(String response, int id) {
        Log.e("sdasda","asdasda");

    }

    /**
     * Callbacks run on OkHttp's worker thread, not the main thread, so callers must switch threads
     * before touching views.
     */
    public <T extends HttpResponse> void request(final okhttp3.Request request, final Class<T> clzz, final HttpResponseResultCallback<T> callback){
        Call call = okHttpClient.newCall(request);
        map.put(request.url().toString(),call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback!=null){
                    callback.error(call,e);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Reads and consumes the whole body; it can't be read a second time.
                String originalResult  = response.body().string();
                Gson gson = new Gson();
                try {
                    T t = gson.fromJson(originalResult,clzz);
                    // An empty body parses to null, and then no callback fires at all.
                    if (t == null){
                        return;
                    }
                    int code = t.code;
                    String msg = t.msg;

                    if (callback!=null){
                        callback.onResponse(code,msg, t,originalResult);
                    }
                }catch(Exception e){
                    // Parse errors, and exceptions thrown by the callback itself, are reported as
                    // an IOException carrying the same message.
                    onFailure(call,new IOException(e.getMessage()));
                }
            }
        });
    }

    /**
     * Unknown URLs are ignored; cancelling removes the entry, so a second cancel of the same URL
     * does nothing.
     */
    public  void  cancel(String url){
        if (map != null && map.containsKey(url)){
            Call call =  map.remove(url);
            call.cancel();
        }
    }
}
