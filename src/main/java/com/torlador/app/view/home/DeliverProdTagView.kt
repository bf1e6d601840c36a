/*
 * Looks up the product tag TextView inside a cart row view, repeating the lookup on every invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.TextView
import com.torlador.app.R

internal class DeliverProdTagView(private val itemView: View) : () -> TextView {

    override fun invoke(): TextView = itemView.findViewById<TextView>(R.id.cart_prod_tag)
}
