/*
 * Pays for a two-line belsatec order with balance, then opens its detail and the after-sales hub.
 * The first line is applied for through the refund form: each required choice is made from a list,
 * after one submit is refused. The hub is then opened again to check the line's new state. label()
 * reads each line's after-sales button by index.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Str2MD5;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The after-sales hub of a paid belsatec order (from its detail's 退款/售后): a line applied for, then its record opened from the hub. */
@RunWith(RobolectricTestRunner.class)
public class MymAfterSalesHubTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        app.close();
    }

    /**
     * Reads the after-sales button text of line n in the current activity.
     */
    private String label(int n) {
        return ((TextView) AppHost.find(app.current(), "mym_order_product_after_sale", n)).getText().toString();
    }

    @Test
    public void aLineIsAppliedForFromTheHubAndItsRecordOpens() throws Exception {
        app.launch();
        TestShop.mymSignIn(app.current(), "13800000000");
        Answer buy = new Answer();
        Request.getInstance().submitOrder(app.current(), "{\"selfflg\":1,\"balance\":100,\"safePassword\":\"" + Str2MD5.md5("123456")
                + "\",\"shops\":[{\"id\":2101,\"quantity\":2},{\"id\":1001,\"quantity\":1}]}", buy);
        int id = new JSONObject(buy.await().body).getJSONObject("data").getInt("orderid");

        app.command("open com.belsatec.app.page.order.MymOrderDetailActivity orderId=" + id);
        app.command("click mym_order_detail_refund");
        assertEquals(MymOrderAfterSalesActivity.class, app.current().getClass());
        assertEquals("申请售后", label(1));
        app.command("click mym_order_product_after_sale 0");
        // The form's quantity starts at the line's ordered quantity, 2.
        assertEquals("2", ((TextView) app.current().findViewById(R.id.mym_refund_apply_quantity)).getText().toString());
        app.command("click mym_refund_apply_submit");
        // Submitting without an after-sales type must be refused.
        assertEquals("请选择售后类型", ShadowToast.getTextOfLatestToast());
        app.command("click mym_refund_apply_mode");
        app.command("click \"仅退款\"");
        app.command("click mym_refund_apply_reason");
        app.command("click \"配送超时\"");
        app.command("click mym_refund_apply_pay_type");
        app.command("click \"原路返回\"");
        app.command("type mym_refund_apply_person 张三");
        app.command("type mym_refund_apply_phone 13800000000");
        app.command("click mym_refund_apply_submit");

        // A successful submit returns to the order detail.
        assertEquals(MymOrderDetailActivity.class, app.current().getClass());
        app.command("click mym_order_detail_refund");
        assertEquals("售后中", label(0));
        assertEquals("申请售后", label(1));
        app.command("click mym_order_product_after_sale 0");
        // For a line already in after-sales, the button opens its refund record, which starts
        // awaiting the merchant's review.
        assertEquals(MymRefundDetailActivity.class, app.current().getClass());
        assertEquals("待商家审核", ((TextView) app.current().findViewById(R.id.mym_refund_detail_status)).getText().toString());
    }
}
