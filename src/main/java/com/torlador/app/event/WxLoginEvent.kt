package com.torlador.app.event

/**
 * 描述：微信登录事件
 */
data class WxLoginEvent(var code: Int) {
}
