/*
 * Mutable holder of four fields, integers defaulting to zero, strings to null.
 */
package com.torlador.app.view.user.bean

class Balance {
    var start: Int = 0
    var limit: Int = 0
    var sign: String? = null
    var ts: String? = null
}
