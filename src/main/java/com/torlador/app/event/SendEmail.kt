package com.torlador.app.event

/**
 * The invoice e-mail form was submitted (isSend) with this address.
 */
data class SendEmail(val isSend: Boolean, val email: String?)
