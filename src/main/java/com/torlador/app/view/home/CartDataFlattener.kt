/*
 * Turns one cart response into an Observable that emits each element of its data list separately,
 * for use as a flatMap step.
 */
package com.torlador.app.view.home

import com.torlador.app.retrofit.service.CartService

import rx.Observable
import rx.functions.Func1

internal object CartDataFlattener : Func1<CartService.CartRes, Observable<CartService.CartRes.Data>> {

    override fun call(res: CartService.CartRes): Observable<CartService.CartRes.Data> {
        return Observable.from(res.data)
    }
}
