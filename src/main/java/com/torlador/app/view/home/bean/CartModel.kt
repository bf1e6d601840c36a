/*
 * Holds one cart line's product data and, through a shared object, the cart's collections. cartMap
 * and cartList are meant to be read from the object returned by instance, which is created on
 * first access and reused after that.
 */
package com.torlador.app.view.home.bean

class CartModel {

    var id = 0
    var img: String? = null
    var count: Int = 0
    var select = true
    var name: String? = null
    var price: Double = 0.toDouble()
    var originalPrice: Double = 0.toDouble()
    var unit: String? = null
    var discountid: Int = 0
    var cateid: Int = 0
    var specification: String? = null
    var deliverSitesPath: List<String>? = null
    /**
     * LinkedHashMap keeps keys in the order they were first inserted.
     */
    var cartMap: MutableMap<Int, ArrayList<Int>> = LinkedHashMap()
    var cartList = ArrayList<CartModel>()
    /**
     * The JvmName renames keep these functions' JVM names apart from the getCartMap and
     * getCartList getters that the properties already generate.
     */
    @JvmName("cartMapFun") fun getCartMap() = cartMap
    @JvmName("cartListFun") fun getCartList() = cartList

    companion object {
        var car: CartModel? = null
        val instance: CartModel
            get() {
                if (car == null)
                    car = CartModel()
                return car!!
            }
        @JvmName("instanceFun") fun getInstance() = instance
    }
}
