/* Stand-in for the Alipay ZIM face verification SDK (com.alipay.face.api, not served by any registry): the face check. The camera scan is a device this build does not
 * have, so verify always answers that the user left the scan (code 1003), never a pass. */
package com.alipay.face.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIMFacade {

    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_USER_CANCEL = 1003;

    private final Handler handler = new Handler(Looper.getMainLooper());

    ZIMFacade() {
    }

    public static void install(Context context) {
    }

    /** Device facts the server needs to start a check, as JSON. */
    public static String getMetaInfos(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceType", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceModel", Build.MODEL);
            json.put("appName", context == null ? "" : context.getPackageName());
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public void verify(String certifyId, boolean useMsgBox, final ZIMCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ZIMResponse response = new ZIMResponse();
                response.code = CODE_USER_CANCEL;
                response.reason = "用户取消";
                if (callback != null) callback.response(response);
            }
        });
    }
}
