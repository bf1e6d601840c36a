/*
 * Immutable value holding a cart count, a removal flag and a position, defaulting to 0, false and
 * 0.
 */
package com.torlador.app.event

data class CartCountEvent(val cartCount:Int = 0,val isRemove: Boolean = false, val position: Int = 0) {
}
