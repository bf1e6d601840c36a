/*
 * Declares a Retrofit endpoint that posts a search request as the body to /shop/search with four
 * caller-supplied headers, returning an RxJava Observable of the reply. The reply is read into
 * nested mutable classes: a code and message wrap paging counts and a list of items, each pairing
 * a section number with product fields.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.view.search.bean.Search

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface SearchWithSectionService {
    /**
     * Content-Type is fixed here, while the other four headers are passed on each call.
     */
    @Headers("Content-Type: application/json")
    @POST("/shop/search")
    fun getSearchRes(
            @Body search: Search,
            @Header("deliverSiteId") deliverSiteId: String,
            @Header("token") token: String,
            @Header("version") version: String,
            @Header("devicetype") devicetype: String
    ): Observable<SearchRes>


    class SearchRes {

        var data: Data? = null
        var code: Int=0
        var msg: String? = null

        // Being inner, each Data instance needs an enclosing SearchRes instance to be created.
        inner class Data {

            var total: Int =0
            var limit: Int = 0
            var pages: Int = 0
            var start: Int = 0
            var items: List<Item>? = null

            inner class Item {

                var section: Int = 0
                var data: Data_2? = null

                inner class Data_2 {

                    var id: Int = 0
                    var quantity: Int = 0
                    var discountid: Int = 0
                    var cateId: String? = null
                    /**
                     * Price is nullable, so callers must handle null apart from zero, unlike the
                     * Int fields, which start at 0.
                     */
                    var price: Double? = null
                    var coverUrl: String? = null
                    var name: String? = null
                    var unit: String? = null
                    var summary: String? = null
                    var cateName: String? = null
                    var properties: Properties? = null
                    var scorerate: String? = null

                    inner class Properties {

                        var placeOfProduction: String? = null
                        var specification: String? = null
                    }
                }
            }
        }
    }

}
