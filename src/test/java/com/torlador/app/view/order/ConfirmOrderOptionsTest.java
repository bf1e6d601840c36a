/*
 * Tests the order confirmation's options through checkout, which signs a phone in, may claim a
 * coupon and save an address, then puts apples in the cart and opens confirmation. The first test
 * picks a coupon, a slot, a remark and an invoice, then reads the new order back from the server
 * to see them stored. The second replaces the site's delivery slots for its run and restores them
 * in finally. The third checks payable figures with the freight coupon and the balance, then the
 * pay password dialog. field is shared with the other checkout tests to reach a dialog's EditText.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.customView.dialog.DatePickDialog;
import com.torlador.app.customView.dialog.VerPswDialog;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.pay.PaySuccess;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shopserver.TestSite;

/** The order confirmation's options: coupon, delivery slot, remark, invoice, and balance with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderOptionsTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        System.clearProperty("device.phone");
        app.close();
    }

    /** Signs the number in from the Me tab, lets the member claim a coupon and add an address, puts apples in the cart and checks out. */
    private void checkout(String phone, int coupon, int apples) throws Exception {
        // The phone property and the reset of token and LOGIN let meSignIn sign this number in
        // from a signed-out start; with isUseGiftCard off, no card balance comes off the payable.
        System.setProperty("device.phone", phone);
        app.launch();
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().put("isUseGiftCard", false);
        TestShop.meSignIn(app);
        // With coupon 0, no coupon is claimed and no address saved, so the member's own coupons
        // and addresses are used as they are.
        if (coupon > 0) {
            Answer claim = new Answer();
            Request.getInstance().getProdDetailsCoupon(app.current(), coupon, claim);
            claim.await();
            Answer address = new Answer();
            Request.getInstance().saveAddress(app.current(), "家", "李四", phone, "花园路 1 号", "济南市", "山东省", "0", -1, 36.67, 117.12, address);
            address.await();
        }
        Answer add = new Answer();
        // Item 1001, with the quantity passed as a string.
        Request.getInstance().addShoppingCart(app.current(), 1001, String.valueOf(apples), add);
        add.await();
        // Ends on the confirmation screen with its evaluate guide closed.
        for (String c : new String[]{"click footer_bar_cart_button", "click cart_check_btn", "click confirm_btn", "click closeEvaluateGuide"}) {
            app.command(c);
        }
    }

    /**
     * The payable as shown, a two-decimal string such as "39.60".
     */
    private String payable() {
        return ((TextView) app.current().findViewById(R.id.confirm_order_details_payables)).getText().toString();
    }

    @Test
    public void couponSlotRemarkAndInvoiceGoIntoTheOrder() throws Exception {
        // Phone 13620200301 claims coupon 2 and puts four apples in the cart.
        checkout("13620200301", 2, 4);
        // back from the coupons, the screen's 下单提示 shows again
        for (String c : new String[]{"click confirm_order_coupon_box", "click coupon_list 0", "click confirm_use_coupon_btn", "click confirm_btn"}) {
            app.command(c);
        }
        // four apples at 9.90 and the freight, less the fruit coupon
        assertEquals("39.60", payable());
        // plain goods: one time row, and the first 提交订单 opens the day's slots (今日 and its three, then 明日's first)
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.time_box).getVisibility());
        app.command("click confirm_order_details_submit");
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickDialog);
        for (String c : new String[]{"click time123 5", "click confirm_btn", "click confirm_btn"}) app.command(c);
        assertEquals("明日09:00 - 12:00", ((TextView) app.current().findViewById(R.id.confirm_order_time_section)).getText().toString());
        // The stored remark is the typed text followed by the texts of quick phrases one and
        // three. The invoice steps turn the invoice on, switch the class radio off and back on,
        // and save with no name, which is refused.
        for (String c : new String[]{"click remark_btn", "type input 放门口", "click one", "click three", "click confirm",
                "click confirm_order_invoice_box", "click invoice_acitve", "click invoice_class", "click invoice_unacitve",
                "click invoice_acitve", "click invoice_save"}) app.command(c);
        assertEquals("请填写完整的发票信息", ShadowToast.getTextOfLatestToast());
        // With a personal name typed the invoice saves, and submitting opens Pay for the new
        // order.
        for (String c : new String[]{"type invoice_personal_text 李四", "click invoice_save", "click confirm_btn", "click confirm_order_details_submit"}) {
            app.command(c);
        }
        assertEquals(Pay.class, app.current().getClass());
        Answer detail = new Answer();
        // The order id comes from Pay's intent; a direct Request reads back what the order stored.
        Request.getInstance().getOrderDetails(app.current(), app.current().getIntent().getIntExtra("orderid", 0), detail);
        JSONObject order = new JSONObject(detail.await().body).getJSONObject("data");
        // Delivery is stored as a dated range; with tomorrow formatted as d, the first 明日 slot
        // becomes "d 09:00 - d 12:00".
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        assertEquals(day + " 09:00 - " + day + " 12:00", order.getString("delivery"));
        assertEquals("放门口送货前电话联系放外卖柜边上即可", order.getString("remark"));
        assertEquals("李四", order.getJSONObject("invoice").getString("companyname"));
        assertEquals("商品类别", order.getJSONObject("invoice").getString("propertyname")); // the class radio still shown
    }

    @Test
    public void aClosedSlotCannotBePicked() throws Exception {
        // a slot from midnight has closed today at any hour; tomorrow's is open
        JsonElement slots = TestSite.set(HostServer.server(), "deliverTimers", JsonParser.parseString("[{\"detime\": \"00:00-23:59\", \"dedesc\": \"全天\"}]"));
        try {
            checkout("13800000000", 0, 1);
            // The row's current text is kept, to show that picking a closed slot leaves it
            // unchanged.
            String row = ((TextView) app.current().findViewById(R.id.confirm_order_time_section)).getText().toString();
            app.command("click confirm_order_details_submit");
            // The first view found under free in the picker shows 已截单 for today's closed slot.
            assertEquals("已截单", ((TextView) AppHost.find(app.current(), "free", 0)).getText().toString());
            // Slot 1, today's only slot, then confirm: the row must keep its earlier text.
            for (String c : new String[]{"click time123 1", "click confirm_btn"}) app.command(c);
            assertEquals(row, ((TextView) app.current().findViewById(R.id.confirm_order_time_section)).getText().toString());
        } finally {
            TestSite.set(HostServer.server(), "deliverTimers", slots);
        }
    }

    @Test
    public void balanceIsSpentOnlyWithThePayPassword() throws Exception {
        // The seeded member, with one apple and no coupon claimed.
        checkout("13800000000", 0, 1);
        app.command("click fright_switch"); // the member's freight coupon takes the freight off
        assertEquals("9.90", payable());
        // Turned off again, so the freight is charged in the balance checks below.
        app.command("click fright_switch");
        app.command("click balance_switch");
        assertEquals("0.00", payable());
        // 商品金额 stays the goods' price (not the original 15.80); the freight is charged, so no figure is struck beside it
        assertEquals("¥9.90", ((TextView) app.current().findViewById(R.id.confirm_order_total)).getText().toString());
        assertEquals("", ((TextView) app.current().findViewById(R.id.freight_free_amount)).getText().toString());
        // Submit, slot 5, two confirms, submit: with the balance in use, the second submit asks
        // for the pay password instead of opening Pay.
        for (String c : new String[]{"click confirm_order_details_submit", "click time123 5", "click confirm_btn", "click confirm_btn",
                "click confirm_order_details_submit"}) app.command(c);
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VerPswDialog);
        EditText input = field(dialog.getWindow().getDecorView());
        // No confirm is clicked: setting the text and waiting is enough for the password check,
        // wrong first and then right.
        input.setText("111111");
        app.command("wait");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        input.setText("123456");
        app.command("wait");
        assertEquals(PaySuccess.class, app.current().getClass());
    }

    /**
     * Depth-first search for the first EditText in v's tree: v itself if it is one, or else each
     * child in order. It returns null if none is found. A view that is not a ViewGroup ends the
     * loop at once.
     */
    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
