/*
 * Declares the Retrofit call that posts to v5/basis/setup with no body, and the reply model that
 * holds the URLs, tips, tags and flags sent back. The call returns an RxJava Observable and is
 * sent only once it is subscribed, with the four headers passed on each call.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface SetUpService {

    @Headers("Content-Type: application/json")
    @POST("v5/basis/setup")
    fun setUp(
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<SetUpRes>

    class SetUpRes {
        var code = 0
        var msg: String? = null
        var data: Data? = null

        inner class Data {
            var launchScreenUrl: String? = null
            var couponCenterUrl: String? = null
            var tipsCS: String? = null
            var tipsCS2: String? = null
            var recommendTags: List<String>? = null
            var inviteGiftIconUrl: String? = null
            var topDropdownUrl: String? = null
            var topDropdownImageUrl: String? = null
            var inviteIconUrl: String? = null
            var MapUse: String? = null
            var inviteUrl: String? = null
            var b2bPromoterIconUrl: String? = null
            /**
             * isMourning is an Int? rather than a Boolean, so readers compare its value and must
             * also handle null.
             */
            var isMourning: Int? = null
            var selfprotocol: String? = null
        }
    }

}
