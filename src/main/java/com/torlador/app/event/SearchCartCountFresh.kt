package com.torlador.app.event

/**
 * The cart count changed on a search screen; the badge is re-read.
 */
class SearchCartCountFresh
