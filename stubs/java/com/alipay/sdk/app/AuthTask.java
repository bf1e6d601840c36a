/* Stand-in for the Alipay sign-in SDK (com.alipay.sdk): the served SDK calls Alipay's own gateways, which no setting can point at
 * this machine. A sign-in stand-in: every authorisation answers at once as left by the user (resultStatus 6001). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
