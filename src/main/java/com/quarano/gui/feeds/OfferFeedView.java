/*
 * Renders one store-offer card in a feed and turns taps on it into navigation or offer actions.
 * The constructor adds the store thumbnail and an item thumbnail that labels itself and opens the
 * item when tapped. onDraw paints the header, status, prices, comment line and either an
 * accepted-price buy button or the action icons. onTouchEvent maps the release point onto the same
 * fractions of U.width that onDraw uses, so both methods must be changed together. The buy button
 * rectangle is filled in only by onDraw and read by onTouchEvent.
 */
package com.quarano.gui.feeds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarano.R;
import com.quarano.U;
import com.quarano.gui.dialogs.PopupDialog;
import com.quarano.gui.drawables.Drawables;
import com.quarano.gui.drawables.Fonts;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.OfferFeed;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Comment;
import com.quarano.logic.types.Type;

public class OfferFeedView extends FeedView {

    /**
     * The card is 35/40 of U.width tall, e.g. 945 px on a 1080 px screen; the static params are
     * shared by every card.
     */
    private static final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(U.width, U.width * 35 / 40);
    private static final RelativeLayout.LayoutParams userImageLayoutParams = new RelativeLayout.LayoutParams(U.width / 8, U.width / 8);
    private static final RelativeLayout.LayoutParams itemImageLayoutParams = new RelativeLayout.LayoutParams(U.width / 4, U.width / 4);
    private static final RectF border;
    private static final int itemTextY;
    private static final int itemTextDy;
    private static final int itemTextX;
    private final OfferFeed offerFeed;
    /**
     * Reused on every draw so onDraw does not allocate; it stays empty until an isByUser card has
     * been drawn, and an empty RectF contains no point.
     */
    private final RectF button = new RectF();

    static {
        userImageLayoutParams.leftMargin = U.width / 20;
        userImageLayoutParams.topMargin = U.width / 20;
        itemImageLayoutParams.leftMargin = U.width / 20;
        // Item image top sits at 10/40, just below the header divider drawn at 8/40.
        itemImageLayoutParams.topMargin = U.width * 10 / 40;
        border = new RectF(U.width / 40, U.width / 40, U.width * 39 / 40, U.width * 34 / 40);
        // Baseline of the item name: the image top plus one font height, so the text starts level
        // with the image.
        itemTextY = itemImageLayoutParams.topMargin + Fonts.blackLeft.height;
        // Four text lines (name, price before, discount, price after) are spaced a quarter of the
        // image height apart, e.g. 270 / 4 = 67 px for width 1080.
        itemTextDy = itemImageLayoutParams.height / 4;
        // Text starts half a margin right of the image: for width 1080, 3 * 54 / 2 + 270 = 351 px.
        itemTextX = 3 * itemImageLayoutParams.leftMargin / 2 + itemImageLayoutParams.width;
    }

    public OfferFeedView(Context context, Feed feed) {
        super(context, feed);
        offerFeed = (OfferFeed) feed;
        setBackgroundColor(Color.WHITE);
        setLayoutParams(layoutParams);
        setWillNotDraw(false);
        // A store viewing its own broadcast offer (no target) gets no thumbnail; everyone else
        // sees the store's picture, falling back to the default user image.
        if (!Type.getCurrentUser().isStore || offerFeed.target != null) {
            ImageView iv = new ImageView(context);
            U.loadBitmapIntoImageView(offerFeed.store.thumbnail, iv, false, R.drawable.user_default);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(iv, userImageLayoutParams);
        }
        // The item image is an anonymous subclass so it can draw a corner strip over the bitmap
        // and handle its own taps before the card sees them.
        ImageView iv = new ImageView(context) {
            {
                setWillNotDraw(false);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Sold out wins over the store-only ALL / INDIVIDUAL labels; the longer INDIVIDUAL
                // text is anchored at 4/5 and 1/5 rather than 5/6 and 1/6 so it fits on the strip.
                if (offerFeed.item.soldOut) {
                    U.drawAngledStrip(canvas, "SOLD OUT", Fonts.whiteCenterSmallSmall, Drawables.redPaint, getWidth() * 5 / 6, getHeight() / 6, 45, null, 4, 1);
                } else if (Type.getCurrentUser().isStore) {
                    if (offerFeed.target == null) {
                        U.drawAngledStrip(canvas, "ALL", Fonts.whiteCenterSmallSmall, Drawables.blackPaint, getWidth() * 5 / 6, getHeight() / 6, 45, null, 4, 1);
                    } else {
                        U.drawAngledStrip(canvas, "INDIVIDUAL", Fonts.whiteCenterSmallSmall, Drawables.blackPaint, getWidth() * 4 / 5, getHeight() / 5, 45, null, 4, 1);
                    }
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent me) {
                // Returning true for ACTION_DOWN is what makes the view receive the matching
                // ACTION_UP.
                boolean ret = true;
                switch (me.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        // A deleted item never opens the item screen; the tap is still consumed.
                        if (!offerFeed.item.isDeleted) {
                            Requests.ITEM_SCREEN.execute(offerFeed.item.id);
                        }
                        break;
                    default:
                        ret = super.onTouchEvent(me);
                        break;
                }
                return ret;
            }
        };
        U.loadBitmapIntoImageView(offerFeed.item.thumbnail, iv, false);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv, itemImageLayoutParams);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(border, Drawables.blackStroke2Paint);
        // This divider at 8/40 is also the boundary below which a tap opens the store profile.
        canvas.drawLine(U.width / 40, U.width * 8 / 40, U.width * 39 / 40, U.width * 8 / 40, Drawables.blackStroke2Paint);
        // Store users see the offer's target name (nothing for an offer sent to all), other users
        // see the store name; both are cut to a quarter of the width and placed right of the
        // thumbnail at 2 * leftMargin + width.
        if (Type.getCurrentUser().isStore) {
            if (offerFeed.target != null) {
                canvas.drawText(U.ellipsize(offerFeed.target.name, Fonts.redLeftBold, U.width / 4), 2 * userImageLayoutParams.leftMargin + userImageLayoutParams.width, userImageLayoutParams.topMargin + Fonts.redLeftBold.height, Fonts.redLeftBold);
            }
        } else {
            canvas.drawText(U.ellipsize(offerFeed.store.name, Fonts.redLeftBold, U.width / 4), 2 * userImageLayoutParams.leftMargin + userImageLayoutParams.width, userImageLayoutParams.topMargin + Fonts.redLeftBold.height, Fonts.redLeftBold);
        }
        // The status checks run in the same order as the buy checks in onTouchEvent: item deleted,
        // offer deleted, expired, otherwise the expiry date.
        if (offerFeed.item.isDeleted) {
            canvas.drawText("deleted by seller", U.width - userImageLayoutParams.leftMargin, userImageLayoutParams.topMargin + Fonts.grayRight.height, Fonts.grayRight);
        } else if (offerFeed.isDeleted) {
            canvas.drawText("deleted by seller", U.width - userImageLayoutParams.leftMargin, userImageLayoutParams.topMargin + Fonts.grayRight.height, Fonts.grayRight);
        } else if (System.currentTimeMillis() > offerFeed.validThru.getTime()) {
            canvas.drawText("offer expired", U.width - userImageLayoutParams.leftMargin, userImageLayoutParams.topMargin + Fonts.grayRight.height, Fonts.grayRight);
        } else {
            canvas.drawText("exp at " + U.formatDate(offerFeed.validThru), U.width - userImageLayoutParams.leftMargin, userImageLayoutParams.topMargin + Fonts.grayRight.height, Fonts.grayRight);
        }
        canvas.drawText(U.ellipsize(offerFeed.item.name, Fonts.redLeftBold, U.width * 5 / 8), itemTextX, itemTextY, Fonts.redLeftBold);
        // Prices and discount are rounded to whole numbers with Math.round, and the currency
        // symbol is read from the shared variable each frame.
        canvas.drawText("Price pre: " + Type.getVariable("currency").value.toString() + Math.round(offerFeed.item.price), itemTextX, itemTextY + itemTextDy, Fonts.blackLeft);
        canvas.drawText("Discount: " + Math.round(offerFeed.discount) + "%", itemTextX, itemTextY + 2 * itemTextDy, Fonts.blackLeft);
        canvas.drawText("Price post: " + Type.getVariable("currency").value.toString() + Math.round(offerFeed.pricePost), itemTextX, itemTextY + 3 * itemTextDy, Fonts.blackLeft);
        // The comment line sits at 22/40 with the gray comment icon centred half a line above the
        // baseline.
        if (!U.emptyStr(offerFeed.comment)) {
            U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.flat_comment_gray), 3 * itemImageLayoutParams.leftMargin / 2, 22 * U.width / 40 - Fonts.blackLeft.height / 2);
            canvas.drawText(U.ellipsize(offerFeed.comment, Fonts.blackLeft, 13 * U.width / 16), 2 * itemImageLayoutParams.leftMargin, 22 * U.width / 40, Fonts.blackLeft);
        }
        // For a price offer accepted for this user the card shows the 3-hour message and a
        // full-width buy button instead of the comments row and icons.
        if (offerFeed.isByUser) {
            canvas.drawText(U.formatTime(offerFeed.validThru), U.width - userImageLayoutParams.leftMargin, userImageLayoutParams.topMargin + 2 * Fonts.grayRight.height, Fonts.grayRight);
            canvas.drawText("Your price offer for the item was accepted!", itemImageLayoutParams.leftMargin, 24 * U.width / 40, Fonts.blackLeft);
            canvas.drawText("You have up to 3 hours to buy the item for", itemImageLayoutParams.leftMargin, 24 * U.width / 40 + Fonts.blackLeft.height, Fonts.blackLeft);
            canvas.drawText("the accepted price", itemImageLayoutParams.leftMargin, 24 * U.width / 40 + 2 * Fonts.blackLeft.height, Fonts.blackLeft);
            // Button geometry: margin m = width/20 and height h = width/10, so for a 1080 px card
            // the button spans y from height−162 to height−54, with corner radius 108 / 10 = 10.
            int m = getWidth() / 20;
            int h = getWidth() / 10;
            button.set(m, getHeight() - m - h, U.width - m, getHeight() - m);
            canvas.drawRoundRect(button, h / 10, h / 10, Drawables.redStroke2Paint);
            // The chained text shows the item's own price struck through next to the accepted
            // price, centred in the button.
            U.drawChainedTextBitmap("Buy it", Fonts.blackLeft, (int) ((button.left + button.right) / 2), (int) button.centerY())
                    .append(" " + Type.getVariable("currency").value + Math.round(offerFeed.item.price) + " ", Fonts.grayLeftStrikeThrough)
                    .append("" + Type.getVariable("currency").value + Math.round(offerFeed.pricePost), Fonts.redLeftBold)
                    .drawCentered(canvas);
        } else {
            // This row lies between 24/40 and 28/40, the band onTouchEvent treats as the comments
            // / more-options area.
            canvas.drawText(offerFeed.commentsCount == 0 ? "Write a comment" : "View " + offerFeed.commentsCount + " comments", itemImageLayoutParams.leftMargin, 27 * U.width / 40, Fonts.blackLeft);
            canvas.drawLine(U.width / 40, U.width * 28 / 40, U.width * 39 / 40, U.width * 28 / 40, Drawables.blackStroke2Paint);
            // The owning store gets a more icon at 37/40 and a centred trash icon; buy-only offers
            // get a single centred cart; otherwise cart at 1/6, trash at 5/6 and, if not yet
            // saved, a star in the middle.
            if (Type.getCurrentUser().isStore && Type.getCurrentUser().id.equals(offerFeed.store.id)) {
                U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.icon_more), 37 * U.width / 40, 26 * U.width / 40);
                U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.big_icon_trash), U.width / 2, 31 * U.width / 40);
            } else if (offerFeed.buyOnly) {
                U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.big_icon_cart), U.width / 2, 31 * U.width / 40);
            } else {
                U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.big_icon_cart), U.width / 6, 31 * U.width / 40);
                U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.big_icon_trash), 5 * U.width / 6, 31 * U.width / 40);
                if (!offerFeed.isSaved) {
                    U.drawBitmapScaledCenterAligned(canvas, U.bm(R.drawable.big_icon_star), U.width / 2, 31 * U.width / 40);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Branches below are tested in order and the first match wins, so the header and comments
        // bands take priority over the icon row.
        boolean ret = true;
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (me.getY() < U.width * 8 / 40) {
                    Requests.PROFILE_SCREEN.execute(offerFeed.store.id);
                } else if ((me.getY() > U.width * 24 / 40) && (me.getY() < U.width * 28 / 40)) {
                    // Taps left of 34/40 open the offer's comments; the strip to the right, where
                    // the more icon is drawn, opens the edit popup whenever the current user is a
                    // store.
                    if (me.getX() < U.width * 34 / 40) {
                        Requests.COMMENTS_SCREEN.execute(Comment.Types.OFFER, offerFeed.offerId);
                    } else if (Type.getCurrentUser().isStore) {
                        // The null request paired with "Cancel" means choosing it sends no
                        // request.
                        PopupDialog.show("Choose", new String[]{"Edit offer", "Cancel"}, new RequestInstance[]{
                                Requests.STORE_OFFER_FORM.create(offerFeed),
                                null
                        });
                    }
                } else if (offerFeed.isByUser && button.contains(me.getX(), me.getY())) {
                    // Reached only when the tap falls inside the button drawn for an isByUser
                    // card; each failed condition explains itself in a popup instead of buying.
                    if (offerFeed.item.isDeleted) {
                        PopupDialog.show("The Item Is Deleted", "You cannot buy the item, the item is deleted by the seller", "OK");
                    } else if (offerFeed.isDeleted) {
                        PopupDialog.show("The Offer Is Deleted", "You cannot buy the item, the offer is deleted by the seller", "OK");
                    } else if (System.currentTimeMillis() > offerFeed.validThru.getTime()) {
                        PopupDialog.show("The Offer Expired", "You cannot buy the item, the offer is expired", "OK");
                    } else {
                        Requests.SUBMIT_BUY_REQUEST.execute(offerFeed.item.id, offerFeed.pricePost);
                    }
                } else if (Type.getCurrentUser().isStore && Type.getCurrentUser().id.equals(offerFeed.store.id)) {
                    // inRadius is given the tap's offset from the icon centre, so the hit area is
                    // a circle of radius 5/40 width around it, e.g. 135 px for width 1080.
                    if (U.inRadius(me.getX() - U.width / 2, me.getY() - 31 * U.width / 40, 5 * U.width / 40)) {
                        Requests.SUBMIT_DELETE_STORE_OFFER.execute(offerFeed.offerId);
                    }
                } else if (offerFeed.buyOnly) {
                    // Buy-only cards have just the centred cart, so the centre circle means buy
                    // here, not save.
                    if (U.inRadius(me.getX() - U.width / 2, me.getY() - 31 * U.width / 40, 5 * U.width / 40)) {
                        if (offerFeed.item.isDeleted) {
                            PopupDialog.show("The Item Is Deleted", "You cannot buy the item, the item is deleted by the seller", "OK");
                        } else if (offerFeed.isDeleted) {
                            PopupDialog.show("The Offer Is Deleted", "You cannot buy the item, the offer is deleted by the seller", "OK");
                        } else if (System.currentTimeMillis() > offerFeed.validThru.getTime()) {
                            PopupDialog.show("The Offer Expired", "You cannot buy the item, the offer is expired", "OK");
                        } else {
                            Requests.SUBMIT_BUY_REQUEST.execute(offerFeed.item.id, offerFeed.pricePost);
                        }
                    }
                } else if (U.inRadius(me.getX() - U.width / 6, me.getY() - 31 * U.width / 40, 5 * U.width / 40)) {
                    // Default layout: the cart at 1/6 runs the same deleted/expired checks before
                    // submitting a buy at the discounted price.
                    if (offerFeed.item.isDeleted) {
                        PopupDialog.show("The Item Is Deleted", "You cannot buy the item, the item is deleted by the seller", "OK");
                    } else if (offerFeed.isDeleted) {
                        PopupDialog.show("The Offer Is Deleted", "You cannot buy the item, the offer is deleted by the seller", "OK");
                    } else if (System.currentTimeMillis() > offerFeed.validThru.getTime()) {
                        PopupDialog.show("The Offer Expired", "You cannot buy the item, the offer is expired", "OK");
                    } else {
                        Requests.SUBMIT_BUY_REQUEST.execute(offerFeed.item.id, offerFeed.pricePost);
                    }
                } else if (!offerFeed.isSaved && U.inRadius(me.getX() - U.width / 2, me.getY() - 31 * U.width / 40, 5 * U.width / 40)) {
                    // The centre star is only drawn when the offer is not yet saved, so the save
                    // hit test is skipped for saved offers.
                    Requests.SUBMIT_SAVE_STORE_OFFER.execute(offerFeed.offerId);
                } else if (U.inRadius(me.getX() - 5 * U.width / 6, me.getY() - 31 * U.width / 40, 5 * U.width / 40)) {
                    // The trash icon at 5/6 deletes the offer for this user.
                    Requests.SUBMIT_DELETE_STORE_OFFER.execute(offerFeed.offerId);
                }
                break;
            default:
                // Moves and cancels go to the default handling; only DOWN and UP are consumed
                // here.
                ret = super.onTouchEvent(me);
                break;
        }
        return ret;
    }
}
