/*
 * Looks up the product price TextView inside a delivery cart row, repeating the lookup on every
 * invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.TextView
import com.torlador.app.R

internal class MyCartDeliverProdPriceView(private val itemView: View) : () -> TextView {

    override fun invoke(): TextView = itemView.findViewById<TextView>(R.id.cart_prod_price)
}
