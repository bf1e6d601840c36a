/*
 * Tests ProductDialog's server-backed jobs one by one, each building only what it needs: delivery
 * times from the setup data, a coupon claim through CouponDialog, review photos in
 * EvaluateProdActivty, the red packet countdown, and the share code fetched through Retrofit. Most
 * results are confirmed by a second server read rather than only by the screen. Tests that need a
 * member sign in first with their own number, and the context field is the application used for
 * all requests.
 */
package com.torlador.app.view.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.customView.dialog.CouponDialog;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.ShareCodeService;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.product.bean.GetCouponBean;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product sheet's jobs: delivery time, coupons, review photos and the share code, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProductSheetJobsTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();


    @Test
    public void deliverySlotsParseWithTheSheetsPattern() throws Exception {
        Answer setup = new Answer();
        Request.getInstance().loadSetupData(context, setup);
        // deliver_timers lists the slots; each detime must parse to a positive second count with
        // the same pattern the sheet uses.
        JSONArray slots = new JSONObject(setup.await().body).getJSONObject("data").getJSONArray("deliver_timers");
        // A sheet that is never shown is enough, since getSecondsFromDate is called directly.
        ProductDialog sheet = new ProductDialog("1001", "0");
        for (int i = 0; i < slots.length(); i++) {
            assertTrue(sheet.getSecondsFromDate(slots.getJSONObject(i).getString("detime"), "yyyy-MM-dd HH:mm:ss") > 0);
        }
    }

    @Test
    public void claimedCouponIsHeldOnTheNextRead() throws Exception {
        TestShop.signIn("13700001911");
        Answer list = new Answer();
        Request.getInstance().getCanuseCoupon(context, "1101", list);
        GetCouponBean.DataBean coupons = GsonUtil.getGson().fromJson(list.await().body, GetCouponBean.class).getData();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        CouponDialog dialog = new CouponDialog(activity, coupons.getItem2(), coupons.getItem1());
        dialog.show();
        AdapterView<?> can = dialog.findViewById(R.id.canGetCouponListView);
        // Taps the button on the first claimable coupon; the toast confirms the claim.
        can.getAdapter().getView(0, null, can).findViewById(R.id.coupon_use_btn).performClick();
        TestShop.idleUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        Answer again = new Answer();
        Request.getInstance().getProdDetailsCoupon(context, coupons.getItem1().get(0).getDiscountid(), again);
        // The server answers code 1 for the discount just claimed.
        assertEquals(1, again.await().code);
        Answer next = new Answer();
        Request.getInstance().getCanuseCoupon(context, "1101", next);
        GetCouponBean.DataBean after = GsonUtil.getGson().fromJson(next.await().body, GetCouponBean.class).getData();
        // The claimed discount now leads item2, matched by its couponid against item1's
        // discountid.
        assertEquals(coupons.getItem1().get(0).getDiscountid(), after.getItem2().get(0).getCouponid());
    }

    @Test
    public void reviewPhotoOpensFullScreen() throws Exception {
        // The page reads shopid, prodimg and prodname from the intent.
        Intent intent = new Intent(context, EvaluateProdActivty.class).putExtra("shopid", "1001")
                .putExtra("prodimg", "http://127.0.0.1/img/p/1001.png").putExtra("prodname", "红富士苹果");
        EvaluateProdActivty page = Robolectric.buildActivity(EvaluateProdActivty.class, intent).setup().get();
        AdapterView<?> reviews = page.findViewById(R.id.gridview);
        TestShop.idleUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > 0);
        AdapterView<?> photos = reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.gridview);
        // Taps the second photo of the first review; the full-screen viewer gets all of that
        // review's URLs, two here.
        photos.performItemClick(null, 1, 1);
        Intent full = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(2, full.getStringArrayListExtra("urls").size());
    }

    @Test
    public void redPacketCountsDownThenOpensOnce() throws Exception {
        TestShop.signIn("13700001915");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ProductDialog sheet = new ProductDialog("1001", "0");
        sheet.show(activity.getSupportFragmentManager(), "dialog");
        // Waits until the notice shows the countdown text.
        TestShop.idleUntil(() -> sheet.getView() != null && text(sheet, R.id.redBagNotice).endsWith("秒后出现红包"));
        // idleFor advances the main looper's clock by 4 seconds, so the countdown runs out before
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        sheet.getView().findViewById(R.id.redBagNotice).performClick();
        // The opened packet's amount, 3.50, shows once the server answers.
        TestShop.idleUntil(() -> "3.50".equals(text(sheet, R.id.bag_price)));
        Answer detail = new Answer();
        Request.getInstance().getProdDetails(context, "1001", detail);
        // A fresh detail read confirms the packet is recorded as received.
        assertTrue(new JSONObject(detail.await().body).getJSONObject("data").getBoolean("isReceiveRedPackages"));
    }

    private static String text(ProductDialog sheet, int id) {
        return ((TextView) sheet.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void shareCodeNamesTheProduct() throws Exception {
        TestShop.signIn("13700001912");
        ShareCodeService.ID id = new ShareCodeService.ID();
        id.setProductid(1201);
        // toBlocking().first() waits on this thread for the first response; the token comes from
        // SPUtils after sign-in.
        ShareCodeService.GetShareCodeRes res = RetrofitProvider.getInstance().create(ShareCodeService.class)
                .getShareCode(id, "1", (String) SPUtils.getInstance().get("token", ""), "1.0", "0").toBlocking().first();
        // The returned code holds the name of product 1201.
        assertTrue(res.getData().getShareCode().contains("智利车厘子"));
    }
}
