/*
 * Decides where a tapped search result leads once its detail request succeeds: an in-app web page,
 * the login screen, or a product dialog. It reads the item, adapter and position through the
 * OnBindClickListener that created it. A non-empty stored token is what marks the user as logged
 * in.
 */
package com.torlador.app.view.search

import android.content.Intent

import com.torlador.app.BaseApplication
import com.torlador.app.net.CommonCallback
import com.torlador.app.utils.SPUtils
import com.torlador.app.view.active.ActiveActivity
import com.torlador.app.view.login.Login
import com.torlador.app.view.product.ProductDialog

import java.io.IOException

import org.json.JSONException

internal class OnBindSearchCallback(val click: OnBindClickListener) : CommonCallback() {
    @Throws(JSONException::class, IOException::class)
    override fun onSuccess(response: String, resultCode: Int, resultMsg: String) {
        // A positive JdSkuId with a token and a non-empty url opens ActiveActivity on that url. A
        // JdSkuId of zero or less shows ProductDialog for the adapter row at position. A null
        // JdSkuId throws.
        if ((click.item.JdSkuId

            ?: throw NullPointerException()) > 0 && (SPUtils.getInstance()["token", ""] != "") && (click.item.url != ""))
            // NEW_TASK is needed because the start comes from the application context, not an
            // activity.
            BaseApplication.context?.startActivity(Intent(BaseApplication.context, ActiveActivity::class.java)
                    .putExtra("activeUrl", click.item.url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) ?: throw NullPointerException()
        else if ((click.item.JdSkuId ?: throw NullPointerException()) > 0) {
            // Logged out: log in first. Logged in without a url: nothing to open.
            if (SPUtils.getInstance()["token", ""] == "")
                BaseApplication.context?.startActivity(Intent(BaseApplication.context, Login::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) ?: throw NullPointerException()
        }
        else ProductDialog(click.adapter.mList[click.position].id.toString(), "0").show(click.adapter.manager, "dialog")
    }

    @Throws(IOException::class, JSONException::class)
    override fun onError(e: Exception) {
    }
}
