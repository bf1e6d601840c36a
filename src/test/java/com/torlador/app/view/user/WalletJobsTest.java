/*
 * Four wallet tests started from the Me tab through AppHost commands. A coupon code is refused
 * empty, redeemed once, then refused the second time. An unused coupon's product list and the
 * balance records are counted. A gift card is bound after an empty try and a wrong password, then
 * its balance is read from the server and its row is checked as bound. Tests that change member
 * data sign in with their own phone numbers, and the two that only read pass null.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Js;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.user.bean.CardPswBean;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's wallet: a coupon code redeemed once, an unused coupon's products, the balance records, a gift card bound by number and password. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    private void meTab(String phone) throws Exception {
        app = TestShop.signedInOnMeTab(phone);
    }

    /**
     * Text of the latest dialog's standard message view; if no dialog was shown, getLatestDialog
     * is null and this throws NullPointerException.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void couponCodeAddsItsCouponOnce() throws Exception {
        meTab("13700002701");
        app.command("click youhui_btn");
        // Clicking login with the field still empty gives the invalid-code toast.
        app.command("click login");
        assertEquals("请输入正确的优惠码", ShadowToast.getTextOfLatestToast());
        app.command("type couponEt FRESH10");
        app.command("click login");
        // The first redeem of FRESH10 answers in a dialog naming the coupon it added.
        assertEquals("兑换成功：满 49 减 10", message());
        // Closes that dialog by its button text before opening the coupon page again.
        app.command("click \"确定\"");
        app.command("click youhui_btn");
        app.command("type couponEt FRESH10");
        app.command("click login");
        // The same code a second time is refused in a dialog, so each member redeems it once.
        assertEquals("该优惠码已兑换", message());
    }

    @Test
    public void unusedCouponListsTheProductsItIsFor() throws Exception {
        meTab(null);
        app.command("click coupon_lt");
        ListView coupons = app.current().findViewById(R.id.coupon_listview);
        // The member starts with three coupons, and the one at index 1 lists four products.
        TestShop.idleUntil(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 3);
        app.command("click coupon_item_box 1"); // 水果满 30 减 5
        RecyclerView products = app.current().findViewById(R.id.recyclerView);
        TestShop.idleUntil(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 4);
    }

    @Test
    public void balanceRecordsAreTheMembersOwn() throws Exception {
        meTab(null);
        app.command("click balance_lt");
        RecyclerView rows = app.current().findViewById(R.id.recyclerView);
        // After two rows arrive, the list is measured and laid out at 1080 by 1920 by hand so that
        // getChildAt(0) has a laid-out row to read.
        TestShop.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("+28.50", ((TextView) rows.getChildAt(0).findViewById(R.id.change)).getText().toString());
    }

    @Test
    public void giftCardBindsByNumberAndPassword() throws Exception {
        meTab("13700002702");
        app.command("click red_free_lt");
        ActiveActivity page = (ActiveActivity) app.current();
        // Js wraps the page and its WebView; exchangeGiftCard brings up the binding screen, which
        // wait lets settle.
        Js js = new Js(page, (WebView) page.findViewById(R.id.webView));
        js.exchangeGiftCard();
        app.command("wait");
        app.command("click bind_btn");
        // Binding with both fields empty is refused with a toast.
        assertEquals("卡号和卡密不能为空", ShadowToast.getTextOfLatestToast());
        app.command("type card_num 8800000002");
        app.command("type card_password 111111");
        app.command("click bind_btn");
        // Card 8800000002 with password 111111 is refused as a wrong number or password.
        assertEquals("卡号或卡密错误", ShadowToast.getTextOfLatestToast());
        // Only the password is typed again; the card number stays as entered.
        app.command("type card_password 246802");
        app.command("click bind_btn");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        Answer balance = new Answer();
        Request.getInstance().loadCardBalance(page, balance);
        // After binding, the card balance read from the server is 50.0.
        assertEquals(50.0, new JSONObject(balance.await().body).getDouble("data"), 0.001);
        js.exchangeGiftCard();
        app.command("wait");
        // see lists the member's cards: exactly one, marked 已绑定.
        app.command("click see");
        ListView cards = app.current().findViewById(R.id.listView);
        TestShop.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        assertEquals("已绑定", ((CardPswBean.DataBean) cards.getAdapter().getItem(0)).getStatusName());
    }
}
