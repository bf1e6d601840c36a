package com.torlador.app.event

/**
 * The cart tab was tapped again: scroll the cart to the top.
 */
class CartToTopEvent
