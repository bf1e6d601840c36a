/*
 * Runs Login with device.phone set and waits until SPUtils stores that number as mobilephone,
 * which marks the sign-in as done.
 */
package com.torlador.app.view.login;

import com.torlador.app.TestShop;
import com.torlador.app.utils.SPUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one-key sign-in screen signs in the number the number-auth stand-in reports. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    static {
        TestShop.start();
    }

    @Test
    public void signsInTheDevicesNumber() throws Exception {
        System.setProperty("device.phone", "13911112222");
        try {
            Robolectric.buildActivity(Login.class).setup();
            TestShop.idleUntil(() -> "13911112222".equals(SPUtils.getInstance().get("mobilephone", "")));
        } finally {
            System.clearProperty("device.phone");
        }
    }
}
