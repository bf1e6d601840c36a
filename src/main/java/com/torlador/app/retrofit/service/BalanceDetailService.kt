/*
 * Declares a Retrofit POST to /Member/GetBalanceTrans that sends a BalanceDetailActivity.Balance
 * as the JSON body. It returns BalanceRes, which holds a page count and a list of balance
 * transaction items, each with remark, date, amount string and order id.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.utils.SPUtils
import com.torlador.app.view.user.BalanceDetailActivity
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface BalanceDetailService{

    @Headers("Content-Type: application/json")
    @POST("/Member/GetBalanceTrans")//显示余额账户明细
    fun getBalance(@Body s: BalanceDetailActivity.Balance,
                   @Header("deliverSiteId")deliverSiteId:String= SPUtils.getInstance().get("deliverSiteId","") as String,
                   @Header("token")token:String= SPUtils.getInstance().get("token","") as String,
                   @Header("version")version:String,
                   @Header("devicetype")devicetype:String
    ): Observable<BalanceRes>

    class BalanceRes{
        var code:Int=0
        var msg:String?=null
        var data :Data?=null
        class Data{
            var pages:Int=0
            var items:List<Item>?=null
            class Item{
                var remark:String?=null
                var dateCreatedString:String?=null
                var balanceString:String?=null
                var orderid:Int=0
            }
        }
    }
}
