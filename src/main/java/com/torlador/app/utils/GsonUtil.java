/*
 * Keeps one shared Gson created at class load and parses JSON arrays into typed lists.
 */
package com.torlador.app.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {

    public static Gson mGson;


    static {
        mGson = new Gson();
    }


    public static Gson getGson() {
        return mGson;
    }

    /**
     * The list type is built at runtime, so the elements come back as the given class; each call
     * uses its own new Gson.
     */
    public static <T> List<T> parseJsonArrayWithGson(String jsonData, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonData, TypeToken.getParameterized(List.class, type).getType());
    }



}
