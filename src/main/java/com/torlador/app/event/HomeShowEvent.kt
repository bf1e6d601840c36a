package com.torlador.app.event

/**
 * Switch MainActivity to the home tab when isShow.
 */
data class HomeShowEvent(val isShow: Boolean)
