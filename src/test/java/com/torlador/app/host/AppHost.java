package com.torlador.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a user would, outside the tests: the stand-in shop server on loopback, then the
 * launcher activity under Robolectric, then commands typed on stdin or given in -Dapp.script
 * (';'-separated): dump, click ID (a ViewPager: its current page), page ID N (a ViewPager's page), type ID
 * TEXT, back, wait, shot FILE.png, quit.
 * Run through JUnitCore because Robolectric's sandbox needs its runner; not named *Test, so surefire
 * does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    static final PrintStream OUT = System.out;
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public static void main(String[] args) {
        HostServer.startIfNeeded();
        Result result = new JUnitCore().run(Request.method(AppHost.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        String script = System.getProperty("app.script", "");
        if (!script.isEmpty()) {
            for (String command : script.split(";")) {
                if (!command(command.trim())) return;
            }
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        OUT.print("> ");
        for (String line; (line = in.readLine()) != null; OUT.print("> ")) {
            if (!command(line.trim())) return;
        }
    }

    /** Starts the launcher activity named in the manifest, after the Application. */
    public Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    /**
     * Runs the main looper until the app has been quiet for a second (answers from the server arrive
     * on it) or 5 s have passed, following the activities it starts and finishes.
     */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("app.settle.ms", 5000);
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = current();
            if (top == null) return;
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
                if (below.get() != top && below.get().isFinishing()) {
                    stack.remove(below);
                    below.pause().stop().destroy();
                }
            }
            if (top.isFinishing()) {
                ShadowActivity shadow = shadowOf(top);
                stack.pop().pause().stop().destroy();
                Activity below = current();
                if (below != null) {
                    shadowOf(below).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                continue;
            }
            Thread.sleep(50);
        }
    }

    public boolean command(String line) throws Exception {
        if (line.isEmpty()) return true;
        String[] parts = line.split(" ", 3);
        Activity top = current();
        switch (parts[0]) {
            case "quit":
                return false;
            case "dump":
                OUT.println("activity " + (top == null ? "none" : top.getClass().getName()));
                if (top != null) dump(top.getWindow().getDecorView(), "");
                break;
            case "click":
                View view = find(top, parts[1]);
                if (view instanceof ViewPager) {
                    view = currentPage((ViewPager) view);
                }
                view.performClick();
                settle();
                break;
            case "page":
                ((ViewPager) find(top, parts[1])).setCurrentItem(Integer.parseInt(parts[2].trim()), false);
                settle();
                break;
            case "type":
                ((EditText) find(top, parts[1])).setText(parts.length > 2 ? parts[2] : "");
                settle();
                break;
            case "back":
                top.onBackPressed();
                settle();
                break;
            case "wait":
                settle();
                break;
            case "shot":
                View root = top.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(parts[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                OUT.println("saved " + parts[1]);
                break;
            default:
                OUT.println("commands: dump, click ID, page ID N, type ID TEXT, back, wait, shot FILE.png, quit");
        }
        return current() != null;
    }

    /** The page view that a ViewPager shows now: the child at its scroll position. */
    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) return child;
        }
        throw new IllegalStateException("no current page");
    }

    static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // ids made in code have no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        OUT.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
