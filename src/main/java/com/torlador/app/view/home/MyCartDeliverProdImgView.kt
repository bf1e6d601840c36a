/*
 * Looks up the product image ImageView inside a delivery cart row, repeating the lookup on every
 * invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.ImageView
import com.torlador.app.R

internal class MyCartDeliverProdImgView(private val itemView: View) : () -> ImageView {
    override fun invoke(): ImageView = itemView.findViewById<ImageView>(R.id.cart_prod_img)
}
