/*
 * Declares a Retrofit POST to v4/shop/GetProductRecommendList that returns an RxJava Observable of
 * RecommendsRes. A Param goes in as the JSON body, and the site id, token, version and device type
 * go in as headers. Param can also copy its set fields into an ordered map. RecommendsRes holds
 * the reply code, the message and a list of Data items, each with nested Properties.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.view.product.bean.ProcessingLabelBean
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface RecommendsService {
    @Headers("Content-Type: application/json")
    @POST("v4/shop/GetProductRecommendList")
    fun getRecommends(@Body data: Param,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String): Observable<RecommendsRes>

    class Param {
        var position: String? = null
        var limit: String? = null
        var ts: String? = null
        var sign: String? = null

        // Null fields are skipped, so an empty Param gives an empty map. The LinkedHashMap keeps
        // the order position, limit, sign, ts, which is not the order the fields are declared in.
        fun object2Map(): Map<String, String> {
            val map: MutableMap<String, String> = LinkedHashMap()
            if (position != null) map["position"] = position!!
            if (limit != null) map["limit"] = limit!!
            if (sign != null) map["sign"] = sign!!
            if (ts != null) map["ts"] = ts!!
            return map
        }
    }

    class RecommendsRes {
        var code = 0
        var msg: String? = null
        var data: List<Data>? = null

        /**
         * Data is an inner class, so each instance holds a reference to its enclosing
         * RecommendsRes and can only be created through one.
         */
        inner class Data {
            var id = 0
            var cateId: String? = null
            var name: String? = null
            var quantity = 0
            var price = 0.0
            var originalPrice = 0.0
            var tagFloatImgUrl: String? = null
            var nameUnit: String? = null
            var summary: String? = null
            var priceMax: String? = null
            var maxWeight = 0.0
            /**
             * Unlike the other price fields, this one is nullable, so readers must handle null as
             * well as the 0.0 default.
             */
            var originalPriceMax:Double? = 0.0
            var isStepByMaxWeight = 0
            var properties: Properties? = null
            var coverUrl: String = ""//封面图
            var unit = ""//规格单位
            var ps: List<ProcessingLabelBean> = ArrayList()//加工标签
            var defaultMachiningTag =  ""//默认加工标签id集合
            var daySoldOutTitle =  ""//日售罄文案
            var machiningTags =  ""//加工标签id集合

            inner class Properties {
                var placeOfProduction: String? = null
                var specification: String = ""
            }
        }
    }
}
