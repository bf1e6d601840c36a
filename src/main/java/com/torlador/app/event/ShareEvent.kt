/*
 * Immutable event wrapping one order item product model in the property key.
 */
package com.torlador.app.event

import com.torlador.app.view.order.bean.OrderItemProdModel

data class ShareEvent(val key: OrderItemProdModel) {
}
