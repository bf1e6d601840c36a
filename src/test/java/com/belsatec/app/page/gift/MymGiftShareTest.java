/*
 * Places a gift order through the request API, then opens its card by order id as the checkout
 * does. The wishes are edited in a dialog, and the card is opened again to check the names were
 * kept. views() collects the dialog's text fields in layout order. texts() wraps each TextView's
 * text in bars so whole values can be matched.
 */
package com.belsatec.app.page.gift;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.host.AppHost;
import com.torlador.app.net.Request;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A gift order's card, opened as the checkout opens it after a gift order: the wishes written are kept for the next opening. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MymGiftShareTest {
    static {
        TestShop.start();
    }

    private final AppHost app = new AppHost();

    @After
    public void clear() {
        app.close();
    }

    @Test
    public void wishesWrittenOnTheCardAreKept() throws Exception {
        app.launch();
        TestShop.mymSignIn(app.current(), "13620202206");
        Answer buy = new Answer();
        Request.getInstance().submitOrder(app.current(), "{\"selfflg\":1,\"shops\":[{\"id\":1001,\"quantity\":1}]}", buy);
        // The order id comes from data.orderid in the order answer.
        int id = new JSONObject(buy.await().body).getJSONObject("data").getInt("orderid");

        // Opens the card activity by class name with the order id as an extra.
        app.command("open com.belsatec.app.page.gift.MymGiftShareActivity mym_gift_order_id=" + id);
        app.command("click \"修改寄语\"");
        // Fields 0 and 2 are the first and third text fields in the dialog; the second is left as
        // it was.
        List<View> fields = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        ((EditText) fields.get(0)).setText("小李");
        ((EditText) fields.get(2)).setText("老王");
        app.command("click \"确定\"");
        // The card is opened again as a new activity, so the names can only show if they were
        // saved.
        app.command("open com.belsatec.app.page.gift.MymGiftShareActivity mym_gift_order_id=" + id);
        String shown = texts(app.current().getWindow().getDecorView());
        assertTrue(shown, shown.contains("|送给小李|") && shown.contains("|来自老王|"));
    }

    /** The text fields under a view, in order. */
    private static List<View> views(View v, List<View> out) {
        // EditText is a TextView but not a ViewGroup, so a field is added and its subtree is not
        // walked.
        if (v instanceof EditText) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static String texts(View v) {
        // The bars mark each text's edges, so "|送给小李|" matches only a view whose whole text is
        // that, not a longer text containing it.
        String out = v instanceof TextView ? "|" + ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += texts(((ViewGroup) v).getChildAt(i));
        return out;
    }
}
