/*
 * Dialog click handler with an empty body, shared as one object instance.
 */
package com.torlador.app.view.home

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
    }
}
