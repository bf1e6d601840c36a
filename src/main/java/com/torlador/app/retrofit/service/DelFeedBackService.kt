/*
 * Declares a Retrofit POST that sends a feedback-deletion body as JSON with site, token, version
 * and device-type headers, and returns an RxJava Observable of the decoded reply. Param carries
 * the request fields and can flatten the ones that are set into a string map. StatRes and its
 * nested classes give Gson the shape of the reply.
 */
package com.torlador.app.retrofit.service

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface DelFeedBackService {
    @Headers("Content-Type: application/json")
    @POST("FeedBack/DeleteMemberFeedBack")
    fun del(
        @Body data: DelFeedBackService.Param,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<StatRes>

    class Param {
        var feedBackId: String? = null
        var ts: String? = null
        var sign: String? = null

        // Adds only the non-null fields, in the order feedBackId, sign, ts. With feedBackId "7",
        // sign "x" and ts null the result is {feedBackId=7, sign=x}, and if all three are null the
        // map is empty.
        fun object2Map(): Map<String, String> {
            var map = mutableMapOf<String, String>()


            feedBackId?.let {
                map["feedBackId"] = it
            }

            sign?.let {
                map["sign"] = it
            }

            ts?.let {
                map["ts"] = it
            }

            return map
        }

    }

    class StatRes {
        var code: Int = 0
        var msg: String? = null
        var data: Data? = null

        class Data {

            var start: Int = 0
            var limit: Int = 0
            var total: Int = 0
            var pages: Int = 0


            var items: List<Item> = mutableListOf<Item>()

            class Item {
                // Gson reads these properties from capitalised JSON keys, so the reply's item
                // fields must carry exactly these names.
                @SerializedName(value = "Id")
                var id: String? = null
                @SerializedName(value = "Nickname")
                var nickname: String? = null
                @SerializedName(value = "AvatarUrl")
                var avatarUrl: String? = null
                @SerializedName(value = "FeedBackContent")
                var feedBackContent: String? = null
                @SerializedName(value = "DateCreated")
                var dateCreated: String? = null
            }
        }
    }
}
