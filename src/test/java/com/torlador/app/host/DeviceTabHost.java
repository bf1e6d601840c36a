package com.torlador.app.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A TabHost runs its own code, as on a device, where each tab's indicator goes into the TabWidget, side by side:
 * Robolectric's shadow added the indicators to the TabHost itself, a FrameLayout, so they lay on each other and only
 * the last showed (MyCoupon's 未使用 / 已使用 / 已过期). Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    /** A tab's spec keeps its own indicator and content, as on a device (the shadow's TabHost reads them). */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }
}
