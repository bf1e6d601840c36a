/*
 * Returns the row's price TextView, found by id on each invoke; no reference is kept.
 */
package com.torlador.app.view.search

import android.view.View
import android.widget.TextView

import com.torlador.app.R

internal class ViewHolderPriceView(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById(R.id.price)
    }
}
