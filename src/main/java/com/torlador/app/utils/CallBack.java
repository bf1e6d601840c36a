/*
 * Declares a callback with no arguments and no result that callers implement to be told when
 * something happens.
 */
package com.torlador.app.utils;

public interface CallBack {
    void cb();
}
