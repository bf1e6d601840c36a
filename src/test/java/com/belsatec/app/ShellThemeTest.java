/*
 * Sets the server's themeColor to #2DB357, opens MainActivity and checks that the selected tab
 * label takes that colour while an unselected one shows #666666. The finally block writes #FB1438
 * back, so later tests on the same server get that value.
 */
package com.belsatec.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.HostServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import shopserver.TestSite;

/** The belsatec shell's tab bar in the theme colour of the server's settings. */
@RunWith(RobolectricTestRunner.class)
public class ShellThemeTest {
    static {
        TestShop.start();
    }

    @Test
    public void selectedTabTakesTheServersThemeColour() throws Exception {
        TestSite.set(HostServer.server(), "themeColor", "#2DB357");
        try {
            MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView home = shell.findViewById(R.id.text_home);
            // The colour comes from the server after setup, so the home label is polled until it
            // changes.
            TestShop.idleUntil(() -> home.getCurrentTextColor() == Color.parseColor("#2DB357"));
            shell.findViewById(R.id.tab_cart).performClick();
            // After the click, the theme colour moves to the cart label and home drops to the
            // unselected grey.
            assertEquals(Color.parseColor("#2DB357"), ((TextView) shell.findViewById(R.id.text_cart)).getCurrentTextColor());
            assertEquals(Color.parseColor("#666666"), home.getCurrentTextColor());
        } finally {
            TestSite.set(HostServer.server(), "themeColor", "#FB1438");
        }
    }
}
