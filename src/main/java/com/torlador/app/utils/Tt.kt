/*
 * Shows short toasts and converts dp to pixels, both through the application context from
 * BaseApplication.
 */
package com.torlador.app.utils

import android.util.TypedValue
import android.widget.Toast

import com.torlador.app.BaseApplication

object Tt {
    fun say(msg: String) {
        // The application context lets this run without an Activity.
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
    }

    fun dp2px(value: Float): Int {
        // toInt truncates, so 1.5 dp at density 1.5 gives 2.25 and returns 2 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, BaseApplication.getContext()!!.getResources().getDisplayMetrics()).toInt()
    }
}
