/*
 * Declares one Retrofit POST call that fetches a page of the signed-in user's comments and returns
 * it as an RxJava Observable. The caller fills ReqData with paging values, which go in the JSON
 * body, and passes the four per-request headers on every call. The reply CommentRes wraps a page
 * object holding the paging totals and a list of comment items. Each item carries up to five image
 * URLs and a list of product entries. The SerializedName annotations map capitalised JSON keys
 * such as AvatarUrl onto lowercase Kotlin fields.
 */
package com.torlador.app.retrofit.service

import com.google.gson.annotations.SerializedName

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface MyCommentService {
    /**
     * Content-Type is fixed on the method, while deliverSiteId, token, version and devicetype must
     * be supplied by the caller on each call.
     */
    @Headers("Content-Type: application/json")
    @POST("/Comment/MyComments")
    fun getComment(
        @Body data: ReqData,
        @Header("deliverSiteId") deliverSiteId: String, @Header("token") token: String, @Header(
            "version"
        ) version: String, @Header("devicetype") devicetype: String
    ): Observable<CommentRes>

    /**
     * Both values default to 0, and nothing here checks their range before they are sent.
     */
    class ReqData{
        var limit : Int = 0//	每页显示数量
        var start : Int = 0//	起始页
    }
    class CommentRes{
        var code : Int = 0//返回信息
        var msg : String? = null//错误原因
        var data : Data? = null
        /**
         * These paging fields have no SerializedName, so their JSON keys must match the lowercase
         * field names exactly.
         */
        class Data{
            var start : Int = 0//	起始页
            var limit : Int  = 0//	每页显示数量
            var total : Int = 0//	总记录
            var pages : Int = 0//	总页码
            /**
             * Starts as an empty mutable list, so it stays empty when the reply omits the items
             * key.
             */
            var items : MutableList<Items> = mutableListOf()
            class Items{
                @SerializedName("AvatarUrl")
                var avatarUrl : String? = null//用户头像
                @SerializedName("Content")
                var content : String? = null//评论内容
                @SerializedName("DateCreated")
                var dateCreated : String? = null//评论时间
                @SerializedName("Id")
                var id : Int = 0//评论ID
                // A single object with five fixed slots rather than a list; slots the reply
                // doesn't fill stay null.
                @SerializedName("Images")
                var images : Image? = null
                @SerializedName("MemberId")
                var memberId : Int = 0//用户ID
                @SerializedName("Nickname")
                var nickname : String? = null//用户昵称
                @SerializedName("OrderId")
                var orderId : Int = 0//订单ID
                @SerializedName("ReplyContent")
                var replyContent : String? = null//回复内容
                // Nullable, unlike the page's items list, so callers must handle a missing product
                // list.
                @SerializedName("Shops")
                var shops : MutableList<Shops>? = null
                class Image{
                    var img1 : String? = null
                    var img2 : String? = null
                    var img3 : String? = null
                    var img4 : String? = null
                    var img5 : String? = null
                }
                class Shops{
                    @SerializedName("ProductId")
                    var productId : Int = 0//商品ID
                    @SerializedName("ShopId")
                    var shopId : Int = 0//规格ID
                    @SerializedName("ShopImg")
                    var shopImg : String? = null//规格图片
                    @SerializedName("ShopName")
                    var shopName : String? = null//规格名称
                }
            }
        }
    }
}
