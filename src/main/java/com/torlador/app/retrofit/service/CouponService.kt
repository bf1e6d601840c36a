/*
 * Posts an ID holding a coupon sn to /Coupon/ExchangeCoupon with the four usual headers. It emits
 * CouponRes, whose data is a list of Data entries that each carry only an id.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface CouponService {
    @Headers("Content-Type: application/json")
    @POST("/Coupon/ExchangeCoupon")
    fun getCoupon(@Body exId:ID,
                  @Header("deliverSiteId")deliverSiteId:String,
                  @Header("token")token:String,
                  @Header("version")version:String,
                  @Header("devicetype")devicetype:String
    ): Observable<CouponRes>

    class ID{
        var sn:String ?=null
    }

    class  CouponRes{
        var code:Int=0
        var msg:String?=null
        var data :List<Data>?=null
        inner class Data{
            var id:Int=0
        }
    }
}
