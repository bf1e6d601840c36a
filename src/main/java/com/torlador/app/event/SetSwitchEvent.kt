package com.torlador.app.event

/**
 * The pay password now exists: turn on the switch chosen before ("switchType").
 */
class SetSwitchEvent
