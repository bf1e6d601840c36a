/*
 * Builds ActiveActivity with only its activeUrl extra and checks how it answers what its Js bridge
 * starts. An ActiveCartCountEvent must turn into a CartCountEvent carrying the stored
 * shoppingcart_count. A camera grant must open the scanner only when scan, not cameraPermission,
 * asked for it. This class starts no shop server, and the URL's port 1 is never expected to
 * answer.
 */
package com.torlador.app.view.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import com.torlador.app.R;
import com.torlador.app.event.ActiveCartCountEvent;
import com.torlador.app.event.CartCountEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.utils.Js;
import com.torlador.app.utils.SPUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The web page's host answers what its Js bridge starts. */
@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {

    private static ActiveActivity page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveActivity.class)
                .putExtra("activeUrl", "http://127.0.0.1:1/h5/active");
        return Robolectric.buildActivity(ActiveActivity.class, intent).setup().get();
    }

    @Test
    public void cartCountFromThePageReachesTheCartBadge() {
        // The page must exist before the event is posted, since it is what answers
        // ActiveCartCountEvent.
        page();
        List<Integer> counts = new ArrayList<>();
        RxBus.Companion.getDefault().toObservable(CartCountEvent.class).subscribe(e -> counts.add(e.getCartCount()));
        // 3 is the count the CartCountEvent must carry. contains, rather than a check of the first
        // element, tolerates other CartCountEvents on the bus.
        SPUtils.getInstance().put("shoppingcart_count", 3);
        RxBus.Companion.getDefault().post(new ActiveCartCountEvent());
        assertTrue(counts.contains(3));
    }

    @Test
    public void cameraGrantOpensTheScannerOnlyForAScan() {
        ActiveActivity page = page();
        ShadowActivity shadow = shadowOf(page);
        Js js = new Js(page, (WebView) page.findViewById(R.id.webView));
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        js.cameraPermission();
        shadow.getNextStartedActivity(); // the system's permission dialog
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // The grant is fed back with the request code and permissions the activity itself asked
        // with, as the system would after the dialog.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertNull(shadow.getNextStartedActivity());
        // scan with the callback name onScan asks for the camera again, and this grant must start
        // zxing's CaptureActivity.
        js.scan("onScan");
        asked = shadow.getLastRequestedPermission();
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(CaptureActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
