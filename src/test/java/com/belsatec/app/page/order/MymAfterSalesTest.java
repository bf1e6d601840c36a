/*
 * Runs the after-sales flow against the shop that TestShop starts once in the static block. Each
 * test signs in on the me tab into the shared app field. It then moves through the records list,
 * the apply form and a record's detail, using AppHost commands and direct calls on the activities,
 * and clear signs that app out afterwards. The first test builds an application through the form's
 * own checks. The second creates one straight through Request and then works on its record, and
 * both read the results back from views, toasts or the server.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.constant.Constant;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.view.order.OfflinePayOrderTest;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The belsatec after-sales of the seeded member's orders 911 (paid) and 912 (delivered) in data.json: an application with a
 * photo, the records list, a record's message, edit and cancel. The form is opened as the hub opens it (the hub itself:
 * MymAfterSalesHubTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MymAfterSalesTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    /**
     * Launches a new AppHost, goes home and taps the me tab's login button; the rest of each test
     * runs on this signed-in app, and clear signs out the same one.
     */
    private void signedIn() throws Exception {
        app = new AppHost();
        app.launch();
        TestShop.home(app);
        app.command("click footer_bar_me_button");
        app.command("click me_login_button");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The values of a record's information rows, each followed by ';'. */
    private static String info(Activity detail) {
        // Starting with ';' puts a separator on both sides of every value, so a contains check for
        // ";a;b;" matches whole rows only and not the tail of a longer value.
        StringBuilder out = new StringBuilder(";");
        ViewGroup rows = detail.findViewById(R.id.mym_refund_detail_info);
        for (int i = 0; i < rows.getChildCount(); i++) out.append(((TextView) rows.getChildAt(i).findViewById(R.id.refund_value)).getText()).append(';');
        return out.toString();
    }

    @Test
    public void afterSaleAppliedWithAPhotoIsListed() throws Exception {
        signedIn();
        app.command("open com.belsatec.app.page.order.MymRefundListActivity orderId=911");
        // Before any application exists, the list shows its empty view.
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.mym_refund_empty).getVisibility());
        // Opens the form as the hub does, for order 911 and item 91101; the form starts at
        // quantity 3, as checked below.
        MymRefundApplyActivity.open(app.current(), "911", 91101, -1);
        app.command("wait");
        MymRefundApplyActivity apply = (MymRefundApplyActivity) app.current();
        assertEquals("3", text(apply, R.id.mym_refund_apply_quantity));
        app.command("click mym_refund_apply_submit");
        // Submitting before a type is chosen is refused with a toast, and the form stays open.
        assertEquals("请选择售后类型", ShadowToast.getTextOfLatestToast());
        app.command("click mym_refund_apply_mode");
        app.command("click \"退货退款\"");
        app.command("click mym_refund_apply_reason");
        app.command("click \"商品质量问题\"");
        app.command("click mym_refund_apply_pay_type");
        app.command("click \"原路返回\"");
        app.command("click mym_refund_apply_return_type");
        app.command("click \"快递寄回\"");
        // One tap on minus lowers the quantity from 3 to 2, and the refund amount shown then is
        // 25.60.
        app.command("click mym_refund_apply_minus");
        assertEquals("25.60", text(apply, R.id.mym_refund_apply_amount));
        File photo = File.createTempFile("proof", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1});
        // Hands the form the chooser's result directly, with request code 8301 and a file URI to a
        // small temporary PNG; after the wait, the images row holds one thumbnail.
        apply.onActivityResult(8301, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.command("wait");
        assertEquals(1, ((ViewGroup) apply.findViewById(R.id.mym_refund_apply_images)).getChildCount());
        app.command("click mym_refund_apply_submit");
        // A complete submit finishes the form.
        assertEquals(true, apply.isFinishing());

        // Opening the list again loads it anew, now with one record awaiting review, together with
        // its trade and refund amounts.
        app.command("open com.belsatec.app.page.order.MymRefundListActivity orderId=911");
        RecyclerView list = app.current().findViewById(R.id.mym_refund_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("待商家审核", ((TextView) AppHost.find(app.current(), "mym_refund_status", 0)).getText().toString());
        assertEquals("交易金额：¥45.40    退款金额：¥25.60", ((TextView) AppHost.find(app.current(), "mym_refund_amount", 0)).getText().toString());
    }

    @Test
    public void recordTakesAMessageIsEditedAndCancelled() throws Exception {
        signedIn();
        Answer refund = new Answer();
        // Creates the record through the request layer instead of the form, for item 91201 of
        // order 912 with an empty photo list; a code of 0 is the success the test waits for.
        Request.getInstance().submitApply(RuntimeEnvironment.getApplication(), Constant.SUPPORT_REFUNDS, 91201, "不想要了", "",
                false, false, "1", new ArrayList<>(), refund);
        assertEquals(0, refund.await().code);
        app.command("open com.belsatec.app.page.order.MymRefundListActivity orderId=912");
        // Tapping the first record's status opens its detail, which the rest of the test keeps
        // reading even after edits return to it.
        app.command("click mym_refund_status 0");
        Activity detail = app.current();
        assertEquals("待商家审核", text(detail, R.id.mym_refund_detail_status));
        app.command("click mym_refund_detail_remark");
        // An empty message is refused by an error on the message field, not by a toast.
        app.command("click \"提交\"");
        assertEquals("留言不能为空", String.valueOf(((TextView) AppHost.find(detail, "refund_message", 0)).getError()));
        app.command("type refund_message 请尽快处理");
        app.command("click \"提交\"");
        // The sent message appears as the second remark row.
        assertEquals("请尽快处理", ((TextView) AppHost.find(detail, "refund_remark", 1)).getText().toString());

        app.command("click mym_refund_detail_edit");
        // The edit form asks for a contact person before anything else.
        app.command("click mym_refund_apply_submit");
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        app.command("type mym_refund_apply_person 张三");
        app.command("type mym_refund_apply_phone 13800000000");
        app.command("type mym_refund_apply_amount 10");
        app.command("click mym_refund_apply_submit");
        // After a valid edit the form closes back to the same detail, whose rows now hold the new
        // person, phone and an amount of 10.00.
        assertEquals(detail, app.current());
        assertTrue(info(detail).contains(";张三;13800000000;￥10.00;"));

        app.command("click mym_refund_detail_cancel");
        // Cancelling needs the confirm dialog's button; after it the status reads cancelled and
        // the action row is hidden.
        app.command("click \"确定\"");
        assertEquals("已撤销", text(detail, R.id.mym_refund_detail_status));
        assertEquals(View.GONE, detail.findViewById(R.id.mym_refund_detail_actions).getVisibility());
        Answer left = new Answer();
        // Asks the server how many of item 91201 can still be refunded; after the cancel the count
        // is back to 1.
        Request.getInstance().getCanRefundNum(RuntimeEnvironment.getApplication(), 91201, left);
        assertEquals("1", new JSONObject(left.await().body).getString("data"));
    }
}
