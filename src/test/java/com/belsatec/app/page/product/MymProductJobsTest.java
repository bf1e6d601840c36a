/*
 * Covers three product-area pages, each opened through opened. opened lets the page's static open
 * method start an intent from a plain host activity and then builds the page from that intent. The
 * first test clears the session and sees add to cart refused. It then signs in by one-key login,
 * saves the token in MymSession and taps again. The other two tests wait for their lists to load
 * and count the rows.
 */
package com.belsatec.app.page.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.belsatec.app.net.MymSession;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.net.Request;
import java.util.Arrays;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The belsatec product page's add to cart, its filtered reviews and the stores that carry the product. */
@RunWith(RobolectricTestRunner.class)
public class MymProductJobsTest {
    static {
        TestShop.start();
    }

    @Test
    public void addToCartNeedsASignInThenFillsTheCart() throws Exception {
        MymSession.clearLoginData();
        // Product 1101 is opened with the two "0" arguments as given; the content view turns
        // visible once the product has loaded, and the button is tapped only after that.
        Activity page = opened(MymProductDetailActivity.class, host -> MymProductDetailActivity.open(host, "1101", "0", "0"));
        TestShop.idleUntil(() -> page.findViewById(R.id.mym_product_content).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.mym_product_add_cart).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Answer login = new Answer();
        Request.getInstance().oneKeyLogin(RuntimeEnvironment.getApplication(), "onekey-13700001914", "", 1, login);
        // Saves the returned token, so that the same page, still open, sees a signed-in member on
        // its next tap.
        MymSession.save(new JSONObject(login.await().body).getJSONObject("data").getString("token"), "", "0", true);
        page.findViewById(R.id.mym_product_add_cart).performClick();
        // The add is asynchronous, so the test waits for the success toast instead of reading the
        // latest toast once.
        TestShop.idleUntil(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reviewsFilterByPhotos() throws Exception {
        Activity page = opened(MymCommentListActivity.class, host -> MymCommentListActivity.open(host, "1001", "0"));
        RecyclerView list = page.findViewById(R.id.mym_comment_list);
        TestShop.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        ViewGroup filters = page.findViewById(R.id.mym_comment_filters);
        // The filter at index 4 cuts the two reviews of product 1001 down to one.
        filters.getChildAt(4).performClick();
        TestShop.idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void storesAreThoseCarryingTheProduct() throws Exception {
        // The location string and the one-element lists are passed as given; the list shows one
        // store for product 1002.
        Activity page = opened(MymStoreListActivity.class, host -> MymStoreListActivity.open(host, "1002", "0", "",
                "36.66,117.1", Arrays.asList(1), Arrays.asList("门店")));
        RecyclerView list = page.findViewById(R.id.mym_store_list_items);
        TestShop.idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    private static <T extends Activity> T opened(Class<T> type, Consumer<Activity> open) {
        // A plain Activity set up only to start the intent; getNextStartedActivity takes what it
        // launched, so the page is built from exactly what open produced.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        open.accept(host);
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
