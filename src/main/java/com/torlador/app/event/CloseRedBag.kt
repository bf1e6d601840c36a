package com.torlador.app.event

/**
 * The red-packet entry was closed (true) or is not to be shown (false).
 */
data class CloseRedBag(val close: Boolean)
