/*
 * Stores app update information as preferences: version string, download address, update notes and
 * a forced-update flag, each under its own key.
 */
package com.torlador.app.constant

import com.chibatching.kotpref.KotprefModel

object Veriosn : KotprefModel() {


    // 版本号
    var androiveriosn by stringPref("", key = "androiveriosn")

    // 下载地址
    var androidDownloadUrl by stringPref("", key = "androidDownloadUrl")

    // 更新说明
    var androidUpDateMsg by stringPref("", key = "androidUpDateMsg")

    //是否强制更新
    var androidForceUpdate by booleanPref(false, key = "androidForceUpdate")

}
