package com.torlador.app.event

/**
 * 描述：微信分享通知界面刷新
 */
data class WxShareEvent(var code: Int) {
}
