package com.torlador.app.event

/**
 * An order was deleted or cancelled; the order list reloads.
 */
class DeleteOrderEvent
