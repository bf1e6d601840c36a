/* Stand-in for the Alipay payment SDK (com.alipay.sdk): the served SDK calls Alipay's own gateways, which no setting can point at
 * this machine. A billing stand-in: every payment answers at once as left by the user (resultStatus 6001), never paid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
