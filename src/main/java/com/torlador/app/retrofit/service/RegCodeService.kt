/*
 * Declares a Retrofit POST to /basis/sendregcode that sends a Params body with site id, token,
 * version and device type headers. It returns an Observable of CodeRes, whose data is a plain
 * string. Params.object2Sign puts the fields that are set into an ordered map and returns
 * Encryption's sign for it.
 */
package com.torlador.app.retrofit.service

import com.torlador.app.utils.Encryption
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface RegCodeService {
    @Headers("Content-Type: application/json")
    @POST("/basis/sendregcode")
    fun send(@Body params: Params,
        @Header("deliverSiteId") deliverSiteId: String,
        @Header("token") token: String,
        @Header("version") version: String,
        @Header("devicetype") devicetype: String
    ): Observable<CodeRes>

    class CodeRes {
        var code = 0
        var msg: String? = null
        var data: String? = null
    }

    class Params {
        //手机号码
        var mobilephone: String? = null

        //加密校验串 string-表单提交时的时间戳
        var ts: String? = null

        //加密校验串 string
        var sign: String? = null

        //bean对象转map并签名
        fun object2Sign(): String { //保存field和值
            // Only non-null fields go in, in the order mobilephone, sign, ts. If all three are
            // unset, the map passed to Encryption is empty.
            val map: MutableMap<String, String> = LinkedHashMap()
            if (mobilephone != null) map["mobilephone"] = mobilephone.toString() + ""
            if (sign != null) map["sign"] = sign!!
            if (ts != null) map["ts"] = ts!!
            return Encryption(map).sign
        }
    }
}
