/*
 * Drives Request's calls against the shop server that TestShop.start brings up, and reads each
 * JSON answer with org.json or with the app's own Gson beans, as the app's callers do. Most tests
 * first sign in with a phone number no other test uses, so each test's orders, cart and stock
 * changes belong to a member of its own. The helpers data, order, often, machineStock and gifts
 * each wrap one request and the parsing of its answer. A test then reads as a short run of calls
 * followed by its assertions.
 */
package com.torlador.app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.home.bean.CartBean;
import com.torlador.app.view.home.bean.RecommondBean;
import com.torlador.app.view.order.bean.PackageTimeBean;
import com.torlador.app.view.product.bean.ProdEvaluteBean;
import com.torlador.app.view.product.bean.RecipesBean;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server answers computed from what the app sends, read the way the app's callers read them. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();


    /**
     * Parses the body and returns its "data" object. getJSONObject throws if the object is absent,
     * so a malformed answer fails the test rather than giving null.
     */
    private JSONObject data(Answer a) throws Exception {
        return new JSONObject(a.await().body).getJSONObject("data");
    }

    /**
     * Submits the order JSON for whoever is signed in and returns the new order's id from data.id.
     * Every caller signs in first.
     */
    private int order(String json) throws Exception {
        Answer order = new Answer();
        Request.getInstance().submitOrder(context, json, order);
        return data(order).getInt("id");
    }

    @Test
    public void cashierPageLeavesTheOrderUnpaid() throws Exception {
        TestShop.signIn("13700000001");
        // selfflg 1 with one unit of product 1101; the id this returns is what getPayInfo is
        // called with.
        int id = order("{\"selfflg\":1,\"shops\":[{\"id\":1101,\"quantity\":1}]}");
        Answer pay = new Answer();
        // Only the tradeNo from the pay answer is used, to ask afterwards whether that trade was
        // paid.
        Request.getInstance().getPayInfo(context, id, 0, 0, 1003, false, pay);
        Answer check = new Answer();
        Request.getInstance().checkOrderIsSuecess(context, data(pay).getString("tradeNo"), "", check);
        // Opening the cashier does not pay, so the check answers -1 for that trade, where the
        // calls that succeed in the other tests answer 0.
        assertEquals(-1, check.await().code);
    }

    @Test
    public void oftenListSortsByTypeAndHidesSoldOut() throws Exception {
        TestShop.signIn("13700000002");
        // 25 units of 1201 against 1 of 1101, so with the first argument 0 the list must start
        // with 1201, the product bought in the larger quantity.
        order("{\"selfflg\":1,\"shops\":[{\"id\":1201,\"quantity\":25}]}");
        order("{\"selfflg\":1,\"shops\":[{\"id\":1101,\"quantity\":1}]}");
        Answer mostBought = new Answer();
        Request.getInstance().getOftenListData(context, 0, -1, -1, mostBought);
        Answer latestInStock = new Answer();
        // Here the first argument is 1 and the last is 0, against 0 and -1 above, and only one row
        // may remain.
        Request.getInstance().getOftenListData(context, 1, -1, 0, latestInStock);
        assertEquals(1201, often(mostBought).get(0).getId());
        assertEquals(1, often(latestInStock).size());
    }

    /**
     * Goes through the app's own HttpResponse.OftenListResponse bean, so a field name the server
     * and the bean disagree on fails here too.
     */
    private List<RecommondBean> often(Answer a) throws Exception {
        return GsonUtil.getGson().fromJson(a.await().body, HttpResponse.OftenListResponse.class).data.getOftenBuyShops();
    }

    @Test
    public void selfPickupOffersThePickupHours() throws Exception {
        TestShop.signIn("13700000003");
        Answer times = new Answer();
        Request.getInstance().getTime(context, 1, times);
        PackageTimeBean bean = GsonUtil.getGson().fromJson(times.await().body, PackageTimeBean.class);
        // The expected hours are the first time slot of the second date (index 1) of the first
        // entry answered for getTime(1).
        assertEquals("08:00 - 21:00", bean.getData().get(0).getDeliverTimeDates().get(1).getTimes().get(0).getStime());
    }

    @Test
    public void reviewsAreListedAndCountedPerProduct() throws Exception {
        Answer list = new Answer();
        Request.getInstance().getProdEvalutes(context, "1001", 0, 10, list);
        ProdEvaluteBean bean = GsonUtil.getGson().fromJson(list.await().body, ProdEvaluteBean.class);
        // Product 1001 has two reviews in all, while 1201 has a commentCount of 0, so counts
        // follow the product asked for.
        assertEquals(2, bean.getData().getTotal());
        Answer detail = new Answer();
        Request.getInstance().getProdDetails(context, "1201", detail);
        assertEquals(0, data(detail).getInt("commentCount"));
    }

    @Test
    public void recipesAreThoseOfTheProduct() throws Exception {
        Answer recipes = new Answer();
        Request.getInstance().getRecipesList(context, "3101", recipes);
        assertEquals("糖醋排骨", GsonUtil.getGson().fromJson(recipes.await().body, RecipesBean.class).getData().get(0).getTitle());
    }

    @Test
    public void productTipsAndScoreRateComeFromTheProduct() throws Exception {
        Answer detail = new Answer();
        Request.getInstance().getProdDetails(context, "1201", detail);
        // Tips and score rate are checked on two different products, so a single value shared by
        // all products would not pass.
        assertEquals("冷链商品，签收后请尽快冷藏", data(detail).getString("warmthTips"));
        Answer apple = new Answer();
        Request.getInstance().getProdDetails(context, "1001", apple);
        assertEquals("50%", data(apple).getString("scorerate"));
    }

    @Test
    public void vendingOrderTakesFromTheMachine() throws Exception {
        TestShop.signIn("13700000004");
        // Stock is read before and after the order, so the test does not depend on the slot's
        // starting stock.
        int before = machineStock();
        Answer order = new Answer();
        Request.getInstance().submitOrderForVending(context, "{\"productId\":1001,\"quantity\":1}", order);
        assertEquals(0, order.await().code);
        assertEquals(before - 1, machineStock());
    }

    /**
     * Finds product 1001 in the seller's slot list and returns its stock. With no such slot it
     * returns 0 both times, so the later check compares 0 with -1 and fails.
     */
    private int machineStock() throws Exception {
        Answer list = new Answer();
        Request.getInstance().getSellerProdData(context, list);
        JSONArray slots = new JSONObject(list.await().body).getJSONArray("data");
        for (int i = 0; i < slots.length(); i++) {
            if (slots.getJSONObject(i).getInt("id") == 1001) return slots.getJSONObject(i).getInt("stock");
        }
        return 0;
    }

    @Test
    public void uploadedAvatarIsServedBack() throws Exception {
        TestShop.signIn("13700000005");
        File photo = File.createTempFile("avatar", ".jpg");
        // The first two bytes are the JPEG start-of-image marker; the whole seven-byte array must
        // come back unchanged.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        Answer edit = new Answer();
        Request.getInstance().personInfoEdit(context, "新昵称", "", "", "", "1",
                Collections.singletonList(photo.getPath()), edit);
        String url = data(edit).getString("avatarUrl");
        // The avatar URL is fetched with a plain OkHttpClient, outside the app's request stack,
        // and compared byte for byte.
        okhttp3.Request get = new okhttp3.Request.Builder().url(url).build();
        assertArrayEquals(bytes, new OkHttpClient().newCall(get).execute().body().bytes());
    }

    @Test
    public void selfPickupOrderHasAPickUpCode() throws Exception {
        TestShop.signIn("13700000006");
        int id = order("{\"selfflg\":1,\"shops\":[{\"id\":2201,\"quantity\":1}]}");
        Answer detail = new Answer();
        Request.getInstance().getOrderDetails(context, id, detail);
        // A self-pickup order (selfflg 1) must carry a non-empty PickUpCode in its detail.
        assertFalse(data(detail).getString("PickUpCode").isEmpty());
    }

    @Test
    public void cartLinesProcessingOptionReachesTheOrder() throws Exception {
        TestShop.signIn("13700000007");
        Answer add = new Answer();
        // This overload takes the count as int 2 plus a further "1". The test expects that choice
        // to reach the order line's ps entry.
        Request.getInstance().addShoppingCart(context, 3101, 2, "1", add);
        assertEquals(0, add.await().code);
        // No shops list is sent, so the order is expected to take its lines from the cart filled
        // above.
        int id = order("{\"selfflg\":1}");
        Answer detail = new Answer();
        Request.getInstance().getOrderDetails(context, id, detail);
        assertEquals("整条", data(detail).getJSONArray("shops").getJSONObject(0).getJSONObject("ps").getString("name"));
    }

    @Test
    public void noGiftNoticeStopsTheCartsGiftOffer() throws Exception {
        TestShop.signIn("13700000008");
        Answer add = new Answer();
        // Adding 3101 makes the cart offer exactly one gift. setGiftNotice then turns the offer
        // off for this member, leaving none.
        Request.getInstance().addShoppingCart(context, 3101, "2", add);
        add.await();
        assertEquals(1, gifts());
        Answer off = new Answer();
        Request.getInstance().setGiftNotice(context, off);
        off.await();
        assertEquals(0, gifts());
    }

    /**
     * Reads the cart through the app's CartBean and counts the entries of data.gift.
     */
    private int gifts() throws Exception {
        Answer cart = new Answer();
        Request.getInstance().getCartData(context, cart);
        return GsonUtil.getGson().fromJson(cart.await().body, CartBean.class).getData().getGift().size();
    }

    @Test
    public void rankingRowsCarryTheirPriceText() throws Exception {
        Answer rank = new Answer();
        Request.getInstance().getRankData(context, rank);
        List<RecommondBean> rows = GsonUtil.getGson().fromJson(rank.await().body, HttpResponse.RankResponse.class).data;
        // Only the first ranked row is checked: its price text must start with the yuan sign.
        assertTrue(rows.get(0).getPriceStr().startsWith("¥"));
    }
}
