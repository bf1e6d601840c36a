/*
 * Persists the shopping cart as one Gson-serialized Goods object in Kotpref preferences.
 */
package com.torlador.app.constant

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.gsonpref.gsonPref
import com.google.gson.annotations.SerializedName

object Car : KotprefModel() {

    // goods 所有商品的信息 Int: 商品id， (Int：数量，Boolean：选中)
    var goods by gsonPref(Goods())

    /**
     * The default map keeps insertion order, and the map is written under the JSON name goods.
     */
    data class Goods(@SerializedName("goods")
                          var ids: MutableMap<Int, Pair<Int, Boolean>> = LinkedHashMap())


}
