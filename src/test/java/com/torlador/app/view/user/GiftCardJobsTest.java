/*
 * Runs one member through buying and using gift cards under Robolectric. The static block starts
 * the test shop before any test runs. The test first sets the pay password through the SMS code
 * requests. It then buys from the H5 mall through the activity's bridge object, leaves the cashier
 * unpaid, has the test bank mark the trade paid, and checks the card list, the password copy and
 * the binding. The cards helper reopens the list through the mall each time, so the ListView it
 * returns belongs to the screen then on top, and @After clears the device.phone property and signs
 * the host out.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;
import com.jungly.gridpasswordview.GridPasswordView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.view.order.CardOrderConfirm;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.user.bean.CardPswBean;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestBank;
import shopserver.TestSms;

/** Gift cards bought in the H5 mall: the order at the cashier (unpaid), its cards once a test's bank pays, a card's password after the pay password, the card bound to my account. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardJobsTest {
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
    public void boughtCardsShowOncePaidWithTheirPassword() throws Exception {
        app = TestShop.signedInOnMeTab("13700002711");
        Answer sent = new Answer();
        // Requests a code for the number and blocks on the Answer, so TestSms.lastCode below can
        // read it.
        Request.getInstance().findPsw(app.current(), "13700002711", sent);
        sent.await();
        Answer set = new Answer();
        // Sets 246810 as the pay password; later 135790 must be refused and 246810 accepted.
        Request.getInstance().msgValidate(app.current(), TestSms.lastCode(HostServer.server(), "13700002711"), "246810", set);
        set.await();
        app.command("open com.torlador.app.view.user.GiftCard url=" + System.getProperty("shop.server") + "h5/giftcard");
        GiftCard mall = (GiftCard) app.current();
        mall.new JsFun().addSubmit(9001); // the page's 立即购买
        app.command("wait");
        assertEquals(CardOrderConfirm.class, app.current().getClass());
        TextView total = app.current().findViewById(R.id.confirm_order_details_payables);
        // The total arrives asynchronously; one plus click must then double it from 100.00 to
        // 200.00, so two cards are ordered.
        TestShop.idleUntil(() -> "100.00".equals(total.getText().toString()));
        app.command("click plus_btn");
        assertEquals("200.00", total.getText().toString());
        app.command("click confirm_order_details_submit");
        assertEquals(Pay.class, app.current().getClass());
        app.command("click box 1"); // 银联云闪付
        app.command("click confirm_pay_btn");
        // The cancelled payment leaves the order unpaid, so the list opened next must be empty.
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        cards(mall);
        TestShop.idleUntil(() -> ShadowToast.showedToast("没有礼品卡记录"));
        // Pays the trade number Pay kept; the list must then hold the two ordered cards.
        TestBank.paid(HostServer.server(), Pay.tradeNo);
        ListView cards = cards(mall);
        TestShop.idleUntil(() -> cards.getAdapter() != null && cards.getCount() == 2);
        assertEquals("未绑定", ((CardPswBean.DataBean) cards.getAdapter().getItem(0)).getStatusName());
        app.command("click copy_card 0");
        GridPasswordView box = app.current().findViewById(R.id.passwordview); // CardCheckActivity
        box.setPassword("135790");
        TestShop.idleUntil(() -> ShadowToast.showedToast("支付密码错误"));
        box.setPassword("246810");
        TestShop.idleUntil(() -> ShadowToast.showedToast("复制成功"));
        ClipboardManager clip = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().matches("\\d{6}"));
        app.command("wait"); // back on my cards
        app.command("click bind_accoumt 0"); // bind the card to my own account
        app.command("click removeNoProdBtn"); // 继续绑定
        // The dialog's balance, 100.0, equals the price of the one card bound.
        TestShop.idleUntil(() -> "已绑定".equals(((CardPswBean.DataBean) cards.getAdapter().getItem(0)).getStatusName()));
        assertEquals("绑定成功，账户余额100.0元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noProdDialogTitle)).getText().toString());
    }

    /** My cards, as the mall's 兑换 page lists them (查看). */
    private ListView cards(GiftCard mall) throws Exception {
        // Opens the exchange page as the H5 page's bridge would; wait lets that screen start
        // before see is clicked.
        mall.new JsFun().exchangeGiftCard();
        app.command("wait");
        app.command("click see");
        return app.current().findViewById(R.id.listView);
    }
}
