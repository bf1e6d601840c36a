/*
 * Two tests on VendingMachineActivity, opened by class name through AppHost. Each logs in with
 * oneKeyLogin, stores the token in SPUtils by hand and buys from the first product. The first buys
 * two and checks the confirm screen. It also checks that the first product's stock dropped by two
 * once the pay screen opened. It then lists two machines by distance and taps each: with no map
 * app nothing shows, and with both the chooser sends Gaode an androidamap route intent. The second
 * checks the payable stays 1.99 while the balance switch is off.
 */
package com.torlador.app.view.vendingMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.pay.Pay;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A vending machine's products (opened by class, as nothing in the app opens it): buy two, pay; its machines by distance,
 * and navigating to one with the map app chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingMachineTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        // Closes the host and removes the stored token, the key each test sets after its login.
        app.close();
        SPUtils.getInstance().remove("token");
    }

    @Test
    public void buyingTwoTakesThemFromTheMachineAndTheMachinesShowByDistance() throws Exception {
        app = new AppHost();
        app.launch();
        Answer login = new Answer();
        Request.getInstance().oneKeyLogin(RuntimeEnvironment.getApplication(), "onekey-13700002201", "", 1, login);
        SPUtils.getInstance().put("token", new JSONObject(login.await().body).getJSONObject("data").getString("token"));
        // Stock of the first product is read before buying, to compare once the order is
        // submitted.
        int stock = firstStock();
        app.command("open com.torlador.app.view.vendingMachine.VendingMachineActivity");
        // buyBtn 0 picks the first product; plusBtn raises the count so the confirm screen shows
        // 2.
        app.command("click buyBtn 0");
        app.command("click plusBtn");
        app.command("click buy");
        assertEquals(ConfirmVendingActivity.class, app.current().getClass());
        assertEquals("数量：2", text(app, R.id.confirm_order_package_quantity));
        app.command("click confirm_order_details_submit");
        assertEquals(Pay.class, app.current().getClass());
        // The two units are already taken off the stock once the order is submitted, with the pay
        // screen still open.
        assertEquals(stock - 2, firstStock());

        app.command("back");
        app.command("open com.torlador.app.view.vendingMachine.VendingMachineActivity");
        app.command("click main");
        GridView machines = app.current().findViewById(R.id.gridview);
        // Two machines are listed, and the first row's distance must read digits followed by 米.
        assertEquals(2, machines.getCount());
        assertTrue(((TextView) machines.getChildAt(0).findViewById(R.id.distance)).getText().toString().matches("\\d+米"));

        app.command("click main 0"); // neither map app on the device: nothing opens
        // Passes when no dialog was ever made or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Baidu Map is installed as a bare package with no activities.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        device.installPackage(baidu);
        ComponentName route = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Route"); // Gaode's route screen
        device.addActivityIfNotPresent(route);
        // Gaode gets an activity for VIEW intents on the androidamap scheme, so the device can
        // resolve that route intent.
        IntentFilter routes = new IntentFilter(Intent.ACTION_VIEW);
        routes.addCategory(Intent.CATEGORY_DEFAULT);
        routes.addDataScheme("androidamap");
        device.addIntentFilterForActivity(route, routes);
        app.command("click main 1"); // both: the chooser
        // Picks gd in the chooser; getNextStartedActivity then returns the intent the page
        // started.
        ShadowDialog.getLatestDialog().findViewById(R.id.gd).performClick();
        Intent gaode = shadowOf(app.current()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // The data string doubles as the failure message; the route URI must start with the source
        // app and the destination latitude.
        assertTrue(gaode.getDataString(), gaode.getDataString().startsWith("androidamap://route?sourceApplication=amap&dlat="));
    }

    @Test
    public void theBalanceStaysUnusedWhileItsSwitchIsOff() throws Exception {
        app = new AppHost();
        app.launch();
        Answer login = new Answer();
        Request.getInstance().oneKeyLogin(RuntimeEnvironment.getApplication(), "onekey-13800000000", "", 1, login);
        SPUtils.getInstance().put("token", new JSONObject(login.await().body).getJSONObject("data").getString("token"));
        app.command("open com.torlador.app.view.vendingMachine.VendingMachineActivity");
        app.command("click buyBtn 0");
        app.command("click buy");
        assertEquals("1.99", text(app, R.id.confirm_order_details_payables)); // the member's 128.50 balance, switch off
        app.command("click confirm_order_details_submit");
        assertEquals(Pay.class, app.current().getClass());
    }

    /**
     * Blocks on the product request and reads data[0].stock; an empty data array throws
     * JSONException.
     */
    private static int firstStock() throws Exception {
        Answer products = new Answer();
        Request.getInstance().getSellerProdData(RuntimeEnvironment.getApplication(), products);
        return new JSONObject(products.await().body).getJSONArray("data").getJSONObject(0).getInt("stock");
    }

    private static String text(AppHost app, int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }
}
