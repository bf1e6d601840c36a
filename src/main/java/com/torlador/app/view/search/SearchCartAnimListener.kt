/*
 * When an add-to-cart animation ends, raises the stored cart count by one and posts
 * SearchCartCountFresh on RxBus so subscribers can refresh.
 */
package com.torlador.app.view.search

import com.torlador.app.event.RxBus
import com.torlador.app.event.SearchCartCountFresh
import com.torlador.app.utils.AniManager
import com.torlador.app.utils.SPUtils

class SearchCartAnimListener : AniManager.AnimListener {
    override fun setAnimEnd(aniManager: AniManager) {
        // The count defaults to 0, so the first add stores 1.
        var cartCount = SPUtils.getInstance()["shoppingcart_count", 0] as Int
        cartCount += 1
        SPUtils.getInstance().put("shoppingcart_count", cartCount)
        RxBus.getDefault().post(SearchCartCountFresh())
    }

    override fun setAnimBegin(aniManager: AniManager) {
    }
}
