/*
 * Declares a Retrofit POST call that sends a longitude and latitude pair and gets back a nullable
 * integer result as an RxJava Observable. Param holds the coordinates as strings along with sign
 * and ts, and object2Map lists only the fields that are set, in a fixed order.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface PolygonService {
    @Headers("Content-Type: application/json")
    @POST("/basis/IsInPolygon2")
    fun send(
        @Body data: Param,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<StatRes>

    class Param {
        var lng: String? = null//经度
        var lat: String? = null//纬度
        var sign: String? = null//签名串
        var ts: String? = null //时间戳

        // Null fields are dropped and the order is lng, lat, sign, ts; for example, lng "120.1"
        // and lat "30.2" with no sign or ts give {lng=120.1, lat=30.2}.
        fun object2Map(): Map<String, String> {
            var hashMap = LinkedHashMap<String, String>()
            if (lng != null) hashMap["lng"] = lng!!
            if (lat != null) hashMap["lat"] = lat!!
            if (sign != null) hashMap["sign"] = sign!!
            if (ts != null) hashMap["ts"] = ts!!
            return hashMap
        }
    }

    class StatRes {
        var code: Int = 0 // 返回信息
        var msg: String? = null //错误原因
        /**
         * Nullable, so a reply without data can be told apart from a returned 0.
         */
        var data: Int? = null
    }
}
