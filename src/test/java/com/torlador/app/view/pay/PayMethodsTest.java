/*
 * Covers further cashier routes: a WeChat response delivered through the SDK's message channel,
 * the bank H5 page shown when no bank app is installed, and two SDK methods that only create
 * trades. Pay.tradeNo, a static field of Pay, carries the current trade between the cashier and
 * TestBank.paid, so each test marks as paid exactly the trade the cashier just started. The last
 * test also reads the method list and asks the server whether the order can still be paid.
 */
package com.torlador.app.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.order.OfflinePayOrderTest;
import com.torlador.app.view.order.OrderDetails;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestBank;

/** WeChat's return, ABC's H5 bank page and the ICBC and NBCB SDKs: unpaid unless the bank says paid; no phone wallet, no device pay. */
@RunWith(RobolectricTestRunner.class)
public class PayMethodsTest {
    static {
        // Runs once when the class loads, before any test.
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        // Runs after every test on the session that test left in app.
        OfflinePayOrderTest.signOut(app);
    }

    @Test
    public void weChatsReturnIsCheckedWithTheServer() throws Exception {
        app = OfflinePayOrderTest.scan("13700002171", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        app.command("click box 0");
        app.command("click confirm_pay_btn"); // no WeChat on this device: nothing opens
        // The cancel is sent before any trade is paid, so the first check must find the order
        // unpaid.
        weChatReturns(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(ShadowToast.showedToast("支付已取消"));
        assertEquals(Pay.class, app.current().getClass()); // the server: 尚未支付, the check dialog
        // Kept so a later assertion can see this same dialog closed after the paid response.
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());

        // Pay.tradeNo is the trade the confirm tap created, so the bank marks exactly that trade
        // paid.
        TestBank.paid(HostServer.server(), Pay.tradeNo);
        // An OK response now meets a paid trade on the server, which moves the flow to PaySuccess
        // and closes the check dialog.
        weChatReturns(BaseResp.ErrCode.ERR_OK);
        assertEquals(PaySuccess.class, app.current().getClass());
        assertEquals("微信支付：", ((TextView) app.current().findViewById(R.id.pay_method)).getText().toString());
        assertFalse(checking.isShowing());
    }

    /** WeChat hands its answer back to the app's pay entry screen, through the SDK's messaging. */
    private void weChatReturns(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, errCode among them, into the bundle the SDK
        // delivers.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addresses the message to the app's WXPayEntryActivity by package and class name.
        args.targetPkgName = "com.torlador.app";
        args.targetClassName = "com.torlador.app.wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Sent from the current activity; the wait lets the entry screen and its server check
        // finish before the caller asserts.
        MMessageActV2.send(app.current(), args);
        app.command("wait");
    }

    @Test
    public void abcsBankPageFindsTheOrderUnpaid() throws Exception {
        app = OfflinePayOrderTest.scan("13700002172", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        app.command("click box 3");
        app.command("click confirm_pay_btn");
        app.command("click confirm_btn"); // no ABC app: its H5 page
        GhPayActivity page = (GhPayActivity) app.current();
        // The inner Js object needs its enclosing page (page.new) and calls the bridge method as
        // the page's script would on leaving, passing the current trade.
        page.new Js(page).payicbc(Pay.tradeNo); // the bank page, on leaving
        app.command("wait");
        // No payment was recorded, so the flow ends on the order's details with the unpaid toast.
        assertEquals(OrderDetails.class, app.current().getClass());
        assertTrue(ShadowToast.showedToast("尚未支付"));
    }

    /** Leaving the paid page by back returns to the cashier, whose check asks for the page's own trade. */
    @Test
    public void abcsBankPageLeftByBackChecksItsOwnTrade() throws Exception {
        app = OfflinePayOrderTest.scan("13700002174", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        app.command("click box 3");
        app.command("click confirm_pay_btn");
        app.command("click confirm_btn"); // no ABC app: its H5 page
        // Paid before leaving, so the back press triggers the cashier's check for this page's
        // trade, which finds it paid.
        TestBank.paid(HostServer.server(), Pay.tradeNo);
        app.command("back");
        assertEquals(PaySuccess.class, app.current().getClass());
    }

    @Test
    public void icbcAndNbcbGetATradeAndLeaveTheOrderUnpaidAndNoWalletHidesDevicePay() throws Exception {
        app = OfflinePayOrderTest.scan("13700002173", OfflinePayOrderTest.CODE);
        app.command("click confirm_order_details_submit");
        Pay pay = (Pay) app.current();
        RecyclerView methods = pay.findViewById(R.id.recyclerView);
        // Ten pay methods in all; position 9 is the last.
        assertEquals(10, methods.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list scrolls
        // to the last one and the wait lets layout run.
        methods.scrollToPosition(9);
        app.command("wait");
        // GONE hides the last method's check box, so that method cannot be chosen on this device.
        assertEquals(View.GONE, methods.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.box).getVisibility());

        app.command("click box 2");
        app.command("click confirm_pay_btn");
        // The trade SPUtils stored under tradeNo for box 2; the empty default would fail the
        // prefix check if none was saved.
        String icbc = (String) SPUtils.getInstance().get("tradeNo", "");
        assertTrue(icbc, icbc.startsWith("P"));
        app.command("click box 4");
        app.command("click confirm_pay_btn");
        // Box 4 gets a trade of its own: Pay.tradeNo also starts with P but differs from box 2's.
        assertTrue(Pay.tradeNo, Pay.tradeNo.startsWith("P") && !Pay.tradeNo.equals(icbc));
        Answer a = new Answer();
        Request.getInstance().canGotoPay(RuntimeEnvironment.getApplication(), pay.getIntent().getExtras().getInt("orderid"), a);
        // canGotoPay answers 0 while the order is unpaid (PayTest sees it turn to 1 after
        // payment), so creating two trades left the order payable.
        assertEquals(0, a.await().code);
    }
}
