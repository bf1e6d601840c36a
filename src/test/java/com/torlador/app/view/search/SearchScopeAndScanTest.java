/*
 * Tests that SearchResultActivity can list products by scope instead of keyword: a discount id, a
 * held coupon id or a coupon template id. It also covers the same discount search started from a
 * web page through Js.pushGoodsSearch. count builds the result screen from whatever intent it is
 * given and returns the adapter's item count. The scan test drives SearchActivity's scan button
 * through scan, which answers with a CaptureActivity result carrying the code. A known code must
 * end in the product dialog and an unknown one in NotFoundActivity.
 */
package com.torlador.app.view.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.Js;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.user.NotFoundActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The result screen lists a discount's (also from a web page) or a coupon's products; a scanned bar code opens its product. */
@RunWith(RobolectricTestRunner.class)
public class SearchScopeAndScanTest {
    static {
        TestShop.start();
    }

    @Test
    public void discountAndCouponListTheirProducts() throws Exception {
        // the limit discount's two products; the fruit coupon (id 2), held or by its template, the four fruits
        assertEquals(2, count(new Intent().putExtra("discountId", "1")));
        // couponid goes in as a String and couponTemplateId as an int extra. Both are expected to
        // give the same four products.
        assertEquals(4, count(new Intent().putExtra("isCoupon", true).putExtra("couponid", "2")));
        assertEquals(4, count(new Intent().putExtra("isCoupon", true).putExtra("couponTemplateId", 2)));
    }

    @Test
    public void aWebPagesDiscountListsItsProducts() throws Exception {
        ActiveActivity page = Robolectric.buildActivity(ActiveActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActiveActivity.class)
                .putExtra("activeUrl", "http://127.0.0.1:1/h5/active")).setup().get();
        // The bridge call for discount "2" starts the result screen from the page. That started
        // intent, with the page's extras, is what count receives next.
        new Js(page, (WebView) page.findViewById(R.id.webView)).pushGoodsSearch("2");
        // the full-reduction discount's six products, of the shop's ten
        assertEquals(6, count(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void scannedBarCodeOpensItsProductAndAnUnknownOneNotFound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        scan(search, "6901234521013");
        // A known code is expected to open the product sheet, found by the fragment tag "dialog".
        TestShop.idleUntil(() -> search.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        scan(search, "6900000000000");
        TestShop.idleUntil(() -> {
            // peekNextStartedActivity leaves the intent queued, so the predicate can be polled
            // repeatedly without consuming it.
            Intent next = shadowOf(search).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(NotFoundActivity.class.getName());
        });
    }

    /** Taps scan; the scanner stand-in reads the code and answers the search screen. */
    private static void scan(SearchActivity search, String code) {
        search.findViewById(R.id.scan).performClick();
        // Takes the intent the scan button started for a result, and checks it targets
        // CaptureActivity before running that screen.
        Intent started = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // The code is put on the capture's own intent as EXTRA_SCAN_RESULT. The capture is then
        // built and set up, and it sets its result intent from that.
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
                started.putExtra(CaptureActivity.EXTRA_SCAN_RESULT, code)).setup();
        // The original request intent is handed back so Robolectric can match the pending request.
        // The result code is RESULT_OK whatever code the capture itself set.
        shadowOf(search).receiveResult(started, Activity.RESULT_OK, shadowOf(capture.get()).getResultIntent());
    }

    private static int count(Intent intent) throws Exception {
        // setClass overwrites any component already on the intent. Blank intents and the page's
        // intent both land on SearchResultActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The wait needs an adapter with at least one item, so count suits only scopes that have
        // products.
        TestShop.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }
}
