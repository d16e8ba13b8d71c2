/*
 * Follows one order from purchase to review under Robolectric. A buyer pays for a store's item,
 * and the store takes the order through accepted, rejected and shipped. The buyer's phone and
 * email links in the order start call and mail intents, and the orders tabs file the order under
 * Shipped. Finally the buyer confirms delivery and gives four stars, which show on the store's
 * profile and reviews. A status change reloads the order screen, so each status call is followed
 * by shows, whose returned OrderFeed is the one later calls must use.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.gui.feeds.ProfileFeedView;
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.OrderFeed;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.feeds.ReviewFeed;
import com.quarano.logic.feeds.SmallOrderFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    /** Opens the first order of the user's orders screen. */
    static OrderFeed open() {
        // Requests the orders screen afresh on each call, opens its first small order row and
        // returns the OrderFeed of the screen that opens.
        Requests.ORDERS_SCREEN.execute();
        App.tap(App.until("the order", () -> App.feed(SmallOrderFeed.class)).getView(U.getContext()));
        return App.until("the order", () -> App.feed(OrderFeed.class));
    }

    /** Picks a status in the order's "Change status" menu, and answers its questions. */
    static void status(OrderFeed order, String option, String... answers) {
        // Taps a child nested in the order's view to open the status menu, then picks the option
        // by its text.
        App.tap(App.child(order.getView(U.getContext()), 0, 2));
        App.choose(option);
        for (String answer : answers) {
            // Delivery-time answers start with Between and are picked from a list; any other
            // answer, including an empty reason, goes to App.answer.
            if (answer.startsWith("Between")) App.choose(answer);
            else App.answer(answer);
        }
    }

    /** The order's screen, reloaded after a change, once it shows the order at that status. */
    static OrderFeed shows(OrderFeed before, Order.Statuses status) {
        return App.until("the order " + status, () -> {
            OrderFeed f = App.feed(OrderFeed.class);
            // Only a feed other than before, at the wanted status, is accepted, so the stale
            // screen cannot pass; returning null keeps App.until waiting.
            return f != before && f.order.status == status ? f : null;
        });
    }

    /** Taps a link of the order and returns the intent it started. */
    static Intent link(OrderFeed order, String text) {
        TextView view = App.find(order.getView(U.getContext()), com.quarano.gui.views.LinkableTextView.class);
        Spanned s = (Spanned) view.getText();
        // Clicks only spans whose URL starts with * and whose covered text equals the given text,
        // which tells the phone link and the email link in the same view apart.
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class))
            if (span.getURL().startsWith("*") && text.equals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString())) span.onClick(view);
        App.pump(100);
        // Returns the intent the click started, for the caller to check its data and extras.
        return App.started();
    }

    @Test
    public void orders() throws Exception {
        App.start(App.launcher());
        ParseUser store = Shop.storeWithPayPal();
        ParseObject boots = App.postItem("Boots", "250", null, "30", false, 0);
        App.postItem("Socks", "20");
        ParseUser buyer = App.register("Buyer", false);
        App.logIn(buyer);

        // bought through the PayPal app, the test answering paid in its place
        Shop.buyIt(boots);
        ViewGroup form = Shop.form("Dana", "Levi", null, null, "Dizengoff", "50", "", "Tel Aviv");
        // Taps the form's second-to-last child to send the details and start the checkout.
        App.tap(form.getChildAt(form.getChildCount() - 2));
        ((GOTit) U.getActivity()).onActivityResult(Shop.checkout().requestCode, Activity.RESULT_OK, new Intent());
        App.until("congratulations with other items", () -> App.screen().getFooter() instanceof ActionFeed && App.screen().getFeeds().size() > 1);
        ParseObject paid = App.background(() -> ParseQuery.getQuery("PayPalConfirmations").whereEqualTo("item", boots).getFirst());
        // The paid amount is stored on the confirmation as a string.
        assertEquals("280.0", paid.getString("orderPrice"));
        App.tap(App.screen().getFooter().getView(U.getContext()));
        // The buyer's order row carries the PayPalConfirmations object's id as the order id.
        assertEquals(paid.getObjectId(), App.until("the buyer's orders", () -> App.feed(SmallOrderFeed.class)).order.id);

        // the store takes it through its statuses; a rejection needs a reason
        App.logIn(store);
        OrderFeed order = open();
        status(order, "Accept");
        order = shows(order, Order.Statuses.ACCEPTED);
        // An empty reason refuses the rejection: the held feed's status stays ACCEPTED, and order
        // is not replaced.
        status(order, "Reject", "");
        assertEquals(Order.Statuses.ACCEPTED, order.order.status);
        status(order, "Reject", "Out of stock");
        order = shows(order, Order.Statuses.REJECTED);
        assertEquals("Out of stock", order.order.reject);
        // Shipped takes a delivery time and a tracking number; the order then reads DELIVERED,
        // with the chosen range stored as UP_TO_2_WEEKS.
        status(order, "Shipped", "Between 1 - 2 weeks", "RR123IL");
        order = shows(order, Order.Statuses.DELIVERED);
        assertEquals(Order.DeliveryTimes.UP_TO_2_WEEKS, order.order.deliveryTime);
        assertEquals("RR123IL", order.order.trackingNumber);

        // the buyer's phone and email in the order call and mail
        assertEquals("tel:0501234567", link(order, "0501234567").getDataString());
        Intent mail = link(order, buyer.getEmail());
        assertEquals(buyer.getEmail(), mail.getData().getSchemeSpecificPart());
        // The mail subject carries the confirmation's order number.
        assertEquals("Storefront order number: " + paid.getInt("orderNumber"), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // not a new order now: in process, under "Shipped" and not "Accepted"
        Requests.ORDERS_SCREEN.execute();
        // An ActionFeed on the orders screen stands for an empty new-orders list; once it appears,
        // the second tab of the first TabFeed is chosen.
        App.tab(App.until("no new orders", () -> App.feed(ActionFeed.class) != null ? App.feed(TabFeed.class) : null), 1);
        // A second TabFeed then filters the orders in process. Its third tab lists the shipped
        // order, and its second tab shows the empty ActionFeed again.
        App.tab(App.until("the filter", () -> App.feeds(TabFeed.class).get(1)), 2);
        assertEquals(paid.getObjectId(), App.until("the shipped", () -> App.feed(SmallOrderFeed.class)).order.id);
        App.tab(App.feeds(TabFeed.class).get(1), 1);
        App.until("no accepted", () -> App.feed(ActionFeed.class));

        // the buyer confirms the delivery and reviews the store
        App.logIn(buyer);
        status(open(), "Confirmed delivery");
        // Confirming delivery asks first; the positive answer leads on to the review form.
        assertEquals("Delivery Confirmed: Please confirm you got the item", App.popup());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        View stars = App.until("the review form", () -> App.screen().getById("review")).getView(U.getContext());
        App.tap(App.screen().getById("submit").getView(U.getContext()));
        // Submitting with no stars is refused; the neutral button closes the refusal so the form
        // can be used again.
        assertEquals("Review: Please rate and try again", App.popup());
        App.answer(DialogInterface.BUTTON_NEUTRAL);
        // Width of one star step: the star image width plus a tenth, scaled by U.scaleIntX, then
        // multiplied by 1.5.
        float star = U.scaleIntX(U.bm(R.drawable.rating_star_on).getWidth() * 110 / 100) * 1.5F;
        // Four star steps right of the left margin selects four stars, which is checked below as a
        // saved rating of 4.
        App.tap(stars, U.leftMargin + 4 * star, U.width * 19 / 40f + 1);
        App.find(App.screen().getFeeds().get(1).getView(U.getContext()), EditText.class).setText("Warm and dry");
        App.tap(App.screen().getById("submit").getView(U.getContext()));
        App.until("the order", () -> BackStack.last().request == Requests.ORDER_SCREEN);
        // include fetches the linked feedback object together with the confirmation, so its rating
        // can be read here.
        ParseObject feedback = App.background(() -> ParseQuery.getQuery("PayPalConfirmations").include("feedback").get(paid.getObjectId())).getParseObject("feedback");
        assertEquals(4, feedback.getInt("rating"));

        // the store's profile shows its rating, and its reviews the review
        Requests.PROFILE_SCREEN.execute(store.getObjectId());
        // App.feed is called again on each poll, so the profile is re-read until it counts the one
        // rating.
        ProfileFeed profile = App.until("the store's rating", () -> App.feed(ProfileFeed.class).user.ratingCount == 1 ? App.feed(ProfileFeed.class) : null);
        assertEquals(4, profile.user.ratingSum);
        View bottom = App.find(profile.getView(U.getContext()), ProfileFeedView.BottomView.class);
        // A tap at five sixths of the bottom strip's width, 2 pixels above its lower edge, opens
        // the store's reviews.
        App.tap(bottom, bottom.getWidth() * 5 / 6f, bottom.getHeight() - 2);
        ReviewFeed review = App.until("the store's reviews", () -> App.feed(ReviewFeed.class));
        assertEquals(4, review.rating);
        assertEquals("Warm and dry", review.review);
    }
}
