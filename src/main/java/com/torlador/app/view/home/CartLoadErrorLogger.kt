/*
 * Handles a failed cart load by printing the throwable's stack trace; it fits an onError callback.
 */
package com.torlador.app.view.home

import rx.functions.Action1

internal object CartLoadErrorLogger : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
