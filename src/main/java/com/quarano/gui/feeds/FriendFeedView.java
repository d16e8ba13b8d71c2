/*
 * Shows one friend in an invite list: a circular avatar at the left, the full name, and two square
 * tap zones at the right edge, each imageSize wide, with vertical lines between them. The
 * rightmost zone toggles the friend's selected flag for a batch invite and then runs the feed's
 * update callback. It refuses to add a friend once 50 are selected, showing a popup instead. The
 * zone left of it runs the single invite request with the friend's fbId, and a filled circle marks
 * friends who are selected or already sent.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.FriendFeed;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.onclient.InviteFriendsScreenHandler;

public class FriendFeedView extends FeedView {
    private final FriendFeed friendFeed;

    private static final int imageLeft = U.scaleIntX(U.i(R.integer.item_feed_image_left));
    private static final int imageSize = U.scaleIntX(U.i(R.integer.item_feed_image_size));
    private static final LayoutParams layoutParams = new LayoutParams(-1, U.scaleIntX(U.i(R.integer.item_feed_height)));
    /**
     * The avatar is a square as tall as the row.
     */
    private static final LayoutParams imageViewLayoutParams = new LayoutParams(layoutParams.height, layoutParams.height);

    public FriendFeedView(Context context, Feed feed) {
        super(context, feed);

        friendFeed = (FriendFeed) feed;

        setBackgroundColor(Color.WHITE);
        setLayoutParams(layoutParams);
        setWillNotDraw(false);

        // User Image
        ImageView userImageView = new ImageView(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                U.drawCircleMask(canvas, this, Drawables.whitePaint, Drawables.whiteStroke2Paint);
            }
        };
        U.loadBitmapIntoImageView(friendFeed.imageUrl, userImageView, false, R.drawable.user_default);
        // Padding of one twentieth of the row height on every side.
        userImageView.setPadding(layoutParams.height / 20, layoutParams.height / 20, layoutParams.height / 20, layoutParams.height / 20);
        userImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(userImageView, imageViewLayoutParams);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The name starts past the avatar area, at two left insets plus the image size, and is
        // vertically centered using the font's ascent.
        canvas.drawText(friendFeed.userFullName, (imageLeft << 1) + imageSize, (getHeight() - Fonts.blackLeft.ascent) / 2, Fonts.blackLeft);

        // The invite icon is centered in the second square from the right, at U.width - 1.5
        // imageSize.
        U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.action_icon_red_invite), U.width - imageSize * 3 / 2, getHeight() / 2);

        Bitmap circlePic;
        // A sent friend stays marked even when not selected.
        if (friendFeed.selected || friendFeed.sent) {
            circlePic = U.bm(R.drawable.circle_v_red_selected);
        } else {
            circlePic = U.bm(R.drawable.circle_v_gray);
        }

        U.drawBitmapScaledCenterAligned(canvas, circlePic, U.width - imageSize / 2, getHeight() / 2);

        // These lines mark the left edges of the two right-hand squares.
        drawHorizontalDivider(canvas, U.width - imageSize);
        drawHorizontalDivider(canvas, U.width - imageSize * 2);

        drawDivider(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN is consumed (result stays true) so that the UP reaches this view.
                break;
            case MotionEvent.ACTION_UP:
                // The hit test uses only X and U.width: beyond U.width - imageSize toggles
                // selection, the next imageSize to the left sends one invite, and taps further
                // left only redraw.
                if (event.getX() > U.width - imageSize) {
                    // A friend already sent to cannot be toggled.
                    if (!friendFeed.sent) {
                        // The limit applies only when selecting: selectedCount > 49 means 50 are
                        // already chosen, so deselecting is never blocked.
                        if (!friendFeed.selected && InviteFriendsScreenHandler.selectedCount > 49) {
                            PopupDialog.show("Invitation Limit", "You can inivite up to 50 friends at once. To send the invitaion press on the button on the top bar", "OK");
                        } else {
                            U.clickSound();
                            friendFeed.selected = !friendFeed.selected;
                            // The callback runs after the flag flips, so it sees the new state.
                            friendFeed.updateCallback.run();
                        }
                    }
                } else if (event.getX() > U.width - imageSize * 2) {
                    Requests.INVITE_FRIENDS_ACTION.execute(friendFeed.fbId);
                }
                // Redraws on every UP, so the circle follows the toggled flag.
                invalidate();
                break;
            default:
                result = super.onTouchEvent(event);
        }
        return result;
    }
}
