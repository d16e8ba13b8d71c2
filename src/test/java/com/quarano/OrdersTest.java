package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.quarano.logic.feeds.ActionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.OrderFeed;
import com.quarano.logic.feeds.ProfileFeed;
import com.quarano.logic.feeds.ReviewFeed;
import com.quarano.logic.feeds.SmallOrderFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.gui.feeds.ProfileFeedView;
import com.quarano.gui.views.LinkableTextView;
import com.quarano.logic.types.Order;
import com.quarano.logic.types.Type;
import com.quarano.server.parse.Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    static <F extends Feed> F feed(Class<F> type) {
        for (Feed f : App.screen().getFeeds()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void orders() throws Exception {
        App.start(App.launcher());
        ParseUser store = Shop.storeWithPayPal("Shop");
        ParseObject boots = App.background(() -> Items.add(null, new Object[] {App.photo()}, "Boots", "250", null, "", "Boots", "Dizengoff Center", null, true, "30", "-1", false, 0));
        App.postItem("Socks", "20");
        ParseUser buyer = App.register("Buyer", false);
        App.logIn(buyer);

        // bought through the PayPal app; the test answers paid in the PayPal app's place
        Shop.buyIt(boots);
        ViewGroup form = Shop.form();
        String[] address = {"Dana", "Levi", null, null, "Dizengoff", "50", "", "Tel Aviv"};
        for (int i = 0; i < address.length; i++)
            if (address[i] != null) App.find(form.getChildAt(form.getChildCount() - 13 + i), EditText.class).setText(address[i]);
        App.tap(form.getChildAt(form.getChildCount() - 2));
        ShadowActivity.IntentForResult checkout = Shop.checkout();
        ((GOTit) U.getActivity()).onActivityResult(checkout.requestCode, Activity.RESULT_OK, new Intent().putExtra("com.paypal.android.PAY_KEY", "AP-TEST"));
        App.until("congratulations", () -> App.screen().getFooter() instanceof ActionFeed && App.screen().getFeeds().size() > 1);
        ParseObject paid = App.background(() -> ParseQuery.getQuery("PayPalConfirmations").whereEqualTo("item", boots).getFirst());
        assertEquals("280.0", paid.getString("orderPrice"));
        App.tap(App.screen().getFooter().getView(U.getContext()));
        SmallOrderFeed mine = App.until("the buyer's orders", () -> feed(SmallOrderFeed.class));
        assertEquals(paid.getObjectId(), mine.order.id);
        assertEquals(Order.Statuses.PAID, mine.order.status);

        // the store takes it through its statuses; a rejection needs a reason
        App.logIn(store);
        Requests.ORDERS_SCREEN.execute();
        App.tap(App.until("the new order", () -> feed(SmallOrderFeed.class)).getView(U.getContext()));
        OrderFeed order = status("Accept");
        order = shows(order, Order.Statuses.ACCEPTED);
        status("Reject");
        App.answer("");
        assertEquals(Order.Statuses.ACCEPTED, App.background(() -> Order.Statuses.values()[ParseQuery.getQuery("PayPalConfirmations").get(paid.getObjectId()).getInt("status")]));
        status("Reject");
        App.answer("Out of stock");
        order = shows(order, Order.Statuses.REJECTED);
        assertEquals("Out of stock", order.order.reject);
        status("Shipped");
        App.choose("Between 1 - 2 weeks");
        App.answer("RR123IL");
        order = shows(order, Order.Statuses.DELIVERED);
        assertEquals(Order.DeliveryTimes.UP_TO_2_WEEKS, order.order.deliveryTime);
        assertEquals("RR123IL", order.order.trackingNumber);

        // the buyer's phone and email in the order call and mail (the email with a subject now)
        LinkableTextView customer = App.find(order.getView(U.getContext()), LinkableTextView.class);
        link(customer, "0501234567");
        assertEquals("tel:0501234567", shadowOf(U.getActivity()).getNextStartedActivity().getDataString());
        link(customer, buyer.getEmail());
        Intent mail = shadowOf(U.getActivity()).getNextStartedActivity();
        assertEquals(buyer.getEmail(), mail.getData().getSchemeSpecificPart());
        assertEquals("Storefront order number: " + paid.getInt("orderNumber"), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // the store's orders: no longer new, but in process, under "Shipped" and not "Accepted"
        Requests.ORDERS_SCREEN.execute();
        TabFeed tabs = App.until("the new orders", () -> feed(ActionFeed.class) != null ? feed(TabFeed.class) : null);
        App.tab(tabs, 1);
        App.tab(App.until("the filter", () -> (TabFeed) App.screen().getFeeds().get(1)), 2);
        assertEquals(paid.getObjectId(), App.until("the shipped orders", () -> feed(SmallOrderFeed.class)).order.id);
        App.tab((TabFeed) App.screen().getFeeds().get(1), 1);
        App.until("no accepted orders", () -> feed(ActionFeed.class));

        // the buyer confirms the delivery and reviews the store
        App.logIn(buyer);
        Requests.ORDERS_SCREEN.execute();
        App.tap(App.until("the shipped order", () -> feed(SmallOrderFeed.class)).getView(U.getContext()));
        // the seller's phone and the complaint to customer care, with a snapshot of the order
        LinkableTextView seller = App.find(App.until("the order", () -> feed(OrderFeed.class)).getView(U.getContext()), LinkableTextView.class);
        link(seller, "0501234567");
        assertEquals("tel:0501234567", shadowOf(U.getActivity()).getNextStartedActivity().getDataString());
        link(seller, "Storefront customer care");
        assertEquals("Order Complain: Would you like to open an order complain?", App.popup());
        App.press(DialogInterface.BUTTON_POSITIVE);
        Intent complaint = shadowOf(U.getActivity()).getNextStartedActivity();
        assertEquals("support@storefront.example", complaint.getData().getSchemeSpecificPart());
        assertEquals("pay@shop.test", complaint.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("Order complain for order number: " + paid.getInt("orderNumber"), complaint.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(complaint.hasExtra(Intent.EXTRA_STREAM));
        status("Confirmed delivery");
        assertEquals("Delivery Confirmed: Please confirm you got the item", App.popup());
        App.press(DialogInterface.BUTTON_POSITIVE);
        Feed review = App.until("the review form", () -> App.screen().getById("review"));
        App.tap(App.screen().getById("submit").getView(U.getContext()));
        assertEquals("Review: Please rate and try again", App.popup());
        App.press(DialogInterface.BUTTON_NEUTRAL);
        float star = U.scaleIntX(U.bm(R.drawable.rating_star_on).getWidth() * 110 / 100) * 1.5F;
        View stars = review.getView(U.getContext());
        App.tap(stars, U.leftMargin + 4 * star, U.width * 19 / 40f + 1);
        App.find(App.screen().getFeeds().get(1).getView(U.getContext()), EditText.class).setText("Warm and dry");
        App.tap(App.screen().getById("submit").getView(U.getContext()));
        App.until("back at the order", () -> BackStack.last().request == Requests.ORDER_SCREEN);
        ParseObject feedback = App.background(() -> ParseQuery.getQuery("PayPalConfirmations").include("feedback").get(paid.getObjectId())).getParseObject("feedback");
        assertEquals(4, feedback.getInt("rating"));
        assertEquals(store.getObjectId(), feedback.getParseUser("userTarget").getObjectId());

        // the store's profile shows its rating, and its reviews the review
        Requests.PROFILE_SCREEN.execute(store.getObjectId());
        ProfileFeed profile = App.until("the store's profile", () -> {
            ProfileFeed p = feed(ProfileFeed.class);
            return p != null && !p.isLoading && p.user.ratingCount == 1 ? p : null;
        });
        assertEquals(4, profile.user.ratingSum);
        View bottom = App.find(profile.getView(U.getContext()), ProfileFeedView.BottomView.class);
        App.tap(bottom, bottom.getWidth() * 5 / 6f, bottom.getHeight() - 2);
        ReviewFeed shown = App.until("the store's reviews", () -> feed(ReviewFeed.class));
        assertEquals(4, shown.rating);
        assertEquals("Warm and dry", shown.review);
    }

    /** Taps the link of the text, as a tap on it would. */
    static void link(TextView view, String text) {
        Spanned s = (Spanned) view.getText();
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class))
            if (span.getURL().startsWith("*") && text.equals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString())) span.onClick(view);
        App.pump(100);
    }

    /** Picks a status from the order's "Change status" menu. */
    static OrderFeed status(String option) {
        OrderFeed order = App.until("the order", () -> feed(OrderFeed.class));
        App.tap(App.child(order.getView(U.getContext()), 0, 2));
        App.choose(option);
        return order;
    }

    /** Waits for the order screen, reloaded after a change, to show the order at that status. */
    static OrderFeed shows(OrderFeed before, Order.Statuses status) {
        return App.until("the order " + status, () -> {
            OrderFeed f = feed(OrderFeed.class);
            return f != before && f.order.status == status ? f : null;
        });
    }
}
