package com.torlador.app.event

/**
 * The floating red-packet entry changed.
 */
class RedBagFloat
