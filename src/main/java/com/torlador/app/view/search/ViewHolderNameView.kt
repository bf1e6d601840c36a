/*
 * Returns the row's name TagTextView, searched by id on each invoke rather than stored.
 */
package com.torlador.app.view.search

import android.view.View

import com.torlador.app.R
import com.torlador.app.customView.TagTextView

internal class ViewHolderNameView(private val itemView: View) : () -> TagTextView {
    override fun invoke(): TagTextView {
        return itemView.findViewById(R.id.name)
    }
}
