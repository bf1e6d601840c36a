package com.torlador.app.wxapi

/**
 * A third-party payment came back: the pay screen checks with the server whether trade tradeNo
 * is paid.
 */
data class CheckPayOrder(val tradeNo: String?)
