/*
 * Tests the price-drop alert and the followed list. The test signs in through Request.oneKeyLogin
 * and stores the token, and follows product 2101 through the request layer. It then sets an alert
 * on PriceDown, after first checking that an empty price is refused. FollowActivity must then show
 * three category cells and two rows. Picking the third category leaves one row, whose notice shows
 * the alert price and whose price-down mark is hidden. The first stock filter entry must count
 * one.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.user.bean.FollowStockBean;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A price-drop alert set on PriceDown shows on the followed list, which filters by category and stock. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void priceAlertShowsOnTheFollowedListFilteredByCategory() throws Exception {
        Answer login = new Answer();
        Request.getInstance().oneKeyLogin(context, "onekey-13700001913", "", 1, login);
        // Takes the token from the response's data object and stores it under token.
        SPUtils.getInstance().put("token", new JSONObject(login.await().body).getJSONObject("data").getString("token"));
        Answer follow = new Answer();
        Request.getInstance().addFollowsForProd(context, "2101", 3.5, follow);
        follow.await();

        Intent intent = new Intent(context, PriceDown.class).putExtra("price", 19.9).putExtra("shopid", 1101);
        PriceDown alert = Robolectric.buildActivity(PriceDown.class, intent).setup().get();
        // Confirming with no price typed must be refused.
        alert.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入期望价格", ShadowToast.getTextOfLatestToast());
        ((EditText) alert.findViewById(R.id.priceInput)).setText("12.5");
        alert.findViewById(R.id.confirm_btn).performClick();
        TestShop.idleUntil(alert::isFinishing);

        FollowActivity list = Robolectric.buildActivity(FollowActivity.class).setup().get();
        AdapterView<?> cates = list.findViewById(R.id.gridview);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        TestShop.idleUntil(() -> cates.getAdapter() != null && cates.getAdapter().getCount() == 3
                && rows.getAdapter().getItemCount() == 2);
        // No view is needed for the click. Position 2 selects the third category cell.
        cates.performItemClick(null, 2, 2);
        TestShop.idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        // Measuring and laying out at 1080 by 1920 attaches the rows as children, so getChildAt
        // can reach them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        TextView notice = rows.getChildAt(0).findViewById(R.id.price_notice);
        // The alert price 12.5 is shown with two decimals, as 12.50.
        assertEquals("订阅价12.50元", notice.getText().toString());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.prod_price_down).getVisibility()); // followed at today's price
        AdapterView<?> stocks = list.findViewById(R.id.stock_gridview);
        TestShop.idleUntil(() -> ((FollowStockBean.DataBean) stocks.getAdapter().getItem(0)).getNum() == 1);
    }
}
