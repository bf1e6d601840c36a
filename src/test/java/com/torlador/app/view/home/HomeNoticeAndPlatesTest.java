/*
 * Launches the app, pages the home banner and checks the plate list, the notice dialog and the
 * recommended list. It then swipes the first plate's horizontal products and checks that the third
 * one is on screen.
 */
package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.customView.dialog.NoticeDialog;
import com.torlador.app.host.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home page shows the server's notice, its plates and its recommended products. */
@RunWith(RobolectricTestRunner.class)
public class HomeNoticeAndPlatesTest {
    static {
        TestShop.start();
    }

    @Test
    public void homeShowsTheNoticeThePlatesAndTheRecommendedProducts() throws Exception {
        AppHost app = new AppHost();
        app.launch();
        app.command("click \"取消\"");
        app.command("page viewpager 4");
        app.command("click viewpager");
        RecyclerView plates = app.current().findViewById(R.id.home_plate_list);
        assertEquals(2, plates.getAdapter().getItemCount());
        boolean notice = false;
        // The notice is found by scanning every dialog Robolectric recorded as shown, so other
        // dialogs do not affect the check.
        for (Dialog d : ShadowDialog.getShownDialogs()) notice |= d instanceof NoticeDialog;
        assertTrue(notice);
        RecyclerView recommends = app.current().findViewById(R.id.home_recommend_list);
        // Recommendations load asynchronously, and waiting for a first child avoids reading an
        // empty list.
        TestShop.idleUntil(() -> recommends.getChildCount() > 0);
        assertEquals("上海青", ((TextView) recommends.getChildAt(0).findViewById(R.id.plate_prod_title)).getText().toString());
        // the first plate's three products lie across the screen, and a sideways swipe reaches the last
        for (String c : new String[]{"click close", "click close", "swipe plate_Horizontal_Prod 0 left"}) app.command(c);
        RecyclerView plate = (RecyclerView) AppHost.find(app.current(), "plate_Horizontal_Prod", 0);
        // Equal widths show that the horizontal row spans the whole plate list.
        assertEquals(plates.getWidth(), plate.getWidth());
        // getGlobalVisibleRect is true when part of the item at position 2 is visible, which the
        // swipe must bring about.
        assertTrue(plate.getLayoutManager().findViewByPosition(2).getGlobalVisibleRect(new Rect()));
        app.close();
    }
}
