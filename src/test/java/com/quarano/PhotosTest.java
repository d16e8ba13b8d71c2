package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    /** Robolectric's camera, whose shutter delivers a JPEG frame as a device's does (not an empty one). */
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

    /** The host makes the preview surface. */
    static void surface(CameraScreen camera) {
        for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(camera.getHolder());
            c.surfaceChanged(camera.getHolder(), 0, camera.getWidth(), camera.getHeight());
        }
    }

    @Test
    public void photos() throws Exception {
        GOTit activity = Posting.home("Noa", false);
        int footer = (U.height - U.width) * 3 / 4, editHeader = (U.height - U.width) * 3 / 8;

        // the nav bar's camera tab; the camera previews upright once the surface exists
        CameraScreen camera = Posting.cameraTab();
        assertEquals(Requests.CAMERA_SCREEN, BackStack.last().request);
        surface(camera);
        assertTrue(Lens.last.isPreviewing());
        assertEquals(90, Lens.last.getDisplayOrientation());

        // the shutter: the frame, scaled to the screen and turned upright, opens in the editor
        App.tap(camera, camera.getWidth() / 2f, camera.getHeight() - footer / 2f);
        EditPhotoScreen editor = App.until("editor", () -> Posting.shown(EditPhotoScreen.class));
        assertEquals(U.width, UserPhoto.get(0).getSource().getWidth());
        assertEquals(U.height, UserPhoto.get(0).getSource().getHeight());

        // "+" opens the camera for a second photo; the gallery's cancel comes back to a camera
        // screen, its pick opens the editor on that photo
        App.tap(editor, U.width * 3 / 10f, U.height - U.width / 10f);
        CameraScreen second = App.until("camera for photo 2", () -> Posting.shown(CameraScreen.class));
        Posting.gallery(activity, second, Activity.RESULT_CANCELED);
        CameraScreen again = App.until("camera after cancel", () -> Posting.shown(CameraScreen.class) != second ? Posting.shown(CameraScreen.class) : null);
        Posting.gallery(activity, again, Activity.RESULT_OK);
        editor = App.until("editor on photo 2", () -> Posting.shown(EditPhotoScreen.class));
        assertEquals(2, UserPhoto.size());
        assertEquals(1, UserPhoto.lastIndex);

        // delete photo 2, after the confirmation
        App.tap(editor, U.titleFeedHeight / 2f, editHeader);
        assertTrue(App.popup().startsWith("Delete Photo"));
        Posting.yes();
        assertEquals(1, UserPhoto.size());
        editor = App.until("editor on photo 1", () -> Posting.shown(EditPhotoScreen.class));

        // filters: six, through the GPUImage stand-in; pick one and go back to the editor
        App.tap(editor, U.width - U.titleFeedHeight / 2f, editHeader);
        FilterPhotoScreen filters = App.until("filters", () -> Posting.shown(FilterPhotoScreen.class));
        ViewGroup strip = (ViewGroup) App.child(filters, 0, 0);
        assertEquals(6, strip.getChildCount());
        App.tap(strip.getChildAt(4));
        App.tap(filters, U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
        editor = App.until("editor after filter", () -> Posting.shown(EditPhotoScreen.class));

        // accept: the 800x800 crop goes on to the new item form, the camera leaves the stack
        Posting.accept(editor);
        App.until("item form", () -> BackStack.last().request == Requests.ITEM_FORM && App.screen().getById("photo") != null);
        assertEquals(1, UserPhoto.size());
        assertEquals(800, UserPhoto.get(0).getEdited().getWidth());
        assertEquals(800, UserPhoto.get(0).getEdited().getHeight());
        assertEquals(Requests.HOME_SCREEN, BackStack.prev().request);

        // leaving the form by its back button drops the photos, so a next post starts empty
        Posting.back();
        App.until("home", () -> BackStack.last().request == Requests.HOME_SCREEN);
        assertTrue(UserPhoto.isEmpty());

        // the camera's close button releases the camera and goes back home
        camera = Posting.cameraTab();
        surface(camera);
        Lens opened = Lens.last;
        assertTrue(opened.isPreviewing());
        App.tap(camera, U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
        App.until("home", () -> BackStack.last().request == Requests.HOME_SCREEN && U.getContentView() != null && !(U.getContentView() instanceof CameraScreen));
        assertTrue(opened.isReleased());
    }
}
