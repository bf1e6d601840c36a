/*
 * Holds mutable references to five views, one of them a MyScrollView.
 */
package com.torlador.app.event

import android.view.View
import com.torlador.app.utils.MyScrollView

class SplashEvent(var viewTop: View,var viewRight: View,var viewLeft: View,var scroll: MyScrollView,var bar: View) {
}
