/*
 * Tests the two category screens by dragging the lower list past its end and reading which
 * category names are shown. It does this on the home tab's category page and on NewCategoryDetails
 * opened directly. pullUp scrolls the list to its last row and then feeds a raw touch sequence to
 * the list's parent. lower and texts gather the shown TextView texts depth first, so assertions
 * can look for a name by substring. Each test builds and closes its own AppHost.
 */
package com.torlador.app.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.categoryDetails.NewCategoryDetails;
import com.torlador.app.view.categoryDetails.NewCategoryDetailsProductsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two-pane category tree: pulling up past the last second category moves on to the next first one; the copy's third level opens its products. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPullUpTest {
    static {
        TestShop.start();
    }

    @Test
    public void tabPullsUpToTheNextCategory() throws Exception {
        AppHost app = new AppHost();
        app.launch();
        TestShop.home(app);
        app.command("click footer_bar_category_button");
        assertTrue(lower(app).contains("时令水果"));
        pullUp(app);
        assertTrue(lower(app).contains("叶菜") && !lower(app).contains("时令水果"));
        app.close();
    }

    @Test
    public void copyOpensAThirdLevelAndPullsUp() throws Exception {
        AppHost app = new AppHost();
        app.launch();
        app.command("open " + NewCategoryDetails.class.getName());
        pullUp(app);
        assertTrue(lower(app).contains("叶菜") && !lower(app).contains("时令水果"));
        // After the pull the leaf vegetables are shown, and tapping a third-level entry by its
        // text starts the products page.
        app.command("click \"青菜\"");
        assertEquals(NewCategoryDetailsProductsActivity.class, app.current().getClass());
        assertTrue(texts(app.current().getWindow().getDecorView()).contains("上海青"));
        app.close();
    }

    /** Scrolls the lower list to its end, then drags it up past the footer and lets go. */
    private static void pullUp(AppHost app) throws Exception {
        ListView list = (ListView) AppHost.find(app.current(), "third_cate_list_view", 0);
        // Selecting the last index and then waiting brings the end of the list into view, so the
        // drag starts from the bottom.
        list.setSelection(list.getCount() - 1);
        app.command("wait");
        // The gesture is dispatched to the list's parent rather than to the list itself.
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // All four events share time t. The finger goes down at y=250, moves 30 pixels up, then
        // moves to y=0, and lifts there. That is a 250-pixel upward drag in two steps.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 220, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 0, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        app.command("wait");
    }

    /** What the lower list (second categories with their third) shows. */
    private static String lower(AppHost app) {
        return texts(AppHost.find(app.current(), "third_cate_list_view", 0));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only shown TextViews add text, so hidden rows never match. Each text is followed by a
        // newline.
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            // Children are walked in index order, so the text comes out depth first in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
