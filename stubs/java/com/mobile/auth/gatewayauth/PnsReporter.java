/* Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth, not served by any registry): SDK logging switch. */
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    private boolean loggerEnable;

    PnsReporter() {
    }

    public void setLoggerEnable(boolean loggerEnable) {
        this.loggerEnable = loggerEnable;
    }
}
