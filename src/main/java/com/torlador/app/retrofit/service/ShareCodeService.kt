/*
 * Requests a share code for a product id by posting an ID body to /ShareCode/GetShareCode. The
 * leading slash makes Retrofit resolve the path from the host root, which drops any path in the
 * base URL.
 */
package com.torlador.app.retrofit.service

import com.google.gson.annotations.SerializedName

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface ShareCodeService {

    @Headers("Content-Type: application/json")
    @POST("/ShareCode/GetShareCode")
    fun getShareCode(
        @Body ids: ID,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<GetShareCodeRes>

    class ID {
        var productid: Int? = null
    }

    class GetShareCodeRes {
        var code = 0
        var msg: String? = null
        var data: Data? = null

        class Data {
            /**
             * The reply key is capitalised, so this annotation maps ShareCode onto shareCode.
             */
            @SerializedName("ShareCode")
            var shareCode: String? = null
        }
    }
}
