package com.torlador.app.event

/**
 * The delivery address changed; the category screen closes to be rebuilt.
 */
data class CategoryRefresh(val refresh: Boolean)
