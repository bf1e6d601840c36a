/*
 * Returns the tt_lt ImageView of the row view, looked up by id on each invoke.
 */
package com.torlador.app.view.search

import android.view.View
import android.widget.ImageView

import com.torlador.app.R

internal class ViewHolderTtLtView(private val itemView: View) : () -> ImageView {
    override fun invoke(): ImageView {
        return itemView.findViewById(R.id.tt_lt)
    }
}
