/*
 * Tests pinning and unfollowing on FollowActivity. The member follows two products through the
 * request layer before the list is built. longPress lays out the list, long-presses a row and
 * returns the pin button's text from the dialog that opens. Both rows first offer to pin. After
 * row 1 is pinned, row 0 offers to unpin, which shows that the pinned product moved to the top.
 * Unfollowing it from the same dialog leaves one row.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.net.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A long press on a followed product pins it to the top of the list, then offers to unpin or unfollow it. */
@RunWith(RobolectricTestRunner.class)
public class FollowPinJobsTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void longPressPinsAFollowedProductToTheTopThenUnfollows() throws Exception {
        TestShop.signIn("13700001935");
        // Follows product 2101, then 1101, awaiting each follow before the next.
        for (String id : new String[]{"2101", "1101"}) {
            Answer follow = new Answer();
            Request.getInstance().addFollowsForProd(context, id, 3.5, follow);
            follow.await();
        }
        FollowActivity list = Robolectric.buildActivity(FollowActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        TestShop.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("置顶商品", longPress(rows, 0));
        // The first dialog is dismissed without a choice, so nothing changes before row 1 is
        // pressed.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("置顶商品", longPress(rows, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.toTop).performClick();
        // Waits for the pin's toast with both rows still listed.
        TestShop.idleUntil(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()) && rows.getAdapter().getItemCount() == 2);
        assertEquals("取消置顶", longPress(rows, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelFollow).performClick();
        TestShop.idleUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()) && rows.getAdapter().getItemCount() == 1);
    }

    /** Long-presses the row at position and answers the pin button's text on the dialog that opens. */
    private static String longPress(RecyclerView rows, int position) {
        // Laid out again on each call so the rows are attached children. The position counts from
        // the first attached child.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(position).performLongClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toTop)).getText().toString();
    }
}
