/*
 * Launches the app in AppHost and waits for the home page through TestShop.home. It then calls
 * Js.pushGoodsCategory(1) from the current screen. The check is that CategoryDetails opens, shows
 * the expected second-level heading and lists the expected product among its rows.
 */
package com.torlador.app.view.categoryDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.Js;
import com.torlador.app.view.home.bean.PlateItemModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's bridge (Js.pushGoodsCategory) opens a category with its second levels and products. It runs
 * after the home page, which loads the top categories the bridge and the screen's header read.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryBridgeTest {
    static {
        TestShop.start();
    }

    @Test
    public void bridgeOpensTheCategoryWithItsProducts() throws Exception {
        AppHost app = new AppHost();
        app.launch();
        TestShop.home(app);
        new Js(app.current()).pushGoodsCategory(1);
        // The wait lets the newly started screen come up before current() is read.
        app.command("wait");
        assertEquals(CategoryDetails.class, app.current().getClass());
        assertTrue(texts(app.current().getWindow().getDecorView()).contains("进口水果"));
        ListView products = app.current().findViewById(R.id.right);
        StringBuilder names = new StringBuilder();
        // Only PlateItemModel rows add a name; other adapter items are skipped. The collected
        // names become the failure message, so a miss shows what was listed.
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            Object item = products.getAdapter().getItem(i);
            if (item instanceof PlateItemModel) names.append(((PlateItemModel) item).getName()).append('\n');
        }
        assertTrue(names.toString(), names.toString().contains("红富士苹果"));
        app.close();
    }

    /**
     * Walks the view tree depth first and joins the text of each shown TextView, one per line.
     * isShown also requires every ancestor to be visible, so text in hidden parts adds nothing.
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
