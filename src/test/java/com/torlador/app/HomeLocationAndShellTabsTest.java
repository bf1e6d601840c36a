/*
 * Two tests. The first sets device coordinates as system properties, taps through to the home
 * page, chooses the device's location and waits for the address label to show those coordinates.
 * The second builds the other MainActivity shell directly and checks its three tab labels. The
 * @After step closes the app and clears both properties.
 */
package com.torlador.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.host.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page reloaded for a newly chosen delivery location; the belsatec shell's tab labels. */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationAndShellTabsTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void close() {
        app.close();
        // System properties outlive a test in the same JVM, so leaving them set would give later
        // tests this location.
        System.clearProperty("device.lat");
        System.clearProperty("device.lng");
    }

    @Test
    public void choosingTheDevicePlaceReloadsHomeForIt() throws Exception {
        // Expected back as 36.670000,117.120000 in the address label, formatted to six decimals.
        System.setProperty("device.lat", "36.67");
        System.setProperty("device.lng", "117.12");
        app.launch();
        TestShop.home(app);
        TextView address = app.current().findViewById(R.id.home_address);
        assertEquals("选择收货地址", address.getText().toString());
        app.command("click home_address");
        app.command("click mylocationaddress");
        // The label was looked up before the taps, so this polls up to 30 s until MainActivity is
        // current again and that same view shows the coordinates.
        TestShop.idleUntil(() -> app.current() instanceof MainActivity && "36.670000,117.120000".equals(address.getText().toString()));
    }

    @Test
    public void belsatecTabsShowTheirNames() {
        // Built straight through Robolectric, with no launch, guide or sign-in steps.
        com.belsatec.app.MainActivity shell = Robolectric.buildActivity(com.belsatec.app.MainActivity.class).setup().get();
        assertEquals("首页", ((TextView) shell.findViewById(R.id.text_home)).getText().toString());
        assertEquals("门店", ((TextView) shell.findViewById(R.id.text_miaoyimiao)).getText().toString());
        assertEquals("我的", ((TextView) shell.findViewById(R.id.text_profile)).getText().toString());
    }
}
