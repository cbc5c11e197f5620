package com.example.sglm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.selrivo.Global;
import org.util.Utils;

import server.BackendServer;

/** Runs the app under Robolectric against a fresh backend stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected int port;

    @Before
    public void startBackend() {
        port = BackendServer.start(0);
        System.setProperty("sglm.server", "http://127.0.0.1:" + port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Restarts the stand-in on a copy of its data that the change alters. */
    protected void backendWith(Consumer<JsonObject> change) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("sglm.data", copy.getPath());
        try {
            startBackend();
        } finally {
            System.clearProperty("sglm.data");
        }
    }

    /** Runs the action while the app's requests go to a port known to be closed. */
    protected void unreachable(Runnable action) throws IOException {
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty("sglm.server", "http://127.0.0.1:" + closed);
        try {
            action.run();
        } finally {
            System.setProperty("sglm.server", "http://127.0.0.1:" + port);
        }
    }

    protected Global global() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Like waitFor, letting the clock run too (for the screens' delayed messages). */
    protected static void until(BooleanSupplier condition) {
        waitFor(() -> {
            idle(200);
            return condition.getAsBoolean();
        });
    }

    /** Runs what the main looper has due within the next ms milliseconds. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Logs in as a saved account does on a later start: SplashActivity logs in with it. */
    protected void login(String mobile, String password) {
        Global app = global();
        Utils.saveBooleanData(app, "first_start", false);
        Utils.saveData(app, "login_type", "local");
        Utils.saveData(app, "userIdx", mobile);
        Utils.saveData(app, "password", password);
        open(SplashActivity.class);
        waitFor(() -> app.isLogin);
    }

    protected void login() {
        login("13800000000", "123456");
    }

    /** The activity that the given one started last, opened. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home, as MainActivity shows it. */
    protected static Activity home() {
        return tab(0);
    }

    /** Clicks the view and opens the activity that the click started. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T click(Activity from, int id) {
        from.findViewById(id).performClick();
        return (T) follow(from);
    }

    /** MainActivity opened at the given tab; the tab's activity. */
    protected static Activity tab(int index) {
        TabActivity main = open(MainActivity.class);
        main.getTabHost().setCurrentTab(index);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The view under root that shows this text, or null. */
    protected static View find(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** The label in the newest shown dialog that shows it and the given texts, or null. */
    protected static View dialogButton(String label, String... shows) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            boolean all = dialogs.get(i).isShowing() && find(root, label) != null;
            for (String text : shows) all &= find(root, text) != null;
            if (all) return find(root, label);
        }
        return null;
    }

    /** Taps the label in the newest shown dialog that shows it and the given texts, then lets the answers in. */
    protected static void clickDialog(String label, String... shows) {
        View button = dialogButton(label, shows);
        if (button == null) throw new AssertionError("no dialog shows " + label);
        button.performClick();
        waitFor(() -> true);
    }

    /** The text of a pull layout's footer. */
    protected static String footer(View layout) {
        return ((TextView) ((ViewGroup) layout).getChildAt(2)).getText().toString();
    }

    /** Waits until a pull-up has finished (its footer reads 加载成功 or 加载失败) and returns that text. */
    protected static String loadMoreResult(View layout) {
        until(() -> footer(layout).startsWith("加载"));
        return footer(layout);
    }

    /** Drags a pull layout by dy pixels (down if positive) and lets go, as a finger does. */
    protected static void pull(ViewGroup layout, int dy) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = dy < 0 ? layout.getHeight() * 0.8f : layout.getHeight() * 0.2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * dy / 10f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Saves the activity's window as target/screens/NAME.png. */
    protected static File shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
        return file;
    }
}
