/*
 * Holds search and paging parameters and flattens them into an insertion-ordered string map.
 * isCoupon decides whether the coupon id or the discount id is sent. sign and ts are added only
 * when they are set.
 */
package com.torlador.app.view.search.bean

import android.util.Log

class Search {

    var isCoupon: Boolean = false
    var couponTemplateId: Int = 0
    var discountid:String?="";
    var couponid:String?="";
    var filters: String? = null
    var sign: String? = null
    var start: Int = 0
    var ts: String? = null
    var limit: Int = 0
    var keyword: String? = null
    var section: Int = 0
    var orderType: Int = 0

    fun object2Map(): Map<String, String> {
        val maps = LinkedHashMap<String, String>()

        if (keyword != null) {
            maps["keyword"] = keyword!!
        } else {
            // A null keyword is replaced by an empty string on the object itself. This means the
            // map always has a keyword entry, and later calls see the change.
            keyword=""
            maps["keyword"] = keyword!!
        }
        if(isCoupon){
            maps["couponid"] = "${couponid}"
            Log.e("couponid","couponid"+couponid)
        }else
        {
            maps["discountid"] = "${discountid}"
            Log.e("discountid","discountid"+discountid)
        }
        maps["couponTemplateId"] = "${couponTemplateId}"
        maps["start"] = "${start}"
        maps["limit"] = "${limit}"
        // String templates turn a null value into the text "null" instead of leaving the key out,
        // and couponid and discountid behave the same way.
        maps["filters"] = "${filters}"
        maps["orderType"] = "${orderType}"
        if (sign != null) {
            maps["sign"] =sign!!
        }

        if (ts != null) {
            maps["ts"] = ts!!
        }
        return maps
    }
}
