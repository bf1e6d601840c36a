/*
 * Declares a Retrofit POST call that cancels one order by its ID and returns the server's code,
 * message and string data as an RxJava Observable. Params also turns its set fields into an
 * ordered string map through object2Map.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface OrderCanaelService {
    @Headers("Content-Type: application/json")
    @POST("/order/cancel")
    fun cancelOrder(@Body params: Params, @Header("deliverSiteId") deliverSiteId: String, @Header("token") token: String, @Header("version") version: String, @Header("devicetype") devicetype: String
    ): Observable<CartRes>
    class Params {  //订单取消
        var orderid : Int = 0   //订单ID
        var sign : String? = null   //签名串
        var ts : String? = null //时间戳
        // Fields left at their defaults are skipped, and LinkedHashMap keeps the order orderid,
        // sign, ts; for example, orderid 42 with ts "100" and no sign gives {orderid=42, ts=100}.
        fun object2Map():Map<String, String>{
            var hashMap = LinkedHashMap<String,String>()
            if(orderid!= 0)hashMap["orderid"] = "$orderid"
            if(sign != null)hashMap["sign"] = "$sign"
            if(ts != null)hashMap["ts"] = "$ts"
            return hashMap
        }
    }
    class CartRes{
        var code : Int = 0 // 返回信息
        var msg : String? =  null  //错误原因
        var data : String? = null
        }
    }
