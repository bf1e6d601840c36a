package com.torlador.app.event

/**
 * A message was read.
 */
class ReadMessageEvent
