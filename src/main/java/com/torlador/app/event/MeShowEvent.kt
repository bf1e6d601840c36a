package com.torlador.app.event

/**
 * Switch MainActivity to the "me" tab.
 */
class MeShowEvent
