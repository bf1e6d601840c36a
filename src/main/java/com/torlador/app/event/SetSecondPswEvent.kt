package com.torlador.app.event

/**
 * The pay password was set; psw is its MD5, ready for orderModel.setSafePassword.
 */
data class SetSecondPswEvent(val psw: String?)
