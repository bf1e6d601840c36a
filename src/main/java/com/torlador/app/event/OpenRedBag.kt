package com.torlador.app.event

/**
 * Play the red-packet opening animation when isOpen.
 */
data class OpenRedBag(val isOpen: Boolean)
