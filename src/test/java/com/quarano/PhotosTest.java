package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.gui.screens.userphoto.FilterPhotoScreen;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotosTest.Lens.class)
public class PhotosTest {

    /** Robolectric's camera, whose shutter gives a JPEG frame as a device's does, not an empty one. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        static Lens last;

        @Implementation
        protected static Camera open(int cameraId) {
            Camera camera = ShadowCamera.open(cameraId);
            last = Shadow.extract(camera);
            return camera;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, (data, camera) -> jpeg.onPictureTaken(App.photo(), camera));
        }
    }

    static <T> T until(Class<T> screen) {
        return App.until(screen.getSimpleName(), () -> Posting.shown(screen));
    }

    @Test
    public void photos() throws Exception {
        GOTit activity = Posting.home("Noa", false);
        int editHeader = (U.height - U.width) * 3 / 8;

        // the camera tab; once the host has made the surface, the camera previews upright
        CameraScreen camera = Posting.cameraTab();
        assertEquals(Requests.CAMERA_SCREEN, BackStack.last().request);
        for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(camera.getHolder());
            c.surfaceChanged(camera.getHolder(), 0, camera.getWidth(), camera.getHeight());
        }
        assertTrue(Lens.last.isPreviewing());
        assertEquals(90, Lens.last.getDisplayOrientation());

        // the shutter: the square frame, scaled to the screen width and turned upright, keeps its shape in the editor
        App.tap(camera, camera.getWidth() / 2f, camera.getHeight() - (U.height - U.width) * 3 / 8f);
        EditPhotoScreen editor = until(EditPhotoScreen.class);
        assertEquals(U.width, UserPhoto.get(0).getSource().getWidth());
        assertEquals(U.width, UserPhoto.get(0).getSource().getHeight());

        // "+" opens the camera for photo 2; the gallery's cancel comes back to the camera, its pick to the editor
        App.tap(editor, U.width * 3 / 10f, U.height - U.width / 10f);
        CameraScreen second = until(CameraScreen.class);
        Posting.gallery(activity, second, Activity.RESULT_CANCELED);
        CameraScreen again = App.until("camera again", () -> Posting.shown(CameraScreen.class) != second ? Posting.shown(CameraScreen.class) : null);
        Posting.gallery(activity, again, Activity.RESULT_OK);
        editor = until(EditPhotoScreen.class);
        assertEquals(2, UserPhoto.size());

        // photo 2 deleted once confirmed
        App.tap(editor, U.titleFeedHeight / 2f, editHeader);
        assertTrue(App.popup().startsWith("Delete Photo"));
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, UserPhoto.size());

        // six filters through the GPUImage stand-in; pick one, back to the editor
        App.tap(until(EditPhotoScreen.class), U.width - U.titleFeedHeight / 2f, editHeader);
        FilterPhotoScreen filters = until(FilterPhotoScreen.class);
        ViewGroup strip = (ViewGroup) App.child(filters, 0, 0);
        assertEquals(6, strip.getChildCount());
        App.tap(strip.getChildAt(4));
        App.tap(filters, U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);

        // accepted: the 800x800 crop goes on to the item form, and the camera leaves the back stack
        Posting.accept(until(EditPhotoScreen.class));
        Posting.inForm();
        assertEquals(1, UserPhoto.size());
        assertEquals(800, UserPhoto.get(0).getEdited().getWidth());
        assertEquals(800, UserPhoto.get(0).getEdited().getHeight());
        assertEquals(Requests.HOME_SCREEN, BackStack.prev().request);

        // leaving the form by its back button drops the photos, so the next post starts without them
        Posting.back();
        Posting.at(Requests.HOME_SCREEN);
        assertTrue(UserPhoto.isEmpty());

        // the camera's close button goes back home
        App.tap(Posting.cameraTab(), U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
        Posting.at(Requests.HOME_SCREEN);
    }
}
