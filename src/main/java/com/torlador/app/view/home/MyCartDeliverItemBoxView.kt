/*
 * Looks up the item box LinearLayout inside a delivery cart row, repeating the lookup on every
 * invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.LinearLayout
import com.torlador.app.R

internal class MyCartDeliverItemBoxView(private val itemView: View) : () -> LinearLayout {

    override fun invoke(): LinearLayout = itemView.findViewById<LinearLayout>(R.id.cart_item_box)
}
