/*
 * Looks up the image ImageView inside an undeliverable cart row, repeating the lookup on every
 * invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.ImageView
import com.torlador.app.R

internal class MyCartUnDeliverProdNotImgView(private val itemView: View) : () -> ImageView {

    override fun invoke(): ImageView = itemView.findViewById<ImageView>(R.id.cart_prod_not_img)
}
