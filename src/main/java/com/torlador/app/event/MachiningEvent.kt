/*
 * Immutable holder for one machining string, compared by value and copyable.
 */
package com.torlador.app.event

data class MachiningEvent(val machining: String = "")
