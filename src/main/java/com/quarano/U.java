/*
 * Static helpers shared across the app's UI: on first use the class reads screen metrics from the
 * current activity, derives scale factors against reference sizes held in integer resources, maps
 * drawable names to ids by reflection, and starts a background loop that exits the process after
 * an idle period. Screens switch through setContentView, which records the current view in
 * lastContentView so that click sounds, invalidation, snapshots and the EditText search all act on
 * it. Drawing helpers scale bitmaps by scaleX into canvases, sharing synchronized scratch rects
 * and paths, while image loading goes through Picasso with a gray or resource fallback. The rest
 * covers lenient parsing, date formatting, analytics hits sent only in the live configuration,
 * thread hand-offs, hashing and a preference-backed key-value store. Because the static
 * initializers call getContext(), an activity must already be stored in GOTit.lastActivity before
 * anything touches U.
 */
package com.quarano;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quarano.gui.dialogs.LoadingDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.gui.screens.FeedsScreen;
import com.quarano.logic.requests.Requests;
import com.quarano.utils.ChainTextBitmap;
import com.quarano.utils.Facebook;
import com.quarano.utils.Xml;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Always useful utility functions that are mostly UI related.
 */
public class U {

    /**
     * The view last passed to setContentView; click sounds, invalidation, snapshots and the
     * EditText search all work from it, and it stays null until the first switch.
     */
    private static View lastContentView = null;

    /**
     * Package version name, or null when the package lookup throws; filled by the first static
     * block.
     */
    public static final String version;
    /**
     * Drawable resource ids keyed by field name, filled once by reflection over R.drawable and
     * read by r().
     */
    public static final Map<String, Integer> resources = new HashMap<String, Integer>();
    /**
     * Decoded resource bitmaps keyed by resource id; bm() fills it on first request and entries
     * are never removed.
     */
    public static final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
    /**
     * Cached pool, so each runOnExecutorThread task gets an idle or new thread; the idle-shutdown
     * loop holds one thread for the life of the process.
     */
    private static final ExecutorService threadPoolExecutor = Executors.newCachedThreadPool();
    /**
     * Day/month/year pattern used by parseDate and formatDate, and as the output format of
     * castFbDate.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Time-only, date-time and day/month formats back formatTime, formatDateTime and
     * birthdayFormatDate.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static final DateFormat birthdayDateFormat = new SimpleDateFormat("dd/MM");
    /**
     * Same pattern as dateFormat; castFbDate parses its input with it.
     */
    private static final DateFormat fbDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Time of the last updateRequestTime call, starting at class load; the shutdown loop measures
     * idleness from it.
     */
    private static long lastRequest = System.currentTimeMillis();
    /**
     * Analytics tracker, created lazily by the first track call made in the live configuration.
     */
    private static Tracker tracker = null;

    static {
        String v = null;
        try {
            v = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        version = v;
    }

    /**
     * Declared after the version block, so it is initialized after that block but before the one
     * below, which reads it.
     */
    public static final Resources res = getContext().getResources();
    public static final int width;
    public static final int height;
    public static final int wideDrawerWidth;
    public static final int narrowDrawerWidth;
    public static final int statusBarHeight;
    public static final float scaleX;
    public static final float scaleY;
    public static final int titleFeedHeight;
    public static final int leftMargin;

    static {
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        width = size.x;
        height = size.y;
        // Example: a 1080-pixel-wide screen gives drawers of 810 and 540 pixels.
        wideDrawerWidth = width * 3 / 4;
        narrowDrawerWidth = width / 2;
        // Looks up the platform's own status bar dimension by name in the android package.
        statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        // Ratio of the real screen to the reference width from resources; scaleIntX and every draw
        // helper multiply by it. For example, if the screen were 1080 wide and the reference 540,
        // scaleX would be 2.0 and scaleIntX(10) would return 20.
        scaleX = ((float) width) / i(R.integer.original_width);
        // The vertical ratio uses only the height left below the status bar, so layouts sized to
        // the reference fill the usable area.
        scaleY = ((float) (height - statusBarHeight)) / i(R.integer.original_height);
        titleFeedHeight = scaleIntX(i(R.integer.title_feed_height));
        leftMargin = scaleIntX(i(R.integer.left_margin));
        // Each public static field of R.drawable holds an id; getInt ignores its object argument
        // for static fields, so passing the field itself works.
        for (Field f : R.drawable.class.getFields()) {
            try {
                resources.put(f.getName(), f.getInt(f));
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            }
        }

        // Shuts the app down after the configured number of minutes without requests
        runOnExecutorThread(new Runnable() {
            // Read once, in minutes, when the task object is created during class initialization.
            private final int shutdownTimeout = i(R.integer.shutdown_timeout);

            @Override
            public void run() {
                while (true) {
                    // Example: a timeout of 10 means more than 600000 ms since lastRequest; since
                    // the check repeats every 30 seconds, exit happens up to half a minute after
                    // the limit passes.
                    if (System.currentTimeMillis() - lastRequest > shutdownTimeout * 60 * 1000) {
                        // Finishes the current activity and then ends the process; System.exit
                        // does not return.
                        getActivity().finish();
                        System.exit(0);
                    }

                    sleep(30000);
                    System.gc();
                }
            }
        });
    }

    /**
     * Time of the last played or faked click sound; clickSound uses it to skip sounds less than
     * 500 ms apart.
     */
    private static long lastClick = 0;

    public static void track(Requests request) {
        // Uses the enum constant's name as the screen name and sends an app-view hit.
        track(request.name(), new HitBuilders.AppViewBuilder().build());
    }

    public static void track(String name, String[] map) {
        // map holds keys and values alternately, e.g. {"a","1","b","2"} becomes a to 1 and b to 2;
        // an odd length throws from getInitilizedMap.
        track(name, getInitilizedMap(map));
    }

    private static void track(String screenName, Map<String, String> map) {
        // Hits are sent only when the active_configuration string is exactly "live"; in any other
        // configuration nothing is created or sent.
        if (s(R.string.active_configuration).equals("live")) {
            if (tracker == null) {
                GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
                // Queued hits are dispatched every 30 seconds.
                ga.setLocalDispatchPeriod(30);
                tracker = ga.newTracker(s(R.string.google_analytics_id));
            }

            // The screen name is set on the shared tracker before sending, so the hit is
            // attributed to this name.
            tracker.setScreenName(screenName);
            tracker.send(map);
        }
    }

    /**
     * Resets the idle timer checked by the shutdown loop; call it whenever a request is made to
     * keep the process alive.
     */
    public static void updateRequestTime() {
        lastRequest = System.currentTimeMillis();
    }

    public static Activity getActivity() {
        // Both accessors return the activity most recently stored in GOTit.lastActivity, which is
        // null until one is set.
        return GOTit.lastActivity;
    }

    public static Context getContext() {
        return GOTit.lastActivity;
    }

    public final static void setContentView(View view) {
        setContentView(view, false);
    }

    /**
     * Switching to the view already shown does nothing. Otherwise the list position of an outgoing
     * FeedsScreen is saved first, the loading dialog is hidden, and the view is detached from any
     * old parent because a view can have only one parent when the activity adds it. After the
     * switch, an incoming FeedsScreen restores its list state.
     */
    public final static void setContentView(View view, boolean animate) {
        if (getContentView() != view) {
            if (lastContentView instanceof FeedsScreen) {
                ((FeedsScreen) lastContentView).saveListState();
            }

            // Recorded before the activity switch so the restore step below, and getFeedsScreen,
            // already see the new view.
            lastContentView = view;
            LoadingDialog.hide();

            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            getActivity().setContentView(view);

            if (view instanceof FeedsScreen) {
                ((FeedsScreen) lastContentView).restoreListState();
            }
        }
    }

    /**
     * Marks a click as just played without sound, so a clickSound within the next 500 ms stays
     * silent.
     */
    public final static void fakeClickSound() {
        lastClick = System.currentTimeMillis();
    }

    public final static void clickSound() {
        try {
            // No sound without a content view or within 500 ms of the last one, e.g. two taps 300
            // ms apart play a single click; any error while playing is swallowed.
            if (lastContentView != null && System.currentTimeMillis() - lastClick > 500) {
                lastClick = System.currentTimeMillis();
                lastContentView.playSoundEffect(SoundEffectConstants.CLICK);
            }
        } catch (Throwable e) {
        }
    }

    public final static View getContentView() {
        return lastContentView;
    }

    public final static FeedsScreen getFeedsScreen() {
        // Null unless the current view is a FeedsScreen.
        return lastContentView instanceof FeedsScreen ? (FeedsScreen) lastContentView : null;
    }

    public final static EditText getLastEditText() {
        return getLastEditText(lastContentView);
    }

    /**
     * Depth-first search that checks children in index order and returns the first EditText found,
     * or null when the tree has none.
     */
    private static EditText getLastEditText(View view) {
        EditText view1;

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                view1 = getLastEditText(vg.getChildAt(i));
                if (view1 != null) {
                    return view1;
                }
            }
        }

        if (view instanceof EditText) {
            view1 = (EditText) view;
        } else {
            view1 = null;
        }

        return view1;
    }

    /**
     * Invalidates every view in the current tree; throws NullPointerException if no content view
     * has been set yet.
     */
    public final static void invalidate() {
        invalidate(lastContentView);
    }

    private static void invalidate(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                invalidate(vg.getChildAt(i));
            }
        }
    }

    /**
     * Truncates toward zero after scaling, e.g. 15 with scaleX 1.5 gives 22.
     */
    public final static int scaleIntX(int v) {
        return (int) (v * scaleX);
    }

    public final static int scaleIntY(int v) {
        return (int) (v * scaleY);
    }

    /**
     * Returns the drawable id for a field name, or 0 when the name is unknown; bm(0) then yields
     * null.
     */
    public static final int r(String name) {
        Integer id = resources.get(name);
        return id == null ? 0 : id;
    }

    public final static int i(int rid) {
        return res.getInteger(rid);
    }

    public final static int c(int rid) {
        return res.getColor(rid);
    }

    public final static String s(int rid) {
        return res.getString(rid);
    }

    public final static String[] sa(int rid) {
        return res.getStringArray(rid);
    }

    public static final int[] ia(int id) {
        return res.getIntArray(id);
    }

    public final static TypedArray a(int rid) {
        return res.obtainTypedArray(rid);
    }

    /**
     * Returns null for id 0; otherwise decodes once and serves later calls from the bitmaps cache.
     */
    public final static Bitmap bm(int rid) {
        Bitmap b;
        if (rid == 0) {
            b = null;
        } else {
            b = bitmaps.get(rid);
            if (b == null) {
                b = BitmapFactory.decodeResource(res, rid);
                bitmaps.put(rid, b);
            }
        }
        return b;
    }

    /**
     * Numbers convert directly; anything else is parsed from its string form, and null or
     * unparsable input gives 0. parseLong and parseInt below follow the same rule.
     */
    public static float parseFloat(Object o) {
        float result = 0;
        if (o instanceof Number) {
            result = ((Number) o).floatValue();
        } else {
            try {
                result = Float.parseFloat(o.toString());
            } catch (NumberFormatException e) {
            } catch (NullPointerException e) {
            }
        }
        return result;
    }

    public static long parseLong(Object o) {
        long l = 0;
        if (o instanceof Number) {
            l = ((Number) o).longValue();
        } else {
            try {
                l = Long.parseLong(o.toString());
            } catch (NumberFormatException e) {
            } catch (NullPointerException e) {
            }
        }
        return l;
    }

    public static int parseInt(Object o) {
        int i = 0;
        if (o instanceof Number) {
            // Example: a Double 3.7 gives 3 by truncation, while the string "3.7" fails
            // Integer.parseInt and gives 0.
            i = ((Number) o).intValue();
        } else {
            try {
                i = Integer.parseInt(o.toString());
            } catch (NumberFormatException e) {
            } catch (NullPointerException e) {
            }
        }
        return i;
    }

    /**
     * True only for a Boolean true or a string equal to "true" ignoring case; null gives false.
     */
    public static boolean parseBoolean(Object o) {
        boolean result = false;
        if (o instanceof Boolean) {
            result = (Boolean) o;
        } else {
            try {
                result = Boolean.parseBoolean(o.toString());
            } catch (NumberFormatException e) {
            } catch (NullPointerException e) {
            }
        }
        return result;
    }

    /**
     * Null and anything whose string form has length zero count as empty.
     */
    public static boolean emptyStr(Object str) {
        return str == null || str.toString().length() == 0;
    }

    /**
     * Draws the current content view at its present size into a new ARGB_4444 bitmap; the view
     * must be laid out, since a zero width or height makes createBitmap throw.
     */
    public static Bitmap snapshot() {
        View view = getContentView();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Integer.MIN_VALUE marks no fallback image, so an empty or failed load leaves a gray
     * background.
     */
    public static void loadBitmapIntoImageView(String imageName, ImageView imageView, boolean fitToDevice) {
        loadBitmapIntoImageView(imageName, imageView, fitToDevice, Integer.MIN_VALUE);
    }

    /**
     * Loads a URL or path through Picasso in RGB_565. An empty name and a failed load take the
     * same fallback: a negative defaultImage paints the gray paint's color as background,
     * otherwise that resource id is loaded instead. With fitToDevice the image is resized to a
     * square half the screen width, e.g. 540 by 540 on a 1080-wide screen.
     */
    public static void loadBitmapIntoImageView(String imageName, final ImageView imageView, final boolean fitToDevice, final int defaultImage) {
        if (!emptyStr(imageName)) {
            RequestCreator rc = Picasso.with(getContext()).load(imageName).config(Bitmap.Config.RGB_565);
            if (fitToDevice) {
                rc = rc.resize(width / 2, width / 2);
            }

            rc.into(imageView, new Callback() {
                public void onSuccess() {
                }

                public void onError() {
                    if (defaultImage < 0) {
                        imageView.setBackgroundColor(Drawables.grayPaint.getColor());
                    } else {
                        RequestCreator rc = Picasso.with(getContext()).load(defaultImage).config(Bitmap.Config.RGB_565);
                        if (fitToDevice) {
                            rc = rc.resize(width / 2, width / 2);
                        }
                        rc.into(imageView);
                    }
                }
            });
        } else {
            if (defaultImage < 0) {
                imageView.setBackgroundColor(Drawables.grayPaint.getColor());
            } else {
                RequestCreator rc = Picasso.with(getContext()).load(defaultImage).config(Bitmap.Config.RGB_565);
                if (fitToDevice) {
                    rc = rc.resize(width / 2, width / 2);
                }
                rc.into(imageView);
            }
        }
    }

    /**
     * Blocks the calling thread until Picasso decodes the image; returns null when loading throws
     * an IOException.
     */
    public static Bitmap loadBitmapAndGet(String imageName, boolean fitToDevice) {
        Bitmap bitmap = null;
        try {
            RequestCreator rc = Picasso.with(getContext()).load(imageName).config(Bitmap.Config.RGB_565);
            if (fitToDevice) {
                rc = rc.resize(width / 2, width / 2);
            }
            bitmap = rc.get();
        } catch (IOException e) {
        }
        return bitmap;
    }

    private static final Rect visibleRect = new Rect();

    /**
     * True when the view's on-screen rectangle overlaps the screen bounds; the shared rect is
     * locked so concurrent callers cannot overwrite each other's result.
     */
    public static boolean isVisible(View view) {
        synchronized (visibleRect) {
            view.getGlobalVisibleRect(visibleRect);
            return visibleRect.right > 0 && visibleRect.left < width && visibleRect.bottom > 0 && visibleRect.top < height;
        }
    }

    /**
     * Circle masks cached by view width, height and the background paint's string form, so each
     * combination renders its mask once.
     */
    private static final Map<String, Bitmap> masks = new HashMap<String, Bitmap>();

    /**
     * Covers the view with background everywhere outside a centered circle, then strokes the
     * circle's outline. The radius is half the smaller padded side, e.g. a 100 by 80 view with 10
     * padding all round gets radius 30.
     */
    public static void drawCircleMask(Canvas canvas, View v, Paint background, Paint stroke) {
        int radius = Math.min(v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(), v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 2;
        Bitmap bm = masks.get(v.getWidth() + "|" + v.getHeight() + "|" + background.toString());
        if (bm == null) {
            bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Path path = new Path();
            Canvas bc = new Canvas(bm);
            bc.save();
            path.reset();
            path.addCircle(v.getWidth() / 2, v.getHeight() / 2, radius, Path.Direction.CCW);
            // XOR against the full-bitmap clip leaves only the area outside the circle drawable,
            // so the rect fills the corners and the circle stays transparent.
            bc.clipPath(path, Region.Op.XOR);
            bc.drawRect(0, 0, v.getWidth(), v.getHeight(), background);
            bc.restore();
            masks.put(v.getWidth() + "|" + v.getHeight() + "|" + background.toString(), bm);
        }
        drawBitmap(canvas, bm, 0, 0, v.getWidth(), v.getHeight());
        canvas.drawCircle(v.getWidth() / 2, v.getHeight() / 2, radius, stroke);
    }

    /**
     * Scratch rectangles shared by all drawBitmap variants; those methods are synchronized on the
     * class so concurrent draws cannot overwrite each other's rects.
     */
    private static final Rect sourceBitmapRect = new Rect();
    private static final Rect targetBitmapRect = new Rect();

    /**
     * Stretches the whole bitmap into the given box without applying scaleX.
     */
    public synchronized static void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height) {
        sourceBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        targetBitmapRect.set(x, y, x + width, y + height);
        canvas.drawBitmap(bitmap, sourceBitmapRect, targetBitmapRect, Drawables.bitmapPaint);
    }

    public synchronized static void drawBitmapScaled(Canvas canvas, Bitmap bitmap, int x, int y) {
        sourceBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Keeps the top-left corner at (x, y) and multiplies both sides by scaleX.
        targetBitmapRect.set(x, y, (int) (scaleX * bitmap.getWidth()) + x, (int) (scaleX * bitmap.getHeight()) + y);
        canvas.drawBitmap(bitmap, sourceBitmapRect, targetBitmapRect, Drawables.bitmapPaint);
    }

    public synchronized static void drawBitmapScaled(Canvas canvas, float scale, Bitmap bitmap, int x, int y) {
        sourceBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // scale is applied on top of scaleX, e.g. scaleX 2 and scale 0.5 draw the bitmap at its
        // own size.
        targetBitmapRect.set(x, y, (int) (scaleX * scale * bitmap.getWidth()) + x, (int) (scaleX * scale * bitmap.getHeight()) + y);
        canvas.drawBitmap(bitmap, sourceBitmapRect, targetBitmapRect, Drawables.bitmapPaint);
    }

    public synchronized static void drawBitmapScaledCenterAligned(Canvas canvas, Bitmap bitmap, int x, int y) {
        sourceBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Centers the scaled bitmap on (x, y): with scaleX 2 and a 40 by 20 bitmap at (100, 100)
        // the target is (60, 80, 140, 120).
        targetBitmapRect.set(x - (int) (scaleX * bitmap.getWidth() / 2), y - (int) (scaleX * bitmap.getHeight() / 2), (int) (scaleX * bitmap.getWidth() / 2) + x, (int) (scaleX * bitmap.getHeight() / 2) + y);
        canvas.drawBitmap(bitmap, sourceBitmapRect, targetBitmapRect, Drawables.bitmapPaint);
    }

    public synchronized static void drawBitmapScaledCenterAligned(Canvas canvas, float scale, Bitmap bitmap, int x, int y) {
        sourceBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        targetBitmapRect.set(x - (int) (scaleX * scale * bitmap.getWidth() / 2), y - (int) (scaleX * scale * bitmap.getHeight() / 2), (int) (scaleX * scale * bitmap.getWidth() / 2) + x, (int) (scaleX * scale * bitmap.getHeight() / 2) + y);
        canvas.drawBitmap(bitmap, sourceBitmapRect, targetBitmapRect, Drawables.bitmapPaint);
    }

    public synchronized static void drawBitmapScaledCenterAligned(Canvas canvas, float scale, Bitmap bitmap, int x, int y, int alpha) {
        sourceBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        targetBitmapRect.set(x - (int) (scaleX * scale * bitmap.getWidth() / 2), y - (int) (scaleX * scale * bitmap.getHeight() / 2), (int) (scaleX * scale * bitmap.getWidth() / 2) + x, (int) (scaleX * scale * bitmap.getHeight() / 2) + y);
        // Sets alpha on the shared alpha paint, where it stays until the next call changes it.
        Drawables.bitmapAlphaPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, sourceBitmapRect, targetBitmapRect, Drawables.bitmapAlphaPaint);
    }

    /**
     * Draws the source sub-rectangle (sl, st, sr, sb) with its top-left at (tx, ty), scaling its
     * width and height by scaleX only.
     */
    public synchronized static void drawBitmapScaled(Canvas canvas, Bitmap bitmap, int sl, int st, int sr, int sb, int tx, int ty) {
        sourceBitmapRect.set(sl, st, sr, sb);
        targetBitmapRect.set(tx, ty, ((int) (scaleX * (sr - sl))) + tx, ((int) (scaleX * (sb - st))) + ty);
        canvas.drawBitmap(bitmap, sourceBitmapRect, targetBitmapRect, Drawables.bitmapPaint);
    }

    /**
     * Cuts the text at the end with an ellipsis so it fits in width pixels as measured with font.
     */
    public static String ellipsize(String text, Fonts.Font font, int width) {
        return TextUtils.ellipsize(text, font, width, TextUtils.TruncateAt.END).toString();
    }

    /**
     * Moves the origin to (x, y) and rotates by angle degrees, so the text and its optional
     * background are drawn around that point; the background spans the text width scaled by sx,
     * centered horizontally, and ascent to descent scaled by sy. save and restore undo the clip
     * and transform for the caller.
     */
    public synchronized static void drawAngledStrip(Canvas canvas, String text, Fonts.Font font, Paint background, int x, int y, int angle, Rect clip, float sx, float sy) {
        canvas.save();
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.translate(x, y);
        canvas.rotate(angle);
        int tw = font.getWidth(text);
        if (background != null) {
            canvas.drawRect(-tw * sx / 2, font.ascent * sy, tw * sx / 2, font.descent * sy, background);
        }
        canvas.drawText(text, 0, 0, font);
        canvas.restore();
    }

    private static final Path badgePath = new Path();

    /**
     * Fills a tag shape whose right edge is notched inward by a quarter of the height, then draws
     * the text at its center. Example: at (0, 0) with width 100 and height 40 the points are
     * (0,0), (100,0), (90,20), (100,40), (0,40).
     */
    public synchronized static void drawBadge(Canvas canvas, String text, Fonts.Font font, Paint background, int x, int y, int width, int height) {
        badgePath.reset();
        badgePath.moveTo(x, y);
        badgePath.lineTo(x + width, y);
        badgePath.lineTo(x + width - height / 4, height / 2 + y);
        badgePath.lineTo(x + width, y + height);
        badgePath.lineTo(x, y + height);
        badgePath.lineTo(x, y);
        badgePath.close();
        canvas.drawPath(badgePath, background);
        // The baseline sits 1.1 font descents below the vertical middle.
        canvas.drawText(text, width / 2 + x, height / 2 + y + font.descent * 11 / 10, font);
    }

    public static ChainTextBitmap drawChainedTextBitmap(String text, Fonts.Font font, int x, int y) {
        return ChainTextBitmap.start(text, font, x, y);
    }

    public static ChainTextBitmap drawChainedTextBitmap(Bitmap bitmap, int x, int y) {
        return ChainTextBitmap.start(bitmap, x, y);
    }

    /**
     * Does nothing when no view has focus, since the resulting exception is swallowed.
     */
    public static void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles rather than forces, so if the keyboard is already showing this hides it.
     */
    public static void showKeyboard() {
        try {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a resize only when the target differs from the current size.
     */
    public static void animatedResizeView(View view, int targetWidth, int targetHeight) {
        if (targetWidth != view.getWidth() || targetHeight != view.getHeight()) {
            view.startAnimation(new ResizeAnimation(view, view.getWidth(), view.getHeight(), targetWidth, targetHeight, null));
        }
    }

    public static void animatedResizeView(View view, int targetWidth, int targetHeight, Runnable runnable) {
        if (targetWidth != view.getWidth() || targetHeight != view.getHeight()) {
            view.startAnimation(new ResizeAnimation(view, view.getWidth(), view.getHeight(), targetWidth, targetHeight, runnable));
        }
    }

    /**
     * Animates layout params linearly from the start size to the target size over 300 ms,
     * requesting a layout each frame.
     */
    private static class ResizeAnimation extends Animation {
        private float mToHeight;
        private float mToWidth;

        private float mFromHeight;
        private float mFromWidth;

        private View mView;

        public ResizeAnimation(final View v, float fromWidth, float fromHeight, float toWidth, float toHeight, final Runnable runnable) {
            mToHeight = toHeight;
            mToWidth = toWidth;
            mFromHeight = fromHeight;
            mFromWidth = fromWidth;
            mView = v;
            setDuration(300);

            if (runnable != null) {
                setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    // The callback is handed to a pool thread and then posted to the main thread,
                    // so it runs after this listener returns, on the UI thread.
                    public void onAnimationEnd(Animation animation) {
                        runOnExecutorThread(new Runnable() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        runnable.run();
                                    }
                                });
                            }
                        });
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: from 100 to 300 high at interpolatedTime 0.5 gives 200.
            float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
            float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
            ViewGroup.LayoutParams p = mView.getLayoutParams();
            p.height = (int) height;
            p.width = (int) width;
            mView.requestLayout();
        }
    }

    /**
     * Drops the alpha byte, e.g. 0xFF336699 gives "#336699".
     */
    public static String toHtmlColor(int color) {
        return String.format("#%06x", 0xffffff & color);
    }

    /**
     * Age in the largest fitting unit, truncated: 90000 ms gives "1m", 100000000 ms gives "1d",
     * and anything of a week or more is counted in weeks. Null or a timestamp not in the past
     * gives "E".
     */
    public static String getTimeDiff(Date timestamp) {
        if (timestamp != null) {
            long diff = System.currentTimeMillis() - timestamp.getTime();
            if (diff > 0) {
                return diff < 60000L //
                        ? diff / 1000 + "s"
                        : diff < 3600000L //
                        ? diff / (60 * 1000) + "m"
                        : diff < 86400000L //
                        ? diff / (60 * 60 * 1000) + "h"
                        : diff < 604800000L //
                        ? diff / (60 * 60 * 1000 * 24) + "d"
                        : diff / (60 * 60 * 1000 * 24 * 7) + "w";
            }
        }
        return "E";
    }

    /**
     * Parses day/month/year text; input that does not match gives the current time.
     */
    public static Date parseDate(String date) {
        Date date1;
        try {
            date1 = dateFormat.parse(date);
        } catch (ParseException e) {
            date1 = new Date(System.currentTimeMillis());
        }

        return date1;
    }

    public static String formatDate(Date date) {
        return date != null ? dateFormat.format(date) : null;
    }

    public static String formatTime(Date date) {
        return date != null ? timeFormat.format(date) : null;
    }

    public static String formatDateTime(Date date) {
        return date != null ? dateTimeFormat.format(date) : null;
    }

    public static String birthdayFormatDate(Date date) {
        return date != null ? birthdayDateFormat.format(date) : null;
    }

    /**
     * Reparses a day/month/year string and formats it with dateFormat; unparsable input gives
     * today's date.
     */
    public static String castFbDate(String date) {
        String result;
        try {
            result = formatDate(fbDateFormat.parse(date));
        } catch (ParseException e) {
            result = formatDate(new Date(System.currentTimeMillis()));
        }

        return result;
    }

    /**
     * Strict test, so a point exactly on the circle counts as outside: dx 3, dy 4, r 5 gives 25 <
     * 25, false.
     */
    public static boolean inRadius(double dx, double dy, double r) {
        return dx * dx + dy * dy < r * r;
    }

    /**
     * Prints in chunks of 1000 characters, e.g. 2500 characters become lines of 1000, 1000 and
     * 500.
     */
    public static void log(String str) {
        for (int i = 0; i < str.length(); i += 1000) {
            System.out.println(str.substring(i, Math.min(i + 1000, str.length())));
        }
    }

    /**
     * Downloads a URL body over HTTP GET. With a known content length it reads exactly that many
     * bytes and returns null if the stream ends early; with an unknown length of -1 it reads until
     * the stream ends. Any IOException gives null, and the finally block releases the stream and
     * the client's connection manager on every path.
     */
    public static byte[] getBytesFromUrl(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        InputStream is = null;
        try {
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            long imageLength = entity.getContentLength();
            is = entity.getContent();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            long remaining = imageLength;
            while (imageLength < 0 || remaining > 0) {
                // Never asks for more than remains, so reading stops exactly at the declared
                // length.
                int toRead = imageLength < 0 ? buffer.length : (int) Math.min(buffer.length, remaining);
                n = is.read(buffer, 0, toRead);
                if (n <= 0) {
                    if (imageLength < 0) {
                        break;
                    }
                    return null;
                }
                bs.write(buffer, 0, n);
                remaining -= n;
            }
            return bs.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            client.getConnectionManager().shutdown();
        }
    }

    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Blocks until another thread calls notify on the same object or this thread is interrupted;
     * the interrupt is swallowed, so callers should re-check their condition.
     */
    public static void wait(Object o) {
        synchronized (o) {
            try {
                o.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public static void notify(Object o) {
        synchronized (o) {
            o.notify();
        }
    }

    /**
     * Initialized after the static blocks above, in textual order, so code run from those blocks
     * must not post through it.
     */
    private static final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    /**
     * Always posts, so the runnable runs later even when called from the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        mainLooperHandler.post(runnable);
    }

    public static void runOnExecutorThread(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    /**
     * Builds a read-only map from alternating keys and values; a repeated key keeps its last
     * value, and an odd argument count throws ArrayIndexOutOfBoundsException when reading the
     * missing value.
     */
    public static Map getInitilizedMap(Object... args) {
        Map map = new HashMap();
        for (int i = 0; i < args.length; i += 2) {
            map.put(args[i], args[i + 1]);
        }

        return Collections.unmodifiableMap(map);
    }

    /**
     * Lower-case hex MD5 of the string's bytes in the platform default charset, two digits per
     * byte; an empty string if MD5 is unavailable.
     */
    public static final String md5(String s) {
        String result = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single digits, e.g. byte 0x0a becomes "0a" rather than "a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }

        return result;
    }

    /**
     * Empty subclasses that expose the imported helper classes as U.fb and U.xml.
     */
    public static class fb extends Facebook {
    }

    public static class xml extends Xml {
    }

    /**
     * Key-value store backed by the current activity's private preferences, opened when kvs is
     * first used, so an activity must exist by then.
     */
    public static class kvs {
        private static final SharedPreferences storage = U.getActivity().getPreferences(Context.MODE_PRIVATE);

        /**
         * Stores by runtime type; any other object is saved as its toString, and a null value
         * throws. A Set must hold only strings. commit writes synchronously before returning.
         */
        public static void put(String key, Object value) {
            SharedPreferences.Editor editor = storage.edit();

            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else {
                editor.putString(key, value.toString());
            }

            editor.commit();
        }

        /**
         * Returns the stored object in the type put saved it as, or null when the key is absent.
         */
        public static Object get(String key) {
            return storage.getAll().get(key);
        }
    }

    public static class B64 {
        /**
         * Encodes the 8 big-endian bytes of l; the DEFAULT flag adds a trailing line break.
         */
        public String encodeLong(long l) {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.putLong(l);
            return Base64.encodeToString(bb.array(), Base64.DEFAULT);
        }

        /**
         * Input must decode to exactly 8 bytes: more overflows the buffer on put, fewer leaves
         * getLong short and makes it throw.
         */
        public long decodeLong(String l) {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.put(Base64.decode(l, Base64.DEFAULT));
            bb.flip();

            return bb.getLong();
        }
    }
}
