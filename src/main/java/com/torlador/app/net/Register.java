/*
 * Posts a phone number and verification code to the code-check endpoint, with a timestamp and a
 * sign that Encryption computes over them. The request is tagged with this Register instance, so
 * OkHttpUtils can cancel it by that tag. No custom headers or timeouts are set.
 */
package com.torlador.app.net;

import com.torlador.app.constant.Constant;
import com.torlador.app.utils.Encryption;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class Register {
    public void checkVailCode(final String code, String mobilePhone, final CommonCallback commonCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobilephone", mobilePhone);
        params.put("code", code);
        params.put("ts", Encryption.getTs());
        Encryption encryption = new Encryption(params);
        params.put("sign", encryption.getSign());
        OkHttpUtils.post()
                .url(Constant.CHECK_VAIL_CODE)
                .params(params)
                .tag(this)
                .build()
                .execute(commonCallback);
    }
}
