package com.torlador.app.event

/**
 * Show the evaluate guide at this screen position.
 */
data class ShowEvaluateGuideEvent(val positionX: Int, val positionY: Int)
