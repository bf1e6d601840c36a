/*
 * Declares a Retrofit POST login call that sends a third-party account's type, openid and access
 * token and returns the member profile as an RxJava Observable. Data is the request body, and its
 * object2Map builds an ordered string map of the fields that are set. StatRes carries a code, a
 * message and a nested profile with addresses, invite details and the cart count. The request Data
 * and the reply's StatRes.Data share a name but are separate classes.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface OtherLoginService {
    @Headers("Content-Type: application/json")
    @POST("/oauth/logined")
    fun login(
        @Body data: Data,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<StatRes>

    class Data {
        var type: Int = 0  //登录账号类型
        var openid: String? = null//用户微信登录后的openid值
        var accessToken: String? = null//accessToken
        var sign: String? = null  //签名串
        var ts: String? = null //时间戳
        // Kept nullable so the check can be left out entirely instead of being sent as 0.
        var checkCancel: Int? = null// 检查账号是否注销
        // The map order is type, openid, accessToken, checkCancel, sign, ts, so checkCancel comes
        // before sign even though it is declared last; type 2 with openid "o" and checkCancel 1
        // gives {type=2, openid=o, checkCancel=1}.
        fun object2Map(): Map<String, String> {
            var hashMap = LinkedHashMap<String, String>()
            // Unlike the other fields, type is always included, even when it is left at 0.
            hashMap["type"] = type.toString()
            if (openid != null) hashMap["openid"] = openid!!
            if (accessToken != null) hashMap["accessToken"] = accessToken!!
            if (checkCancel != null) hashMap["checkCancel"] = "$checkCancel"
            if (sign != null) hashMap["sign"] = sign!!
            if (ts != null) hashMap["ts"] = ts!!
            return hashMap
        }
    }

    class StatRes {
        var code: Int = 0 // 返回信息
        var msg: String? = null //错误原因
        var data: Data? = null

        /**
         * None of these fields has a SerializedName, so each JSON key must match its field name
         * exactly, including shoppingcart_count.
         */
        class Data {
            var token: String? = null//token
            var avatarUrl: String? = null //头像文件地址
            var nickname: String? = null//昵称
            var openid: String? = null//微信ID
            var mobilephone: String? = null//用户手机号码
            var memberid: Int = 0//用户ID
            var birthday: String? = null//用户生日
            var job: String? = null   //用户职业
            var gender: String? = null   //用户性别
            var location: String? = null //用户所在地
            var addresslist: MutableList<Address>? = null//地址列表
            var inviteQrCodeUrl: String? = null  //二维码
            var shoppingcart_count: Int = 0//购物车数量
            var invite: Invite? = null

            class Invite {
                var url: String? = null
                var icon: String? = null
                var title: String? = null
                var image: String? = null


            }

            /**
             * Each address carries its own deliverSiteId, kept as a string like the header value
             * of the same name.
             */
            class Address {
                var name: String? = null
                var isdefault: Boolean = false
                var deliverSiteId: String? = null
                var longitude: String? = null
                var latitude: String? = null
            }

        }
    }

}
