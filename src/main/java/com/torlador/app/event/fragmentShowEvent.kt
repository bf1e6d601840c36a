package com.torlador.app.event

/**
 * Switch MainActivity to the category tab when isShow.
 */
data class fragmentShowEvent(val isShow: Boolean)
