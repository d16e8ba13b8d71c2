package com.quarano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.ItemCell;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.InputFeed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.feeds.LeftPhotoFeed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import java.io.ByteArrayInputStream;

import org.robolectric.shadows.ShadowActivity;

/**
 * The user's and the host's part in the posting jobs: the nav bar's camera tab, the gallery (the
 * test answers the picker), and typing into or tapping the rows of a form.
 */
final class Posting {

    private Posting() {
    }

    /** Registers a new user (or store) and starts at home as a new process would. */
    static GOTit home(String name, boolean isStore) throws Exception {
        if (GOTit.lastActivity == null) App.start(App.launcher());
        App.register(name, isStore);
        GOTit activity = App.restart(App.launcher());
        App.until("home", () -> BackStack.last().request == Requests.HOME_SCREEN && !App.screen().isLoading());
        return activity;
    }

    static <T> T shown(Class<T> c) {
        return c.isInstance(U.getContentView()) ? c.cast(U.getContentView()) : null;
    }

    static CameraScreen cameraTab() {
        View nav = App.screen().getFooter().getView(U.getContext());
        App.tap(nav, nav.getWidth() / 2f, nav.getHeight() / 2f);
        return App.until("camera screen", () -> shown(CameraScreen.class));
    }

    /** Taps the camera screen's Gallery button and answers the picker as the gallery app would. */
    static void gallery(GOTit activity, CameraScreen camera, int resultCode) {
        App.tap(camera, camera.getWidth() / 8f, camera.getHeight() - (U.height - U.width) * 3 / 8f);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (pick == null || pick.requestCode != GOTit.REQUEST_CODE_PICK_PHOTO || !Intent.ACTION_PICK.equals(pick.intent.getAction()))
            throw new AssertionError("the gallery picker was not started");
        Uri image = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(App.photo()));
        shadowOf(activity).receiveResult(pick.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent().setData(image) : null);
    }

    /** Taps the photo editor's accept button. */
    static void accept(EditPhotoScreen editor) {
        App.tap(editor, U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
    }

    /** Nav camera tab, a photo from the gallery, accepted: the new item form. */
    static void itemForm(GOTit activity) {
        gallery(activity, cameraTab(), Activity.RESULT_OK);
        accept(App.until("photo editor", () -> shown(EditPhotoScreen.class)));
        App.until("item form", () -> BackStack.last().request == Requests.ITEM_FORM && App.screen().getById("submit") != null);
    }

    static InputFeed input(String variable) {
        for (Feed f : App.screen().getFeeds())
            for (Feed g : f instanceof LeftPhotoFeed ? ((LeftPhotoFeed) f).feeds : new Feed[] {f})
                if (g instanceof InputFeed && ((InputFeed) g).variable.id.equals(variable)) return (InputFeed) g;
        throw new AssertionError("no input for " + variable + " on " + App.describe());
    }

    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T r = find(((ViewGroup) v).getChildAt(i), c);
            if (r != null) return r;
        }
        return null;
    }

    static EditText field(Feed f) {
        return find(f.getView(U.getContext()), EditText.class);
    }

    static void type(String variable, String text) {
        field(input(variable)).setText(text);
        App.pump(50);
    }

    /** Taps a picker row of a form (location, categories, options). */
    static void tapInput(String variable) {
        InputFeed f = input(variable);
        reveal(f);
        App.tap(field(f), 10, 10);
    }

    /** The first row whose text starts with text. */
    static ActionFeed action(String text) {
        for (Feed f : App.screen().getFeeds())
            if (f instanceof ActionFeed && ((ActionFeed) f).text.startsWith(text)) return (ActionFeed) f;
        return null;
    }

    /** Scrolls the feed's row into view, as a user would. */
    static View reveal(Feed f) {
        ListView list = find(U.getContentView(), ListView.class);
        int row = App.screen().getFeeds().indexOf(f);
        if (list != null && row >= 0) list.setSelection(row);
        App.pump(50);
        return f.getView(U.getContext());
    }

    static void tap(Feed f) {
        View v = reveal(f);
        App.tap(v, v.getWidth() / 2f, Math.min(v.getHeight(), U.titleFeedHeight) / 2f);
    }

    static void submit() {
        tap(App.screen().getById("submit"));
    }

    /** The title bar's left (back) button. */
    static void back() {
        View title = App.screen().getHeader().getView(U.getContext());
        App.tap(title, U.titleFeedHeight / 2f, title.getHeight() / 2f);
    }

    /** Answers the showing popup with its positive button. */
    static void yes() {
        App.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.pump(100);
    }

    static boolean settled() {
        return App.screen().getFeeds().stream().noneMatch(f -> f instanceof SpinnerFeed);
    }

    /** Whether the screen lists the item, as a row or as a grid cell. */
    static boolean shows(String itemId) {
        for (Feed f : App.screen().getFeeds()) {
            if (f instanceof ItemFeed && itemId.equals(((ItemFeed) f).item.id)) return true;
            if (f instanceof CellsGridFeed)
                for (Cell c : ((CellsGridFeed) f).cells)
                    if (c instanceof ItemCell && itemId.equals(((ItemCell) c).item.id)) return true;
        }
        return false;
    }
}
