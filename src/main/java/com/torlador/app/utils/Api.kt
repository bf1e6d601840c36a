/*
 * Adds a product to the server-side shopping cart when the stored LOGIN flag is set, and opens the
 * Login screen otherwise. On result code 0 it adds the requested quantity to the locally stored
 * cart count. It then posts a count event and a refresh event on RxBus so that listeners can
 * update. Result code -99 also sends the user to Login.
 */
package com.torlador.app.utils

import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.torlador.app.event.CartCountEvent
import com.torlador.app.event.CartRefresh
import com.torlador.app.event.RxBus
import com.torlador.app.net.CommonCallback
import com.torlador.app.net.Request
import com.torlador.app.view.login.Login

import org.json.JSONException
import java.io.IOException

object Api {

    fun addCard(context: Context, num: String, pid: String, tagId: Int) {
        // A missing LOGIN entry falls back to false, which leads to the Login branch below.
        val login = SPUtils.getInstance().get("LOGIN", false) as Boolean
        if (login) {
            // pid and num must be numeric strings; if pid is not, toInt throws before any request
            // is made.
            Request.getInstance().addShoppingCart(context, pid.toInt(), tagId, num, object : CommonCallback() {
                @Throws(JSONException::class, IOException::class)
                override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
                    // The server message shows for every result code.
                    Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show()
                    if (resultCode == 0) {
                        // Example: a stored count of 3 and num "2" give 5, which is saved and then
                        // read back for the event.
                        var count = SPUtils.getInstance().get("shoppingcart_count", 0) as Int
                        count += num.toInt()
                        SPUtils.getInstance().put("shoppingcart_count", count)
                        RxBus.getDefault().post(CartCountEvent(SPUtils.getInstance().get("shoppingcart_count", 0) as Int, false, -1))
                        RxBus.getDefault().post(CartRefresh(true))
                    } else if (resultCode == -99) {
                        val intent = Intent()
                        intent.setClass(context, Login::class.java)
                        context.startActivity(intent)
                    }
                }

                @Throws(IOException::class, JSONException::class)
                override fun onError(e: Exception) {
                    // Falls back to the exception's string form when it has no message.
                    Toast.makeText(context, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            val intent = Intent()
            intent.setClass(context, Login::class.java)
            context.startActivity(intent)
        }
    }
}
