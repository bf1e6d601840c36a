/*
 * Tests rewards reached from the Me tab. meTab signs in with the given phone and then runs each
 * command on the host. The tests cover a points coupon bought after the daily sign-in, a coupon
 * claimed from its detail link, the invite posters, and the invite QR request read back from the
 * MYM log tag. page(), count() and shows() check the current window's view tree.
 */
package com.belsatec.app.page.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.TestShop;
import com.torlador.app.common.Common;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The member hub's coupons bought with points (after the daily sign-in), a coupon's detail page claimed once, the invite posters
 *  and the invite QR code of the member. */
@RunWith(RobolectricTestRunner.class)
public class MemberRewardsJobsTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        System.clearProperty("device.phone");
        OfflinePayOrderTest.signOut(app);
    }

    /**
     * The commands run in order, so each must leave the app on the screen the next one expects.
     */
    private void meTab(String phone, String... then) throws Exception {
        app = TestShop.signedInOnMeTab(phone);
        for (String c : then) app.command(c);
    }

    @Test
    public void pointCouponIsBoughtWithTheSignInPoints() throws Exception {
        // With no points yet, the 5-point coupon must be refused; the toast comes after a request,
        // so the test waits for it.
        meTab("13700002712", "click myGridView 5", "click \"兑换\"", "click \"确认领取(5积分)\"");
        TestShop.idleUntil(() -> ShadowToast.showedToast("积分不足"));
        app.command("back");
        // Signing in first gives the member points to spend, and spending 5 of them leaves the
        // page showing 0.
        app.command("click \"立即签到领积分\"");
        app.command("click \"兑换\"");
        app.command("click \"确认领取(5积分)\"");
        app.command("wait");
        assertTrue(shows(page(), "0 积分"));
        assertTrue(shows(page(), "已兑换"));
        app.command("click \"积分明细  ›\"");
        assertTrue(shows(page(), "兑换满 20 减 3"));
    }

    @Test
    public void couponDetailLinkClaimsTheCouponOnce() throws Exception {
        meTab("13700002713");
        // A coupon detail path with id 2 must open the coupon detail activity.
        Common.Link(app.current(), "/packageE/pages/coupondetail/coupondetail?id=2", "0");
        app.command("wait");
        assertEquals(MymCouponDetailActivity.class, app.current().getClass());
        assertTrue(shows(page(), "部分商品可用"));
        assertTrue(shows(page(), "订单满30.00元可用"));
        app.command("click coupon_claim");
        // Confirms the first claim; the second claim must be answered with the already-claimed
        // toast.
        app.command("click \"确定\"");
        app.command("click coupon_claim");
        TestShop.idleUntil(() -> ShadowToast.showedToast("您已领取过该券"));
    }

    @Test
    public void invitePostersAreTheInviteThemes() throws Exception {
        meTab("13700002714", "click myGridView 3", "click invite_poster");
        // Posters load asynchronously; the test waits until both save buttons are shown.
        TestShop.idleUntil(() -> count(page(), "保存海报") == 2);
        app.command("click \"保存海报\"");
        TestShop.idleUntil(() -> ShadowToast.showedToast("海报正在保存"));
    }

    @Test
    public void inviteQrCodeIsAskedForTheMember() throws Exception {
        meTab("13700002717", "click myGridView 3");
        // The logged request must carry the member id stored in SPUtils; the trailing "&" keeps a
        // longer id that starts with the same digits from matching.
        String asked = "/CommunityStore/GetShareAppletCode?recommendid=" + SPUtils.getInstance().get("memberid", 0) + "&";
        TestShop.idleUntil(() -> ShadowLog.getLogsForTag("MYM").stream().anyMatch(log -> log.msg.contains(asked)));
    }

    private View page() {
        return app.current().getWindow().getDecorView();
    }

    /**
     * Counts the TextViews whose whole text equals text, one for each match.
     */
    private static int count(View view, String text) {
        int n = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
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
