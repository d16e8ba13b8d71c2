/*
 * Posts an item as one user, opens it as another, and checks the share choices from the item title
 * and from its more menu against the intents they start. pick reads the showing list dialog
 * through its Robolectric shadow, clicks an entry by zero-based index and pumps. share taps the
 * title's share button first. After each pick, App.started gives the intent that choice fired, or
 * null when none was.
 */
package com.quarano;

import static com.quarano.App.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.parse.ParseUser;
import com.quarano.gui.feeds.item.MoreFeedView;
import com.quarano.logic.requests.Requests;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /** Picks option of the showing options popup; returns the options it offered. */
    static String pick(int option) {
        // The entries become one string such as "[Share, Don't ask again, Cancel]" for a single
        // equality check.
        String items = Arrays.toString(shadowOf(App.until("the options", App::dialog)).getItems());
        shadowOf(App.dialog()).clickOnItem(option);
        App.pump(100);
        return items;
    }

    /** Taps the item title's share button and picks option. */
    static String share(int option) {
        View title = App.child(App.screen().getHeader().getView(U.getContext()), 0, 0);
        // The button sits one and a half title heights in from the right: for a 1080-wide,
        // 120-high title, x is 900.
        App.tap(title, title.getWidth() - title.getHeight() * 1.5f, 10);
        return pick(option);
    }

    @Test
    public void sharesAnItem() throws Exception {
        App.start(App.launcher());
        App.register("Omer", false);
        String id = App.postItem("Blue bowl", "40").getObjectId();
        // Each shared text starts with the app's heading, the item name, a blank line and a link
        // whose uri is 2/ plus the item id.
        String text = "Shared from ShopNest: Blue bowl\n\nhttp://l.shopnest.example/?uri=2/" + id;
        ParseUser viewer = App.register("Vera", false);
        OpenItemTest.home(viewer);
        Requests.ITEM_SCREEN.execute(id);
        OpenItemTest.itemScreen(id);

        // the share button offers its targets; WhatsApp, SMS and email fire their intents
        assertEquals("[Share on Facebook, Share on Instagram, Share on Email, Share on WhatsApp, Share on SMS, Save image on device, Skip]", share(3));
        Intent whatsApp = App.started();
        assertEquals(Intent.ACTION_SEND + " com.whatsapp", whatsApp.getAction() + " " + whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
        share(4);
        Intent sms = App.started();
        // SMS uses a view intent on an sms: address and carries the text in the sms_body extra
        // rather than EXTRA_TEXT.
        assertEquals(Intent.ACTION_VIEW + " sms:", sms.getAction() + " " + sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith(text));
        share(2);
        Intent mail = App.started();
        assertEquals(Intent.ACTION_SENDTO + " mailto: Shared from ShopNest: Blue bowl", mail.getAction() + " " + mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));

        // Facebook goes to the stand-in, which cannot show a share: the app asks for a Facebook log-in
        share(0);
        assertTrue(App.popup().startsWith("Facebook: In order to share your item in Facebook you need to login"));
        App.dialog().dismiss();
        // "Skip" does nothing
        share(6);
        assertNull(App.started());

        // the "..." menu shares too, and the WhatsApp icon asks first
        MoreFeedView more = find(U.getContentView(), MoreFeedView.class);
        // Ten pixels in from the right edge opens the menu; three quarters across the same row is
        // the messaging icon tapped below.
        App.tap(more, U.width - 10, 10);
        assertEquals("[Report inappropriated, Share this item, GIFTit, Cancel]", pick(1));
        // Share this item reopens the share list, where index 3 is again the messaging app.
        pick(3);
        assertEquals("com.whatsapp", App.started().getPackage());
        App.tap(more, U.width * 3 / 4f, 10);
        assertEquals("[Share, Don't ask again, Cancel]", pick(0));
        assertEquals("com.whatsapp", App.started().getPackage());
    }
}
