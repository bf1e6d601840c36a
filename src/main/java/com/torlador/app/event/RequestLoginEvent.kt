package com.torlador.app.event

/**
 * Retry one-key login after the account-cancellation dialog.
 */
class RequestLoginEvent
