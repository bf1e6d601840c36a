/*
 * Looks up the selection icon ImageView inside a delivery cart row, repeating the lookup on every
 * invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.ImageView
import com.torlador.app.R

internal class MyCartDeliverSelectIconView(private val itemView: View) : () -> ImageView {

    override fun invoke(): ImageView = itemView.findViewById<ImageView>(R.id.cart_select_icon)
}
