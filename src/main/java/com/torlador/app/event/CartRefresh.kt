package com.torlador.app.event

/**
 * The cart content changed; CartFragment reloads its count.
 */
data class CartRefresh(val refresh: Boolean)
