/*
 * Invoking this returns the row's line view, found by id on every call.
 */
package com.torlador.app.view.search

import android.view.View

import com.torlador.app.R

internal class ViewHolderLineView(private val itemView: View) : () -> View {
    override fun invoke(): View {
        return itemView.findViewById(R.id.line)
    }
}
