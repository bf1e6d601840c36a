/*
 * Exercises the seller centre reached from the Me tab, through an AppHost driven by text commands
 * such as click, type and back. centre() launches the app, signs in on the Me tab and opens the
 * centre, so every test starts on the same screen. The @After method clears the phone property,
 * the login flag, the token and the session, so the next test starts signed out. texts() flattens
 * the visible text of a view tree so list rows can be checked by prefix or substring.
 */
package com.belsatec.app.page.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belsatec.app.net.MymSession;
import com.belsatec.app.page.search.MymSearchActivity;
import com.belsatec.app.page.store.MymShowcaseActivity;
import com.belsatec.app.page.store.MymShowcaseTest;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The seller centre from the Me tab's menu: the seeded member's open showcase (its page, the search
 * inside it, taking a product off it, the data board); a new member's showcase application and its
 * status; the seeded member's rejected store application filed again.
 */
@RunWith(RobolectricTestRunner.class)
public class MymCommerceTest {
    static {
        // Starts the shop backend once, before the class's tests.
        TestShop.start();
    }

    @After
    public void signOut() {
        // The new-member test chooses its account through this property; leaving it set would
        // carry that account into the next test.
        System.clearProperty("device.phone");
        SPUtils.getInstance().put("LOGIN", false);
        SPUtils.getInstance().remove("token");
        MymSession.clearLoginData();
    }

    /**
     * The assertion fails the test at once if the menu label led anywhere but the centre.
     */
    private static AppHost centre() throws Exception {
        AppHost app = new AppHost();
        app.launch();
        TestShop.meSignIn(app);
        app.command("click \"带货中心\"");
        assertEquals(MymCommerceCenterActivity.class, app.current().getClass());
        return app;
    }

    @Test
    public void openShowcaseSearchesAndTakesAProductOff() throws Exception {
        // another member orders two of the showcase's oranges (unpaid)
        TestShop.signIn("13700000282");
        // A different member orders two of product 1101 before the seller signs in, so the centre
        // has an order amount to show.
        TestShop.Answer order = new TestShop.Answer();
        Request.getInstance().submitOrder(RuntimeEnvironment.getApplication(), "{\"selfflg\":1,\"shops\":[{\"id\":1101,\"quantity\":2}]}", order);
        // A code of 0 is the success answer.
        assertEquals(0, order.await().code);
        // Drops the buyer's token so centre() signs in from scratch.
        SPUtils.getInstance().remove("token");
        AppHost app = centre();
        // Three products are on sale before one is taken off below.
        assertEquals("3在售", text(app, "mym_commerce_product_count"));
        assertEquals("¥39.80", text(app, "mym_commerce_order_amount"));
        app.command("click mym_commerce_showcase_icon");
        assertEquals(MymShowcaseActivity.class, app.current().getClass());
        assertEquals("小张的好物橱窗", text(app, "mym_showcase_name"));
        assertTrue(texts(app.current().getWindow().getDecorView()).contains("蔬菜豆品"));
        app.command("click mym_showcase_search");
        app.command("type mym_history_input 橙");
        app.command("click mym_history_search");
        assertEquals(MymSearchActivity.class, app.current().getClass());
        // names joins each product name with a trailing comma, so "赣南脐橙," means exactly one
        // result.
        assertEquals("赣南脐橙,", MymShowcaseTest.names(app.current(), R.id.mym_search_products));
        // The three backs leave the search results, the search input screen and the showcase, in
        // that order, to return to the centre.
        app.command("back");
        app.command("back");
        app.command("back");
        app.command("click mym_commerce_select_product");
        // The first row starts with its product name; after "下架" the first row must be the next
        // product, which shows the list reloaded without the removed one.
        assertTrue(texts(AppHost.find(app.current(), "mym_commerce_products", 0)).startsWith("红富士苹果"));
        app.command("click \"下架\"");
        assertEquals("已下架", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(AppHost.find(app.current(), "mym_commerce_products", 0)).startsWith("赣南脐橙"));
        app.command("back");
        // Returning to the centre shows the count dropped from 3 to 2.
        assertEquals("2在售", text(app, "mym_commerce_product_count"));
        app.command("click mym_commerce_today");
        // texts() ends every TextView with a newline, so a label followed by its value appears as
        // "商品数\n2\n".
        assertTrue(texts(AppHost.find(app.current(), "mym_commerce_product_statistics", 0)).contains("商品数\n2\n"));
        app.command("back");
        app.command("click mym_commerce_commission");
        assertEquals("冻结中 1.99    累计佣金 1.99", text(app, "mym_commerce_capital_totals"));
        assertTrue(texts(AppHost.find(app.current(), "mym_commerce_records", 0)).contains("1.99"));
        app.close();
    }

    @Test
    public void newMemberAppliesForAShowcaseAndSeesItUnderReview() throws Exception {
        // A fresh account with no showcase yet.
        System.setProperty("device.phone", "13700000281");
        AppHost app = centre();
        assertEquals("⚠ 未开通", text(app, "mym_commerce_showcase_status"));
        app.command("click mym_commerce_showcase_card");
        // Submitting the empty form must fail the completeness check before the phone check is
        // reached.
        app.command("click mym_commerce_submit");
        assertEquals("请完整填写申请信息", ShadowToast.getTextOfLatestToast());
        app.command("type mym_commerce_name 小李的橱窗");
        app.command("type mym_commerce_contact 李四");
        app.command("type mym_commerce_phone 12345");
        // A five-digit number fills every field but fails the phone format check.
        app.command("click mym_commerce_submit");
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        app.command("type mym_commerce_phone 13700000281");
        app.command("click mym_commerce_submit");
        // A valid submit goes straight to the status page.
        assertEquals(MymCommerceStatusActivity.class, app.current().getClass());
        assertEquals("带货审核中", text(app, "mym_commerce_status_title"));
        // The status action returns to the centre, where the card now shows under review and opens
        // the status page instead of the form.
        app.command("click mym_commerce_status_action");
        assertEquals("⚠ 审核中", text(app, "mym_commerce_showcase_status"));
        app.command("click mym_commerce_showcase_card");
        assertEquals(MymCommerceStatusActivity.class, app.current().getClass());
        app.close();
    }

    @Test
    public void rejectedStoreApplicationIsFiledAgain() throws Exception {
        // The seeded member starts with a rejected store application and its reason.
        AppHost app = centre();
        assertEquals("未通过", text(app, "mym_commerce_open_store_status"));
        app.command("click mym_commerce_open_store");
        assertEquals("开店权限拒绝", text(app, "mym_commerce_status_title"));
        assertEquals("门店地址与营业执照不符", text(app, "mym_commerce_status_reason"));
        // The action reopens the form, which for a store also asks for an address.
        app.command("click mym_commerce_status_action");
        app.command("type mym_commerce_name 小张生鲜");
        app.command("type mym_commerce_contact 张三");
        app.command("type mym_commerce_phone 13800000000");
        app.command("type mym_commerce_extra 东城路 88 号");
        app.command("click mym_commerce_submit");
        assertEquals("开店审核中", text(app, "mym_commerce_status_title"));
        app.command("click mym_commerce_status_action");
        assertEquals("审核中", text(app, "mym_commerce_open_store_status"));
        app.close();
    }

    /**
     * Reads the first view with this id name in the current activity.
     */
    private static String text(AppHost app, String id) {
        return ((TextView) AppHost.find(app.current(), id, 0)).getText().toString();
    }

    /**
     * isShown is false for a view under any hidden ancestor, so text in hidden sections is left
     * out.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
