/*
 * Hosts NewCategoryFragment in a plain AppCompatActivity and taps the first second-category title.
 * The products page is then built from the intent the host recorded as started. On that page a
 * chip narrows the product list, and tapping a product opens a dialog fragment. texts gathers
 * shown TextView text depth first so product names can be found by substring.
 */
package com.torlador.app.view.home;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.categoryDetails.NewCategoryDetailsProductsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category tab: a second category's products, narrowed by a chip, and a product's sheet. */
@RunWith(RobolectricTestRunner.class)
public class NewCategoryTabTest {
    static {
        TestShop.start();
    }

    @Test
    public void secondCategoryProductsNarrowByChipAndOpenTheSheet() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewCategoryFragment("哈哈")).commitNow();
        ListView third = host.findViewById(R.id.third_cate_list_view);
        // Categories arrive asynchronously, so the test waits for a first row that has a title
        // view.
        TestShop.idleUntil(() -> third.getChildCount() > 0 && third.getChildAt(0).findViewById(R.id.main_title) != null);
        third.getChildAt(0).findViewById(R.id.main_title).performClick();
        AppCompatActivity page = Robolectric.buildActivity(NewCategoryDetailsProductsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View products = page.getWindow().getDecorView();
        TestShop.idleUntil(() -> texts(products).contains("红富士苹果"));
        RecyclerView chips = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Every chip whose text contains the name is clicked, because the loop does not stop
            // at the first match.
            if (texts(chips.getChildAt(i)).contains("柑橘橙")) chips.getChildAt(i).performClick();
        }
        // Waiting for one product to appear and the other to disappear shows the list was
        // replaced, not added to.
        TestShop.idleUntil(() -> texts(products).contains("赣南脐橙") && !texts(products).contains("红富士苹果"));
        page.findViewById(R.id.main).performClick();
        // The sheet counts as open once a fragment tagged dialog is in the page's fragment
        // manager.
        TestShop.idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("dialog") != null);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
