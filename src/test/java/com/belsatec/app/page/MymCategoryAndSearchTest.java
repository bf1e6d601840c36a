/*
 * Tests two list screens reached the way their callers reach them: MymCateShopListActivity opened
 * for a hand-built second-level category, and MymSearchActivity started from
 * MymHistorySearchActivity. Both wait on names, which joins the product names the RecyclerView has
 * laid out, so each expected string fixes both the content and the order.
 */
package com.belsatec.app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.belsatec.app.page.category.MymCateShopListActivity;
import com.belsatec.app.page.search.MymHistorySearchActivity;
import com.belsatec.app.page.search.MymSearchActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.bean.NewSecondCateBean;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The belsatec category product list (price sort both ways) and the keyword search from the history page, whose history clears. */
@RunWith(RobolectricTestRunner.class)
public class MymCategoryAndSearchTest {
    static {
        TestShop.start();
    }

    @Test
    public void categoryListSortsByPriceBothWays() throws Exception {
        // A second-level category 11 with one sub-category 112, in the shape open takes.
        NewSecondCateBean second = new NewSecondCateBean();
        second.setName("时令水果");
        second.setCategoryId(11);
        NewSecondCateBean.SubCategories orange = new NewSecondCateBean.SubCategories();
        orange.setName("柑橘橙");
        orange.setCategoryId(112);
        second.setSubCategories(Arrays.asList(orange));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // open only starts an intent on host, and the page is then built from that recorded
        // intent.
        MymCateShopListActivity.open(host, second, -1);
        Activity page = Robolectric.buildActivity(MymCateShopListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.mym_cate_products);
        // The first load, in the order the server returns.
        TestShop.idleUntil(() -> names(list).equals("红富士苹果,库尔勒香梨,赣南脐橙,"));
        // The first click sorts one way. Waiting for the loading view to hide makes sure that
        // reload finished before the second click, whose expected order is the first load
        // reversed.
        page.findViewById(R.id.mym_sort_price).performClick();
        TestShop.idleUntil(() -> page.findViewById(R.id.mym_cate_loading).getVisibility() != View.VISIBLE);
        page.findViewById(R.id.mym_sort_price).performClick();
        TestShop.idleUntil(() -> names(list).equals("赣南脐橙,库尔勒香梨,红富士苹果,"));
    }

    @Test
    public void historyPageSearchesTheTypedKeywordAndClears() throws Exception {
        MymHistorySearchActivity history = Robolectric.buildActivity(MymHistorySearchActivity.class).setup().get();
        EditText input = history.findViewById(R.id.mym_history_input);
        // With an empty input, the field gets an error and no search starts.
        history.findViewById(R.id.mym_history_search).performClick();
        assertEquals("搜索不能为空", String.valueOf(input.getError()));
        input.setText("蔬菜");
        history.findViewById(R.id.mym_history_search).performClick();
        // The page is built from the intent the search click started, which carries the typed
        // keyword.
        Activity page = Robolectric.buildActivity(MymSearchActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.mym_search_products);
        TestShop.idleUntil(() -> names(list).equals("上海青,黄心土豆,"));
        assertTrue(page.findViewById(R.id.mym_search_empty).getVisibility() != View.VISIBLE);
        // the keyword went into the history, which the delete button clears
        assertEquals(View.VISIBLE, history.findViewById(R.id.mym_history_header).getVisibility());
        history.findViewById(R.id.mym_history_delete).performClick();
        assertEquals(View.GONE, history.findViewById(R.id.mym_history_header).getVisibility());
    }

    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows not laid out give null and are skipped, so only rows on screen count. Each name
            // is followed by a comma, including the last.
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView name = row == null ? null : row.findViewById(R.id.mym_cate_product_name);
            if (name != null) out.append(name.getText()).append(',');
        }
        return out.toString();
    }
}
