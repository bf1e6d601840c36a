/*
 * Declares a Retrofit POST that reports a login record, sending Data as the JSON body with site,
 * token, version and device-type headers and returning an RxJava Observable of StatRes. Data
 * carries the location, device and version details of the login, and object2Map flattens it into a
 * string map. The data field of the reply is a plain nullable string.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface LoginStatService {
    @Headers("Content-Type: application/json")
    @POST("/Stat/AddUL3")
    fun send(
        @Body data: LoginStatService.Data,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<StatRes>

    class StatRes {
        var code: Int = 0
        var msg: String? = null

        /**
         * 0 表示记录数，已经更新到header，这里是在用不到
         */
        var data: String? = null
    }

    class Data {
        /**
         * 异地登录ip
         */
        var ip: String? = null
        /**
         * 异地登录地址
         */
        var address: String? = null
        /**
         * 登录经度
         */
        var lng: String? = null
        /**
         * 登录纬度
         */
        var lat: String? = null
        /**
         * 手机号
         */
        var phoneToken: String? = null
        /**
         * 推送id
         */
        var deviceToken: String? = null
        /**
         * 版本号
         */
        var version: String? = null
        /**
         * This is a plain Int with a zero default, so an unset member still serialises and maps as
         * 0.
         */
        var memberId: Int = 0
        /**
         * 是否是第一次异地登录1是，0:不是第一次
         */
        var isfirst: Int = 0

        /**
         * 签名
         */
        var sign: String? = null
        /**
         * 时间戳
         */
        var ts: String? = null
        /**
         * 登录设备 1:Android 2:IOS 3:WindowsPhone 4:Watch 5:Web
         */
        var device: Int = 0
        /**
         * 设备系统信息
         */
        var system: String? = null
        /**
         * 手机型号
         */
        var devicetype: String? = null

        /**
         * Always puts device, memberId and isfirst as decimal strings, even when they are zero. It
         * then adds ip, address, lng, lat, system, devicetype, deviceToken, version, sign and ts
         * in that order, each only when it is non-null. With device 1, memberId 0, isfirst 1 and
         * only ts "100" set, the result is {device=1, memberId=0, isfirst=1, ts=100}.
         */
        fun object2Map(): Map<String, String> {
            var map = mutableMapOf<String, String>()
            map["device"] = device.toString()
            map["memberId"] = memberId.toString()
            map["isfirst"] = isfirst.toString()

            ip?.let {
                map["ip"] = it
            }
            address?.let {
                map["address"] = it
            }
            lng?.let {
                map["lng"] = it
            }
            lat?.let {
                map["lat"] = it
            }
            system?.let {
                map["system"] = it
            }
            devicetype?.let {
                map["devicetype"] = it
            }
            deviceToken?.let {
                map["deviceToken"] = it
            }
            version?.let {
                map["version"] = it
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
}
