/*
 * Looks up the nested CartRecyclerView that lists products inside a delivery cart row, repeating
 * the lookup on every invoke.
 */
package com.torlador.app.view.home

import android.view.View
import com.torlador.app.R
import com.torlador.app.utils.CartRecyclerView

internal class DeliverRecyclerView(private val itemView: View) : () -> CartRecyclerView {

    override fun invoke(): CartRecyclerView =
        itemView.findViewById<CartRecyclerView>(R.id.cart_prod_recyclerView)
}
