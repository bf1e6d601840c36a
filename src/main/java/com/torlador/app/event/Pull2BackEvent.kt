package com.torlador.app.event

/**
 * The web page was pulled back: show the footer bar again (counterpart of Pull2WebEvent).
 */
class Pull2BackEvent
