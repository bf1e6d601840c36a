/*
 * Declares a body-less Retrofit POST that fetches search keywords and tags with the usual four
 * headers. It returns an RxJava Observable whose Data holds two nullable string lists.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface KeywordAndTagsService {
    @Headers("Content-Type: application/json")
    @POST("/SearchKeyword/GetSearchKeywordAndTags")
    fun getKeywordAndTagsRes(
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<KeywordAndTagsService.KeywordAndTagsRes>

    class KeywordAndTagsRes {

        var code: Int = 0
        var msg: String? = null
        var data: Data? = null

        inner class Data {
            var searchKeywords: List<String>? = null
            var tags: List<String>? = null
        }

    }
}
