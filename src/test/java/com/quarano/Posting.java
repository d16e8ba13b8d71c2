package com.quarano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.logic.cells.Cell;
import com.quarano.logic.cells.ItemCell;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.CellsGridFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.ItemFeed;
import com.quarano.logic.feeds.SpinnerFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;

import org.robolectric.shadows.ShadowActivity;

/**
 * The user's and the host's part in the posting jobs: camera tab, gallery, and the rows of a form.
 */
final class Posting {

    private Posting() {
    }

    /** A new user (or store), started at home as a new process would. */
    static GOTit home(String name, boolean isStore) throws Exception {
        if (GOTit.lastActivity == null) App.start(App.launcher());
        App.register(name, isStore);
        GOTit activity = App.restart(App.launcher());
        at(Requests.HOME_SCREEN);
        return activity;
    }

    static void at(Requests r) {
        App.until(r.name(), () -> App.on(r));
    }

    static <T> T shown(Class<T> c) {
        return c.isInstance(U.getContentView()) ? c.cast(U.getContentView()) : null;
    }

    static CameraScreen cameraTab() {
        Browse.nav(2);
        return App.until("camera screen", () -> shown(CameraScreen.class));
    }

    /** Taps Gallery and answers the picker as the gallery app would (Robolectric's MediaStore reads it). */
    static void gallery(Activity activity, CameraScreen camera, int resultCode) {
        App.tap(camera, camera.getWidth() / 8f, camera.getHeight() - (U.height - U.width) * 3 / 8f);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (pick.requestCode != GOTit.REQUEST_CODE_PICK_PHOTO || !Intent.ACTION_PICK.equals(pick.intent.getAction())) throw new AssertionError("no picker");
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        shadowOf(activity).receiveResult(pick.intent, resultCode, resultCode == Activity.RESULT_OK ? picked : null);
    }

    static void accept(View editor) {
        App.tap(editor, U.width - U.titleFeedHeight / 2f, U.titleFeedHeight / 2f);
    }

    static void inForm() {
        App.until("item form", () -> BackStack.last().request == Requests.ITEM_FORM && App.screen().getById("submit") != null);
    }

    /** Camera tab, a photo from the gallery, accepted: the new item form. */
    static void itemForm(GOTit activity) {
        gallery(activity, cameraTab(), Activity.RESULT_OK);
        accept(App.until("photo editor", () -> shown(EditPhotoScreen.class)));
        inForm();
    }

    /** Taps a picker row: location, categories, options. */
    static void pick(String variable) {
        App.tap(App.field(reveal(App.input(variable))), 10, 10);
    }

    static ActionFeed action(String startOfText) {
        for (Feed f : App.screen().getFeeds())
            if (f instanceof ActionFeed && ((ActionFeed) f).text.startsWith(startOfText)) return (ActionFeed) f;
        return null;
    }

    /** Scrolls the row into view, as a user would. */
    static Feed reveal(Feed f) {
        ListView list = App.find(U.getContentView(), ListView.class);
        if (list != null && App.screen().getFeeds().contains(f)) list.setSelection(App.screen().getFeeds().indexOf(f));
        App.pump(50);
        return f;
    }

    static void tap(Feed f) {
        View v = reveal(f).getView(U.getContext());
        App.tap(v, v.getWidth() / 2f, Math.min(v.getHeight(), U.titleFeedHeight) / 2f);
    }

    static void submit() {
        tap(App.screen().getById("submit"));
    }

    /** The title bar's back button. */
    static void back() {
        View title = App.screen().getHeader().getView(U.getContext());
        App.tap(title, U.titleFeedHeight / 2f, title.getHeight() / 2f);
    }

    static boolean settled() {
        return App.screen().getFeeds().stream().noneMatch(f -> f instanceof SpinnerFeed);
    }

    /** Whether the screen lists the item, as a row or as a grid cell. */
    static boolean shows(String itemId) {
        for (Feed f : App.screen().getFeeds()) {
            if (f instanceof ItemFeed && itemId.equals(((ItemFeed) f).item.id)) return true;
            for (Cell c : f instanceof CellsGridFeed ? ((CellsGridFeed) f).cells : new Cell[0])
                if (c instanceof ItemCell && itemId.equals(((ItemCell) c).item.id)) return true;
        }
        return false;
    }
}
