package com.torlador.app.host;

import android.widget.ViewAnimator;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A ViewAnimator (a ViewFlipper) runs its own code, as on a device, where turning a flipper that holds no views shows
 * nothing: Robolectric's shadow turns to the next view modulo their number, so a started flipper with none (the invite
 * page's records, when there are none) threw "/ by zero" on its first turn. Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
