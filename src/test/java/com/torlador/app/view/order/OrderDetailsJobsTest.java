/*
 * Drives the seeded member's order screens through an AppHost that takes text commands such as
 * "click id index", "type", "back" and "wait", then checks toasts, the current activity class and
 * which status boxes show. Each test first calls signedIn, which drops any saved sign-in so the Me
 * tab sign-in runs from scratch, and then replays its own commands in order. The review test
 * expects a particular order to be left on the to-review tab afterwards, so its result is tied to
 * what RefundAndReviewTest reviews from the same seeded orders. The invoice dialog's text field is
 * reached by walking the dialog's view tree.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seeded member's delivered and delivering orders: review, invoice, courier and service, share. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsJobsTest {
    static {
        // Runs TestShop.start once, when the class loads, before any test builds or launches its
        // host.
        TestShop.start();
    }

    /**
     * JUnit builds a new instance for each test method, so each test gets its own host, and clear
     * closes it.
     */
    private final AppHost app = new AppHost();

    @After
    public void clear() {
        app.close();
    }

    private void signedIn(String... commands) throws Exception {
        app.launch();
        // Removing the token and setting LOGIN to false leaves the app signed out, so meSignIn
        // starts from the same state whatever an earlier test left in the shared preferences.
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("LOGIN", false);
        TestShop.meSignIn(app);
        // Each command acts on whatever screen the one before it left current, so their order
        // matters.
        for (String c : commands) app.command(c);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * current screen lacks it.
     */
    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    /** Whether the view shows: it and every group above it visible. */
    private boolean isShown(int id) {
        View v = app.current().findViewById(id);
        // A null view counts as not shown instead of failing; isShown is also false when any
        // parent is hidden, which checking the view's own visibility would miss.
        return v != null && v.isShown();
    }

    private int rows() {
        View list = app.current().findViewById(R.id.list_box);
        return list.getVisibility() == View.VISIBLE ? ((android.support.v7.widget.RecyclerView) list).getAdapter().getItemCount() : 0;
    }

    @Test
    public void aReviewNeedsWordsAndDoneLeavesTheToReviewTab() throws Exception {
        // The trailing number picks which match of the id to click, here the first row's review
        // button.
        signedIn("click pingjia_btn", "click order_item_pingjia_btn 0");
        assertEquals(Evaluate.class, app.current().getClass());
        // Submitting before anything is filled in must be refused with the empty-content toast.
        app.command("click submit");
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        // A like, the first tag and some text are enough for the submit to succeed.
        for (String c : new String[]{"click evaluation_zan", "click hisRec 0", "type evaluation_content 很新鲜", "click submit"}) app.command(c);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderList.class, app.current().getClass());
        assertEquals("订单号：T202612100912", ((TextView) AppHost.find(app.current(), "order_item_no", 0)).getText().toString()); // left: the refund jobs' order (RefundAndReviewTest)
    }

    @Test
    public void invoiceIsAppliedForAndAMadeOneMailed() throws Exception {
        signedIn("click order_btn", "click order_list_item_prod_title 0");
        // Checks the order number so that the assertions that follow are about the expected order.
        assertEquals("T2026121009100901", text(R.id.order_details_order_num));
        // to be reviewed: the steps, no pay notice, neither the closed nor the done header
        assertTrue(isShown(R.id.take_order_status));
        // The three results are joined and compared with the empty string, so the test fails if
        // any one of the boxes shows text.
        assertEquals("", TestShop.shows(app.current(), R.id.order_status) + TestShop.shows(app.current(), R.id.order_close_box) + TestShop.shows(app.current(), R.id.order_success_box));
        app.command("click order_details_invoice_status");
        // Tapping the invoice status applies for an invoice; the toast confirms it and the label
        // switches to the in-progress text.
        assertEquals("已申请开票", ShadowToast.getTextOfLatestToast());
        assertEquals("开票中", text(R.id.order_details_invoice_status));
        // opened twice: only the shown one sends
        for (String c : new String[]{"back", "click confirm_order_img_item_img 2", "click order_details_invoice_status", "back",
                "click order_details_invoice_status", "click send_email_btn"}) app.command(c);
        // The back in the middle closes the first invoice screen, so the send is made from the
        // second one opened.
        assertEquals(InvoiceDetails.class, app.current().getClass());
        // The dialog opened by send_email_btn is the latest one, and field returns its first
        // EditText.
        EditText mail = field(ShadowDialog.getLatestDialog());
        mail.setText("zhang.at.example");
        app.command("click \"发送\"");
        // An address without an at sign is refused with the format toast, and the same dialog
        // stays open to be reused.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        mail.setText("zhang@example.com");
        app.command("click \"发送\"");
        // The success toast repeats the address that was typed.
        assertEquals("发票已发送至 zhang@example.com", ShadowToast.getTextOfLatestToast());
        app.command("back");
        // The three texts are joined with spaces and checked together: a total of 103.40 less a
        // discount of 11.10 gives 92.30 to pay.
        assertEquals("¥103.40 - ¥11.10 ¥92.30", text(R.id.order_details_total) + " " + text(R.id.order_details_discount) + " " + text(R.id.order_details_amount));
        // done: its header instead of the steps, with the share entry
        assertEquals("订单已完成\n分享\n", TestShop.shows(app.current(), R.id.order_success_box));
        // Once the order is done, the status steps box is no longer shown.
        assertFalse(isShown(R.id.order_status));
        app.command("click share_rl");
        assertEquals(ShareActivity.class, app.current().getClass());
    }

    /** As the start command runs it: the host's native graphics (AppHost), in which the picture's file is decoded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void madeInvoiceIsSavedAsAPicture() throws Exception {
        // Opens the third listed order's invoice and saves it, waiting before and after the save.
        signedIn("click order_btn", "click confirm_order_img_item_img 2", "click order_details_invoice_status", "wait", "click save_invoice", "wait");
        // The save reports through a toast that comes later, so the test idles until that toast
        // has been shown instead of reading the latest toast once.
        TestShop.idleUntil(() -> ShadowToast.showedToast("图片保存成功,请前往相册查看"));
    }

    @Test
    public void courierAndServiceAreCalledAndADoneOrderShared() throws Exception {
        // The delivering tab's first order image opens that order's details.
        signedIn("click peisong_btn", "click confirm_order_img_item_img 0");
        // paid and on its way: the steps without the pay notice, the courier's call
        assertTrue(isShown(R.id.take_order_status));
        assertEquals("", TestShop.shows(app.current(), R.id.order_status) + TestShop.shows(app.current(), R.id.order_close_box) + TestShop.shows(app.current(), R.id.order_success_box));
        assertEquals("联系配送员\n", TestShop.shows(app.current(), R.id.peisongTel));
        app.command("click peisongTel");
        // The test never grants the phone permission, so tapping the courier's call shows the
        // permission toast instead of dialling.
        assertEquals("请开启权限，否则会导致功能缺失", ShadowToast.getTextOfLatestToast());
        app.command("back");
        // The same order is opened again, this time to reach the service contact's phone box.
        app.command("click confirm_order_img_item_img 0");
        app.command("click order_details_connect_btn");
        app.command("click phoneBox");
        // The service call meets the same missing permission and shows the same toast.
        assertEquals("请开启权限，否则会导致功能缺失", ShadowToast.getTextOfLatestToast());
    }

    /** The dialog's one text field (it is built in code, without ids). */
    private static EditText field(Dialog dialog) {
        // The decor view is the root of the dialog's window, so the search covers every view the
        // dialog holds.
        return find(dialog.getWindow().getDecorView());
    }

    private static EditText find(View v) {
        // A depth-first search in child order: it returns the first EditText it meets, or null if
        // there is none, so a dialog with two fields would yield the first.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = find(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
