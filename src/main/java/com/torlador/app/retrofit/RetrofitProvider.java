package com.torlador.app.retrofit;

import com.torlador.app.constant.Constant;
import com.torlador.app.utils.GsonUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit for the services in retrofit/service: base URL Constant.BASE (same server as the
 * legacy requests), Gson bodies, and RxJava 1 Observables (callers pick the schedulers). Headers are
 * passed per call by the services.
 */
public final class RetrofitProvider {
    private static volatile Retrofit instance;

    private RetrofitProvider() {
    }

    public static Retrofit getInstance() {
        if (instance == null) {
            synchronized (RetrofitProvider.class) {
                if (instance == null) {
                    // Same 30 s limits as MyOkHttpUtils.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                    instance = new Retrofit.Builder()
                            .baseUrl(Constant.BASE)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .build();
                }
            }
        }
        return instance;
    }
}
