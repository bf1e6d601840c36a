/*
 * Fetches the member balance through a bodyless POST to /Member/GetBalance with site, token,
 * version and device-type headers. It emits BalanceRes, which holds the amount as a Double in
 * data.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface BalanceService {
    @Headers("Content-Type: application/json")
    @POST("/Member/GetBalance")
    fun getBalance(@Header("deliverSiteId")deliverSiteId:String,
                   @Header("token")token:String,
                   @Header("version")version:String,
                   @Header("devicetype")devicetype:String
    ): Observable<BalanceRes>
    class BalanceRes{
        var code:Int=0
        var msg:String?=null
        var data :Double=0.0
    }

}
