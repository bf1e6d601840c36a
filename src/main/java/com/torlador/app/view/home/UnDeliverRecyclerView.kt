/*
 * Looks up the nested RecyclerView that lists undeliverable products inside a cart row, repeating
 * the lookup on every invoke.
 */
package com.torlador.app.view.home

import android.support.v7.widget.RecyclerView
import android.view.View
import com.torlador.app.R

internal class UnDeliverRecyclerView(private val itemView: View) : () -> RecyclerView {

    override fun invoke(): RecyclerView {
        return itemView.findViewById<RecyclerView>(R.id.cart_prod_not_recyclerView)
    }
}
