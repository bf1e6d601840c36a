package com.torlador.app.event

/**
 * Location or login changed: reload the home page for this position, token and address name.
 */
data class HomeRefreshEvent(val lng: String?, val lat: String?, val token: String?, val name: String?, val isFirst: Boolean)
