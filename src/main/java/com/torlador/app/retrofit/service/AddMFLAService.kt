/*
 * Declares a Retrofit endpoint that posts a JSON Param body to /Stat/AddMFLA2 with site, token,
 * version and device-type headers, and emits the decoded StatRes through an RxJava Observable.
 * Param can also turn itself into a flat string map for callers that need key-value form.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface AddMFLAService{

    @Headers("Content-Type: application/json")
    @POST("/Stat/AddMFLA2")
    fun send(@Body data:Param,
             @Header("deliverSiteId")deliverSiteId:String,
             @Header("token")token:String,
             @Header("version")version:String,
             @Header("devicetype")devicetype:String):Observable<StatRes>

    class Param {
        var deviceToken:String?=null
        var address:String?=null
        var sign:String?=null
        var ts:String?=null
        var lat:String?=null
        var lng:String?=null

        // Null fields are left out rather than mapped to empty strings, so a Param with only lat
        // and lng set gives a two-entry map.
        fun object2Map(): Map<String, String> {
            val map= mutableMapOf<String,String>()
            lng?.run { map.put("lng",this) }
            lat?.run { map.put("lat",this) }
            address?.run { map.put("address",this) }
            deviceToken?.run { map.put("deviceToken",this) }
            sign?.run { map.put("sign",this) }
            ts?.run { map.put("ts",this) }
            return map
        }
    }

    class StatRes {
        var code:Int = 0
        var msg:String ?=null
        var data :Int?=null
    }
}
