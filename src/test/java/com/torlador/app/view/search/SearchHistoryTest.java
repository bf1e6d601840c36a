/*
 * Signs up a fresh member by one-key login and searches one keyword through SearchResultActivity
 * so it enters the history. It then opens SearchActivity, checks the history and hot-tag lists,
 * and clears the history with the trash button. The new member starts with no history, which is
 * why exactly one entry is expected.
 */
package com.torlador.app.view.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A member's searched keyword shows in the search page's history, with the hot tags; the trash clears it. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    static {
        TestShop.start();
    }

    @Test
    public void searchedKeywordShowsInHistoryUntilCleared() throws Exception {
        // a member of its own, signed in as ServerAnswersTest does (one-key login registers the number)
        TestShop.Answer login = new TestShop.Answer();
        Request.getInstance().oneKeyLogin(RuntimeEnvironment.getApplication(), "onekey-13933334444", "", 1, login);
        // Storing the token makes later requests run as this member.
        SPUtils.getInstance().put("token", new JSONObject(login.await().body).getJSONObject("data").getString("token"));
        Intent result = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "排骨");
        RecyclerView results = Robolectric.buildActivity(SearchResultActivity.class, result).setup().get().findViewById(R.id.recyclerView);
        // A results adapter means the search ran and the keyword was recorded.
        TestShop.idleUntil(() -> results.getAdapter() != null);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.hisRec);
        RecyclerView hot = search.findViewById(R.id.hotRec);
        // Both lists load from the server, so the test waits for both adapters.
        TestShop.idleUntil(() -> history.getAdapter() != null && hot.getAdapter() != null);
        // One history entry for the one keyword; three hot tags.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(3, hot.getAdapter().getItemCount());
        search.findViewById(R.id.trash).performClick();
        // Polls until the cleared history shows no entries.
        TestShop.idleUntil(() -> history.getAdapter().getItemCount() == 0);
    }
}
