package com.quarano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.ScreenCache;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.InputFeed;
import com.quarano.logic.feeds.LeftPhotoFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.feeds.TitleFeed;
import com.quarano.logic.feeds.UserFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackground2Handler;
import com.quarano.logic.requests.handlers.onserver.UpdateVariablesBackgroundHandler;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Items;
import com.quarano.server.parse.Offers;
import com.quarano.server.parse.Users;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** The next activity the app started, as the host recorded it, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    /** Starts GOTit from intent as a new process would: no cached screens, no sync sent yet. */
    public static GOTit newProcess(Intent intent) throws Exception {
        ScreenCache.clear();
        UpdateVariablesBackgroundHandler.sent = UpdateVariablesBackgroundHandler.done = UpdateVariablesBackground2Handler.sent = false;
        return restart(intent);
    }

    /** The prefix with a suffix of its own, for names that must not be taken yet. */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /**
     * Registers and logs in a new user through the app's own server code; the name gets a unique
     * suffix.
     */
    public static ParseUser register(String name, boolean isStore) {
        String unique = unique(name.toLowerCase().replaceAll("[^a-z]", ""));
        return background(() -> Users.register(unique, "pass1", unique + "@example.com", name + " " + unique, "0501234567", "IL", "ILS", "\u20aa",
                null, new java.util.Date(), isStore ? "" : "female", isStore, isStore ? "Dizengoff Center" : "", null));
    }

    /**
     * Logs in a user made by register and starts the app as that user's new process would: no
     * sets, caches or background syncs of the process before.
     */
    public static void logIn(ParseUser user) throws Exception {
        background(() -> ParseUser.logIn(user.getUsername(), "pass1"));
        Items.gotSet.clear();
        Items.wantSet.clear();
        Offers.futureOffersSet.clear();
        for (String cache : new String[] {"itemsCache", "ordersCache"}) {
            Field f = Type.class.getDeclaredField(cache);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        newProcess(launcher());
        until("home", () -> UpdateVariablesBackgroundHandler.done && BackStack.last().request == Requests.HOME_SCREEN);
    }

    /**
     * Posts an item of the current user through the app's own server code, with one photo.
     */
    public static ParseObject postItem(String name, String price) {
        return postItem(name, price, null, "-1", false, 0);
    }

    /** The same with the item's properties, delivery cost, pick-up and minimum price for offers. */
    public static ParseObject postItem(String name, String price, Set<String> properties, String deliveryCost, boolean canPickup, float offerMinPrice) {
        return background(() -> Items.add(null, new Object[] {photo()}, name, price, null, "", name, "Dizengoff Center", properties, null, true,
                deliveryCost, "-1", canPickup, offerMinPrice));
    }

    /** How many rows of className the server has with these keys at these values (key, value, ...). */
    public static int count(String className, Object... keysAndValues) {
        return background(() -> {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
            for (int i = 0; i < keysAndValues.length; i += 2) query.whereEqualTo((String) keysAndValues[i], keysAndValues[i + 1]);
            return query.count();
        });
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

    /** Whether the last request is r and its screen has loaded. */
    public static boolean on(Requests r) {
        return BackStack.last().request == r && !screen().isLoading();
    }

    /** The content view, once it is of this type and laid out. */
    public static <T extends View> T shown(Class<T> type) {
        return until(type.getSimpleName(), () -> type.isInstance(U.getContentView()) && U.getContentView().getHeight() > 0 ? type.cast(U.getContentView()) : null);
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

    /**
     * Taps the top-level ActionFeed with this text.
     */
    public static void press(String text) {
        tap(action(text).getView(U.getContext()));
    }

    /** Taps a feed's view at (x, y), or its middle, once it is laid out. */
    public static void press(Feed f, float... xy) {
        View v = until("a laid-out " + f.getClass().getSimpleName(), () -> f.getView(U.getContext()).getWidth() > 0 ? f.getView(U.getContext()) : null);
        tap(v, xy.length > 0 ? xy[0] : v.getWidth() / 2f, xy.length > 0 ? xy[1] : v.getHeight() / 2f);
    }

    /**
     * The screen's InputFeed on variable, top-level or in a LeftPhotoFeed.
     */
    public static InputFeed input(String variable) {
        for (Feed f : screen().getFeeds())
            for (Feed g : f instanceof LeftPhotoFeed ? ((LeftPhotoFeed) f).feeds : new Feed[] {f})
                if (g instanceof InputFeed && variable.equals(((InputFeed) g).variable.id)) return (InputFeed) g;
        return null;
    }

    /**
     * The input view (an EditText, or a Switch) of the screen's InputFeed on variable.
     */
    public static View inputView(String variable) {
        InputFeed f = input(variable);
        return f == null ? null : child(f.getView(U.getContext()), 0);
    }

    /** The text field of a feed's view. */
    public static EditText field(Feed f) {
        return find(f.getView(U.getContext()), EditText.class);
    }

    /**
     * Types text into the input on variable, as the keyboard would.
     */
    public static void type(String variable, String text) {
        field(input(variable)).setText(text);
        pump(50);
    }

    /**
     * Taps a button of the showing popup: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL
     * (that of a one-button popup).
     */
    public static void answer(int button) {
        dialog().getButton(button).performClick();
        pump(100);
    }

    /**
     * Whether a loading dialog (any showing dialog that is no popup) is up.
     */
    public static boolean loading() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (!(d instanceof AlertDialog) && d.isShowing()) return true;
        return false;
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

    /**
     * The top-level feeds of the screen of this type; feed gives the first or null.
     */
    public static <F extends Feed> List<F> feeds(Class<F> type) {
        List<F> found = new ArrayList<>();
        for (Feed f : screen().getFeeds()) if (type.isInstance(f)) found.add(type.cast(f));
        return found;
    }

    public static <F extends Feed> F feed(Class<F> type) {
        return feed(type, f -> true);
    }

    /** The first top-level feed of the screen of this type that passes test, or null. */
    public static <F extends Feed> F feed(Class<F> type, Predicate<F> test) {
        for (Feed f : screen().getFeeds()) if (type.isInstance(f) && test.test(type.cast(f))) return type.cast(f);
        return null;
    }

    /** The screen's user row of u, or null. */
    public static UserFeed user(ParseUser u) {
        return feed(UserFeed.class, f -> f.user.id.equals(u.getObjectId()));
    }

    /**
     * Types into the field of the top-level feed with this id.
     */
    public static void typeById(String feedId, String text) {
        field(screen().getById(feedId)).setText(text);
    }

    /**
     * Types into the popup's field and presses OK.
     */
    public static void answer(String input) {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(input);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Picks an option of the list popup.
     */
    public static void choose(String option) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++) if (option.equals(String.valueOf(list.getItemAtPosition(i)))) shadowOf(list).performItemClick(i);
        pump(100);
    }

    public static void tab(TabFeed tabs, int i) {
        View v = tabs.getView(U.getContext());
        tap(v, v.getWidth() * (i + 0.5f) / tabs.tabs.length, v.getHeight() / 2f);
    }

    /**
     * Draws the view once, as a frame would: some views place their touch areas while drawing.
     */
    public static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The first view of v's tree, v itself first, that passes test; or of this type. */
    static View find(View v, Predicate<View> test) {
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    static <V extends View> V find(View v, Class<V> type) {
        return type.cast(find(v, type::isInstance));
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
