/*
 * Looks up the discount title LinearLayout container inside a cart row view, repeating the lookup
 * on every invoke.
 */
package com.torlador.app.view.home

import android.view.View
import android.widget.LinearLayout
import com.torlador.app.R

internal class DeliverDiscountTitleView(private val itemView: View) : () -> LinearLayout {

    override fun invoke(): LinearLayout =
        itemView.findViewById<LinearLayout>(R.id.cart_prod_discount_title)
}
