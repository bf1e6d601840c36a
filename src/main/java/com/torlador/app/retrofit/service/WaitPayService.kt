/*
 * Declares a Retrofit POST that fetches orders awaiting payment, sending site, token, version and
 * device-type headers. It emits a WaitPayRes whose data is a nullable list of Data entries, one
 * per order.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

/**
 * 待付款
 */
interface WaitPayService {

    @Headers("Content-Type: application/json")
    @POST("/order/GetWaitPayOrders")
    fun getWaitPay(@Header("deliverSiteId") token: String,
                   @Header("token") deliverSiteId: String,
                   @Header("version") version: String, @Header("devicetype") devicetype: String):
            Observable<WaitPayRes>

    class WaitPayRes {

        /**
         * msg : 获取待付款
         * code : 0
         */

        var msg: String? = null
        var code: Int = 0
        var data: List<Data>? = null

        // Declared inner, so each instance carries a reference to an enclosing WaitPayRes and
        // cannot be created without one.
        inner class Data {
            /**
             * id : 6
             * coverUrl : http://t10.baidu.com/it/u=1947584331,1806204596&fm=79&app=87&f=JPEG?w=640&h=426&s=73638CA7458AE7E42155DECC030010B7
             * descriptionClose : 我们的目标是整合海外优质的品牌商品，以最低的价格提供一流的服务，让中国用户在无需出国的情况下，便能感受到真正国外直采买手店，让用户觉得“花我这么点钱，竟然能够买到如此国外供货的商品真是物超所值，以后还是不用出国了
             * status : 0
             */

            var id: Int = 0
            var coverUrl: String? = null
            var descriptionClose: String? = null
            var status: Int = 0
            /**
             * mymurl and isMym are nullable yet start as an empty string and false, and neither
             * appears in the sample above.
             */
            var mymurl: String? = ""
            var isMym: Boolean? = false

        }
    }
}
