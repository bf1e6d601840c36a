package com.torlador.app.event

/**
 * 描述：重新计算购物车商品
 */
data class CartAmountEvent(val select:Boolean = true) {
}
