package com.torlador.app.view.search;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search opens the result screen, whose list shows the shop's matching products. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
    static {
        TestShop.start();
    }

    @Test
    public void keywordListsTheMatchingProducts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "苹果");
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TestShop.idleUntil(() -> names(list).contains("红富士苹果"));
        assertFalse(names(list).contains("上海青"));
    }

    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append('\n');
        }
        return out.toString();
    }
}
