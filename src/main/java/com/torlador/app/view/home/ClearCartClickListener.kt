/*
 * Dialog click handler that empties the cart: it replaces Car.goods, clears CartModel's list and
 * map, then posts a CartCountEvent.
 */
package com.torlador.app.view.home

import android.content.DialogInterface
import com.torlador.app.constant.Car
import com.torlador.app.event.CartCountEvent
import com.torlador.app.event.RxBus
import com.torlador.app.view.home.bean.CartModel

internal object ClearCartClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        Car.goods = Car.Goods()
        CartModel.getInstance().cartList.clear()
        CartModel.getInstance().cartMap.clear()
        // Posted only after all clearing, so any subscriber that reads the cart sees it already
        // empty.
        RxBus.getDefault().post(CartCountEvent())
    }
}
