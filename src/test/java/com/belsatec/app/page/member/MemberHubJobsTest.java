/*
 * Tests pages of the member hub. Each starts from TestShop.signedInOnMeTab with a phone, or null,
 * and the commands that reach the page under test. Each rejected input is checked by its toast
 * before the valid one. field() and shows() search the current window's view tree by type and by
 * exact text. After each test the phone property is cleared and OfflinePayOrderTest.signOut ends
 * the session of app.
 */
package com.belsatec.app.page.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestCodes;

/** The Me tab's member hub: recharge (the amount checks, a gift card topping the balance up behind the image code, the capital records), the invite records, the daily sign-in and coupon codes. */
@RunWith(RobolectricTestRunner.class)
public class MemberHubJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void giftCardTopsUpTheBalanceShownInTheRecords() throws Exception {
        // Grid item 4 opens recharge, and submitting with no amount chosen must be refused.
        app = TestShop.signedInOnMeTab("13700002703", "click myGridView 4", "click charge_submit");
        assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());
        app.command("click charge_other");
        // A custom amount of 5 is below the 10.0 minimum.
        app.command("type charge_custom 5");
        app.command("click charge_submit");
        assertEquals("充值金额不能低于10.0元", ShadowToast.getTextOfLatestToast());
        app.command("click account_gift");
        app.command("type gift_card 8800000001");
        app.command("type gift_password 135790");
        // A wrong image code "1" must be refused before the real one is tried.
        app.command("type gift_code 1");
        app.command("click gift_bind");
        assertEquals("图形码错误", ShadowToast.getTextOfLatestToast());
        // The right code is the latest image code the test server issued.
        app.command("type gift_code " + TestCodes.latestImageCode(HostServer.server()));
        app.command("click gift_bind");
        // wait lets the bind request finish before its toast is read.
        app.command("wait");
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // The balance shows 100.00, and the capital records then list the same +100.00.
        assertEquals("¥ 100.00", ((TextView) app.current().findViewById(R.id.account_balance)).getText().toString());
        app.command("click account_details");
        assertTrue(shows(app.current().getWindow().getDecorView(), "+100.00"));
    }

    @Test
    public void inviteRecordsListTheSeasonsAndTheirFriends() throws Exception {
        // No phone is passed here; the invite records must list a season and the count 2.
        app = TestShop.signedInOnMeTab(null, "click myGridView 3", "click invite_records");
        assertTrue(shows(app.current().getWindow().getDecorView(), "冬季邀请季"));
        // shows() needs exact equality, so "2" must be a whole text view, not part of a longer
        // text.
        assertTrue(shows(app.current().getWindow().getDecorView(), "2"));
        app.command("click \"查看\"");
        assertTrue(shows(app.current().getWindow().getDecorView(), "139****0012"));
    }

    @Test
    public void dailySignInAddsPointsOnceADay() throws Exception {
        // Points go from 0 to 5 after one sign-in, the button's text gives way to the
        // already-signed message, and the points detail lists the entry.
        app = TestShop.signedInOnMeTab("13700002705", "click myGridView 5");
        assertTrue(shows(app.current().getWindow().getDecorView(), "0 积分"));
        app.command("click \"立即签到领积分\"");
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(app.current().getWindow().getDecorView(), "5 积分"));
        assertTrue(shows(app.current().getWindow().getDecorView(), "今日已签到，明天再来吧"));
        app.command("click \"积分明细  ›\"");
        assertTrue(shows(app.current().getWindow().getDecorView(), "每日签到"));
        assertTrue(shows(app.current().getWindow().getDecorView(), "+5"));
    }

    @Test
    public void couponCodeJoinsTheCouponList() throws Exception {
        // Submitting with an empty code field must be refused.
        app = TestShop.signedInOnMeTab("13700002706", "click myGridView 1", "click \"兑换券\"", "click \"立即兑换\"");
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        field(app.current().getWindow().getDecorView()).setText("FRUIT5");
        app.command("click \"立即兑换\"");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(app.current().getWindow().getDecorView(), "水果满 30 减 5"));
        // Redeeming the same code a second time must be refused.
        app.command("click \"兑换券\"");
        field(app.current().getWindow().getDecorView()).setText("FRUIT5");
        app.command("click \"立即兑换\"");
        assertEquals("该优惠码已兑换", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first EditText found depth-first, or null; the loop condition also stops the
     * walk at non-ViewGroup views.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * True only when some TextView's whole text equals text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
