/*
 * Covers posting an item from start to finish. For a user, that means filling a form with a
 * category, checking what the server saved, where the item is listed, and moving it by editing its
 * category. For a store, it means the delivery, offer and size rules and the defaults saved from
 * its first item. Server rows are created and read back with Parse queries run through
 * App.background, and the form is worked by Posting's taps and back buttons. A size property type
 * and its values are seeded once, so the properties picker has rows to show. Several checks depend
 * on the order of steps: the second store form expects the defaults saved by the first.
 */
package com.quarano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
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
        // Returns null so it fits App.background's callable. If a "size" type already exists, the
        // seed is skipped so reruns against the same server do not add duplicates.
        if (ParseQuery.getQuery("PropertiesTypes").whereEqualTo("typeName", "size").count() > 0) return null;
        ParseObject type = row("PropertiesTypes", "typeName", "size", "name", "Size", "description", "Size");
        // Each value points at the new type, is primary and has orderBy 0, so all three are
        // offered together.
        for (String v : new String[] {"S", "M", "L"}) row("PropertiesValues", "propertyType", type, "value", v, "isPrimary", true, "orderBy", 0);
        return null;
    }

    /**
     * values alternates key and value, e.g. ("typeName", "size") puts "size" under typeName. An
     * odd count fails at values[i + 1], and a key that is not a String fails the cast. Rows get
     * public read access so users other than the seeder can read them.
     */
    static ParseObject row(String className, Object... values) throws Exception {
        ParseObject row = new ParseObject(className);
        for (int i = 0; i < values.length; i += 2) row.put((String) values[i], values[i + 1]);
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        row.setACL(acl);
        row.save();
        return row;
    }

    static ParseObject saved(String name) {
        // The name carries a random-ish suffix, so the first match is this test's item. sourceItem
        // is included so its object id can be read without another fetch.
        return App.background(() -> ParseQuery.getQuery("item").whereEqualTo("name", name).include("sourceItem").getFirst());
    }

    static void at(Requests r) {
        // Unlike Posting.at, this also waits until no spinner feed is left, i.e. the screen has
        // loaded.
        App.until(r.name(), () -> BackStack.last().request == r && Posting.settled());
    }

    static String popupOnSubmit() {
        Posting.submit();
        // Used where submit is refused or asks a question: the text is returned, and the positive
        // button closes the popup.
        String popup = App.until("a popup", App::popup);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        return popup;
    }

    static void offers(boolean on) {
        App.find(App.screen().getById("offerSwitch").getView(U.getContext()), Switch.class).setChecked(on);
        // The minimum-price row appears only while offers are on, so its presence shows the form
        // redrew.
        App.until("form", () -> (App.input("item_offer_min_price") != null) == on);
    }

    /** From the form to Shipping & delivery: mail, pick up, door to door. */
    static List<Feed> shipping() {
        // Returns that screen's feeds in order: mail at 0, pick-up at 1, door to door at 2.
        Posting.tap(Posting.action("Shipping"));
        at(Requests.ITEM_DELIVERY_OPTIONS_FORM);
        return App.screen().getFeeds();
    }

    /** The pick-up option's address row. */
    static void address(Feed pickup) {
        // The address row is the second child of the pick-up option's first child.
        App.tap(App.child(pickup.getView(U.getContext()), 0, 1));
        at(Requests.PICKUP_ADDRESS_FORM);
    }

    /** The Categories row: unpicks the form's category, if any, and picks the one at index. */
    static CategoriesSelectionFeed pickCategory(int index, CategoriesSelectionFeed picked) {
        Posting.pick("item_categories");
        at(Requests.SELECTION_CATEGORIES);
        // The list has two categories at 0 and 1, so 1 - index is the other one. For example,
        // picking index 0 with Men's (1) already picked taps 1 first to unpick it.
        if (picked != null) Posting.tap(App.screen().getFeeds().get(1 - index));
        CategoriesSelectionFeed category = (CategoriesSelectionFeed) App.screen().getFeeds().get(index);
        Posting.tap(category);
        // After the tap, item_categories holds exactly this one id.
        assertEquals(Set.of(category.tag.id), Type.getVariable("item_categories").value);
        Posting.back();
        Posting.inForm();
        return category;
    }

    static boolean listedIn(CategoriesSelectionFeed category, ParseObject item) {
        // Opens the category's own screen and waits for it to load before looking for the item.
        Requests.CATEGORIES_SCREEN.execute(false, category.tag.id, null, null);
        App.until(category.tag.name, () -> App.on(Requests.CATEGORIES_SCREEN) && Posting.settled());
        return Posting.shows(item.getObjectId());
    }

    @Test
    public void postItem() throws Exception {
        App.background(PostItemTest::sizes);
        GOTit activity = Posting.home("Maya", false);

        // a user's form: GOTit/WANTit tabs, no options, no shipping
        Posting.itemForm(activity);
        // A user's form has tabs as its second feed and no properties row.
        assertTrue(App.screen().getFeeds().get(1) instanceof TabFeed);
        assertNull(App.input("item_properties"));
        // nanoTime % 100000 keeps five digits, e.g. 123456789 gives 56789, so runs are unlikely to
        // reuse a name.
        String name = "Linen dress " + System.nanoTime() % 100000;
        App.type("item_name", name);
        App.type("item_price", "120");
        App.type("item_link", "shop.example/dress");
        // Index 1 is Men's; nothing was picked before, so no row is unpicked.
        CategoriesSelectionFeed men = pickCategory(1, null);
        Posting.submit();

        // saved with photo, price, link, itself as source and Men's; shown at home, in men's, on the profile
        Posting.at(Requests.HOME_SCREEN);
        ParseObject item = saved(name);
        // The typed "120" is stored as the string "120.0".
        assertEquals("120.0", item.getString("price"));
        assertEquals("shop.example/dress", item.getString("itemUrl"));
        assertNotNull(item.getParseFile("image"));
        // A new item is its own source item.
        assertEquals(item.getObjectId(), item.getParseObject("sourceItem").getObjectId());
        assertEquals(List.of(men.tag.id), item.getList("categories"));
        App.until("the item at home", () -> Posting.shows(item.getObjectId()));
        assertTrue(listedIn(men, item));
        Browse.nav(4);
        App.until("the item on the profile", () -> BackStack.last().request == Requests.PROFILE_SCREEN && Posting.shows(item.getObjectId()));

        // an edit that picks Women's instead moves it
        Requests.ITEM_SCREEN.execute(item.getObjectId());
        ManageItemTest.itemScreen();
        ManageItemTest.menu(0, "Edit");
        Posting.inForm();
        // Unpicks Men's at index 1, then picks Women's at index 0.
        CategoriesSelectionFeed women = pickCategory(0, men);
        Posting.submit();
        ManageItemTest.itemScreen();
        assertEquals(List.of(women.tag.id), saved(name).getList("categories"));
        assertTrue(listedIn(women, item));
        // The edit removed it from Men's, not only added it to Women's.
        assertFalse(listedIn(men, item));

        // a store's priced item needs a delivery option; taking offers needs a minimum price
        activity = Posting.home("Boutique", true);
        Posting.itemForm(activity);
        String coat = "Wool coat " + System.nanoTime() % 100000;
        App.type("item_name", coat);
        App.type("item_price", "400");
        // A price without any delivery option is refused.
        assertEquals("Shipping & Delivery: You have to choose shipping & delivery options", popupOnSubmit());
        offers(true);
        // Offers on with no minimum price is refused too; offers are then switched off so only
        // delivery is tested next.
        assertEquals("Offers Minimum Price: Please enter a minimum price for offers", popupOnSubmit());
        offers(false);

        // mail for 15, pick-up at an address, size M; saved as the store's defaults
        List<Feed> options = shipping();
        // Tapping the mail option turns it on, and its field then takes the price 15.
        Posting.tap(options.get(0));
        App.field(options.get(0)).setText("15");
        // Tapping pick-up turns it on before its address form is opened.
        Posting.tap(options.get(1));
        address(options.get(1));
        String[][] address = {{"phone", "031234567"}, {"street", "Dizengoff 50"}, {"city", "Tel Aviv"}, {"country", "Israel"}, {"zip", "64332"}};
        for (String[] a : address) App.type(a[0], a[1]);
        // Back twice: address form to delivery options, then delivery options to the form.
        Posting.back();
        at(Requests.ITEM_DELIVERY_OPTIONS_FORM);
        Posting.back();
        Posting.inForm();
        Posting.pick("item_properties");
        at(Requests.SELECTION_PROPERTIES);
        // The first feed is the size property; tapping it shows its primary values.
        PropertiesFeed sizes = (PropertiesFeed) App.screen().getFeeds().get(0);
        Posting.tap(sizes);
        PropertyCell m = null;
        // m stays null if no value is "M", and the tap below then fails.
        for (PropertyCell c : sizes.primeries) if (c.property.value.equals("M")) m = c;
        App.tap(m.getView(U.getContext()));
        Posting.back();
        Posting.inForm();
        // With delivery set, submit asks whether to save defaults; popupOnSubmit's positive answer
        // says yes.
        assertEquals("Shipping & Delivery: Do you want to save the shipping & delivery options as your defaults?", popupOnSubmit());
        Posting.at(Requests.HOME_SCREEN);
        ParseObject stored = saved(coat);
        assertEquals("15.0", stored.getString("shippingPrice"));
        assertTrue(stored.getBoolean("canPickup"));
        String size = m.property.id;
        // Exactly one ItemProperty row links the saved coat to the M value.
        assertEquals(1, (int) App.background(() -> ParseQuery.getQuery("ItemProperty").whereEqualTo("itemId", stored)
                .whereEqualTo("propertyValue", ParseObject.createWithoutData("PropertiesValues", size)).count()));
        // Fetches the current user again so the stored defaults are read from the server.
        ParseUser store = App.background(() -> ParseUser.getCurrentUser().fetch());
        assertEquals("15.0", store.getString("shippingPrice"));
        assertEquals("Dizengoff 50", store.getString("deliverStreet"));

        // the next item starts from those defaults; pick-up without a street is refused
        Posting.itemForm(activity);
        // The new form starts from the saved cost, held as a float.
        assertEquals(15f, Type.getVariable("item_delivery_cost").value);
        App.type("item_price", "80");
        address(shipping().get(1));
        // Clearing the street leaves pick-up on with no address, which submit must refuse.
        App.type("street", "");
        Posting.back();
        at(Requests.ITEM_DELIVERY_OPTIONS_FORM);
        Posting.back();
        Posting.inForm();
        assertEquals("Pick Up Address: Enter your pick up address", popupOnSubmit());
    }
}
