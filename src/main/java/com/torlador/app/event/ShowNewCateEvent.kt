package com.torlador.app.event

/**
 * Open the category tab on this category.
 */
data class ShowNewCateEvent(val cateId: String?)
