/*
 * Declares a body-less Retrofit POST that fetches discount data, with site, token, version and
 * device type passed as headers, and returns an RxJava Observable of DiscountsRes. The reply
 * decodes straight into two nullable lists, one of discounts and one of discount types.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface DiscountsService {
    @Headers("Content-Type: application/json")
    @POST("basis/discounts")
    fun getDiscount(
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<DiscountsRes>

    class DiscountsRes {

        var discounts: List<Data>? = null
        var discounttypes: List<Type>? = null

        class Type {
            var id: Int = 0
            var name: String? = null
            var key: String? = null
        }

        class Data {
            var id: Int = 0
            var name: String? = null
            var summary: String? = null
            /**
             * The numeric fields default to zero, so a reply that omits one reads as 0 rather than
             * null.
             */
            var amount: Double = 0.0
            var quantity: Int = 0
            var discountAmount: Double = 0.0
            var discountScale: Double = 0.0
            var datestart: String? = null
            var dateend: String? = null
            var uniqueType: Int = 0
        }
    }
}
