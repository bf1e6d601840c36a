package com.torlador.app.event

/**
 * An "enjoy" (member offer) product was added to the cart.
 */
class EnjoyEvent
