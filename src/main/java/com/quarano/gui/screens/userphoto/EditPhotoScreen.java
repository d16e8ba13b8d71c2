/*
 * Lets the user crop a photo to a square by dragging with one finger and pinching with two, over a
 * masked viewfinder. TouchManager turns raw MotionEvents into per-pointer current and previous
 * points, and onTouchEvent turns them into position and scale changes on the UserPhoto. onDraw
 * builds a transform from those values, clamped so the photo keeps covering the square. Accept
 * redraws the view into an offscreen bitmap without overlays and stores the crop. Filter opens
 * FilterPhotoScreen, and delete removes the photo. Apart from USER and NEW_USER types, a bottom
 * strip of up to five thumbnails switches between photos or opens the camera for a new one.
 */
package com.quarano.gui.screens.userphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.requests.Requests;

public class EditPhotoScreen extends RelativeLayout {

	/**
	 * This split differs from CameraScreen's: three eighths of the spare height sit above the crop
	 * square and five eighths below. With U.height 1280 and U.width 720 that is 210 above and 350
	 * below.
	 */
	private final static int headerHeight = (U.height - U.width) * 3 / 8;
	private final static int footerHeight = (U.height - U.width) * 5 / 8;
	private static final LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, U.width / 5 + Fonts.whiteLeftSmall.height * 3 / 2);

	static {
		// Computed once, when the class is first loaded, from the content view's height at that
		// moment, so the thumbnail strip is pinned to the bottom.
		linearLayoutLayoutParams.topMargin = U.getContentView().getHeight() - linearLayoutLayoutParams.height;
	}
	
	private Matrix transform = new Matrix();
	/**
	 * clicked blocks repeated accept or filter taps on this screen; drawForBitmap is true only
	 * during the offscreen render in onTouchEvent, to hide masks and crop icons.
	 */
	private boolean clicked = false, drawForBitmap = false;
	
	public static class TouchManager {
		
		/**
		 * Both arrays are indexed by pointer id and sized by the constructor argument (two here);
		 * a null entry means that pointer is not down.
		 */
		private final UserPhoto.Vector2D[] points, previousPoints;
		private final int maxNumberOfTouchPoints;
		
		public TouchManager(int maxNumberOfTouchPoints) {
			this.maxNumberOfTouchPoints = maxNumberOfTouchPoints;
			points = new UserPhoto.Vector2D[maxNumberOfTouchPoints];
			previousPoints = new UserPhoto.Vector2D[maxNumberOfTouchPoints];
		}
		
		public boolean isPressed(int i) {
			return points[i] != null;
		}
		
		public int getPressCount() {
			int count = 0;
			for (UserPhoto.Vector2D v : points) {
				if (v != null) {
					count++;
				}
			}
			return count;
		}
		
		public UserPhoto.Vector2D moveDelta(int i) {
			if (isPressed(i)) {
				// On the first event for a pointer there is no previous point, so the delta comes
				// out zero instead of a jump from the origin.
				UserPhoto.Vector2D base = previousPoints[i] != null? previousPoints[i] : points[i];
				return UserPhoto.Vector2D.subtract(points[i], base);
			} else {
				return new UserPhoto.Vector2D();
			}
		}
		
		private static UserPhoto.Vector2D getVector(UserPhoto.Vector2D v1, UserPhoto.Vector2D v2) {
			if (v1 == null || v2 == null) {
				// Thrown when a two-pointer vector is asked for while a pointer is missing;
				// onTouchEvent catches it, so that event changes nothing.
				throw new RuntimeException("can't do this on nulls");
			}
			return UserPhoto.Vector2D.subtract(v2, v1);
		}
		
		public UserPhoto.Vector2D getPoint(int i) {
			return points[i] != null ? points[i] : new UserPhoto.Vector2D();
		}
			
		public UserPhoto.Vector2D getPreviousPoint(int i) {
			return previousPoints[i] != null ? previousPoints[i] : new UserPhoto.Vector2D();
		}
	
		public UserPhoto.Vector2D getVector(int i, int j) {
			return getVector(points[i], points[j]);
		}
	
		public UserPhoto.Vector2D getPreviousVector(int i, int j) {
			// Falls back to the current vector when either previous point is missing, which gives
			// a distance ratio of 1 and no scale change.
			return previousPoints[i] != null && previousPoints[j] != null ? getVector(previousPoints[i], previousPoints[j]) : getVector(points[i], points[j]);
		}
		
		public void update(MotionEvent event) {
			// Lifting a finger clears that pointer's current and previous points and skips the
			// move handling for this event.
			int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
			if (actionCode == MotionEvent.ACTION_POINTER_UP || actionCode == MotionEvent.ACTION_UP) {
				int i = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				points[i] = null;
				previousPoints[i] = null;
				return;
			}
			
			for (int i = 0; i < maxNumberOfTouchPoints; i++) {
				if (i < event.getPointerCount()) {
					final int index = event.getPointerId(i);
					final UserPhoto.Vector2D newPoint = new UserPhoto.Vector2D(event.getX(i), event.getY(i));
					if (points[index] == null) {
						points[index] = newPoint;
					} else {
						if (previousPoints[index] != null) {
							// The old current point becomes the previous point before the current
							// one is updated, so moveDelta and getPreviousVector compare
							// consecutive events.
							previousPoints[index].set(points[index]);
						} else {
							previousPoints[index] = new UserPhoto.Vector2D(newPoint);
						}
						// ignore jumps that are too large to be a real move
						if (UserPhoto.Vector2D.subtract(points[index], newPoint).getLength() < 64.0F) {
							points[index].set(newPoint);
						} else {
							// A jump of 64 or more moves both previous and current to the new
							// position, so that event's delta is zero.
							previousPoints[index].set(newPoint);
							points[index].set(newPoint);
						}
					}
				} else {
					// Slots beyond the event's pointer count are cleared.
					points[i] = null;
					previousPoints[i] = null;
				}
			}
		}
		
	}
	
	private TouchManager touchManager = new TouchManager(2);
	
	private boolean isInitialized = false;
	
	private final UserPhoto userPhoto;
	private final int index, width, height;
	private final UserPhoto.Types type;
	private final LinearLayout linearLayout;
	
	public EditPhotoScreen(final Context context, final int index, final UserPhoto.Types type) {
		super(context);
		
		this.index = index;
		this.type = type;
		userPhoto = UserPhoto.get(index);
		// Source dimensions are fixed at construction and used in onDraw to put the bitmap's
		// centre at the transform origin.
		width = UserPhoto.get(index).getSource().getWidth();
		height = UserPhoto.get(index).getSource().getHeight();
		
		setWillNotDraw(false);
		
		linearLayout = new LinearLayout(context) {
			
			final int padding = U.width / 80;
			
			{
				setOrientation(LinearLayout.VERTICAL);
				setLayoutParams(linearLayoutLayoutParams);
				setBackgroundColor(Color.BLACK);
				setWillNotDraw(false);
				
				addView(new View(context), 0, Fonts.whiteLeftSmall.height * 3 / 2);
				addView(new LinearLayout(context) {
					{
						// One slot per existing photo, plus one more, capped at five. For example,
						// three photos and index 1 give min(5, max(3, 1) + 1) = 4 slots: three
						// thumbnails and a "+" slot.
						for (int i = 0; i < Math.min(5, Math.max(UserPhoto.size(), index) + 1); i++) {
							final int slot = i;
							addView(new View(context) {
								
								{
									setWillNotDraw(false);
								}
										
								@Override
								protected void onDraw(Canvas canvas) {
									super.onDraw(canvas);
									// The slot being edited gets a red frame. Empty slots show "+"
									// only while fewer than five photos exist, and other slots
									// show their filtered thumbnail in white.
									if (slot == index) {
										U.drawBitmap(canvas, UserPhoto.get(slot).getFiltered(), padding, padding, getWidth() - padding * 2, getWidth() - padding * 2);
										canvas.drawRect(padding, padding, getWidth() - padding, getHeight() - padding, Drawables.redStroke2Paint);
									} else if (slot >= UserPhoto.size() && UserPhoto.size() < 5) {
										U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_white_new), getWidth() / 2, getHeight() / 2);
										canvas.drawRect(padding, padding, getWidth() - padding, getHeight() - padding, Drawables.whiteStroke2Paint);
									} else {
										U.drawBitmap(canvas, UserPhoto.get(slot).getFiltered(), padding, padding, getWidth() - padding * 2, getWidth() - padding * 2);
										canvas.drawRect(padding, padding, getWidth() - padding, getHeight() - padding, Drawables.whiteStroke2Paint);
									}
								}
								
								@Override
								public boolean onTouchEvent(MotionEvent me) {
									boolean consumed = false;
									
							    	switch (me.getAction()) {
							    		case MotionEvent.ACTION_DOWN:
							    			consumed = true;
							    			break;
							    		case MotionEvent.ACTION_UP:
											if (slot == index) {
												// nothing
											} else {
												U.clickSound();
												// A slot past the existing photos opens the camera
												// to fill it. Otherwise that photo is opened in a
												// new editor.
												U.setContentView(slot >= UserPhoto.size() ? new CameraScreen(context, slot, type) : new EditPhotoScreen(context, slot, type));
											}
											consumed = true;
											break;
							    		default:
							    			consumed = super.onTouchEvent(me);
							    	}
									
									return consumed;
								}
								
							}, U.width / 5, U.width / 5);
						}
					}
				});
			}
			
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				if (UserPhoto.size() < 5) {
					canvas.drawText("Tap + to add a photo", padding, Fonts.whiteLeftSmall.height, Fonts.whiteLeftSmall);
				}
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent me) {
				return super.onTouchEvent(me);
			}
			
		};
		
		// The thumbnail strip is left out for USER and NEW_USER.
		if (type != UserPhoto.Types.USER && type != UserPhoto.Types.NEW_USER) {
			addView(linearLayout);
		}
		
	}

	private static float getDegreesFromRadians(float r) {
		return (float)(r * 180.0 / Math.PI);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!isInitialized) {
			// On the first draw the photo is centred in the crop square, which spans x 0 to
			// U.width and y headerHeight to headerHeight + U.width.
			userPhoto.getPosition().set(U.width / 2, U.width / 2 + headerHeight);
			isInitialized = true;
		}
		
		transform.reset();
		// Moves the bitmap centre to the origin, scales about it, then moves it to the clamped
		// position.
		transform.postTranslate(-width / 2f, -height / 2f);
		transform.postScale(userPhoto.getScale(), userPhoto.getScale());
		float x = userPhoto.getPosition().getX();
		float y = userPhoto.getPosition().getY();
		// keep the photo covering the crop square
		if (x > userPhoto.getFiltered().getWidth() * userPhoto.getScale() / 2) {
			x = userPhoto.getFiltered().getWidth() * userPhoto.getScale() / 2;
		}
		if (x < U.width - userPhoto.getFiltered().getWidth() * userPhoto.getScale() / 2) {
			x = U.width - userPhoto.getFiltered().getWidth() * userPhoto.getScale() / 2;
		}
		if (y > headerHeight + userPhoto.getFiltered().getHeight() * userPhoto.getScale() / 2) {
			y = headerHeight + userPhoto.getFiltered().getHeight() * userPhoto.getScale() / 2;
		}
		if (y < U.width + headerHeight - userPhoto.getFiltered().getHeight() * userPhoto.getScale() / 2) {
			y = U.width + headerHeight - userPhoto.getFiltered().getHeight() * userPhoto.getScale() / 2;
		}
		transform.postTranslate(x, y);
		
		canvas.drawRect(0, 0, getWidth(), getHeight(), Drawables.blackPaint);
		
		canvas.drawBitmap(userPhoto.getFiltered(), transform, Drawables.bitmapPaint);
		
		// The offscreen render skips the masks so the cropped square holds only photo pixels.
		if (!drawForBitmap) {
			canvas.drawRect(0, 0, U.width, headerHeight, Drawables.cameraMaskPaint);
			canvas.drawRect(0, U.height - footerHeight, U.width, U.height, Drawables.cameraMaskPaint);
		}
		
		canvas.drawText("PHOTO CROP", U.titleFeedHeight + U.leftMargin, (U.titleFeedHeight - Fonts.whiteLeftBold.ascent) / 2, Fonts.whiteLeftBold);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_white_cancel), U.titleFeedHeight / 2, U.titleFeedHeight / 2);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_white_accept), U.width - U.titleFeedHeight / 2, U.titleFeedHeight / 2);

		if (!drawForBitmap) {
			U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.crop_icon_filter), U.width - U.titleFeedHeight / 2, headerHeight);
			// The delete icon is shown, and its hit test checked below, only while more than one
			// photo exists.
			if (UserPhoto.size() > 1) {
				U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.crop_icon_delete), U.titleFeedHeight / 2, headerHeight);
			}
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Button taps are checked only on ACTION_UP; any other event, or an up outside the
		// buttons, goes to the pan and pinch handling below.
		if (me.getAction() == MotionEvent.ACTION_UP) {
			if (U.inRadius(me.getX() - U.titleFeedHeight / 2,
						 me.getY() - U.titleFeedHeight / 2,
						 U.titleFeedHeight / 2)) {
				Requests.BACK.execute();
				return true;
			} else if (U.inRadius(me.getX() - (U.width - U.titleFeedHeight / 2),
								 me.getY() - U.titleFeedHeight / 2,
								 U.titleFeedHeight / 2)) {
				if (!clicked) {
					clicked = true;
					// The whole view is drawn into a screen-sized bitmap, then the square starting
					// at headerHeight is cut out and scaled to 800x800.
					Bitmap bitmap = Bitmap.createBitmap(U.width, U.height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					drawForBitmap = true;
					draw(canvas);
					drawForBitmap = false;
					UserPhoto.get(index).setEdited(Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, 0, headerHeight, U.width, U.width), 800, 800, true));
					Requests.BACK.execute(false);
					if (type == UserPhoto.Types.NEW_ITEM) {
						// For a new item the photo set is saved around opening the item form and
						// restored after, then the screen is refreshed.
						UserPhoto.save();
						Requests.ITEM_FORM.execute(true, "");
						UserPhoto.restore();
						Requests.REFRESH.execute();
						return true;
					}
				}
				return true;
			} else if (U.inRadius(me.getX() - (U.width - U.titleFeedHeight / 2),
								 me.getY() - headerHeight,
								 U.titleFeedHeight / 2)) {
				if (!clicked) {
					clicked = true;
					U.clickSound();
					U.setContentView(new FilterPhotoScreen(U.getContext(), index, type));
				}
				return true;
			} else if (U.inRadius(me.getX() - U.titleFeedHeight / 2,
								 me.getY() - headerHeight,
								 U.titleFeedHeight / 2) && UserPhoto.size() > 1) {
				PopupDialog.show("Delete Photo",
								 "Are you sure you want to delete this photo?",
								 "YES",
								 "NO",
								 new PopupDialog.PopupDialogListener() {
									
									@Override
									public void onClick() {
										UserPhoto.remove(index);
										// Reopens at the same index, or at the new last photo if
										// the removed one was last. For example, deleting index 2
										// of three photos reopens index 1.
										U.setContentView(new EditPhotoScreen(U.getContext(), Math.min(index, UserPhoto.size() - 1), type));
									}
									
								 });
				return true;
			}
		}
		
		try {
			touchManager.update(me);
			if (touchManager.getPressCount() == 1) {
				// One finger pans by the change since the previous event.
				userPhoto.getPosition().add(touchManager.moveDelta(0));
			} else if (touchManager.getPressCount() == 2) {
				UserPhoto.Vector2D vectorA1 = touchManager.getVector(0, 1);
				UserPhoto.Vector2D vectorA0 = touchManager.getPreviousVector(0, 1);
				final float thisDistance = vectorA1.getLength();
				final float prevDistance = vectorA0.getLength();
				if (prevDistance != 0) {
					// The smallest scale at which the filtered photo still covers the U.width
					// square. For example, a 720x960 photo with U.width 720 gives max(1, 0.75) =
					// 1.
					final float minScale = Math.max((float) U.width / userPhoto.getFiltered().getWidth(), (float) U.width / userPhoto.getFiltered().getHeight());
					// Scale is multiplied by the change in finger distance. For example, fingers
					// moving from 250 to 300 apart turn scale 1.0 into 1.2.
					userPhoto.setScale(Math.max(minScale, userPhoto.getScale() * thisDistance / prevDistance));
				}
			}
			// Redraws after each handled move so the transform follows the fingers.
			invalidate();
		} catch (Throwable t) {
			// swallow
		}
		
		// Every event is reported as handled, so the view keeps receiving the move events of a
		// gesture.
		return true;
	}
	
}
