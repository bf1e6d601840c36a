package com.torlador.app.event

/**
 * One-key login was cancelled in the account-cancellation dialog.
 */
class RequestLoginCancelEvent
