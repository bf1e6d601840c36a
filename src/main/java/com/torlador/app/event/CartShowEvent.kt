package com.torlador.app.event

/**
 * Switch MainActivity to the cart tab when isShow.
 */
data class CartShowEvent(val isShow: Boolean)
