package com.quarano;

import static com.quarano.OpenItemTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quarano.gui.feeds.item.MoreFeedView;
import com.quarano.logic.requests.Requests;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the item title's share button and picks option; returns the options offered. */
    static String share(int option) {
        View title = App.child(App.screen().getHeader().getView(U.getContext()), 0, 0);
        App.tap(title, title.getWidth() - title.getHeight() * 1.5f, title.getHeight() / 2f);
        String items = Arrays.toString(shadowOf(App.until("the share options", App::dialog)).getItems());
        shadowOf(App.dialog()).clickOnItem(option);
        App.pump(100);
        return items;
    }

    @Test
    public void sharesAnItem() throws Exception {
        App.start(App.launcher());
        App.register("Omer", false);
        String id = App.postItem("Blue bowl", "40").getObjectId();
        String link = "http://l.shopnest.example/?uri=2/" + id;
        App.register("Vera", false);
        OpenItemTest.home(null);
        Requests.ITEM_SCREEN.execute(id);
        OpenItemTest.itemScreen(id);

        // the share button offers its targets; WhatsApp, SMS and email fire their intents
        assertEquals("[Share on Facebook, Share on Instagram, Share on Email, Share on WhatsApp, Share on SMS, Save image on device, Skip]", share(3));
        Intent whatsApp = started();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("Shared from ShopNest: Blue bowl\n\n" + link));
        share(4);
        Intent sms = started();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(link));
        share(2);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Shared from ShopNest: Blue bowl", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        // Facebook goes to the stand-in, which shows nothing: the app asks for a Facebook log-in
        share(0);
        assertTrue(App.popup().startsWith("Facebook: In order to share your item in Facebook you need to login"));
        App.dialog().dismiss();
        assertNull(started());

        // "Skip" does nothing; the "..." menu shares too, and the WhatsApp icon asks first
        share(6);
        assertNull(started());
        MoreFeedView more = find(U.getContentView(), MoreFeedView.class);
        App.tap(more, U.width - 10, 10);
        assertEquals("[Report inappropriated, Share this item, Cancel]", Arrays.toString(shadowOf(App.dialog()).getItems()));
        shadowOf(App.dialog()).clickOnItem(1);
        App.pump(100);
        shadowOf(App.until("the share options", App::dialog)).clickOnItem(3);
        assertEquals("com.whatsapp", started().getPackage());
        App.tap(more, U.width * 3 / 4f, 10);
        assertEquals("[Share, Don't ask again, Cancel]", Arrays.toString(shadowOf(App.dialog()).getItems()));
        shadowOf(App.dialog()).clickOnItem(0);
        assertEquals("com.whatsapp", started().getPackage());
    }
}
