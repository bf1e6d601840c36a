package com.torlador.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.belsatec.app.net.MymHttpClient;
import com.belsatec.app.net.MymSession;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.constant.Constant;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.SPUtils;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Request calls, through okhttputils and CommonCallback, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private String login() throws Exception {
        Answer login = new Answer();
        Request.getInstance().login(context, "13800000000", "123456", 0, login);
        JSONObject data = new JSONObject(login.await().body).getJSONObject("data");
        String token = data.getString("token");
        SPUtils.getInstance().put("token", token);
        MymSession.save(data);
        return token;
    }

    @Test
    public void loginThenCartAddIsListedAndCounted() throws Exception {
        assertTrue(login().length() > 0);

        Answer add = new Answer();
        Request.getInstance().addShoppingCart(context, 1001, 0, add);
        assertEquals(0, add.await().code);

        Answer cart = new Answer();
        Request.getInstance().getCartData(context, cart);
        assertEquals(0, cart.await().code);
        assertTrue(cart.body.contains("红富士苹果"));
    }

    @Test
    public void orderTotalIsComputedFromItemsFreightAndFullCut() throws Exception {
        login();
        // 2 x the limited-time apple (9.9) is under the free-freight 49: plus 5.0 freight
        Answer small = new Answer();
        Request.getInstance().submitOrder(context,
                "{\"address_id\":1,\"shops\":[{\"id\":1001,\"quantity\":2}]}", small);
        assertEquals(24.8, new JSONObject(small.await().body).getJSONObject("data").getDouble("amount"), 0.001);
        // 10 x a full-cut product (16.9) is over 49: 5 off and no freight
        Answer large = new Answer();
        Request.getInstance().submitOrder(context,
                "{\"address_id\":1,\"shops\":[{\"id\":1002,\"quantity\":10}]}", large);
        assertEquals(164.0, new JSONObject(large.await().body).getJSONObject("data").getDouble("amount"), 0.001);
    }

    @Test
    public void belsatecSideSeesTheLoginAndTheSameCart() throws Exception {
        login();
        Answer add = new Answer();
        Request.getInstance().addShoppingCart(context, 1001, 0, add);
        add.await();
        String[] answer = new String[1];
        new MymHttpClient("0").getWithoutLoginRedirect("Cart/GetCartCount",
                Collections.singletonMap("shopBranchId", MymSession.shopBranchId()), false,
                new MymHttpClient.ResultCallback() {
                    @Override
                    public void onResponse(int httpCode, String responseText) {
                        answer[0] = responseText;
                    }

                    @Override
                    public void onFailure(IOException error) {
                        answer[0] = "failed";
                    }
                });
        TestShop.idleUntil(() -> answer[0] != null);
        JSONObject root = new JSONObject(answer[0]);
        assertTrue(root.getBoolean("success"));
        assertTrue(root.getJSONObject("data").getInt("CartCount") > 0);
    }

    @Test
    public void memberCallWithoutTokenAnswersMinus99() throws Exception {
        SPUtils.getInstance().put("token", "");
        Answer cart = new Answer();
        Request.getInstance().getCartData(context, cart);
        assertEquals(-99, cart.await().code);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Answer login = new Answer();
        Request.getInstance().login(context, "13800000000", "wrong", 0, login);
        assertTrue(login.await().code != 0);
    }

    @Test
    public void signedFormIsCheckedAsEncryptionSignsIt() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("username", "13800000000");
        params.put("password", "e10adc3949ba59abbe56e057f20f883e");
        params.put("ts", Encryption.getTs());
        params.put("sign", new Encryption(params).getSign());
        params.put("username", "13900000000");
        Answer tampered = new Answer();
        MyOkHttpUtils.getInstance(context).request(Constant.LOGIN, params, true, tampered);
        assertEquals(1001, tampered.await().code);
    }

    @Test
    public void answerWithoutEnvelopeGoesToOnError() throws Exception {
        Answer page = new Answer();
        MyOkHttpUtils.getInstance(context).request(Constant.BASE + "h5/notice", true, page);
        assertNotNull(page.await().error);
        assertNull(page.body);
    }
}
