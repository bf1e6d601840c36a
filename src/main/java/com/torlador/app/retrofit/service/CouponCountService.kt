/*
 * Retrofit POST to /V4/member/Info that sends only header values. Its response Data carries
 * several member figures beyond coupons: invite count, red-package amount, VIP flag, balance and
 * an ad message.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface CouponCountService{
    @Headers("Content-Type: application/json")
    @POST("/V4/member/Info")
    fun getCouponCount(@Header("deliverSiteId")deliverSiteId:String,
                       @Header("token")token:String,
                       @Header("version")version:String,
                       @Header("devicetype")devicetype:String):Observable<CouponCountRes>

    class CouponCountRes {
        var code:Int=0
        var msg:String ?= null
        var data:Data?=null

        class Data {
            var couponCount=0
            var inviteCount=0
            var redPackageAmount=0.0
            var isVIP=false
            /**
             * Here balance is a String, while BalanceService returns it as a Double.
             */
            var balance=""
            var adMsg=""
        }
    }
}
