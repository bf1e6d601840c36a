/*
 * Drives the address screens with Robolectric controllers, without an AppHost session. started
 * builds the activity named by the last started intent, which lets the test follow the list, edit
 * and map screens by hand. The first test adds an address with a map-picked place and checks the
 * server put it in delivery site 1. It then edits and deletes that address and checks the kept
 * location is cleared. The second saves one address far away and one near, then checks that the
 * order pick splits them into inside and outside grids. Picking the inside one must store its site
 * and name.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The legacy address book: add with a location picked on the map, edit, delete; the order's pick sets the default. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    static {
        TestShop.start();
    }

    /**
     * The application context passed to the Request calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Consumes the next started intent and builds and sets up the activity it names. asSubclass
     * throws if the named class is not an Activity.
     */
    private static Activity started(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void click(AdapterView<?> list, int position) {
        // getView with a null convert view builds a fresh row. The position is passed again as the
        // item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void addWithMapLocationEditAndDelete() throws Exception {
        TestShop.signIn("13620240021");
        // The same point the second test saves as its near address, 36.67 by 117.12, and the
        // assertion below expects it inside site 1.
        System.setProperty("device.lat", "36.67");
        System.setProperty("device.lng", "117.12");
        // the map kind the start screen keeps from the server's setup (Baidu)
        SPUtils.getInstance().put("MapUse", Constant.MapUseType.BAIDU.getContent());
        ActivityController<Address> controller = Robolectric.buildActivity(Address.class,
                new Intent(context, Address.class).putExtra("linkFrom", 0)).setup();
        Address list = controller.get();
        list.findViewById(R.id.address_add_btn).performClick();
        Activity edit = started(list);
        // Saving the empty form must be refused before any field is filled.
        edit.findViewById(R.id.edit_address_save_btn).performClick();
        assertEquals("请填写完整收货地址", ShadowToast.getTextOfLatestToast());

        // Tapping the name field opens the map screen, which started then builds.
        edit.findViewById(R.id.edit_address_name).performClick();
        Activity map = started(edit);
        AdapterView<?> pois = map.findViewById(R.id.peripheralAddress);
        // the screen looks places up only once the delivery areas have come; when the first fix came before them,
        // the user moves the map (a drag that ends where it was) and the places come then
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        TestShop.idleUntil(() -> {
            if (pois.getAdapter() == null) baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(baiduMap.getMapStatus()));
            return pois.getAdapter() != null && pois.getAdapter().getCount() > 0;
        });
        click(pois, 0);
        // The map finishes itself once a place is picked.
        TestShop.idleUntil(map::isFinishing);
        // The request intent must name LocationActivity so receiveResult can match the edit
        // screen's pending request. The map's own result code and intent are passed through.
        shadowOf(edit).receiveResult(new Intent().setClass(edit, LocationActivity.class), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        ((TextView) edit.findViewById(R.id.edit_address_details)).setText("3 号楼 501");
        ((TextView) edit.findViewById(R.id.edit_address_cnee)).setText("王五");
        ((TextView) edit.findViewById(R.id.edit_address_tel)).setText("13620240021");
        edit.findViewById(R.id.edit_address_save_btn).performClick();
        // The save is done once the edit screen finishes, and only then is the list reloaded.
        TestShop.idleUntil(edit::isFinishing);

        // Stopping and restarting the list activity brings it back to the foreground, as returning
        // from the edit screen would. After that the grid is expected to hold one address.
        controller.pause().stop().restart().start().resume();
        AdapterView<?> grid = list.findViewById(R.id.address_gridView);
        TestShop.idleUntil(() -> grid.getAdapter().getCount() == 1);
        // the map's point is inside the first delivery site
        Answer book = new Answer();
        // Reads the address list from the server directly, to check the delivery site that the
        // screens do not display.
        Request.getInstance().getAddressList(context, book);
        assertEquals("1", new org.json.JSONObject(book.await().body).getJSONArray("data").getJSONObject(0).getString("deliverSiteId"));

        click(grid, 0);
        Activity change = started(list);
        assertEquals("王五", ((TextView) change.findViewById(R.id.edit_address_cnee)).getText().toString());
        change.findViewById(R.id.edit_address_remove_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestShop.idleUntil(change::isFinishing);
        // with no address left the kept location is cleared
        assertEquals("", SPUtils.getInstance().get("address_name", "x"));
        controller.pause().stop().restart().start().resume();
        TestShop.idleUntil(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void orderPickInsideTheAreaBecomesTheDefault() throws Exception {
        TestShop.signIn("13620240022");
        Answer far = new Answer();
        // Each save is awaited before the next. The far one, at 29.11 by 119.66, goes first.
        Request.getInstance().saveAddress(context, "金华", "赵六", "13620240022", "八一路 2 号", "", "", "0", -1, 29.11, 119.66, far);
        far.await();
        Answer near = new Answer();
        Request.getInstance().saveAddress(context, "泉城广场", "赵六", "13620240022", "泺源大街 1 号", "", "", "0", -1, 36.67, 117.12, near);
        near.await();
        // linkFrom 1 opens the order pick with separate inside and outside grids. The first test
        // used 0, with one grid.
        Address pick = Robolectric.buildActivity(Address.class, new Intent(context, Address.class).putExtra("linkFrom", 1)).setup().get();
        AdapterView<?> inside = pick.findViewById(R.id.address_is_gridView);
        AdapterView<?> outside = pick.findViewById(R.id.address_no_gridView);
        TestShop.idleUntil(() -> inside.getAdapter().getCount() == 1 && outside.getAdapter().getCount() == 1);
        click(inside, 0);
        TestShop.idleUntil(pick::isFinishing);
        // A result code of 99 is expected, and the picked address's site and name are stored as
        // the defaults.
        assertEquals(99, shadowOf(pick).getResultCode());
        assertEquals("1", SPUtils.getInstance().get("deliverSiteId", ""));
        assertEquals("泉城广场", SPUtils.getInstance().get("address_name", ""));
    }
}
