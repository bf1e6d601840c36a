package com.torlador.app.event

/**
 * The delivery location changed (true) or was reset (false).
 */
data class HomeLocation(val changed: Boolean)
