/*
 * Caches discount types and discount entries as one Gson-serialized preference, reusing the
 * DiscountsService response shapes for both lists.
 */
package com.torlador.app.constant

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.gsonpref.gsonPref
import com.google.gson.annotations.SerializedName
import com.torlador.app.retrofit.service.DiscountsService

object Discounts : KotprefModel() {

    var discount by gsonPref(Discount())

    /**
     * Both lists default to empty, so reading before anything has been saved yields an empty
     * Discount rather than null.
     */
    data class Discount(

            @SerializedName("discounttypes") var discounttypes: List<DiscountsService.DiscountsRes.Type> = ArrayList(),
            @SerializedName("discounts")  var discounts: List<DiscountsService.DiscountsRes.Data> = ArrayList()

    )
}
