/*
 * Shows a user photo with a scrollable strip of filtered thumbnails beneath it, and writes the
 * chosen filter back to the shared UserPhoto for that index. Every thumbnail is rendered once, up
 * front, from the photo's source bitmap through a single GPUImage instance. Tapping a thumbnail
 * stores its bitmap as the photo's filtered image and redraws the screen, whose onDraw paints the
 * large preview from UserPhoto.getFiltered(). Tapping the accept icon at the top right replaces
 * the content view with EditPhotoScreen for the same index and type, so the next screen reads the
 * state left here.
 */
package com.quarano.gui.screens.userphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

@SuppressWarnings("unused")
public class FilterPhotoScreen extends RelativeLayout {


    /**
     * Header and footer split the height left over after a square U.width by U.width preview, one
     * quarter above and three quarters below; with 1280 by 720 the leftover is 560, so the header
     * is 140 and the footer 420.
     */
    private static final int headerHeight = (U.height - U.width) / 4;
    private static final int footerHeight = (U.height - U.width) * 3 / 4;
    /**
     * Five thumbnails fit across the screen width, and each is drawn 5/4 as tall as it is wide.
     */
    private static final int filterImageWidth = U.width / 5;

    private final Filter[] filters;

    @SuppressWarnings("FieldCanBeLocal")
    private final int index;
    private final UserPhoto.Types type;
    private final UserPhoto userPhoto;
    private static final RelativeLayout.LayoutParams horizontalScrollLayoutParams;
    /**
     * Latches after the first accepted tap so that further ACTION_UP events, arriving before the
     * content view is replaced, cannot create a second EditPhotoScreen.
     */
    private boolean clicked = false;

    static {
        horizontalScrollLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, U.width / 3);
        // Centres the thumbnail strip vertically within the footer; with 1280 by 720 the strip is
        // 240 tall and its top is 860 + (420 - 240) / 2 = 950.
        horizontalScrollLayoutParams.topMargin = U.height - footerHeight + (footerHeight - horizontalScrollLayoutParams.height) / 2;
    }


    public FilterPhotoScreen(Context context, int index, UserPhoto.Types type) {
        super(context);
        this.index = index;
        this.type = type;
        userPhoto = UserPhoto.get(index);
        setWillNotDraw(false);

        // One GPUImage is shared by every Filter, which is safe only because each Filter sets both
        // the image and the filter before reading back the result.
        final GPUImage gpuImage = new GPUImage(context);

        // Normalised coordinates, so (0.5, 0.5) puts the vignette centre in the middle of the
        // image.
        final PointF centerPoint = new PointF();
        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;

        final GPUImageFilter hueFilter = new GPUImageHueFilter(90);

        final GPUImageFilter grayscaleFilter = new GPUImageGrayscaleFilter();

        final GPUImageFilter contrastFilter = new GPUImageContrastFilter(2.0f);

        final GPUImageFilter sepiaFilter = new GPUImageSepiaFilter();

        final GPUImageFilter vignetteFilter =
                new GPUImageVignetteFilter(centerPoint, new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);


        // Each Filter renders its bitmap in its constructor, so building this screen runs five
        // filters over the source; Normal keeps the source itself. Array order is the order of
        // the thumbnails.
        filters = new Filter[] {
                new Filter(gpuImage, userPhoto.getSource(), "Normal", null),
                new Filter(gpuImage, userPhoto.getSource(), "Bright", hueFilter),
                new Filter(gpuImage, userPhoto.getSource(), "Mono", grayscaleFilter),
                new Filter(gpuImage, userPhoto.getSource(), "Shine", contrastFilter),
                new Filter(gpuImage, userPhoto.getSource(), "Western", sepiaFilter),
                new Filter(gpuImage, userPhoto.getSource(), "The end", vignetteFilter),
        };

        final HorizontalScrollView hsv = new HorizontalScrollView(context) {{
            setHorizontalScrollBarEnabled(false);
            final LinearLayout ll = new LinearLayout(context);

            for (final Filter f : filters) {
                // The thumbnail paints its filter name over the bottom of its own image, with the
                // baseline at 31/32 of the view height.
                final ImageView iv = new ImageView(context) {{
                    setWillNotDraw(false);
                    setPadding(U.width / 100, U.width / 100, U.width / 100, U.width / 100);
                }

                    @Override
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        canvas.drawText(f.name, getWidth() / 2, getHeight() * 31 / 32, Fonts.whiteCenterSmall);
                    }

                    @Override
                    public boolean onTouchEvent(MotionEvent me) {
                        // ACTION_DOWN must return true, or Android stops delivering the rest of
                        // the gesture and the ACTION_UP that applies the filter never arrives.
                        boolean handled = true;
                        switch (me.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                                U.clickSound();

                                // setFiltered also resets the edited bitmap, so any earlier edit
                                // is replaced by the plain filtered image.
                                userPhoto.setFiltered(f.bitmap);

                                // The large preview belongs to the enclosing screen's onDraw, not
                                // to this thumbnail, so the enclosing screen is the view that must
                                // be invalidated.
                                FilterPhotoScreen.this.invalidate();
                                break;
                            default:
                                handled = super.onTouchEvent(me);
                                break;
                        }

                        return handled;
                    }
                };
                iv.setImageBitmap(f.bitmap);
                ll.addView(iv, filterImageWidth, filterImageWidth * 5 / 4);
            }

            addView(ll);
        }};
        addView(hsv, horizontalScrollLayoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.blackPaint);

        // The filtered bitmap is drawn unscaled, with its top-left corner at the bottom edge of
        // the header.
        canvas.drawBitmap(userPhoto.getFiltered(), 0, headerHeight, Drawables.bitmapPaint);
        canvas.drawRect(0, 0, U.width, headerHeight, Drawables.cameraMaskPaint);
        canvas.drawRect(0, U.height - footerHeight, U.width, U.height, Drawables.cameraMaskPaint);

        canvas.drawText("PHOTO FILTER", U.leftMargin, (U.titleFeedHeight - Fonts.whiteLeftBold.ascent) / 2, Fonts.whiteLeftBold);
        U.drawBitmapScaledCenterAligned(
                canvas, U.bm(R.drawable.action_icon_white_accept),
                U.width - U.titleFeedHeight / 2, U.titleFeedHeight / 2
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final float
                x = me.getX(),
                y = me.getY();

        boolean handled = true;
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Hit test on a circle of radius titleFeedHeight / 2 centred where the accept icon
                // is drawn; an ACTION_UP outside it goes to the default handling.
                if (U.inRadius(x - (U.width - U.titleFeedHeight / 2), y - U.titleFeedHeight / 2, U.titleFeedHeight / 2)) {
                    if (!clicked) {
                        clicked = true;
                        U.clickSound();
                        U.setContentView(new EditPhotoScreen(U.getContext(), index, type));
                    }
                } else {
                    handled = super.onTouchEvent(me);
                }
                break;
            default:
                handled = super.onTouchEvent(me);
                break;
        }
        return handled;
    }

    public static class Filter {
        public final String name;
        public final GPUImageFilter filter;
        public final Bitmap bitmap;

        /**
         * With a null filter the given bitmap reference is kept as is, so the Normal entry is the
         * source itself; that identity is what lets UserPhoto treat choosing Normal as unchanged.
         */
        public Filter(GPUImage gpuImage, Bitmap bitmap, String name, GPUImageFilter filter) {
            this.name = name;
            this.filter = filter;

            if (filter == null) {
                this.bitmap = bitmap;
            } else {
                gpuImage.setImage(bitmap);
                gpuImage.setFilter(filter);

                this.bitmap = gpuImage.getBitmapWithFilterApplied();
            }
        }
    }
}
