/*
 * Drives the launched app to the store tab and checks three things: the seckill product names, the
 * delivery-type label, and the floating ad, which opens a product detail page. It then checks how
 * store-home links with a deliverTypes query change what the list shows. The static block starts
 * the server before any app class loads. The seckill helper reads product names by index until the
 * lookup throws.
 */
package com.belsatec.app.page.store;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import com.belsatec.app.navigation.MymNavigationRouter;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store-home tab: the seckill products, the floating ad, and the list a store-home link narrows by delivery type. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {
    static {
        // Touching TestShop runs its static initializer, which starts the host server if needed;
        // in a static block this happens before any app class loads.
        TestShop.start();
    }

    @Test
    public void seckillListFloatingAdAndDeliveryTypeLinks() throws Exception {
        AppHost app = new AppHost();
        app.launch();
        TestShop.home(app);
        app.command("click category 0");
        app.command("click tab_miaoyimiao");
        // Names are joined with a trailing comma each, exactly as seckill builds them.
        assertEquals("红富士苹果,上海青,", seckill(app));
        assertEquals("门店自提 物流快递", ((TextView) AppHost.find(app.current(), "mym_store_product_delivery", 0)).getText().toString());
        app.command("click mym_store_float_ad");
        assertEquals(MymProductDetailActivity.class, app.current().getClass());
        app.command("back");
        // a configured store-home link with a delivery type no branch offers, then one that branch 101 offers
        MymNavigationRouter.navigate(app.current(), 0, "/pages/storehome/storehome?deliverTypes=2");
        // Lets the navigation's page load finish before its views are read.
        app.command("wait");
        // With no branch offering that delivery type, the list is empty and the state text shows
        // in its place.
        assertEquals("当前暂无秒杀商品", ((TextView) AppHost.find(app.current(), "mym_store_state", 0)).getText().toString());
        MymNavigationRouter.navigate(app.current(), 0, "/pages/storehome/storehome?deliverTypes=3");
        app.command("wait");
        assertEquals("红富士苹果,上海青,", seckill(app));
        app.close();
    }

    /**
     * Asks AppHost.find for the i-th product-name view, counting up from 0; the
     * IllegalArgumentException thrown past the last one ends the loop, so two products give "A,B,"
     * and none gives "".
     */
    private static String seckill(AppHost app) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; ; i++) {
            try {
                out.append(((TextView) AppHost.find(app.current(), "mym_store_product_name", i)).getText()).append(',');
            } catch (IllegalArgumentException none) {
                return out.toString();
            }
        }
    }
}
