/*
 * Drives SelectGetAddress three times in one test, each with a device place set through system
 * properties. The first place only gets the out-of-range toast. The second finishes the page with
 * result 39 and the longitude passed back. The third page picks the one saved address from the
 * list, which stores its name and site id in SPUtils. Each open() stores the map kind, builds the
 * activity and waits until both the location line and the address list are filled, so the clicks
 * land on a loaded screen.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page's delivery location: the device's place is checked against the delivery area; a saved address becomes the default. */
@RunWith(RobolectricTestRunner.class)
public class SelectDeliveryLocationTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * device.lat and device.lng are process-wide system properties, so they are cleared after each
     * test to keep this test's place from reaching later tests.
     */
    @After
    public void clear() {
        System.clearProperty("device.lat");
        System.clearProperty("device.lng");
    }

    private SelectGetAddress open(String lat, String lng) throws InterruptedException {
        System.setProperty("device.lat", lat);
        System.setProperty("device.lng", lng);
        // the map kind the start screen keeps from the server's setup (Baidu)
        SPUtils.getInstance().put("MapUse", Constant.MapUseType.BAIDU.getContent());
        // setup() runs create, start and resume, so the page starts its location and address-list
        // work here.
        SelectGetAddress page = Robolectric.buildActivity(SelectGetAddress.class).setup().get();
        // Waits until the location line has text and the list has an adapter; clicks before then
        // would find nothing to act on.
        TestShop.idleUntil(() -> ((TextView) page.findViewById(R.id.mylocationaddress)).getText().length() > 0
                && ((AdapterView<?>) page.findViewById(R.id.address_list)).getAdapter() != null);
        return page;
    }

    @Test
    public void devicePlaceInsideTheAreaOrASavedAddress() throws Exception {
        TestShop.signIn("13620240031");
        SPUtils.getInstance().put("LOGIN", true); // kept by every login screen; the page lists saved addresses only then
        Answer saved = new Answer();
        // Saves one address at 36.67, 116.9 before any page opens, so the third page's list holds
        // exactly this entry.
        Request.getInstance().saveAddress(context, "公司", "钱七", "13620240031", "西城路 12 号", "", "", "0", -1, 36.67, 116.9, saved);
        saved.await();

        // With 29.11, 119.66 as the device place, clicking the location line must end in the
        // out-of-range toast.
        SelectGetAddress far = open("29.11", "119.66");
        far.findViewById(R.id.mylocationaddress).performClick();
        TestShop.idleUntil(() -> "不在配送范围内".equals(ShadowToast.getTextOfLatestToast()));

        // With 36.67, 117.12, the click finishes the page with result code 39 and passes the
        // device longitude back in the lng extra.
        SelectGetAddress near = open("36.67", "117.12");
        near.findViewById(R.id.mylocationaddress).performClick();
        TestShop.idleUntil(near::isFinishing);
        assertEquals(39, shadowOf(near).getResultCode());
        assertEquals("117.12", shadowOf(near).getResultIntent().getStringExtra("lng"));
        assertEquals("在配送范围内", ShadowToast.getTextOfLatestToast());

        // A third page at the same place, where the saved address is chosen instead of the device
        // place.
        SelectGetAddress book = open("36.67", "117.12");
        AdapterView<?> addresses = book.findViewById(R.id.address_list);
        TestShop.idleUntil(() -> addresses.getAdapter().getCount() == 1);
        // performItemClick needs a row view, so getView builds the row for position 0 without a
        // recycled view.
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        TestShop.idleUntil(book::isFinishing);
        assertEquals("公司", SPUtils.getInstance().get("address_name", ""));
        assertEquals("2", SPUtils.getInstance().get("deliverSiteId", ""));
    }
}
