/*
 * Counts the message types in the message centre grid that have unread messages: at first, after
 * one message is read, and after another type is cleared. Sign-in goes through
 * OfflinePayOrderTest.scan and sign-out runs after each test.
 */
package com.torlador.app.view.msg;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.bean.MessageCenterBean;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre from the home page: per-type unread counts; a read message loses its count, a cleared type its list. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    /**
     * Counts grid items whose MessageCenterBean has a count above zero, read from the adapter
     * rather than the views; with two unread types it returns 2.
     */
    private int badges() {
        int n = 0;
        GridView grid = app.current().findViewById(R.id.myGridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MessageCenterBean) grid.getAdapter().getItem(i)).getMessageCount() > 0) n++;
        }
        return n;
    }

    @Test
    public void readAndClearedMessagesLeaveTheCounts() throws Exception {
        app = OfflinePayOrderTest.scan("13800000000", ""); // the seeded member, with a message of each type
        app.command("click footer_bar_home_button");
        app.command("click home_msg");
        assertEquals(MsgList.class, app.current().getClass());
        // The seeded member starts with two types that hold unread messages.
        assertEquals(2, badges());

        // Type 0 lists one message; opening it marks it read, so back in the centre only one type
        // keeps a count.
        app.command("click myGridview 0");
        assertEquals(1, ((GridView) app.current().findViewById(R.id.myGridview)).getAdapter().getCount());
        app.command("click myGridview 0");
        app.command("back");
        assertEquals(1, badges());

        // Deleting type 1's messages after confirming shows no_msg, and the centre then has no
        // type with a count.
        app.command("click myGridview 1");
        app.command("click msg_delete");
        app.command("click \"确定\"");
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.no_msg).getVisibility());
        app.command("back");
        assertEquals(0, badges());
    }
}
