package com.torlador.app.event

/**
 * The pay screen reloads its pay methods.
 */
class LoadPayMethodEvent
