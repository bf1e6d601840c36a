/*
 * Drives the refund and review screens for the seeded member, each reached from a Me tab order
 * button through meTab, which builds a fresh host for every test. A chosen photo is handed back as
 * an activity result built by picked: a temporary file holding PHOTO, wrapped as a single
 * ImageItem under the gallery's result key. Direct Request calls set up a refund or read the
 * server's count of units left to refund, and the review test downloads the uploaded image to
 * compare its bytes. Each test works on different order lines, and OfflinePayOrderTest.signOut
 * clears up after each one.
 */
package com.torlador.app.view.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lzy.imagepicker.bean.ImageItem;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.constant.Constant;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.MyCommentService;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.MyCommentActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Refunds of a paid order's lines and the review of a delivered order, from the Me tab of the seeded
 * member (its paid orders 911 and 913 and delivered order 912 in data.json); each test uses lines of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundAndReviewTest {
    static {
        // Runs TestShop.start once, when the class loads.
        TestShop.start();
    }

    /**
     * The same bytes are written into the picked file and must come back unchanged from the
     * uploaded image's address.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    /**
     * Assigned in meTab, which every test here calls first.
     */
    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    private void meTab(String orders) throws Exception {
        app = new AppHost();
        app.launch();
        TestShop.home(app);
        app.command("click footer_bar_me_button");
        app.command("click me_login_button");
        // The argument is the id of the Me tab's order button to click, such as daipei_btn.
        app.command("click " + orders);
    }

    /** The gallery's answer: one picked photo. */
    /** The colour an Evaluate tag is drawn in now. */
    private static int tagColour(View tag) {
        // getCurrent picks the drawable for the tag's present state, and the default colour of its
        // colour list is read; any background other than a GradientDrawable would throw
        // ClassCastException.
        return ((GradientDrawable) tag.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static Intent picked() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // The temporary file holds PHOTO, and only its path travels in the ImageItem.
        Files.write(file.toPath(), PHOTO);
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // One item in the list under the extra_result_items key makes a single picked photo.
        return new Intent().putExtra("extra_result_items", items);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void refundOfPartOfALineWithAPhoto() throws Exception {
        meTab("daipei_btn");
        app.command("click confirm_order_img_item_img 0");
        assertEquals(OrderDetails.class, app.current().getClass());
        // Index 1 opens the refund application for the order's second line.
        app.command("click refunds_btn 1");
        RefundApplication apply = (RefundApplication) app.current();
        // The count starts at the line's full quantity of 2.
        assertEquals("2", text(apply, R.id.cart_prod_item_num));
        app.command("click submit");
        // Submitting without a reason is refused.
        assertEquals("请选择退款理由", ShadowToast.getTextOfLatestToast());
        app.command("click refund_reson_btn");
        // Opening the reason list and confirming picks its first reason.
        app.command("click \"确定\"");
        // Lowering the count from 2 to 1 makes this a refund of part of the line.
        app.command("click cart_prod_minus_btn");
        // Result code 1004 with the picked intent is handed over as the gallery's answer.
        apply.onActivityResult(RefundApplication.REQUEST_CODE_SELECT, 1004, picked());
        app.command("click submit");
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderDetails.class, app.current().getClass());
        // The line's button now offers to view the refund.
        assertEquals("查看退款", ((TextView) AppHost.find(app.current(), "refunds_btn", 1)).getText().toString());
        Answer left = new Answer();
        Request.getInstance().getCanRefundNum(RuntimeEnvironment.getApplication(), 91102, left);
        assertEquals("1", new org.json.JSONObject(left.await().body).getString("data"));
    }

    @Test
    public void wholeOrderRefundFromItsCancelButton() throws Exception {
        meTab("daipei_btn");
        app.command("click order_list_item_prod_title 0");
        OrderDetails details = (OrderDetails) app.current();
        app.command("click order_details_cancel");
        // Cancelling a paid order opens the whole-order refund form with the full amount.
        assertEquals("退款金额：¥59.8", text(app.current(), R.id.refund_amount));
        app.command("click refund_reson_btn");
        app.command("click \"确定\"");
        app.command("click submit");
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // The same details activity returns to the front after the submit.
        assertEquals(details, app.current());
        assertEquals("查看退款", ((TextView) AppHost.find(details, "refunds_btn", 0)).getText().toString());
        // After a whole-order refund the cancel button is hidden.
        assertEquals(android.view.View.GONE, details.findViewById(R.id.order_details_cancel).getVisibility());
    }

    @Test
    public void refundProgressAndReapplyForWhatIsLeft() throws Exception {
        meTab("daipei_btn");
        Answer first = new Answer();
        Request.getInstance().submitApply(RuntimeEnvironment.getApplication(), Constant.SUPPORT_REFUNDS, 91101, "配送超时", "",
                false, false, "1", new ArrayList<>(), first);
        assertEquals(0, first.await().code);
        app.command("click confirm_order_img_item_img 0");
        app.command("click refunds_btn 0");
        RefundDetails details = (RefundDetails) app.current();
        assertEquals("审核中", text(details, R.id.refund_status));
        // The single unit refunded comes to 12.80.
        assertEquals("退款金额：¥12.80", text(details, R.id.refundBig));

        app.command("click again");
        // The form for reapplying starts at 2, the units left.
        assertEquals("2", text(app.current(), R.id.cart_prod_item_num));
        app.command("click cart_prod_plus_btn");
        app.command("click cart_prod_plus_btn");
        // The first plus raises the count from 2 to 3; the second would pass the quantity bought
        // and is refused.
        assertEquals("退款数量不能大于已购买数量", ShadowToast.getTextOfLatestToast());
        app.command("click refund_reson_btn");
        app.command("click \"确定\"");
        app.command("click submit");
        // At 3 the count is within the quantity bought but above the 2 still refundable, so the
        // submit is refused.
        assertEquals("退款数量不能超过可退数量2", ShadowToast.getTextOfLatestToast());
        app.command("click cart_prod_minus_btn");
        // Back at 2, the submit goes through and returns to the refund details.
        app.command("click submit");
        assertEquals(RefundDetails.class, app.current().getClass());
        assertEquals(2, details.myListView.getAdapter().getCount());
        // Two refund records are now listed, and 25.60 is twice the single unit's 12.80, matching
        // the 2 units just applied for.
        assertEquals("退款金额：¥25.60", text(details, R.id.refundBig));
        // Nothing is left to refund, so the reapply button is hidden.
        assertEquals(android.view.View.GONE, details.again.getVisibility());
    }

    @Test
    public void reviewOfADeliveredOrderIsListedInMyReviews() throws Exception {
        meTab("pingjia_btn");
        app.command("click order_item_pingjia_btn 1"); // after order 901 of the order jobs (OrderDetailsJobsTest)
        Evaluate evaluate = (Evaluate) app.current();
        app.command("click submit");
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        app.command("click zanBtn 0");
        // A like on the first item, a dislike on the second and five stars.
        app.command("click caiBtn 1");
        app.command("click star5");
        // A tag is clicked by its text.
        app.command("click \"送货超快\"");
        app.command("click hisRec 0");
        ViewGroup tags = app.current().findViewById(R.id.hisRec); // the chosen tag looks chosen
        // The first tag, just chosen, must be drawn in a different colour from the second.
        assertNotEquals(tagColour(tags.getChildAt(0).findViewById(R.id.evaluate_content)), tagColour(tags.getChildAt(1).findViewById(R.id.evaluate_content)));
        app.command("type evaluation_content 橙子很甜");
        // Request code 100 with the picked intent is handed over as the gallery's answer for the
        // review.
        evaluate.onActivityResult(100, 1004, picked());
        app.command("click submit");
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderList.class, app.current().getClass());
        // After the review the order list's first row is a different order, so the reviewed order
        // has left the to-review tab.
        assertEquals("订单号：T2026121009100901", ((TextView) AppHost.find(app.current(), "order_item_no", 0)).getText().toString());

        // Opens the reviews screen by its class name.
        app.command("open com.torlador.app.view.user.MyCommentActivity");
        assertEquals(MyCommentActivity.class, app.current().getClass());
        // The title counts 4 reviews, and the newest comes first with the text just typed.
        assertEquals("我的评价(4)", text(app.current(), R.id.commentTitle));
        assertEquals("橙子很甜", ((TextView) AppHost.find(app.current(), "content", 0)).getText().toString());
        // Fetches the first page of up to 10 reviews with the saved token and takes the first
        // image address of the first review.
        MyCommentService.ReqData page = new MyCommentService.ReqData();
        page.setLimit(10);
        String img = RetrofitProvider.getInstance().create(MyCommentService.class).getComment(page, "",
                SPUtils.getInstance().get("token", "").toString(), "1", "0").toBlocking().first()
                .getData().getItems().get(0).getImages().getImg1();
        // try-with-resources closes the stream even if the comparison fails.
        try (InputStream in = new URL(img).openStream()) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }
    }
}
