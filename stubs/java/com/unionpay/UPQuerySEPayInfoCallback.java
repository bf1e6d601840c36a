/* Stand-in for the UnionPay payment SDK (com.unionpay, not served by any registry): answers which phone wallet (Samsung/Huawei Pay ...) can pay. */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String seName, String seType, int cardNumbers, Bundle reserved);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
