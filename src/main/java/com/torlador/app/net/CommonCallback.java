package com.torlador.app.net;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;

/**
 * Callback for the app's {code, msg, data} responses. onSuccess gets the whole body text together
 * with its "code" and "msg" (callers read "data" from the body themselves); onError gets transport
 * failures, non-2xx replies and bodies that are not such an envelope. Both run on the main thread.
 * The JSONException/IOException an override throws is logged, not passed on.
 */
public abstract class CommonCallback extends StringCallback {
    private static final String TAG = "CommonCallback";

    public abstract void onSuccess(String response, int code, String msg) throws JSONException, IOException;

    public abstract void onError(Exception e) throws IOException, JSONException;

    @Override
    public final void onResponse(String response, int id) {
        int code;
        String msg;
        try {
            if (response == null) {
                throw new JSONException("empty response");
            }
            JSONObject body = new JSONObject(response);
            if (!body.has("code")) {
                throw new JSONException("no \"code\" in response: " + response);
            }
            code = body.getInt("code");
            Object rawMsg = body.opt("msg");
            msg = rawMsg == null || rawMsg == JSONObject.NULL ? "" : String.valueOf(rawMsg);
        } catch (JSONException e) {
            deliverError(e);
            return;
        }
        try {
            onSuccess(response, code, msg);
        } catch (JSONException | IOException e) {
            Log.e(TAG, "onSuccess failed for code " + code, e);
        }
    }

    @Override
    public final void onError(Call call, Exception e, int id) {
        deliverError(e);
    }

    private void deliverError(Exception e) {
        try {
            onError(e);
        } catch (IOException | JSONException e2) {
            Log.e(TAG, "onError failed", e2);
        }
    }
}
