package com.torlador.app.event

/**
 * The font size setting changed by dy; screens re-read "fontSizeDy" and redraw.
 */
data class ControllFontSizeEvent(val dy: Float)
