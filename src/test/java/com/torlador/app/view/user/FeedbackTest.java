/*
 * Tests feedback from sending to deleting through one host session, made by
 * OfflinePayOrderTest.scan and closed by OfflinePayOrderTest.signOut. send reopens Opinion each
 * time, picks a tag cell by index, types and submits. count reads the size of the first ListView
 * with a given id. One test covers the empty-text refusal, two tagged feedbacks listed newest
 * first, and the conversation's layout. It also covers a long reply, the reply panel's position,
 * and a swipe-delete of the top row.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback sent with a tag shows on the member's list and in its conversation; a reply adds to it; a deleted item goes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    /**
     * The submit's result is not checked here. Callers read the toast if they need it.
     */
    private void send(int tag, String text) {
        app.command("open com.torlador.app.view.user.Opinion");
        app.command("click mygridView " + tag);
        app.command("type opinion_box " + text);
        app.command("click submit");
    }

    private int count(String id) {
        return ((ListView) AppHost.find(app.current(), id, 0)).getAdapter().getCount();
    }

    @Test
    public void sentFeedbackIsListedAnsweredAndDeleted() throws Exception {
        app = OfflinePayOrderTest.scan("13700002504", "");
        app.command("open com.torlador.app.view.user.Opinion");
        // Submitting with empty text must be refused.
        app.command("click submit");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        app.command("back");
        send(1, "送达晚了半小时");
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Tag 2 is sent after tag 1. Because the list puts newest first, its row is index 0.
        send(2, "希望能按品牌筛选");

        app.command("open com.torlador.app.view.user.Opinion");
        assertEquals("2条反馈记录", ((TextView) AppHost.find(app.current(), "record_box", 0)).getText().toString());
        app.command("click opinion_link");
        assertEquals(2, count("myListView"));
        assertEquals("#功能建议# 希望能按品牌筛选", ((TextView) AppHost.find(app.current(), "item_content", 0)).getText().toString());

        // Row 1 is the older feedback, about the late delivery.
        app.command("click myListView 1");
        RecyclerView talk = (RecyclerView) AppHost.find(app.current(), "oRecyclerView", 0);
        assertEquals(1, talk.getAdapter().getItemCount());
        View avatar = AppHost.find(app.current(), "item_header", 0); // the member's own message at the right, by the avatar at the edge
        int[] at = new int[2], list = new int[2];
        avatar.getLocationOnScreen(at);
        talk.getLocationOnScreen(list);
        // The avatar's right edge must equal the list's right edge minus the parent's right
        // padding.
        assertEquals(list[0] + talk.getWidth() - ((View) avatar.getParent()).getPaddingRight(), at[0] + avatar.getWidth());
        // The sentence is repeated eight times, making a reply long enough to wrap over several
        // lines.
        app.command("type edit_box2 " + "还没有回复，请尽快处理。".repeat(8));
        app.command("click opinion_plus2");
        // Looked up again after the reply before its count is read.
        talk = (RecyclerView) AppHost.find(app.current(), "oRecyclerView", 0);
        assertEquals(2, talk.getAdapter().getItemCount());
        // with the box empty, + opens the reply panel: the list ends at its top, the long reply whole above it
        app.command("click opinion_plus2");
        app.command("wait");
        int[] panel = new int[2];
        AppHost.find(app.current(), "text_box", 0).getLocationOnScreen(panel);
        talk.getLocationOnScreen(list);
        // The list's bottom must equal the panel's top.
        assertEquals(panel[1], list[1] + talk.getHeight());
        // The long reply, at position 1, must end within the list's height.
        assertTrue(talk.getLayoutManager().findViewByPosition(1).getBottom() <= talk.getHeight());
        app.command("back");

        // a finger swipes the row left to show its delete button
        app.command("swipe swipe_layout left");
        // Deletes row 0, the newer feedback, so the late-delivery one remains.
        app.command("click right_view 0");
        assertEquals(1, count("myListView"));
        assertEquals("#配送服务# 送达晚了半小时", ((TextView) AppHost.find(app.current(), "item_content", 0)).getText().toString());
    }
}
