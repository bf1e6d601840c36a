/*
 * Hosts a home PageFragment for category 2 in a bare FragmentActivity. The test reads a product
 * card's price row, then taps the recipe card's like button first signed out and then signed in.
 * recipe measures and lays out the list at 1080 by 4000 on every call and returns the first child
 * with a visible like button, so it can be polled inside idleUntil. likes reads that card's count.
 * Sign-in runs the Login activity with device.phone set, and the property is cleared in finally.
 */
package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.login.Login;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A home category tab's product cards show their price; its recipe card is liked and unliked ("zan") by the signed-in member. */
// Native graphics: the sandbox of the other login tests, apart from LaunchTest's open home page.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRecipeLikeTest {
    static {
        TestShop.start();
    }

    @Test
    public void recipeLikeNeedsLoginAndCountsTheMember() throws Exception {
        // An empty token makes the first like tap the signed-out case.
        SPUtils.getInstance().put("token", "");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the vegetables tab, as HomeFragment's pager makes it
        PageFragment tab = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("cateId", 2);
        args.putInt("position", 1);
        tab.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.recy);
        TestShop.idleUntil(() -> recipe(list) != null);
        // a product card's price row reads ¥ and the price, then its unit
        TextView price = null;
        // Stops at the first card whose price view is shown and not empty; cards without that view
        // are passed over.
        for (int i = 0; price == null && i < list.getChildCount(); i++) {
            TextView p = list.getChildAt(i).findViewById(R.id.plate_prod_price);
            if (p != null && p.isShown() && p.length() > 0) price = p;
        }
        ViewGroup row = (ViewGroup) price.getParent();
        String shown = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            // Concatenates the shown TextViews in child order, so "¥", "12", ".50" and "/unit"
            // become "¥12.50/unit".
            if (row.getChildAt(i) instanceof TextView && row.getChildAt(i).isShown()) shown += ((TextView) row.getChildAt(i)).getText();
        }
        assertTrue(shown, shown.startsWith("¥" + price.getText() + ((TextView) row.findViewById(R.id.plate_prod_price_decimal)).getText() + "/"));
        recipe(list).findViewById(R.id.menu).performClick();
        TestShop.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        System.setProperty("device.phone", "13900001718");
        try {
            Robolectric.buildActivity(Login.class).setup();
            // Login signs in the device number by itself, and the stored mobilephone is the sign
            // that it has finished.
            TestShop.idleUntil(() -> "13900001718".equals(SPUtils.getInstance().get("mobilephone", "")));
        } finally {
            System.clearProperty("device.phone");
        }
        recipe(list).findViewById(R.id.menu).performClick();
        // The first signed-in tap takes the count to 1 and the second back to 0. Each wait finds
        // the card again, because the list may rebind it.
        TestShop.idleUntil(() -> recipe(list) != null && "1".equals(likes(list)));
        recipe(list).findViewById(R.id.menu).performClick();
        TestShop.idleUntil(() -> recipe(list) != null && "0".equals(likes(list)));
    }

    /** The shown card of the tab that is a recipe (its like button shows). */
    private static View recipe(RecyclerView list) {
        // Measuring and laying out by hand makes the RecyclerView create children without a
        // window; the 4000-pixel height leaves room for several cards.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View menu = list.getChildAt(i).findViewById(R.id.menu);
            if (menu != null && menu.getVisibility() == View.VISIBLE) return list.getChildAt(i);
        }
        // Returns null when no card has a visible like button, which idleUntil treats as not ready
        // yet.
        return null;
    }

    private static String likes(RecyclerView list) {
        return ((TextView) recipe(list).findViewById(R.id.zanCount)).getText().toString();
    }
}
