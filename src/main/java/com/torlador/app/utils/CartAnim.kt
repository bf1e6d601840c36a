/*
 * Builds an AniManager that moves a small ball image from one view to another, timed with
 * setTime(600). It first measures where both views sit in the window.
 */
package com.torlador.app.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.Interpolator
import android.widget.ImageView

import com.torlador.app.R

object CartAnim {

    fun getAnim(context: Context, startView: View, endView: View,
                interpolator: Interpolator): AniManager {
        val endLoc = intArrayOf(0, 0)
        val startLoc = intArrayOf(0, 0)
        startView.getLocationInWindow(startLoc)
        // Only x is moved to the view's horizontal center and y stays at the top edge; a view at
        // x=100 with width 80 gives 140.
        startLoc[0] = startLoc[0] + startView.width / 2
        endView.getLocationInWindow(endLoc)
        endLoc[0] = endLoc[0] + endView.width / 2
        val ball = ImageView(context)
        ball.setImageResource(R.drawable.boal)// 设置动画小球的图片

        val manager = AniManager()
        manager.setTime(600)
        // context must be an Activity, or this cast throws.
        manager.setAnim(context as Activity, ball,
                startLoc, endLoc, interpolator, endView)
        return manager
    }
}
