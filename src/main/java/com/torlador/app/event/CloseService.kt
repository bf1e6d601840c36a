package com.torlador.app.event

/**
 * Stop the background service when isClose (e.g. on logout).
 */
data class CloseService(val isClose: Boolean)
