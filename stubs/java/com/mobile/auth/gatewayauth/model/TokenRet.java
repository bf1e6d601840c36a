/* Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth, not served by any registry): one answer of a token request, read from its JSON. */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {

    private String code;
    private String msg;
    private String token;

    /** null when ret is not JSON. */
    public static TokenRet fromJson(String ret) {
        try {
            JSONObject json = new JSONObject(ret);
            TokenRet t = new TokenRet();
            t.code = json.optString("code", null);
            t.msg = json.optString("msg", null);
            t.token = json.optString("token", null);
            return t;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
