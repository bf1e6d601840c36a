package com.torlador.app.event

/**
 * The follow list must be loaded again.
 */
class RefreshFollowList
