/* Stand-in for the Alipay ZIM face verification SDK (com.alipay.face.api, not served by any registry): the outcome of a face check; code 1000 means passed. */
package com.alipay.face.api;

public class ZIMResponse {

    public int code;
    public String reason;

    @Override
    public String toString() {
        return "ZIMResponse{code=" + code + ", reason=" + reason + "}";
    }
}
