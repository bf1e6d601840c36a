/*
 * Declares a Retrofit POST to /ShoppingCart/GetShoppingCarts_v2 that sends an ID body and returns
 * CartRes, a list of product entries with price, original price, unit and category. Unlike the
 * other services here, it sends only the token and deliverSiteId headers.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.utils.SPUtils
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface CartService {
    @Headers("Content-Type: application/json")
    @POST("/ShoppingCart/GetShoppingCarts_v2")
    fun getCart(@Body ids:ID,
                @Header("token")token:String=SPUtils.getInstance().get("token","") as String,
                @Header("deliverSiteId")deliverSiteId:String=SPUtils.getInstance().get("deliverSiteId","") as String): Observable<CartRes>
    class CartRes{
        var code:Int=0
        var msg:String ?=null
        var data:List<Data>?=null
        inner class Data{
            var id:Int=0
            var name:String?=null
            var coverUrl:String?=null
            var price:Double=0.0
            var originalPrice:Double=0.0
            var unit:String?=null
            var summary:String?=null
            var specification:String?=null
            var deliveryTime:String?=null
            var cateId:Int=0
            var deliverSitesPath:String?=null
            var discountid:Int=0

        }
    }

    class ID{
        var shopids:String ?=null
    }
}
