package com.torlador.app.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Results end with guess-you-like once all are shown; a price range from the filter panel narrows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // room for the list under the generated layout's bars
public class SearchRefineTest {
    static {
        TestShop.start();
    }

    @Test
    public void guessYouLikeFollowsAndPriceFilterNarrows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "当季");
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // two results, the guess-you-like title, two guesses
        TestShop.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("已加载所有内容", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.asearch_sxbtn).performClick();
        GridView prices = screen.findViewById(R.id.priceGridView);
        TestShop.idleUntil(() -> prices.getAdapter() != null && prices.getAdapter().getCount() > 0);
        prices.performItemClick(prices.getAdapter().getView(0, null, prices), 0, 0);
        screen.findViewById(R.id.confirm).performClick();
        // only the 9.90 apple is within 0-10, then the title and the guesses
        TestShop.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        TestShop.idleUntil(() -> list.getChildCount() > 0);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString().endsWith("红富士苹果"));
    }
}
