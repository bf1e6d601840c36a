package com.torlador.app.event

/**
 * The cart count changed inside a web page (Js bridge).
 */
class ActiveCartCountEvent
