package com.torlador.app.event

/**
 * The categories must be loaded again.
 */
class RefreshCateEvent
