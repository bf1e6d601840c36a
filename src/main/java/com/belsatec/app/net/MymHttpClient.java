/*
 * Sends asynchronous GET, form POST and multipart upload requests and hands each result to a
 * callback on the main thread. Public methods pick a base through MymApiConfig and funnel into
 * getUrl, postUrl or uploadUrl. These merge the session's provider and openId through prepare,
 * optionally sign the parameters, and call enqueue. enqueue adds the AppId header, logs the
 * outcome, and calls MymSession.handleUnauthorized on a lost-session response, but only while the
 * session revision is unchanged. All instances share one client and one handler.
 */
package com.belsatec.app.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlador.app.utils.ResponseLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared HTTP client for the mobile API. Adds provider and openId, optionally signs the
 * parameters, and sends the AppId header; results are delivered on the main thread.
 */
public final class MymHttpClient {
    /**
     * OkHttp runs its callbacks on worker threads, so every result is re-posted through this
     * handler and callers may touch UI directly.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Shared by all instances so connections and threads are pooled; connect, read and write may
     * each take up to 30 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * onResponse receives every completed exchange, including HTTP error statuses and lost-session
     * bodies. onFailure receives only transport errors such as timeouts.
     */
    public interface ResultCallback {
        void onResponse(int httpCode, String responseText);
        void onFailure(IOException error);
    }

    private final String appId;

    /**
     * A null or empty id falls back to DEFAULT_APP_ID. The stored value still passes through
     * MymSession.appId on each request before it becomes the AppId header.
     */
    public MymHttpClient(String appId) {
        this.appId = (appId == null || appId.length() == 0)
                ? MymApiConfig.DEFAULT_APP_ID : appId;
    }

    public Call get(String path, Map<String, ?> params, boolean signed, ResultCallback cb) {
        return getUrl(MymApiConfig.api(path), params, signed, cb);
    }

    /**
     * Signing and transport fields work as in get, but a lost-session response only reaches the
     * callback and never triggers MymSession.handleUnauthorized.
     */
    public Call getWithoutLoginRedirect(String path, Map<String, ?> params,
                                        boolean signed, ResultCallback cb) {
        return getUrl(MymApiConfig.api(path), params, signed, true, false, cb);
    }

    public Call getFenxiao(String path, Map<String, ?> params, ResultCallback cb) {
        return getUrl(MymApiConfig.fenxiao(path), params, false, true, cb);
    }

    /** Requests an absolute URL without adding provider, openId or a signature. */
    public Call getAbsolute(String url, Map<String, ?> params, ResultCallback cb) {
        return getUrl(url, params, false, false, cb);
    }

    public Call getAbsoluteWithoutLoginRedirect(String url, Map<String, ?> params,
                                                ResultCallback cb) {
        return getUrl(url, params, false, false, false, cb);
    }

    private Call getUrl(String url, Map<String, ?> params, boolean signed, ResultCallback cb) {
        return getUrl(url, params, signed, true, cb);
    }

    private Call getUrl(String url, Map<String, ?> params, boolean signed,
                        boolean addTransportFields, ResultCallback cb) {
        return getUrl(url, params, signed, addTransportFields, true, cb);
    }

    private Call getUrl(String url, Map<String, ?> params, boolean signed,
                        boolean addTransportFields, boolean redirectOnUnauthorized,
                        ResultCallback cb) {
        Map<String, Object> values = addTransportFields
                ? prepare(params, signed) : new LinkedHashMap<String, Object>();
        // Without transport fields, the caller's map is copied unchanged, and a null map adds no
        // parameters.
        if (!addTransportFields && params != null) values.putAll(params);
        HttpUrl parsed = HttpUrl.parse(url);
        // An unparseable URL throws on the caller's thread before anything is enqueued, so no
        // callback fires.
        if (parsed == null) throw new IllegalArgumentException("Invalid MYM url: " + url);
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // Each value is passed through String.valueOf, so a null becomes the text null and a
            // map becomes its toString. POST, by contrast, flattens maps and lists. New parameters
            // are added after any query already in the URL.
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        return enqueue(request, cb, redirectOnUnauthorized);
    }

    public Call post(String path, Map<String, ?> params, boolean signed, ResultCallback cb) {
        return postUrl(MymApiConfig.api(path), params, signed, cb);
    }

    public Call postFenxiao(String path, Map<String, ?> params, ResultCallback cb) {
        return postUrl(MymApiConfig.fenxiao(path), params, false, cb);
    }

    private Call postUrl(String url, Map<String, ?> params, boolean signed, ResultCallback cb) {
        Map<String, Object> values = prepare(params, signed);
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            appendFormValue(builder, e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return enqueue(request, cb);
    }

    public Call uploadImage(String path, byte[] bytes, String fileName, ResultCallback cb) {
        return uploadUrl(MymApiConfig.api(path), bytes, fileName, cb);
    }

    public Call uploadFenxiao(String path, byte[] bytes, String fileName, ResultCallback cb) {
        return uploadUrl(MymApiConfig.fenxiao(path), bytes, fileName, cb);
    }

    private Call uploadUrl(String url, byte[] bytes, String fileName, ResultCallback cb) {
        // Carries only provider and openId: it is never signed and takes no caller parameters.
        Map<String, Object> values = prepare(null, false);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            builder.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
        }
        // A null array becomes an empty body, and a null file name becomes the default shown
        // below; the part is always named file.
        RequestBody body = RequestBody.create(
                MediaType.parse("image/*"), bytes == null ? new byte[0] : bytes);
        builder.addFormDataPart("file", fileName == null ? "refund.jpg" : fileName, body);
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return enqueue(request, cb);
    }

    /**
     * Recursively flattens nested values into bracketed keys. For example, key items with [{id:
     * 1}, {id: 2}] becomes items[0][id]=1 and items[1][id]=2. Maps are checked before Iterable,
     * and null leaves are dropped rather than sent.
     */
    private static void appendFormValue(FormBody.Builder builder, String key, Object value) {
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> nested = (Map<Object, Object>) value;
            for (Map.Entry<Object, Object> e : nested.entrySet()) {
                appendFormValue(builder, key + "[" + e.getKey() + "]", e.getValue());
            }
        } else if (value instanceof Iterable) {
            int index = 0;
            for (Object item : (Iterable<?>) value) {
                appendFormValue(builder, key + "[" + index + "]", item);
                index++;
            }
        } else if (value != null) {
            builder.add(key, String.valueOf(value));
        }
    }

    /**
     * The LinkedHashMap keeps the caller's order and appends provider and openId last when they
     * are absent. Either openId or openid counts as present. Signing runs afterwards, so sign
     * receives both fields, and the map it returns replaces this one.
     */
    private Map<String, Object> prepare(Map<String, ?> params, boolean signed) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (params != null) values.putAll(params);
        // Caller-supplied provider and openId take precedence over the session values.
        if (!values.containsKey("provider")) values.put("provider", MymSession.provider());
        if (!values.containsKey("openId") && !values.containsKey("openid")) {
            values.put("openId", MymSession.openId());
        }
        return signed ? MymRequestSigner.sign(values) : values;
    }

    private Call enqueue(Request request, final ResultCallback cb) {
        return enqueue(request, cb, true);
    }

    private Call enqueue(final Request request, final ResultCallback cb,
                         final boolean redirectOnUnauthorized) {
        // Captured before sending so the response handler can tell whether the session changed
        // while this request was in flight.
        final long startedRevision = MymSession.revision();
        Request transportRequest = request.newBuilder()
                .header("AppId", MymSession.appId(appId))
                .build();
        Call call = CLIENT.newCall(transportRequest);
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, final IOException e) {
                ResponseLog.error("MYM", request.url().toString(), e);
                if (cb != null) MAIN_HANDLER.post(new Runnable() {
                    @Override public void run() { cb.onFailure(e); }
                });
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The whole body is read as text on the OkHttp thread and the response is closed
                // before posting, so callbacks never hold an open stream. A missing body becomes
                // the empty string.
                final String body = response.body() == null ? "" : response.body().string();
                ResponseLog.e("MYM", request.url().toString(), code, body);
                response.close();
                final boolean unauthorized = isUnauthorized(code, body);
                if (cb != null) MAIN_HANDLER.post(new Runnable() {
                    @Override public void run() {
                        // Session handling runs before cb.onResponse, so the callback sees the
                        // resulting state. Both calls sit inside the posted Runnable, so a null
                        // callback also skips the handling.
                        if (unauthorized && redirectOnUnauthorized
                                && MymSession.isCurrentRevision(startedRevision)) {
                            MymSession.handleUnauthorized();
                        }
                        cb.onResponse(code, body);
                    }
                });
            }
        });
        return call;
    }

    /**
     * Treats HTTP 401/403, body codes 401/403/502/-99 and login-expired messages
     * as a lost session.
     */
    private static boolean isUnauthorized(int httpCode, String body) {
        // A code field wins over Code. For example, {"Code":403} has no code, so the Code lookup
        // gives 403 and the method returns true. Empty, non-JSON or non-object bodies throw inside
        // the try and return false.
        if (httpCode == 401 || httpCode == 403) return true;
        try {
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            int code = number(json, "code", number(json, "Code", Integer.MIN_VALUE));
            if (code == 401 || code == 403 || code == 502 || code == -99) return true;
            // The three message fields are concatenated, so a phrase in any one of them matches.
            String text = value(json, "msg") + value(json, "message") + value(json, "Message");
            return text.contains("未登录")
                    || text.contains("请先登录")
                    || text.contains("登录失效")
                    || text.contains("登录已失效")
                    || text.contains("登录过期")
                    || text.contains("重新登录");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A missing field returns the fallback, as does non-numeric text that getAsInt cannot read; a
     * numeric string such as "401" still parses.
     */
    private static int number(JsonObject json, String name, int fallback) {
        try {
            JsonElement value = json.get(name);
            return value == null ? fallback : value.getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Missing or JSON-null fields, and values with no string form such as objects, become empty
     * strings, so the concatenation in isUnauthorized never includes null.
     */
    private static String value(JsonObject json, String name) {
        try {
            JsonElement value = json.get(name);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
