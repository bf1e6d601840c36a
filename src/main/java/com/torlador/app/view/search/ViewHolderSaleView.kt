/*
 * Returns the row's sale_out RelativeLayout, looked up by id every time it is invoked.
 */
package com.torlador.app.view.search

import android.view.View
import android.widget.RelativeLayout

import com.torlador.app.R

internal class ViewHolderSaleView(private val itemView: View) : () -> RelativeLayout {
    override fun invoke(): RelativeLayout {
        return itemView.findViewById(R.id.sale_out)
    }
}
