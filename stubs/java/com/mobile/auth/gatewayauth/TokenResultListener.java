/* Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth, not served by any registry): receives the JSON answers of a token request. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
