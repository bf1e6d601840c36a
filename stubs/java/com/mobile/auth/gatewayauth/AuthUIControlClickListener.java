/* Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth, not served by any registry): told about taps on the sign-in page. */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
