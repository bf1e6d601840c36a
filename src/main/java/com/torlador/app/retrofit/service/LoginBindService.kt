/*
 * Declares the Retrofit POST that binds a login account, sending Data as the JSON body with site,
 * token, version and device-type headers and returning an RxJava Observable of StatRes. Data holds
 * account fields whose relevance depends on type, and object2Sign turns the fields that are set
 * into a signature through Encryption. StatRes nests the member profile, its address list and
 * invite details for Gson to fill.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.utils.Encryption
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface LoginBindService {

    @Headers("Content-Type: application/json")
    @POST("/oauth/LoginBind")
    fun register(
        @Body data: LoginBindService.Data,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<LoginBindService.StatRes>

    class StatRes {
        var code: Int = 0
        var msg: String? = null
        var data: Data? = null

        class Data {

            var memberid: Int = 0

            var shoppingcart_count: Int = 0

            var nickname: String? = null

            var mobilephone: String? = null

            var job: String? = null

            var location: String? = null

            var gender: String? = null

            var token: String? = null

            var avatarUrl: String? = null

            var addresslist: List<Address>? = null


            var invite: Invite? = null

            class Invite {
                var url: String? = null
                var icon: String? = null
                var title: String? = null
                var image: String? = null
            }

            class Address {
                var name: String? = null

                var longitude: String? = null

                var latitude: String? = null

                var isdefault: Boolean = false
            }
        }

    }

    class Data {
        /**
         * 账号类型：1微信，3手机
         */
        var type: Int = 0
        /**
         * 登录设备 1:Android 2:IOS 3:WindowsPhone 4:Watch 5:Web
         */
        var device: Int = 0

        /**
         * 当type=1时有效，微信(小程序)openid
         */
        var openid: String? = null

        /**
         * 当type=1时有效，微信公众帐号access_token
         */
        var accessToken: String? = null
        /**
         * 当type=3时有效，手机号（密码模式）
         */
        var mobilePhone: String? = null

        /**
         * 当type=3时有效，密码
         */
        var password: String? = null


        /**
         * 时间戳
         */
        var ts: String? = null
        /**
         * 签名
         */
        var sign: String? = null

        /**
         * Always puts type and device as decimal strings, then adds each nullable field only when
         * it is set, and returns the sign property of an Encryption built from that map. Set ts
         * before calling so that it is covered; a sign that is already set is included as well.
         * For type 3 with phone "p", password "w" and no openid or accessToken, the map is
         * {type=3, device=…, mobilePhone=p, password=w}, plus ts and sign if they are present.
         */
        fun object2Sign(): String {
            var map = mutableMapOf<String, String>()
            map["type"] = type.toString()
            map["device"] = device.toString()
            openid?.let {
                map["openid"] = it
            }

            mobilePhone?.let {
                map["mobilePhone"] = it
            }

            accessToken?.let {
                map["accessToken"] = it
            }
            password?.let {
                map["password"] = it
            }
            sign?.let {
                map["sign"] = it
            }
            ts?.let {
                map["ts"] = it
            }


            return Encryption(map).sign

        }
    }
}
