/*
 * Keeps the red-packet draw and sign-in state as four preference values, each under an explicit
 * key.
 */
package com.torlador.app.constant

import com.chibatching.kotpref.KotprefModel

object Redpacket : KotprefModel() {

    // 这个用户抽了多少次红包了
    var redTimes by intPref(0, key = "redTimes")

    //保存日期
    var date by stringPref("2016-01-01", key = "redDate")

    // 是否签到 抽取红包
    var isSign by booleanPref(false, key = "isSign")

    // 连续签到日期
    var days by intPref(1, key = "days")

}
