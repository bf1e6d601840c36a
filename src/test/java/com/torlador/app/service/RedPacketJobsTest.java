package com.torlador.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The red-packet service that the home page starts for a signed-in member: in the site's red-packet hours the packet floats up, and a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;
    private MyService service;

    @After
    public void clear() {
        if (service != null) service.timer.cancel();
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void timedRedPacketFloatsUpAndOpensItsPage() throws Exception {
        TestShop.signIn("13700002715");
        SPUtils.getInstance().put("longitude", "117.1"); // the delivery address the home page's picker keeps
        SPUtils.getInstance().put("latitude", "36.66");
        app = new AppHost();
        app.launch();
        TestShop.home(app);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MyService.class, started).create().get(); // as the device starts it
        View packet = app.current().findViewById(R.id.redPackFloat);
        TestShop.idleUntil(() -> packet.getVisibility() == View.VISIBLE);
        app.command("wait");
        app.command("click redPackFloat");
        assertEquals(ActiveActivity.class, app.current().getClass());
        assertEquals("抢红包", ((TextView) app.current().findViewById(R.id.title)).getText().toString());
    }
}
