package com.torlador.app.event

/**
 * Show the home product pop-up.
 */
class HomeProdPopEvent
