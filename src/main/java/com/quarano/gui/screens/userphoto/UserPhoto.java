/*
 * Static registry of up to five user photos, keyed by slot index, together with each photo's
 * editing state: source, filtered and edited bitmaps, pan position and zoom scale. load fills the
 * registry from an Item's image URIs, the photo screens fetch entries with get(index) and change
 * them, and getPojos turns each slot into either its original URI or JPEG bytes of its edited
 * bitmap. save and restore copy the map to and from a second map. Vector2D is a small mutable 2D
 * vector with distance and angle helpers.
 */
package com.quarano.gui.screens.userphoto;

import android.graphics.Bitmap;

import com.quarano.U;
import com.quarano.logic.types.Item;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class UserPhoto {
    /**
     * getPojos and remove expect keys to be contiguous from 0 to size() - 1.
     */
    private static final Map<Integer, UserPhoto> userPhotos = new HashMap<Integer, UserPhoto>();
    private static final Map<Integer, UserPhoto> saved = new HashMap<Integer, UserPhoto>();
    public static int lastIndex;
    public static Types lastType;


    public static void load(Item item) {
        // Loads only into an empty registry, so calling it again does not overwrite photos already
        // changed. Empty URIs are skipped and the rest are packed into slots from 0 without gaps.
        if (userPhotos.isEmpty()) {
            int n = 0;
            if (put(n, item.image) != null) n++;
            if (put(n, item.image2) != null) n++;
            if (put(n, item.image3) != null) n++;
            if (put(n, item.image4) != null) n++;
            put(n, item.image5);
        }
    }

    /**
     * The array is sized from the map, and the walk over slots 0 to 4 stops at the first empty
     * slot; each entry is a String URI for an unchanged photo, otherwise a byte[] of JPEG data.
     */
    public static Object[] getPojos() {
        final Object[] result = new Object[userPhotos.size()];

        for (int i = 0; i < 5; i++) {
            UserPhoto up = get(i);
            if (up == null) {
                break;
            } else if (!U.emptyStr(up.getUri())) {
                result[i] = up.getUri();
            } else {
                result[i] = up.getBytes();
            }
        }

        return result;
    }


    public static boolean isEmpty() {
        return userPhotos.isEmpty();
    }

    public static int size() {
        return userPhotos.size();
    }


    public static UserPhoto get(int index) {
        return userPhotos.get(index);
    }

    /**
     * A photo built from a bitmap has no URI, so getUri returns null for it and getBytes always
     * encodes it.
     */
    public static UserPhoto put(int index, Bitmap source) {
        final UserPhoto up = new UserPhoto(source);
        userPhotos.put(index, up);
        return up;
    }

    public static UserPhoto put(int index, String uri) {
        if (!U.emptyStr(uri)) {
            final UserPhoto up = new UserPhoto(uri);
            // Photos loaded from a URI start at minScale, which fits the longer side to the screen
            // width; 1440 by 1080 with a width of 720 gives 0.5.
            up.scale = up.minScale;
            userPhotos.put(index, up);
            return up;
        } else {
            return null;
        }
    }

    /**
     * Each later entry moves down one slot; with slots 0 to 3, removing 1 leaves size() at 3, so
     * slots 2 and 3 are moved to 1 and 2.
     */
    public static UserPhoto remove(int index) {
        final UserPhoto up = userPhotos.remove(index);
        for (int i = index; i < size(); i++) {
            userPhotos.put(i, userPhotos.remove(i + 1));
        }
        return up;
    }

    public static void clear() {
        userPhotos.clear();
    }

    public static void save() {
        saved.clear();
        saved.putAll(userPhotos);
    }

    public static void restore() {
        userPhotos.putAll(saved);
    }


    private final String uri;
    private final Bitmap source;
    private Bitmap filtered;
    private Bitmap edited;
    private final Vector2D position = new Vector2D();
    /**
     * setScale clamps scale so that it never drops below minScale.
     */
    private float scale = 1, minScale;


    private UserPhoto(Bitmap source) {
        this.source = source;
        this.uri = null;

        this.filtered = source;
        this.edited = this.filtered;

        // Uses the shorter side so the image covers the width; 1080 by 1440 with a width of 720
        // gives 0.667, and the starting scale is then max(1, 0.667) = 1.
        minScale = (float) U.width / Math.min(source.getWidth(), source.getHeight());
        scale = Math.max(1, minScale);
    }

    private UserPhoto(String uri) {
        this.uri = uri;
        this.source = U.loadBitmapAndGet(uri, false);

        this.filtered = source;
        this.edited = this.filtered;

        // Uses the longer side, so at minScale the whole image fits inside the width.
        minScale = (float) U.width / Math.max(source.getWidth(), source.getHeight());
        scale = Math.max(1, minScale);
    }


    /**
     * Once the photo is changed the URI is hidden, which steers getPojos and getBytes to the
     * encoded edited bitmap.
     */
    public String getUri() {
        return isChanged() ? null : uri;
    }

    public Bitmap getSource() {
        return source;
    }

    public byte[] getBytes() {
        if (U.emptyStr(getUri())) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes the edited bitmap, not the source, as JPEG at quality 100.
            edited.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    public Vector2D getPosition() {
        return position;
    }

    public void setScale(float scale) {
        this.scale = Math.max(scale, minScale);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Compares references, so choosing the Normal filter (which hands back the source itself)
     * still counts as unchanged; a nonzero pan counts as a change, a scale change alone does not.
     */
    private boolean isChanged() {
        return edited != source || position.getX() != 0 || position.getY() != 0;
    }

    public void setFiltered(Bitmap filtered) {
        this.filtered = filtered;
        edited = filtered;
    }

    public Bitmap getFiltered() {
        return filtered;
    }

    public void setEdited(Bitmap edited) {
        this.edited = edited;
    }

    public Bitmap getEdited() {
        return edited;
    }


    public static class Vector2D {
        private float x;
        private float y;

        public Vector2D() {
        }

        public Vector2D(final Vector2D v) {
            x = v.x;
            y = v.y;
        }

        public Vector2D(final float x, final float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getLength() {
            return (float) Math.sqrt(x * x + y * y);
        }

        public Vector2D set(final Vector2D other) {
            x = other.getX();
            y = other.getY();
            return this;
        }

        public Vector2D set(final float x, final float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Vector2D add(final Vector2D value) {
            x += value.getX();
            y += value.getY();
            return this;
        }

        public static Vector2D subtract(final Vector2D lhs, final Vector2D rhs) {
            return new Vector2D(lhs.x - rhs.x, lhs.y - rhs.y);
        }

        public static float getDistance(final Vector2D lhs, final Vector2D rhs) {
            final Vector2D delta = subtract(lhs, rhs);
            return delta.getLength();
        }

        /**
         * Returns the difference of the two atan2 angles in radians, which can fall anywhere in
         * (-2π, 2π) because the result is not wrapped.
         */
        public static float getSignedAngleBetween(final Vector2D a, final Vector2D b) {
            final Vector2D normalizedA = getNormalized(a);
            final Vector2D normalizedB = getNormalized(b);
            return (float) (Math.atan2(normalizedB.y, normalizedB.x) - Math.atan2(normalizedA.y, normalizedA.x));
        }

        public static Vector2D getNormalized(final Vector2D v) {
            final float length = v.getLength();
            // A zero-length vector normalises to (0, 0) rather than dividing by zero.
            return length == 0.0f ? new Vector2D() : new Vector2D(v.x / length, v.y / length);
        }

        @Override
        public String toString() {
            return String.format("(%.4f, %.4f)", x, y);
        }
    }

    public static enum Types {
        USER,
        EDIT_ITEM,
        NEW_ITEM,
        NEW_USER,
    }
}
