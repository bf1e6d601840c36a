/*
 * Defines a bodyless Retrofit POST to /oauth/GetAlipayAuth that sends only the four header values
 * and returns an Observable of InfoRes. The nested Data holds the returned authorization fields,
 * and class2String joins them into one query-style string.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface AlipayService{

    @Headers("Content-Type: application/json")
    @POST("/oauth/GetAlipayAuth")
    fun getInfoStr(@Header("deliverSiteId")deliverSiteId:String,
                      @Header("token")token:String,
                      @Header("version")version:String,
                      @Header("devicetype")devicetype:String):Observable<InfoRes>

    class InfoRes {
        var code:Int=0
        var msg:String ?= null
        var data:Data?=null

        inner class Data {
            var app_id:String ?=null
            var target_id:String ?=null
            var apiname:String ?=null
            var pid:String ?=null
            var auth_type:String ?=null
            var sign:String ?=null
            var app_name:String ?=null
            var biz_type:String ?=null
            var sign_type:String ?=null
            var scope:String ?=null
            var product_id:String ?=null

            fun class2String(): String {

                // Keys are written in alphabetical order with sign placed last. A null field is
                // written as the text "null", because string templates do not skip it.
                return "apiname=$apiname&app_id=$app_id&app_name=$app_name&auth_type=$auth_type&biz_type=$biz_type&pid=$pid&product_id=$product_id&scope=$scope&sign_type=$sign_type&target_id=$target_id&sign=$sign"

            }
        }



    }
}
