/*
 * Declares a Retrofit POST to /oauth/RegBind that sends a Data body plus site id, token, version
 * and device type headers, and returns an RxJava Observable of StatRes. Data holds the
 * registration or binding inputs. Its object2Sign collects the fields that are set into an ordered
 * map, hands that map to Encryption and returns that object's sign. StatRes models the reply: a
 * code, a message and a nested Data with member profile fields, an address list and invite
 * details.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.utils.Encryption
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface RegBindService {
    /**
     * The leading slash makes Retrofit resolve this path against the host root and drop any path
     * segments of the base URL, unlike a relative path such as v4/shop/GetProductRecommendList.
     */
    @Headers("Content-Type: application/json")
    @POST("/oauth/RegBind")
    fun register(@Body data: Data,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<StatRes>

    class StatRes {
        var code = 0
        var msg: String? = null
        var data: Data? = null

        // This is a nested class, not an inner one, so it needs no enclosing StatRes instance. It
        // is also a separate type from RegBindService.Data, even though both are called Data.
        class Data {
            var memberid = 0
            var shoppingcart_count = 0
            var nickname: String? = null
            var mobilephone: String? = null
            var job: String? = null
            var location: String? = null
            var gender: String? = null
            var token: String? = null
            var avatarUrl: String? = null
            var addresslist: List<Address>? = null
            var invite:Invite? = null

            class Invite(){
                var url: String? = null
                var icon: String? = null
                var title: String? = null
                var image: String? = null

            }

            class Address {
                var isdefault = false
                var name: String? = null
                var longitude: String? = null
                var latitude: String? = null
            }
        }
    }

    /**
     * object2Sign reads these same fields by hand, so a field added here stays out of the signed
     * map unless it is also added there.
     */
    class Data {
        //授权类型
        var type = 0
        //渠道商标识
        var source: String? = null
        //openid：微信号
        var openid: String? = null
        //手机号码
        var mobilePhone: String? = null
        //密码
        var password: String? = null
        //短信验证码
        var code: String? = null
        //微信授权access_token
        var accessToken: String? = null
        //昵称
        var nickname: String? = null
        //微信头像
        var avatarUrl: String? = null
        //性别
        var gender: String? = null
        //设备id
        var udid: String? = null
        //经度
        var lng: String? = null
        //纬度
        var lat: String? = null
        //地址
        var address: String? = null
        //设备类型
        var device = 0
        //加密校验串 string-表单提交时的时间戳
        var ts: String? = null
        //加密校验串 string
        var sign: String? = null

        //bean对象转map并签名
        fun object2Sign(): String { //保存field和值
            // type and device are non-null Ints that default to 0, so they are always added first.
            // Every other field is added only when it is non-null, so an unset value is left out
            // of the map rather than sent as empty.
            val map: MutableMap<String, String> = LinkedHashMap()
            map["type"] = type.toString()
            map["device"] = device.toString()
            if (openid != null) map["openid"] = openid!!
            if (mobilePhone != null) map["mobilePhone"] = mobilePhone!!
            if (source != null) map["source"] = source!!
            if (password != null) map["password"] = password!!
            if (code != null) map["code"] = code!!
            if (accessToken != null) map["accessToken"] = accessToken!!
            if (nickname != null) map["nickname"] = nickname!!
            if (avatarUrl != null) map["avatarUrl"] = avatarUrl!!
            if (gender != null) map["gender"] = gender!!
            if (udid != null) map["udid"] = udid!!
            if (address != null) map["address"] = address!!
            if (lng != null) map["lng"] = lng!!
            if (lat != null) map["lat"] = lat!!
            // sign and ts are added last whenever they are set, so they end up at the end of the
            // ordered map.
            if (sign != null) map["sign"] = sign!!
            if (ts != null) map["ts"] = ts!!
            // Returns whatever Encryption exposes as sign for this map. The value is not written
            // back to the sign field.
            return Encryption(map).sign
        }
    }
}
