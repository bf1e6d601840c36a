/*
 * Declares the Retrofit call that posts a Search body to the relative path v4/shop/search, and the
 * model that the JSON reply is mapped into. Each call returns an RxJava Observable, so no request
 * is sent until something subscribes to it. The site, token, version and device type travel as
 * headers that the caller supplies on every call, and only the content type is fixed. The reply
 * nests SearchRes, then Data with its paging counts, then a list of Item entries. Each Item
 * carries its own discount, activity and property lists.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.view.product.bean.LabelBean
import com.torlador.app.view.product.bean.ProcessingLabelBean
import com.torlador.app.view.search.bean.Search

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface SearchService {
    @Headers("Content-Type: application/json")
    @POST("v4/shop/search")
    fun getSearchRes(@Body search: Search,
                     @Header("deliverSiteId") deliverSiteId: String,
                     @Header("token") token: String,
                     @Header("version") version: String,
                     @Header("devicetype") devicetype: String): Observable<SearchRes>

    class SearchRes {
        var code = 0
        var msg: String? = null
        var data: Data? = null

        class Data {
            var pages = 0
            var limit = 0
            var start = 0
            var total = 0
            var items: List<Item>? = null

            class Item {
                var id = 0
                var cateId: String? = null
                var cateName: String? = null
                var coverUrl: String? = null
                var tagImgUrl: String? = null
                var tagFloatImgUrl: String? = null
                var defaultMachiningTag: String? = null
                /**
                 * Unlike most text fields here, machiningTags and price start as non-null values
                 * (empty string and zero), so they can be read without a null check.
                 */
                var machiningTags = ""
                var name: String? = null
                var nameUnit: String? = null
                var originalPrice: Double? = null
                var price: Double = 0.toDouble()
                var unit: String? = null
                var summary: String? = null
                var discountid = 0
                var quantity = 0
                var priceMax: String? = null
                var displaPriceMax: String? = null
                var displayPrice: String? = null
                var displayOriginalPrice: String? = null
                var labels: List<LabelBean>? = null
                var scorerate: String? = null
                /**
                 * ps starts as an empty mutable list, so entries can be appended to it directly
                 * without creating the list first.
                 */
                var ps: MutableList<ProcessingLabelBean> = ArrayList()
                var discounts: List<Discounts>? = null
                var maxWeight: Double = 0.0
                var ReceiveTimeStr: String? = null
                var activities: List<Activities>? = null
                var isStepByMaxWeight = 0
                var properties: Properties? = null

                /**
                 * The flags from isLocal to isRight start at false rather than null, but their
                 * Boolean? type still allows null to be assigned.
                 */
                var isLocal: Boolean? = false
                var isBlank: Boolean? = false
                var isAll: Boolean? = false
                var isLeft: Boolean? = false
                var isRight: Boolean? = false
                var daySoldOutTitle: String? = ""//当天售完的title
                var originalPriceMax: Double? = 0.0
                var url: String? = ""
                var JdSkuId: Long? = 0L

                inner class Activities {
                    var name = ""
                }

                inner class Properties {
                    var specification: String? = null
                    var placeOfProduction: String? = null
                }

                inner class Discounts {
                    /**
                     * id is internal, so it is visible only within this module, unlike the other
                     * Discounts fields.
                     */
                    internal var id: Int = 0
                    var name = ""
                    var discounttypename = ""
                    var shopIds = ""
                    var shopCateIds = ""
                }
            }
        }
    }
}
