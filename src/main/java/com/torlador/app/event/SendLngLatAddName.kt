package com.torlador.app.event

/**
 * A place was picked on the web map: longitude, latitude and address name as text.
 */
data class SendLngLatAddName(val lng: String?, val lat: String?, val addName: String?)
