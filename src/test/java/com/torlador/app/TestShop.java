package com.torlador.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belsatec.app.MainActivity;
import com.belsatec.app.net.MymSession;
import com.torlador.app.host.AppHost;
import com.torlador.app.host.HostServer;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support: the stand-in shop server on loopback (before Constant reads its setting), and waiting. */
public final class TestShop {
    static {
        HostServer.startIfNeeded();
    }

    private TestShop() {
    }

    /** Call first in a test class's static block, so the server runs before the app's classes load. */
    public static void start() {
    }

    /** Signs in a member of its own (one-key login registers the number) and keeps the token. */
    public static void signIn(String phone) throws Exception {
        Answer login = new Answer();
        Request.getInstance().oneKeyLogin(RuntimeEnvironment.getApplication(), "onekey-" + phone, "", 1, login);
        SPUtils.getInstance().put("token", new JSONObject(login.await().body).getJSONObject("data").getString("token"));
    }

    /** Signs a member of its own in as the login screens do for both shells: the token kept, the belsatec session saved. */
    public static void mymSignIn(Context context, String phone) throws Exception {
        Answer login = new Answer();
        Request.getInstance().oneKeyLogin(context, "onekey-" + phone, "", 1, login);
        JSONObject member = new JSONObject(login.await().body).getJSONObject("data");
        SPUtils.getInstance().put("token", member.getString("token"));
        MymSession.save(member);
    }

    /** From the launcher through the guide and the pop-up ad to the Me tab, signing in there (one-key, with the
     *  device's number when phone is given), then the given host commands. */
    public static AppHost signedInOnMeTab(String phone, String... then) throws Exception {
        if (phone != null) System.setProperty("device.phone", phone);
        AppHost app = new AppHost();
        app.launch();
        meSignIn(app);
        for (String c : then) app.command(c);
        return app;
    }

    /** The taps from a launched app's guide to a signed-in Me tab. */
    public static void meSignIn(AppHost app) {
        home(app);
        for (String c : new String[]{"click footer_bar_me_button", "click me_login_button"}) {
            app.command(c);
        }
        // the signed-in member's first look at the Me tab: the guide to reviews, over the page until closed
        app.command("wait");
        View guide = app.current().findViewById(R.id.closeEvaluateGuide);
        if (guide != null && guide.isShown()) app.command("click closeEvaluateGuide");
    }

    /**
     * The taps a finger makes from the launcher to the home page: the location question answered 取消, the
     * guide's last page, then each pop-up closed and the first start's coach marks tapped through.
     */
    public static void home(AppHost app) {
        for (String c : new String[]{"click \"取消\"", "page viewpager 4", "click viewpager"}) app.command(c);
        for (int i = 0; i < 3 && AppHost.windows(app.current()).size() > 1; i++) app.command("click close");
        ViewGroup decor = (ViewGroup) app.current().getWindow().getDecorView();
        for (int i = 0; i < 3 && decor.getChildCount() > 1; i++) app.command("click splash_lt/0");
    }

    /** The belsatec shell's cart tab with what the cart holds, then its settle button: the intent it starts (the order confirm). */
    public static Intent mymSettle(Context context) throws InterruptedException {
        MainActivity shell = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)
                .putExtra(MainActivity.EXTRA_SELECTED_TAB, 3)).setup().get();
        idleUntil(() -> shell.findViewById(R.id.mym_cart_list) != null
                && ((ViewGroup) shell.findViewById(R.id.mym_cart_list)).getChildCount() > 0);
        shell.findViewById(R.id.mym_cart_settle).performClick();
        idleUntil(() -> shadowOf(shell).peekNextStartedActivity() != null);
        return shadowOf(shell).getNextStartedActivity();
    }

    /** The texts a shown view holds, one a line ("" when it does not show). */
    public static String shows(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown() ? texts(v) : "";
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String out = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += texts(((ViewGroup) v).getChildAt(i));
        return out;
    }

    /** Runs the main looper until done or 30 s have passed. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A CommonCallback that records what it was handed. */
    public static class Answer extends CommonCallback {
        public volatile boolean done;
        public String body;
        public int code = Integer.MIN_VALUE;
        public Exception error;

        @Override
        public void onSuccess(String response, int code, String msg) {
            this.body = response;
            this.code = code;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }

        public Answer await() throws InterruptedException {
            idleUntil(() -> done);
            return this;
        }
    }
}
