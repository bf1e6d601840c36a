package com.torlador.app.event

/**
 * The message list must be loaded again.
 */
class RefreshMsgEvent
