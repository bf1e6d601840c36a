/*
 * Declares a Retrofit POST to the invite-sharing path that sends site, token, version and
 * device-type headers and emits the parsed ShareRes through an RxJava Observable.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface SharedService {

    /**
     * 邀请分享

     * @param deliverSiteId
     * *
     * @param token
     * *
     * @param version
     * *
     * @return Observable
     */
    @Headers("Content-Type: application/json")
    @POST("/invite/shared")
    fun shared(@Header("deliverSiteId") deliverSiteId: String,
               @Header("token") token: String,
               @Header("version") version: String, @Header("devicetype") devicetype: String)
            : Observable<ShareRes>

    /**
     * Reply body; unlike the other replies here, data is a plain integer.
     */
    class ShareRes {

        /**
         * data : 0
         * msg : 分享链接成功
         * code : 0
         */

        var data: Int = 0
        var msg: String? = null
        var code: Int = 0

    }
}
