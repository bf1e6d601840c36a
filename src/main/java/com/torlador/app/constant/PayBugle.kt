/*
 * Persists a list of bugle items, each with an id and a text, as one Gson-serialized preference.
 */
package com.torlador.app.constant

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.gsonpref.gsonPref
import com.google.gson.annotations.SerializedName

object PayBugle : KotprefModel() {

    var bugle by gsonPref(Bugle())

    data class Bugle (@SerializedName("bugle") var list: List<BugleItem> = ArrayList())

    /**
     * Every field has a default value, so Gson can construct items without constructor arguments.
     */
    class BugleItem{
        var id=0
        var bugleText=""

    }
}
