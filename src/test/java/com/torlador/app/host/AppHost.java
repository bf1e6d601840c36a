package com.torlador.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a user would, outside the tests: the stand-in shop server on loopback, then the
 * launcher activity under Robolectric, then commands typed on stdin or given in -Dapp.script
 * (';'-separated). The commands are listed in README ("Start the app") and by an unknown command.
 * dump, click and type look in the topmost window that shows (dialog, sheet, pop-up), then in the
 * activity's. Started activities are resolved against the manifest, the activity below is paused and
 * stopped, and the clock runs with real time from a device-like uptime.
 * Run through JUnitCore because Robolectric's sandbox needs its runner; not named *Test, so surefire
 * does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    static final PrintStream OUT = System.out;
    static final String HELP = "commands: dump, click ID [N], click ID/N, click \"TEXT\", swipe ID [N] left|right|up|down, press ID [N], page ID N, type ID TEXT, type \"HINT\" TEXT, enter ID, "
            + "js METHOD [ARG ...], open CLASS [key=value ...], back, wait, shot FILE.png, quit";
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** Activities another app started (open): none of the app's activities waits for their result. */
    final Set<Activity> opened = new HashSet<>();
    int toastsSeen;

    public static void main(String[] args) {
        HostServer.startIfNeeded();
        HostServer.share();
        Result result = new JUnitCore().run(Request.method(AppHost.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * What a device does that Robolectric doesn't by default: an activity the manifest doesn't declare
     * can't be started, the uptime clock is well past 0, and there is a key store and a gallery. DeviceShadow runs it before every start
     * of the app, in the tests too.
     */
    public static void device() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // the system's permission screen, which Activity.requestPermissions starts
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent request = manager.buildRequestPermissionsIntent(new String[] {"android.permission.CAMERA"});
        ComponentName permissions = new ComponentName(String.valueOf(request.getPackage()), "GrantPermissionsActivity");
        ShadowPackageManager packages = shadowOf(manager);
        packages.addActivityIfNotPresent(permissions);
        IntentFilter filter = new IntentFilter(request.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(permissions, filter);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // the device's key store, which keys such as the fingerprint-pay key are made in
        if (java.security.Security.getProvider("AndroidKeyStore") == null) java.security.Security.addProvider(new DeviceKeyStore());
        // the device's gallery, which MediaStore inserts pictures into
        Robolectric.setupContentProvider(DeviceGallery.class, android.provider.MediaStore.AUTHORITY);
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
        // the camera was allowed before, in the system's dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Starts an intent as the system would: the activity the manifest resolves it to, on top of the task. */
    @SuppressWarnings("unchecked")
    void start(Intent intent) throws Exception {
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !resolved.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            OUT.println("outside the app: " + intent);
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) end(stack.pop());
        }
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(info.name)) existing = c;
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        if (existing != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK)) {
            while (stack.peek() != existing) end(stack.pop());
            if (singleTop) {
                if (stopped.contains(existing)) show(existing.newIntent(intent));
                else existing.pause().newIntent(intent).resume();
                return;
            }
            end(stack.pop());
        } else if (existing != null && existing == stack.peek() && singleTop) {
            existing.pause().newIntent(intent).resume();
            return;
        }
        intent.setComponent(new ComponentName(info.packageName, info.name));
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
        ActivityController<? extends Activity> below = stack.peek();
        boolean pause = below != null && !stopped.contains(below);
        if (pause) below.pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (pause) {
            below.stop();
            stopped.add(below);
        }
    }

    /** Finishes an activity's life: paused and stopped unless it is already. */
    void end(ActivityController<? extends Activity> controller) {
        if (!stopped.remove(controller)) controller.pause().stop();
        controller.destroy();
    }

    /** Ends every activity started here, so none of them hears a later test's events. */
    public void close() {
        while (!stack.isEmpty()) end(stack.pop());
    }

    /** Brings a stopped activity back to the front. */
    void show(ActivityController<? extends Activity> controller) {
        if (stopped.remove(controller)) controller.restart().resume().topActivityResumed(true);
    }

    /**
     * Runs the main looper, with the clock following real time, until the app has been quiet for a
     * second (nothing posted to the looper, no request on the stand-in server, no HTTP call or other
     * work of the app's on its worker threads) or 30 s have passed, following the activities it
     * starts and finishes. The second counts from the end of the last work, however long it took.
     */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("app.settle.ms", 30000);
        long quietSince = System.currentTimeMillis();
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean working = !shadowOf(Looper.getMainLooper()).isIdle() || HostServer.busy() > 0 || working();
            if (!working && System.currentTimeMillis() - quietSince > 1000) return;
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Activity top = current();
            if (top == null) return;
            for (View window : windows(top)) frame(window);
            if (working) quietSince = System.currentTimeMillis();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                start(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            List<ActivityController<? extends Activity>> task = new ArrayList<>(stack);
            for (ActivityController<? extends Activity> below : task) {
                if (below.get() != top && below.get().isFinishing()) {
                    stack.remove(below);
                    // its result goes to the activity under it too (a sign-in screen closed under the next one)
                    int under = task.indexOf(below) + 1;
                    if (under < task.size() && !task.get(under).get().isFinishing() && !opened.remove(below.get())) {
                        shadowOf(task.get(under).get()).receiveResult(below.get().getIntent(), shadowOf(below.get()).getResultCode(), shadowOf(below.get()).getResultIntent());
                    }
                    end(below);
                }
            }
            if (top.isFinishing()) {
                ShadowActivity shadow = shadowOf(top);
                ActivityController<? extends Activity> done = stack.pop();
                done.pause();
                if (!stack.isEmpty()) {
                    if (!opened.remove(top)) shadowOf(current()).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    show(stack.peek());
                }
                done.stop().destroy();
                continue;
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs one command; a command that fails prints its error and the script goes on. A command whose
     * view is not there yet (none, or it shows nothing to tap) waits up to 20 s for it, as a user waits
     * for a screen: the app runs and the command is tried again.
     */
    public boolean command(String line) {
        if (line.isEmpty()) return true;
        long end = System.currentTimeMillis() + Long.getLong("app.wait.ms", 20000);
        while (true) {
            try {
                return run(line);
            } catch (Exception | Error e) {
                Throwable error = e;
                try {
                    if (notYet(e) && System.currentTimeMillis() < end && current() != null) {
                        settle();
                        continue;
                    }
                } catch (Exception | Error again) {
                    error = again;
                }
                OUT.println("error: " + line + ": " + error + where(error));
                return current() != null;
            }
        }
    }

    /** Whether the error is a view that is not there yet: none with that id, text or hint, or one that shows nothing to tap. */
    static boolean notYet(Throwable e) {
        String message = String.valueOf(e.getMessage());
        return e instanceof IllegalArgumentException && message.matches("no (view|field) .*")
                || e instanceof IllegalStateException && (message.endsWith(" shows nothing to tap") || message.equals("no current page"));
    }

    /**
     * Whether the app works on a thread other than the main one: an HTTP call of OkHttp's dispatcher (its
     * thread is named after the call while it runs it, from the request to the answer's callback), or a
     * running thread in the app's code or its HTTP clients (a call made and read there, an answer parsed).
     */
    static boolean working() {
        Thread main = Looper.getMainLooper().getThread();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == main) continue;
            if (thread.getKey().getName().startsWith("OkHttp http")) return true;
            if (thread.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().matches("(com\\.(torlador|belsatec|symetor)|okhttp3|retrofit2)\\..*")
                        && !frame.getClassName().startsWith("com.torlador.app.host.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Where an error came from: the app's topmost own frame (not the host's), of the error or its causes. */
    static String where(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                String name = frame.getClassName();
                if (name.matches("com\\.(torlador|belsatec|symetor)\\..*") && !name.startsWith("com.torlador.app.host.")) {
                    return " (at " + name + "." + frame.getMethodName() + ":" + frame.getLineNumber() + ")";
                }
            }
        }
        return "";
    }

    /** What a frame of the device does for animations that scroll: each view computes its scroll (a drawer sliding open). */
    static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
        }
    }

    boolean run(String line) throws Exception {
        String[] parts = line.split(" ", 3);
        Activity top = current();
        switch (parts[0]) {
            case "quit":
                return false;
            case "dump":
                OUT.println("activity " + (top == null ? "none" : top.getClass().getName()));
                for (View root : windows(top)) {
                    if (root != top.getWindow().getDecorView()) OUT.println("window " + root.getClass().getSimpleName());
                    List<View> texts = new ArrayList<>();
                    collect(root, TextView.class, texts);
                    texts.removeIf(t -> ((TextView) t).getText().length() == 0 || !t.isShown());
                    dump(root, "", texts);
                }
                if (ShadowToast.shownToastCount() > toastsSeen) {
                    toastsSeen = ShadowToast.shownToastCount();
                    OUT.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                }
                break;
            case "click":
                Matcher text = Pattern.compile("click \"(.*)\"").matcher(line);
                if (text.matches()) {
                    tap(findText(top, text.group(1)));
                } else {
                    int n = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : -1;
                    String[] path = parts[1].split("/");
                    View view = find(top, path[0], 0);
                    // ID/N: the view's Nth child, a view made in code with no id
                    if (path.length > 1) view = ((ViewGroup) view).getChildAt(Integer.parseInt(path[1]));
                    if (view instanceof AdapterView && n >= 0) {
                        tap(row((AdapterView<?>) view, n));
                    } else {
                        tap(n > 0 ? find(top, parts[1], n) : view);
                    }
                }
                settle();
                break;
            case "swipe":
            case "press":
                // swipe ID [N] DIRECTION, press ID [N]: a drag across the view, a long press on it
                String[] words = line.split(" ");
                int last = words[0].equals("swipe") ? words.length - 1 : words.length;
                View target = find(top, words[1], last > 2 ? Integer.parseInt(words[2]) : 0);
                touch(target, last < words.length ? words[last] : null);
                settle();
                break;
            case "page":
                ((ViewPager) find(top, parts[1], 0)).setCurrentItem(Integer.parseInt(parts[2].trim()), false);
                settle();
                break;
            case "type":
                Matcher hint = Pattern.compile("type \"(.*)\" (.*)").matcher(line);
                if (hint.matches()) type(findHint(top, hint.group(1)), hint.group(2));
                else type((EditText) find(top, parts[1], 0), parts.length > 2 ? parts[2] : "");
                settle();
                break;
            case "js":
                js(top, line.substring(2).trim().split(" "));
                settle();
                break;
            case "enter":
                // the soft keyboard's action key: the field's IME action, Done where it gives none
                TextView field = (TextView) find(top, parts[1], 0);
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                settle();
                break;
            case "open":
                open(line.substring(5).trim());
                settle();
                break;
            case "back":
                List<View> shown = windows(top);
                View topWindow = shown.get(shown.size() - 1);
                topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                topWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                settle();
                break;
            case "wait":
                settle();
                break;
            case "shot":
                View root = top.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int[] origin = new int[2];
                for (View window : windows(top)) {
                    window.getLocationOnScreen(origin);
                    canvas.save();
                    canvas.translate(origin[0], origin[1]);
                    if (window != root) canvas.drawColor(0x99000000);
                    window.draw(canvas);
                    canvas.restore();
                }
                try (FileOutputStream out = new FileOutputStream(parts[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                OUT.println("saved " + parts[1]);
                break;
            default:
                OUT.println(HELP);
        }
        return current() != null;
    }

    /** As Android's `am start`: an activity the manifest declares, by class name, with string extras. */
    void open(String args) throws Exception {
        String[] words = args.split(" ");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), words[0]);
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            intent.putExtra(words[i].substring(0, eq), words[i].substring(eq + 1));
        }
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) == null) {
            throw new IllegalArgumentException("the manifest declares no " + words[0]);
        }
        start(intent);
        opened.add(current());
    }

    /**
     * As the activity's web page calls its bridge: the method of that name on the object the app hands
     * the shown WebView (addJavascriptInterface), with the words as its arguments.
     */
    static void js(Activity activity, String[] words) throws Exception {
        List<View> webViews = new ArrayList<>();
        for (View window : windows(activity)) collect(window, WebView.class, webViews);
        for (View webView : webViews) {
            Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf((WebView) webView), "javascriptInterfaces");
            for (Object bridge : bridges.values()) {
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1
                            && method.isAnnotationPresent(JavascriptInterface.class)) {
                        Object[] args = new Object[words.length - 1];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = MethodType.methodType(method.getParameterTypes()[i]).wrap().returnType();
                            args[i] = type == String.class ? words[i + 1] : type.getMethod("valueOf", String.class)
                                    .invoke(null, words[i + 1]);
                        }
                        try {
                            method.invoke(bridge, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                        }
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no page bridge has " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    static void collect(View view, Class<?> type, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The shown field whose hint is that, topmost window first (fields made in code have no id). */
    static EditText findHint(Activity activity, String hint) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> fields = new ArrayList<>();
            collect(windows.get(i), EditText.class, fields);
            for (View field : fields) {
                if (hint.equals(String.valueOf(((EditText) field).getHint()))) return (EditText) field;
            }
        }
        throw new IllegalArgumentException("no field with the hint \"" + hint + "\"");
    }

    /**
     * The windows that show over the activity, bottom first: its own, then its dialogs, sheets and
     * pop-ups in the order they were opened.
     */
    public static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        if (activity == null) return windows;
        View decor = activity.getWindow().getDecorView();
        windows.add(decor);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != decor && root.getVisibility() == View.VISIBLE && owner(root.getContext()) == activity) {
                windows.add(root);
            }
        }
        return windows;
    }

    static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The Nth shown view with that id (0 first), topmost window first; list rows are scrolled to. */
    public static View find(Activity activity, String idName, int n) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> windows = windows(activity);
        int[] left = {n};
        for (int i = windows.size() - 1; id != 0 && i >= 0; i--) {
            View view = find(windows.get(i), id, left);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + idName + (n > 0 ? " " + n : ""));
    }

    static View find(View view, int id, int[] left) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id && left[0]-- == 0) return view;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                View row = row(list, p);
                View found = row == null ? null : find(row, id, left);
                if (found != null) return found;
            }
        } else if (view instanceof AdapterView && !(view instanceof android.widget.Spinner)) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int p = 0; p < list.getCount(); p++) {
                View row = row(list, p);
                View found = row == null ? null : find(row, id, left);
                if (found != null) return found;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, left);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A list's row at an adapter position, scrolled into view first when it isn't laid out. */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            layout(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder == null ? null : holder.itemView;
    }

    static View row(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            layout(list);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /** The shown view whose text is exactly that, topmost window first. */
    static View findText(Activity activity, String text) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = findText(windows.get(i), text);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view shows \"" + text + "\"");
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A finger's tap on the view: the view is scrolled on screen, then a touch goes down and up at the
     * centre of its shown part, dispatched from its window's root, and lands on the topmost view there
     * that takes touches. A ViewPager: its current page. A view with no size or off the screen, a point
     * that another view or a window over it takes, or one that nothing takes: an error, and nothing is tapped.
     */
    static void tap(View view) {
        touch(view, "tap");
    }

    /**
     * A finger on the view, as tap does: "tap", a press held past the long-press time (null), or a drag
     * across its shown part toward "left", "right", "up" or "down", with moves between.
     */
    static void touch(View view, String move) {
        if (view instanceof ViewPager) view = currentPage((ViewPager) view);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        layout(view);
        View root = view.getRootView();
        Rect shown = new Rect();
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(shown)
                || !shown.intersect(0, 0, root.getWidth(), root.getHeight())) {
            throw new IllegalStateException(name(view) + " shows nothing to tap");
        }
        // a drag goes from a tenth of the shown part in from one side to a tenth in from the other
        float dx = "left".equals(move) ? -0.4f : "right".equals(move) ? 0.4f : 0;
        float dy = "up".equals(move) ? -0.4f : "down".equals(move) ? 0.4f : 0;
        if (move != null && !move.equals("tap") && dx == 0 && dy == 0) throw new IllegalArgumentException("no direction " + move);
        float x = shown.exactCenterX() - dx * shown.width();
        float y = shown.exactCenterY() - dy * shown.height();
        covered(view, root, x, y);
        View hit = touched(root, x, y);
        if (hit != null && !holds(hit, view) && !holds(view, hit)) throw new IllegalStateException(name(view) + " is covered by " + name(hit));
        if (hit != null && !hit.isEnabled()) OUT.println("disabled: the tap does nothing");
        long down = android.os.SystemClock.uptimeMillis();
        boolean taken = dispatch(root, down, MotionEvent.ACTION_DOWN, x, y);
        if (move == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        int steps = dx != 0 || dy != 0 ? 10 : 0;
        for (int step = 1; step <= steps; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            taken |= dispatch(root, down, MotionEvent.ACTION_MOVE, x + 2 * dx * shown.width() * step / 10, y + 2 * dy * shown.height() * step / 10);
        }
        taken |= dispatch(root, down, MotionEvent.ACTION_UP, x + 2 * dx * shown.width(), y + 2 * dy * shown.height());
        if (!taken) throw new IllegalStateException("nothing takes a touch on " + name(view));
    }

    static boolean dispatch(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        boolean taken = root.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /**
     * A window over the view's that takes the touch at that point (of the view's window): one that is
     * modal takes every touch (a dialog), another the touches on itself (a pop-up that doesn't take focus).
     */
    static void covered(View view, View root, float x, float y) {
        List<View> shown = windows(owner(view.getContext()) != null ? owner(view.getContext()) : owner(root.getContext()));
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        for (int i = shown.indexOf(root) + 1; i > 0 && i < shown.size(); i++) {
            View window = shown.get(i);
            int flags = window.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) window.getLayoutParams()).flags : 0;
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            int[] other = new int[2];
            window.getLocationOnScreen(other);
            float wx = x + at[0] - other[0];
            float wy = y + at[1] - other[1];
            if (modal || wx >= 0 && wy >= 0 && wx < window.getWidth() && wy < window.getHeight()) {
                View hit = touched(window, wx, wy);
                throw new IllegalStateException(name(view) + " is covered by window " + window.getClass().getSimpleName() + (hit != null ? " (" + name(hit) + ")" : ""));
            }
        }
    }

    /** The topmost shown view at a point of the view (its own coordinates) that takes touches, or null. */
    static View touched(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) children.add(group.getChildAt(i));
            // drawn last, and raised, is on top
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = children.size() - 1; i >= 0; i--) {
                View child = children.get(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    View hit = touched(child, cx, cy);
                    if (hit != null) return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() || view.hasOnClickListeners() ? view : null;
    }

    /** Whether the view is the other one or holds it. */
    static boolean holds(View view, View other) {
        for (View v = other; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) return true;
        }
        return false;
    }

    static String name(View view) {
        try {
            if (view.getId() != View.NO_ID) return "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException ignored) {
            // ids made in code have no name
        }
        return view instanceof TextView && ((TextView) view).getText().length() > 0
                ? "\"" + ((TextView) view).getText() + "\"" : view.getClass().getSimpleName();
    }

    /** Typed as a keyboard types: what the field's input type refuses (a letter in a number field) is dropped. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.getText().replace(0, field.getText().length(), text);
    }

    /** The page view that a ViewPager shows now: the child at its scroll position. */
    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) return child;
        }
        throw new IllegalStateException("no current page");
    }

    static void dump(View view, String indent, List<View> texts) {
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
            View over = over(view, texts);
            if (over != null) line.append(" (over ").append(name(over)).append(')');
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            line.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items)");
        } else if (view instanceof AdapterView) {
            line.append(" (").append(((AdapterView<?>) view).getCount()).append(" items)");
        }
        OUT.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", texts);
        }
    }

    /** Another shown text whose box on the screen overlaps this text's box, neither holding the other; or null. */
    static View over(View view, List<View> texts) {
        Rect box = new Rect();
        if (!texts.contains(view) || !view.getGlobalVisibleRect(box)) return null;
        for (View other : texts) {
            Rect otherBox = new Rect();
            if (other != view && other.getGlobalVisibleRect(otherBox) && Rect.intersects(box, otherBox)
                    && !box.contains(otherBox) && !otherBox.contains(box) && !hidden(view, other) && !hidden(other, view)) {
                return other;
            }
        }
        return null;
    }

    /**
     * Whether the text lies under the other one's surface: below the two texts' common group, the other's branch
     * is drawn later, and a view of that branch above the other text paints an opaque background (an open drawer).
     */
    static boolean hidden(View text, View other) {
        List<View> path = new ArrayList<>();
        for (View v = other; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) path.add(0, v);
        View branch = text;
        while (branch.getParent() instanceof View && !path.contains((View) branch.getParent())) branch = (View) branch.getParent();
        if (!(branch.getParent() instanceof ViewGroup)) return false;
        ViewGroup common = (ViewGroup) branch.getParent();
        View otherBranch = path.get(path.indexOf(common) + 1);
        if (otherBranch.getZ() < branch.getZ() || otherBranch.getZ() == branch.getZ()
                && common.indexOfChild(otherBranch) < common.indexOfChild(branch)) {
            return false;
        }
        for (View v : path.subList(path.indexOf(otherBranch), path.size() - 1)) {
            if (v.getBackground() != null && v.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE) return true;
        }
        return false;
    }
}
