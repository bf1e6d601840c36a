/*
 * Declares a Retrofit POST that sends a Url object as the JSON body to the URL-mapping path along
 * with four headers. It emits the UrlMapperRes reply through an RxJava Observable, and in the
 * sample reply data carries the mapped link as a string.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface UrlMapperService {

    /**
     * @param ids
     * *
     * @param token
     * *
     * @param deliverSiteId
     * *
     * @return Observable
     */
    @Headers("Content-Type: application/json")
    @POST("/basis/UrlMapper")
    fun sendUrl(@Body ids: Url,
                @Header("deliverSiteId") token: String,
                @Header("token") deliverSiteId: String,
                @Header("version") version: String,
                @Header("devicetype") devicetype: String): Observable<UrlMapperRes>

    class UrlMapperRes {

        /**
         * msg : 获取详情成功
         * data : http://d.jd.com/6cV3TE
         * code : 0
         */

        var msg: String? = null
        // Starts as an empty string, while msg starts null.
        var data: String = ""
        var code: Int = 0
    }

    class Url {

        /**
         * The only field of the request body, and null until the caller sets it.
         */
        var url: String? = null

    }
}
