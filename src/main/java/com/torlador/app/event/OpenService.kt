package com.torlador.app.event

/**
 * The user logged in; background work may start.
 */
data class OpenService(val open: Boolean)
