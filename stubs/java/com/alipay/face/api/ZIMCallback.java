/* Stand-in for the Alipay ZIM face verification SDK (com.alipay.face.api, not served by any registry): receives the outcome of a face check on the main thread. */
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
