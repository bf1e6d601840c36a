/*
 * Hosts CategoryFragment in a bare AppCompatActivity and drives it as a tab switch would. Its ad
 * must start the web page whose activeUrl ends in /h5/active/spring. A grid cell must start
 * CategoryDetails with that category's name and id as extras. The fragment's answers arrive
 * asynchronously, so each step waits on a condition before clicking.
 */
package com.torlador.app.view.categoryDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.utils.Js;
import com.torlador.app.view.home.CategoryFragment;
import com.torlador.app.view.home.bean.PlateItemModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page's bridge opens a category (Js.pushGoodsCategory) with its second levels and products; the category tab's ad and grid open theirs. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailsTest {
    static {
        TestShop.start();
    }

    @Test
    public void categoryAdAndGridOpenTheirPages() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        CategoryFragment tab = new CategoryFragment();
        // shown as a tab is: added hidden, then shown
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).hide(tab).commitNow();
        // Showing after hiding runs the fragment's hidden-changed path, the one a tab switch
        // takes.
        host.getSupportFragmentManager().beginTransaction().show(tab).commitNow();
        GridView grid = host.findViewById(R.id.category);
        // Waits until the grid has an adapter with three cells; before that getAdapter may still
        // be null, hence the first check.
        TestShop.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The click is repeated inside the wait until a started activity is recorded. peek leaves
        // that Intent in place for the next line to take.
        TestShop.idleUntil(() -> {
            host.findViewById(R.id.category_ad).performClick();
            return shadowOf(host).peekNextStartedActivity() != null;
        });
        assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra("activeUrl").endsWith("/h5/active/spring"));
        // Position 1 is the second cell, expected to be category 2. getIntExtra's default of 0
        // would show a missing id.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(CategoryDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("蔬菜豆品", details.getStringExtra("categoryName"));
        assertEquals(2, details.getIntExtra("categoryId", 0));
    }

    /**
     * Joins the names of a list's PlateItemModel rows, one per line. A list without an adapter
     * gives an empty string.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PlateItemModel) out.append(((PlateItemModel) item).getName()).append('\n');
        }
        return out.toString();
    }

    /**
     * Appends the text of each shown TextView under view to out, depth first, and returns all of
     * out so far, not just this subtree.
     */
    private static String texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out.toString();
    }
}
