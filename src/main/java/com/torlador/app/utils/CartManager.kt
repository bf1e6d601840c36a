/*
 * Keeps the local cart in step across two stores. One is Car.goods, a map from product id to a
 * (quantity, selected) pair. The other is CartModel.instance, with its list of products and its
 * map from discount id to product ids. Each changing method edits the ids map in place and then
 * reassigns Car.goods with a new Goods that wraps it. A product whose discount id matches no
 * current discount is filed under discount 0.
 */
package com.torlador.app.utils

import android.os.Build
import android.support.annotation.RequiresApi

import com.torlador.app.constant.Car
import com.torlador.app.constant.Discounts
import com.torlador.app.event.CartCountEvent
import com.torlador.app.event.RxBus
import com.torlador.app.view.home.bean.CartModel

object CartManager {

    fun getModel(id: Int): CartModel? {
        return null
    }

    /**
     * Changes only the selection flag; the id must already be in ids or pair!! throws, and the
     * quantity is kept.
     */
    fun save2Local(cartModel: CartModel, select: Boolean) {
        val ids = Car.goods.ids
        val pair = ids[cartModel.id]
        ids[cartModel.id] = Pair(pair!!.first, select)
        val model = getModel(cartModel.id)
        model!!.select = select
        Car.goods = Car.Goods(ids)
    }

    /**
     * For a product already present, change is added to its quantity and may be negative; a new
     * product always starts at quantity 1 and selected, whatever change is.
     */
    fun save2Local(cartModel: CartModel, change: Int) {
        val ids = Car.goods.ids
        val cartList = CartModel.instance.cartList
        val cartMap = CartModel.instance.cartMap

        if (ids.containsKey(cartModel.id)) {
            val pair = ids[cartModel.id]
            // Example: the pair (2, false) with change -1 becomes (1, true), so any quantity
            // change also reselects the product.
            ids[cartModel.id] = Pair(pair!!.first + change, true)
            val cart = getModel(cartModel.id)
            cart!!.count = cart.count + change
        } else {
            ids.put(cartModel.id, Pair(1, true))
            cartModel.count = 1
            cartList.add(cartModel)
            val discounts = Discounts.discount.discounts
            var isD = false
            for (data in discounts) {
                if (data.id == cartModel.discountid) {
                    isD = true
                    break
                }
            }
            // 不属于任何现有优惠时归入默认分组 0
            if (!isD) {
                cartModel.discountid = 0
            }
            // Appends the id to its discount group and creates the group's list on first use.
            if (cartMap.containsKey(cartModel.discountid)) {
                cartMap[cartModel.discountid]!!.add(cartModel.id)
            } else {
                cartMap[cartModel.discountid] = arrayListOf(cartModel.id)
            }
        }
        Car.goods = Car.Goods(ids)
    }

    /**
     * removeIf needs API 24.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun remove(cartModel: CartModel, position: Int) {
        val ids = Car.goods.ids
        val cartMap = CartModel.instance.cartMap
        // Drops every list entry with this id.
        CartModel.instance.cartList.removeIf { it.id == cartModel.id }
        ids.remove(cartModel.id)
        val discounts = Discounts.discount.discounts
        var resul = false
        for (data in discounts) {
            if (data.id == cartModel.discountid) {
                resul = true
                break
            }
        }
        if (!resul) {
            cartModel.discountid = 0
        }
        // The product's discount group must exist in cartMap or !! throws; the group is removed
        // and a CartCountEvent with the position is posted only when that list is empty.
        if (cartMap[cartModel.discountid]!!.isEmpty()) {

            cartMap.remove(cartModel.discountid)
            RxBus.getDefault().post(CartCountEvent(0, true, position))
        }
        Car.goods = Car.Goods(ids)
    }

    /**
     * Sums quantities rather than counting products: {5:(2,true), 9:(3,false)} gives 5, whether
     * selected or not.
     */
    fun getCount(): Int {
        var count = 0
        val set = Car.goods.ids.entries

        for ((_, value) in set) {
            count += value.first
        }
        return count
    }

    /**
     * Sets the selection flag on every pair and then posts a CartCountEvent built with no
     * arguments.
     */
    fun setAllModelSelect(isSelect: Boolean) {
        val ids = Car.goods.ids
        for ((key, value) in ids) {
            ids[key] = Pair(value.first, isSelect)
            val model = getModel(key)
            model!!.select = isSelect
        }

        Car.goods = Car.Goods(ids)
        RxBus.getDefault().post(CartCountEvent())
    }

}
