package com.torlador.app.event

import android.view.View

/**
 * describe：增加购物车总数事件
 */

data class AddCartCount(var count: String, var pid: String, var view: View ?= null) {
}
