package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.quarano.logic.cells.PropertyCell;
import com.quarano.logic.feeds.CategoriesSelectionFeed;
import com.quarano.logic.feeds.Feed;
import com.quarano.logic.feeds.PropertiesFeed;
import com.quarano.logic.feeds.TabFeed;
import com.quarano.logic.requests.BackStack;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.types.Type;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostItemTest {

    /** The sizes selection_properties lists; the seed has no property values, so they are made once. */
    static Object sizes() throws Exception {
        if (ParseQuery.getQuery("PropertiesTypes").whereEqualTo("typeName", "size").count() > 0) return null;
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        ParseObject type = new ParseObject("PropertiesTypes");
        type.put("typeName", "size");
        type.put("name", "Size");
        type.put("description", "Size");
        type.setACL(acl);
        type.save();
        for (String v : new String[] {"S", "M", "L"}) {
            ParseObject value = new ParseObject("PropertiesValues");
            value.put("propertyType", type);
            value.put("value", v);
            value.put("isPrimary", true);
            value.put("orderBy", 0);
            value.setACL(acl);
            value.save();
        }
        return null;
    }

    static ParseObject saved(String name) {
        return App.background(() -> ParseQuery.getQuery("item").whereEqualTo("name", name).include("sourceItem").getFirst());
    }

    static void until(Requests r) {
        App.until(r.name(), () -> BackStack.last().request == r && Posting.settled());
    }

    static String popupAfterSubmit() {
        Posting.submit();
        String popup = App.until("a popup", App::popup);
        Posting.yes();
        return popup;
    }

    @Test
    public void postItem() throws Exception {
        App.background(PostItemTest::sizes);
        GOTit activity = Posting.home("Maya", false);

        // a user's form: GOTit/WANTit tabs, no options and no shipping
        Posting.itemForm(activity);
        assertTrue(App.screen().getFeeds().get(1) instanceof TabFeed);
        assertEquals(null, Posting.action("Shipping"));
        String name = "Linen dress " + System.nanoTime() % 100000 + " #womens";
        Posting.type("item_name", name);
        Posting.type("item_price", "120");
        Posting.type("item_link", "shop.example/dress");
        Posting.type("item_comment", "Summer linen");
        Posting.tapInput("item_categories");
        until(Requests.SELECTION_CATEGORIES);
        CategoriesSelectionFeed women = (CategoriesSelectionFeed) App.screen().getFeeds().get(0);
        Posting.tap(women);
        assertTrue(((Set<?>) Type.getVariable("item_categories").value).contains(women.tag.id));
        Posting.back();
        until(Requests.ITEM_FORM);
        Posting.submit();

        // saved with its photo, price and itself as source; shown at home, in its category, on the profile
        App.until("home", () -> BackStack.last().request == Requests.HOME_SCREEN);
        ParseObject item = saved(name);
        App.until("the item at home", () -> Posting.shows(item.getObjectId()));
        assertEquals("120.0", item.getString("price"));
        assertEquals("shop.example/dress", item.getString("itemUrl"));
        assertNotNull(item.getParseFile("image"));
        assertEquals(item.getObjectId(), item.getParseObject("sourceItem").getObjectId());
        assertTrue(item.getBoolean("gotit"));
        assertTrue(((List<?>) item.getList("categories")).contains(women.tag.id));
        Requests.CATEGORIES_SCREEN.execute(false, women.tag.id, null, null);
        App.until("the item in women's", () -> Posting.shows(item.getObjectId()));
        View nav = App.screen().getFooter().getView(U.getContext());
        App.tap(nav, nav.getWidth() * 9 / 10f, nav.getHeight() / 2f);
        App.until("the item on the profile", () -> BackStack.last().request == Requests.PROFILE_SCREEN && Posting.shows(item.getObjectId()));

        // a store's form: a priced item needs a way to reach the buyer, and offers a minimum price
        activity = Posting.home("Boutique", true);
        Posting.itemForm(activity);
        String coat = "Wool coat " + System.nanoTime() % 100000;
        Posting.type("item_name", coat);
        Posting.type("item_price", "400");
        assertEquals("Shipping & Delivery: You have to choose shipping & delivery options", popupAfterSubmit());
        Switch offers = Posting.find(App.screen().getById("offerSwitch").getView(U.getContext()), Switch.class);
        offers.setChecked(true);
        App.until("offer form", () -> Posting.input("item_offer_min_price") != null);
        assertEquals("Offers Minimum Price: Please enter a minimum price for offers", popupAfterSubmit());
        Posting.find(App.screen().getById("offerSwitch").getView(U.getContext()), Switch.class).setChecked(false);
        App.until("store form", () -> Posting.action("Shipping") != null && App.screen().getFeeds().size() == 9);

        // mail for 15 and pick-up at an address; size M
        Posting.tap(Posting.action("Shipping"));
        until(Requests.ITEM_DELIVERY_OPTIONS_FORM);
        List<Feed> options = App.screen().getFeeds();
        Posting.tap(options.get(0));
        Posting.field(options.get(0)).setText("15");
        Posting.tap(options.get(1));
        App.tap(App.child(options.get(1).getView(U.getContext()), 0, 1));
        until(Requests.PICKUP_ADDRESS_FORM);
        String[][] address = {{"phone", "031234567"}, {"street", "Dizengoff 50"}, {"city", "Tel Aviv"}, {"country", "Israel"}, {"zip", "64332"}};
        for (String[] a : address) Posting.type(a[0], a[1]);
        Posting.back();
        until(Requests.ITEM_DELIVERY_OPTIONS_FORM);
        Posting.back();
        until(Requests.ITEM_FORM);
        Posting.tapInput("item_properties");
        until(Requests.SELECTION_PROPERTIES);
        PropertiesFeed sizes = (PropertiesFeed) App.screen().getFeeds().get(0);
        Posting.tap(sizes);
        PropertyCell m = null;
        for (PropertyCell c : sizes.primeries) if (c.property.value.equals("M")) m = c;
        App.tap(m.getView(U.getContext()));
        Posting.back();
        until(Requests.ITEM_FORM);
        assertEquals("Shipping & Delivery: Do you want to save the shipping & delivery options as your defaults?", popupAfterSubmit());
        App.until("home", () -> BackStack.last().request == Requests.HOME_SCREEN);
        ParseObject stored = saved(coat);
        assertEquals("15.0", stored.getString("shippingPrice"));
        assertTrue(stored.getBoolean("canPickup"));
        String size = m.property.id;
        assertEquals(1, (int) App.background(() -> ParseQuery.getQuery("ItemProperty").whereEqualTo("itemId", stored)
                .whereEqualTo("propertyValue", ParseObject.createWithoutData("PropertiesValues", size)).count()));
        ParseUser store = App.background(() -> ParseUser.getCurrentUser().fetch());
        assertEquals("15.0", store.getString("shippingPrice"));
        assertEquals("Dizengoff 50", store.getString("deliverStreet"));

        // the next item starts from those defaults; pick-up without a street is refused
        Posting.itemForm(activity);
        assertEquals(15f, Type.getVariable("item_delivery_cost").value);
        Posting.type("item_price", "80");
        Posting.tap(Posting.action("Shipping"));
        until(Requests.ITEM_DELIVERY_OPTIONS_FORM);
        App.tap(App.child(App.screen().getFeeds().get(1).getView(U.getContext()), 0, 1));
        until(Requests.PICKUP_ADDRESS_FORM);
        Posting.type("street", "");
        Posting.back();
        until(Requests.ITEM_DELIVERY_OPTIONS_FORM);
        Posting.back();
        until(Requests.ITEM_FORM);
        assertEquals("Pick Up Address: Enter your pick up address", popupAfterSubmit());
    }
}
