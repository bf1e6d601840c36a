/*
 * Holds two int flags in preferences, both starting at 1 until set.
 */
package com.torlador.app.constant

import com.chibatching.kotpref.KotprefModel

object First : KotprefModel() {


   // 0 不是第一次  1第一次
    var isFirst by intPref(1,"isFirst")

    // 0 抽到红包过了  1 抽到红包标记

    var redpFirst by intPref(1,"redpFirst")
}
