/*
 * Asks /member/sharedToday for the member's share status, sending no body and only the four
 * headers. The status comes back as a bare Int? in ShareRes.data rather than as a nested object.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface ShareService {

    @Headers("Content-Type: application/json")
    @POST("/member/sharedToday")
    fun isShared(
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<ShareRes>

    class ShareRes {
        var code = 0
        var msg: String? = null
        var data: Int? = null
    }
}
