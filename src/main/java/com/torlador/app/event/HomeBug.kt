package com.torlador.app.event

/**
 * The home page failed to load.
 */
data class HomeBug(val bug: Boolean)
