/*
 * Returns the row's tag_box LinearLayout, looked up by id each time it is invoked.
 */
package com.torlador.app.view.search

import android.view.View
import android.widget.LinearLayout

import com.torlador.app.R

internal class ViewHolderTagBoxView(private val itemView: View) : () -> LinearLayout {
    override fun invoke(): LinearLayout {
        return itemView.findViewById(R.id.tag_box)
    }
}
