package com.torlador.app.event

/**
 * Hide the share picture on the invite screens when isClose.
 */
data class CloseShareImg(val isClose: Boolean)
