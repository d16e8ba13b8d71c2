package com.quarano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Users;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the app under Robolectric: starts GOTit from an intent, pumps the
 * main looper while the app's executor threads wait for Parse callbacks, taps views and reads the
 * screen.
 */
public final class App {

    private App() {
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent push(String data) {
        return new Intent().putExtra("data", data);
    }

    public static GOTit start(Intent intent) {
        GOTit activity = Robolectric.buildActivity(GOTit.class, intent).setup().get();
        pump(200);
        return activity;
    }

    /**
     * Starts GOTit as the first activity of a new process would, so it routes its intent again.
     */
    public static GOTit restart(Intent intent) throws Exception {
        java.lang.reflect.Field firstTime = GOTit.class.getDeclaredField("firstTime");
        firstTime.setAccessible(true);
        firstTime.set(null, true);
        return start(intent);
    }

    /**
     * Registers and logs in a new user through the app's own server code; the name gets a unique
     * suffix.
     */
    public static ParseUser register(String name, boolean isStore) {
        String unique = name.toLowerCase().replaceAll("[^a-z]", "") + Long.toString(System.nanoTime() % 100000000L, 36);
        return background(() -> Users.register(unique, "pass1", unique + "@example.com", name + " " + unique, "0501234567", "IL", "ILS", "\u20aa",
                null, new java.util.Date(), isStore ? "" : "female", isStore, isStore ? "Dizengoff Center" : "", null));
    }

    /**
     * Posts an item of the current user through the app's own server code, with one photo.
     */
    public static ParseObject postItem(String name, String price) {
        return background(() -> Items.add(null, new Object[] {photo()}, name, price, null, "", name, "Dizengoff Center", null, true, "-1", "-1", false, 0));
    }

    public static byte[] photo() {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF1976D2);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper's due tasks and frames for about ms of real time.
     */
    public static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(0);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Pumps until probe gives a value that is neither null nor false, and returns it.
     */
    public static <T> T until(String what, Callable<T> probe) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try {
                T t = probe.call();
                if (t != null && !Boolean.FALSE.equals(t)) return t;
            } catch (Exception e) {
                // not there yet
            }
            pump(50);
        }
        fail("timed out waiting for " + what + "; screen: " + describe());
        return null;
    }

    /**
     * Runs work off the main thread, as the app's executor does, and pumps until it ends.
     */
    public static <T> T background(final Callable<T> work) {
        final Object[] result = new Object[2];
        Thread t = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Throwable e) {
                result[1] = e;
            }
        });
        t.start();
        until("background work", () -> !t.isAlive());
        if (result[1] != null) throw new RuntimeException((Throwable) result[1]);
        @SuppressWarnings("unchecked") T r = (T) result[0];
        return r;
    }

    public static FeedsScreen screen() {
        return U.getFeedsScreen();
    }

    /**
     * A down and an up at (x, y) in the view's own coordinates.
     */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        pump(100);
    }

    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * The first top-level feed of the screen (header and footer included) that is an
     * ActionFeed with this text.
     */
    public static ActionFeed action(String text) {
        for (Feed f : screen().getFeeds()) {
            if (f instanceof ActionFeed && text.equals(((ActionFeed) f).text)) return (ActionFeed) f;
        }
        return null;
    }

    public static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /**
     * The title and message of the showing popup, or null.
     */
    public static String popup() {
        AlertDialog d = dialog();
        if (d == null) return null;
        TextView message = d.findViewById(android.R.id.message);
        return shadowOf(d).getTitle() + ": " + (message == null ? "" : message.getText());
    }

    public static String describe() {
        View v = U.getContentView();
        if (!(v instanceof FeedsScreen)) return String.valueOf(v == null ? null : v.getClass().getSimpleName());
        StringBuilder sb = new StringBuilder("FeedsScreen");
        FeedsScreen fs = (FeedsScreen) v;
        if (fs.getHeader() != null) sb.append("\n  header ").append(describe(fs.getHeader()));
        for (Feed f : fs.getFeeds()) sb.append("\n  ").append(describe(f));
        if (fs.getFooter() != null) sb.append("\n  footer ").append(describe(fs.getFooter()));
        if (popup() != null) sb.append("\n  popup ").append(popup());
        return sb.toString();
    }

    private static String describe(Feed f) {
        String s = f.getClass().getSimpleName() + (f.id == null || f.id.isEmpty() ? "" : " #" + f.id);
        if (f instanceof TitleFeed) s += " \"" + ((TitleFeed) f).text + "\"";
        if (f instanceof ActionFeed) s += " " + ((ActionFeed) f).type + " \"" + ((ActionFeed) f).text + "\"";
        return s;
    }

    /**
     * Copies the window's pixels, rendered as a device's hardware renderer draws them, to a PNG.
     */
    public static void snapshot(File file) throws Exception {
        View v = U.getActivity().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(U.getActivity().getWindow(), b, result -> { }, new Handler(Looper.getMainLooper()));
        pump(100);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static View child(View v, int... path) {
        for (int i : path) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }
}
