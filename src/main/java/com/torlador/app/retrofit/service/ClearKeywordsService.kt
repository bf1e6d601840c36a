/*
 * Retrofit POST to /SearchKeyword/ClearMemberSearchKeywords that sends no body, only the site,
 * token, version and device-type headers. It emits ClearMemberSearchKeywordsRes, whose data field
 * is a plain string.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface ClearKeywordsService{

    @Headers("Content-Type: application/json")
    @POST("/SearchKeyword/ClearMemberSearchKeywords")
    fun clear(@Header("deliverSiteId")deliverSiteId:String,
                      @Header("token")token:String,
                      @Header("version")version:String,
                      @Header("devicetype")devicetype:String):Observable<ClearMemberSearchKeywordsRes>

    class ClearMemberSearchKeywordsRes {
        var code:Int=0
        var msg:String ?= null
        var data:String?=null

    }
}
