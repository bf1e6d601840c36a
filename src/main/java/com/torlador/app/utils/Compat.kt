/*
 * Starts an Activity with a scene-transition animation bundle; the context passed in must be an
 * Activity, or the cast throws.
 */
package com.torlador.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat

object Compat {
    fun startActivity(context: Context, intent: Intent) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity)
        ActivityCompat.startActivity(context, intent, options.toBundle())
    }
}
