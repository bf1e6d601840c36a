/*
 * Opens three screens the way their callers do. ActiveActivity gets the Intent extras it reads,
 * AccountSaveActivity is reached through the settings box, and WXEntryActivity is handed sign-in
 * replies through onResp. Each activity is built with Robolectric's setup, so it is fully created
 * and resumed before anything is checked.
 */
package com.torlador.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.WxLoginEvent;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.user.AccountSaveActivity;
import com.torlador.app.view.user.Set;
import com.torlador.app.wxapi.WXEntryActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens that were missing, opened the way their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static {
        TestShop.start();
    }

    @Test
    public void activePageLoadsItsUrl() {
        // Port 1 need not answer: only the URL handed to the WebView is checked, which the
        // Robolectric shadow records without loading.
        String url = "http://127.0.0.1:1/h5/active";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveActivity.class)
                .putExtra("activeUrl", url).putExtra("activeName", "活动").putExtra("num", "");
        ActiveActivity page = Robolectric.buildActivity(ActiveActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsOpenAccountSecurityShowingTheMembersPhone() {
        // The stored 13812345678 must show as 138, then four masked digits, then 5678.
        SPUtils.getInstance().put("mobilephone", "13812345678");
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        set.findViewById(R.id.accountBox).performClick();
        // The click only records the started Intent. The account screen is then built from that
        // same Intent, as the system would start it.
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(AccountSaveActivity.class.getName(), next.getComponent().getClassName());
        AccountSaveActivity account = Robolectric.buildActivity(AccountSaveActivity.class, next).setup().get();
        assertEquals("138****5678", ((TextView) account.findViewById(R.id.account_phone)).getText().toString());
    }

    @Test
    public void weChatSignInAnswerIsPostedToTheLoginScreens() {
        List<Integer> codes = new ArrayList<>();
        // Subscribes before the activity exists so no event is missed; the list keeps codes in
        // posting order.
        RxBus.Companion.getDefault().toObservable(WxLoginEvent.class).subscribe(e -> codes.add(e.getCode()));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(denied);
        // A user cancel is posted as code 3 and a denied authorisation as code 2, in the order
        // onResp received them.
        assertEquals(3, (int) codes.get(0));
        assertEquals(2, (int) codes.get(1));
    }
}
