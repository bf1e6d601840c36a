/*
 * Looks up the unit TextView inside an undeliverable cart row, repeating the lookup on every
 * invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.TextView
import com.torlador.app.R

internal class MyCartUnDeliverProdNotUnitView(private val itemView: View) : () -> TextView {

    override fun invoke(): TextView = itemView.findViewById<TextView>(R.id.cart_prod_not_unit)
}
