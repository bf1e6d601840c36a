/*
 * Declares a Retrofit POST to the version path that carries site, token, version and device-type
 * headers and emits a VersionRes. The reply nests a Data object holding the Android version
 * string, update notes, a force-update flag and a download address.
 */
package com.torlador.app.retrofit.service

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface VersionService {

    /**
     * Content-Type is fixed to JSON even though this call sends no body.
     */
    @Headers("Content-Type: application/json")
    @POST("/version")
    fun getVersion(@Header("deliverSiteId") deliverSiteId: String,
                   @Header("token") token: String,
                   @Header("version") version: String, @Header("devicetype") devicetype: String):
            Observable<VersionRes>

    class VersionRes {

        /**
         * msg : 
         * data : {"android":"Hello-Android-v1.0-6","androidUpdateDesc":"新版本优化了购物体验，调整了界面排版","androidForceUpdate":false,"androidDownloadUrl":""}
         * code : 0
         */

        var msg: String? = null
        // Null when no data object has been set, so callers must check it before reading the
        // version fields.
        var data: Data? = null
        var code: Int = 0

        class Data {
            /**
             * android : Hello-Android-v1.0-6
             * androidUpdateDesc : 新版本优化了购物体验，调整了界面排版
             * androidForceUpdate : false
             * androidDownloadUrl :
             */

            var android: String? = null
            var androidUpdateDesc: String? = null
            /**
             * Starts false, unlike the nullable string fields beside it.
             */
            var androidForceUpdate: Boolean = false
            var androidDownloadUrl: String? = null

        }
    }
}
