/*
 * Sends a share code in an ID body to /ShareCode/GetShareCodeShop and maps the reply into
 * ShareCodeShop, whose data describes one product.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface ShareCodeShopService {

    @Headers("Content-Type: application/json")
    @POST("/ShareCode/GetShareCodeShop")
    fun getShareCodeShop(
        @Body ids: ID,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<ShareCodeShop>

    class ShareCodeShop {
        var code = 0
        var msg: String? = null
        var data: Data? = null

        class Data {
            var id: String? = null
            var name: String? = null
            var price: String? = null
            var unit: String? = null
            var coverUrl: String? = null
            var cateId: String? = null
        }
    }

    /**
     * This ID is not the one in ShareCodeService: it carries a sharecode string instead of a
     * productid.
     */
    class ID {
        var sharecode: String? = null
    }
}
