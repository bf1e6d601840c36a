package com.torlador.app.event

/**
 * The combined payment was cancelled; the order details show the order as closed.
 */
class UpdateOrderDetailsStatusEvent
