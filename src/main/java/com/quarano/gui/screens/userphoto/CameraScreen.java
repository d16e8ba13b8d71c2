/*
 * Shows a full-screen camera preview under a square viewfinder with a shutter button, a gallery
 * shortcut and a cancel icon, and hands the captured picture to EditPhotoScreen. The single Camera
 * is held in a static field: surface callbacks and window-focus changes open and release it, and a
 * per-frame preview callback redraws the overlay. A gallery tap records index and type on
 * UserPhoto before launching the picker, so the activity can handle the result.
 */
package com.quarano.gui.screens.userphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quarano.GOTit;
import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.requests.Requests;

import java.io.IOException;

public class CameraScreen extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * The screen height left over after the square viewfinder (U.width by U.width) is split one
	 * quarter above it and three quarters below it. For example, with U.height 1280 and U.width
	 * 720 the spare 560 gives a header of 140 and a footer of 420.
	 */
	private final static int headerHeight = (U.height - U.width) / 4;
	private final static int footerHeight = (U.height - U.width) * 3 / 4;
	/**
	 * Static, so every CameraScreen shares one open camera, and openCam releases any earlier one
	 * first.
	 */
	private static Camera camera = null;
	private final int index;
	private final UserPhoto.Types type;

	/**
	 * Set on the first shutter tap and never reset in this view, so only one takePicture call is
	 * made per screen.
	 */
	private boolean clicked = false;
	
	public CameraScreen(Context context, int index, UserPhoto.Types type) {
		super(context);
		
		// Without the callback, start and stop are never triggered by the surface lifecycle;
		// setWillNotDraw(false) lets onDraw paint the overlay on the SurfaceView.
		getHolder().addCallback(this);
		setWillNotDraw(false);
		
		this.index = index;
		this.type = type;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, U.width, headerHeight, Drawables.cameraMaskPaint);
		canvas.drawRect(0, U.height - footerHeight, U.width, U.height, Drawables.cameraMaskPaint);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.cam_button), getWidth() / 2, getHeight() - footerHeight / 2);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_white_gallery), getWidth() / 8, getHeight() - footerHeight / 2);
		canvas.drawText("Gallery", getWidth() / 8, getHeight() - footerHeight / 2 + Fonts.whiteCenterSmall.height * 3 / 2 + U.scaleIntX(U.bm(R.drawable.action_icon_white_gallery).getHeight()) / 2, Fonts.whiteCenterSmall);
		canvas.drawText("TAKE A PICTURE", U.titleFeedHeight + U.leftMargin, (U.titleFeedHeight - Fonts.whiteLeftBold.ascent) / 2, Fonts.whiteLeftBold);
		U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_white_cancel), U.titleFeedHeight / 2, U.titleFeedHeight / 2);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean consumed = false;
		
	    switch (me.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		consumed = true;
	    		break;
	    	case MotionEvent.ACTION_UP:
				// Each hit test is given the touch position relative to the centre where onDraw
				// drew that icon, so a drawing position and its touch target must be changed
				// together.
				if (U.inRadius(me.getX() - getWidth() / 2,
							 me.getY() - (getHeight() - footerHeight / 2),
							 U.scaleIntX(U.bm(R.drawable.cam_button).getWidth()))) {
					if (!clicked) {
						clicked = true;
						camera.takePicture(new Camera.ShutterCallback() {
							
							@Override
							public void onShutter() {
								
							}
							
						}, null, new Camera.PictureCallback() {
							
								@Override
								public void onPictureTaken(byte[] data, Camera camera) {
									// The preview is stopped before the screen is replaced; the
									// camera itself is released later by surfaceDestroyed.
									camera.stopPreview();
									
									Bitmap bitmap;
									if (data != null) {
										bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
										// The capture is scaled to a height of U.width and then
										// rotated 90 degrees, so it ends up U.width wide. For
										// example, a 1600x1200 capture with U.width 720 becomes
										// 960x720, then 720x960.
										bitmap = Bitmap.createScaledBitmap(bitmap, U.width * bitmap.getWidth() / bitmap.getHeight(), U.width, true);
										Matrix mx = new Matrix();
										mx.postRotate(90);
										bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
									} else {
										// A 1x1 bitmap stands in when no JPEG data arrives, so the
										// edit screen always has a bitmap to load.
										bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
									}
									
									// Must happen before the EditPhotoScreen is built, because its
									// constructor reads UserPhoto.get(index).
									UserPhoto.put(index, bitmap);
									
									U.setContentView(new EditPhotoScreen(U.getContext(), index, type));
								}
								
						});
					}
				} else if (U.inRadius(me.getX() - getWidth() / 8,
														me.getY() - (getHeight() - footerHeight / 2),
														U.scaleIntX(U.bm(R.drawable.action_icon_white_gallery).getWidth()))) {
					U.clickSound();
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					// Index and type are kept on UserPhoto because the picker result comes back
					// through the activity under REQUEST_CODE_PICK_PHOTO, not through this view.
					UserPhoto.lastIndex = index;
					UserPhoto.lastIndex = index;
					UserPhoto.lastType = type;
					U.getActivity().startActivityForResult(photoPickerIntent, GOTit.REQUEST_CODE_PICK_PHOTO);
				} else if (U.inRadius(me.getX() - U.titleFeedHeight / 2,
									 me.getY() - U.titleFeedHeight / 2,
									 U.titleFeedHeight / 2)) {
					// The camera is released before navigating back, rather than waiting for the
					// surface to be destroyed.
					stop();
					
					Requests.BACK.execute();
				}
				consumed = true;
				break;
	    	default:
	    		consumed = false;
	    		break;
	    }
	    
	    return consumed;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	/**
	 * Releases the camera when focus is lost and reopens it with the preview when focus returns
	 * while the surface exists.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			stop();
		} else if (camera == null && getHolder().getSurface().isValid()) {
			surfaceChanged(getHolder(), 0, getWidth(), getHeight());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Opens the camera if focus handling or a surface change left it closed, then sets
		// orientation and starts the preview in either case.
		if (camera == null) {
			start();
		}
		if (camera != null) {
			// The 90-degree display rotation matches the 90-degree rotation applied to the
			// captured bitmap.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		}
	}
	
	private void start() {
		openCam();
		if (camera != null) {
			try {
				camera.setPreviewDisplay(getHolder());
				// Invalidating on every preview frame redraws the masks and buttons over the live
				// image.
				camera.setPreviewCallback(new Camera.PreviewCallback() {
					
					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						invalidate();
					}
					
				});
			} catch (IOException e) { }
		}
	}
	
	private void stop() {
		stopCam();
	}
	
	private static void openCam() {
		// Releasing first avoids opening the camera while this static field still holds an open
		// one.
		stopCam();
		try {
			camera = Camera.open(0);
			if (camera == null) {
				// One retry is made if the first open returned null.
				camera = Camera.open(0);
			}
		} catch (Throwable t) {
			// Any failure while opening leaves the screen through BACK and tells the user with a
			// popup; camera stays null, so start skips the preview setup.
			Requests.BACK.execute();
			PopupDialog.show("Camera Problem", "Problem during openning the camera, please try again later", "OK");
		}
	}
	
	private static void stopCam() {
		if (camera != null) {
			// The preview callback is cleared before release so no frame reaches a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Starts from the current picture size and replaces it with each supported preview size that
	 * is wider than the current result, so it ends with the widest candidate.
	 */
	private Camera.Size getOptimalSize(Camera camera) {
		Camera.Size result = camera.getParameters().getPictureSize();
	    for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
	        if (result.width < size.width) {
	        	result = size;
	        }        
	    }
	    
		return result;
	}

}
