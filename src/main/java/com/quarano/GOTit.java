/*
 * Acts as the app's main activity: on creation it picks the first screen from a deep link, a push
 * payload or the login state, then routes activity results and hardware keys. A link whose host
 * contains the link domain is parsed from its query. Otherwise, only on the first creation in the
 * process (the static firstTime flag), the intent's "data" extra is read as push JSON whose "uri"
 * picks a screen. Screens open through Requests, mostly wrapped in UPDATE_VARIABLES. The static
 * lastActivity is refreshed on create and resume, and GOTitReceiver reads it.
 */
package com.quarano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.quarano.gui.screens.FeedsScreen;
import com.quarano.gui.screens.FullPopupScreen;
import com.quarano.gui.screens.PayPal;
import com.quarano.gui.screens.userphoto.CameraScreen;
import com.quarano.gui.screens.userphoto.EditPhotoScreen;
import com.quarano.gui.screens.userphoto.UserPhoto;
import com.quarano.logic.requests.Requests;
import com.quarano.logic.requests.handlers.forms.BuyFormHandler;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.handlers.screens.FeaturedScreenHandler;
import com.parse.ParseAnalytics;
import com.parse.ParseFacebookUtils;
import com.splunk.mint.Mint;

import org.json.JSONException;
import org.json.JSONObject;

public class GOTit extends Activity {

    /**
     * Most recently created or resumed instance, set in onCreate and onResume; GOTitReceiver only
     * forwards a push to the UI while this is non-null.
     */
    protected static GOTit lastActivity;

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this,"YOUR_MINT_API_KEY");
        lastActivity=this;
        // The theme and the no-title feature must be set before any content view;
        // requestWindowFeature throws once content has been added.
        setTheme(android.R.style.Theme_Holo_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        getWindow().getDecorView().getRootView().setBackgroundColor(-1);
        ParseAnalytics.trackAppOpened(getIntent());
        // Null data or a null host, as in a plain launcher start, takes the push/normal branch;
        // only a host containing the link domain goes to the deep-link branch.
        if(getIntent().getData()==null||getIntent().getData().getHost()==null||!getIntent().getData().getHost().contains("l.links.example")){
            // firstTime is static, so a recreated activity in the same process skips all screen
            // selection in this branch.
            if(firstTime) {
                firstTime = false;
                // No extras or an empty "data" extra counts as a normal launch.
                if (getIntent().getExtras()==null||U.emptyStr(getIntent().getExtras().get("data"))) {
                    // Both a login and a server object id are required; a logged-in user without
                    // an id is sent to the first screen.
                    if(Users.isLoggedin()&&Users.getCurrent().getObjectId()!=null)
                        Requests.UPDATE_VARIABLES.execute(Requests.HOME_SCREEN.create());
                    else
                        Requests.FIRST_SCREEN.execute();
                } else {
                    // GOTitReceiver makes its intent, with this same "data" extra, the
                    // notification's content intent, so arriving here means a notification was
                    // opened; all of the app's notifications are then dismissed.
                    NotificationManagerCompat.from(this).cancelAll();
                    try {
                        // Malformed JSON lands in the empty JSONException catch below, so no
                        // screen request is made at all.
                        final JSONObject js = new JSONObject(getIntent().getExtras().get("data").toString());
                        // The click report runs on the executor thread after a 5000 ms sleep, so
                        // onCreate does not wait for it.
                        U.runOnExecutorThread(new Runnable() {
                            public void run() {
                                U.sleep(5000);
                                Users.pushClick(js);
                            }
                        });
                        // Without "uri" the news screen opens; an empty "uri" requests no screen.
                        if (js.has("uri")) {
                            String u = js.getString("uri");
                            if (u != null && u.length() > 0) {
                                try {
                                    // The first character picks the screen and the text after the
                                    // first "/" is the id, e.g. "2/abc" opens ITEM_SCREEN for
                                    // "abc"; any other leading character matches no case and opens
                                    // nothing.
                                    switch (u.charAt(0)) {
                                        case '0':
                                            Requests.UPDATE_VARIABLES.execute(Requests.EXPLORE_SCREEN.create());
                                            break;
                                        case '1':
                                            Requests.UPDATE_VARIABLES.execute(Requests.FEATURED_SCREEN.create(FeaturedScreenHandler.Types.DEALS));
                                            break;
                                        case '2':
                                            Requests.UPDATE_VARIABLES.execute(Requests.ITEM_SCREEN.create(u.split("/")[1]));
                                            break;
                                        case '3':
                                            Requests.UPDATE_VARIABLES.execute(Requests.PROFILE_SCREEN.create(u.split("/")[1]));
                                            break;
                                        case '4':
                                            Requests.UPDATE_VARIABLES.execute(Requests.CATEGORIES_SCREEN.create(false, u.split("/")[1], null, null));
                                            break;
                                    }
                                } catch (Throwable t) {
                                    // A missing id, such as a bare "2", throws here and falls back
                                    // to home (to the first screen when logged out).
                                    Requests.UPDATE_VARIABLES.execute(Requests.HOME_SCREEN.create());
                                }
                            }
                        } else
                            Requests.UPDATE_VARIABLES.execute(Requests.NEWS_SCREEN.create());
                    } catch (JSONException e) {
                    }
                }
            }
        }else {
            // Cleared here too, so a later recreation does not run the push handling.
            firstTime=false;
            try{
                // The first four characters of the query are dropped, then the rest is split on
                // "/"; for example query "uri=3/xyz" gives ["3", "xyz"] and opens the profile
                // "xyz". A null query, one shorter than four characters, an empty remainder or a
                // missing id throws and is caught below.
                String[] u = getIntent().getData().getQuery().substring(4).split("/");
                // Each matched case returns, so only an unmatched or failed link reaches the
                // fallback.
                switch (u[0].charAt(0)) {
                    case '0':
                        Requests.UPDATE_VARIABLES.execute(Requests.EXPLORE_SCREEN.create());
                        return;
                    case '1':
                        Requests.UPDATE_VARIABLES.execute(Requests.FEATURED_SCREEN.create(FeaturedScreenHandler.Types.DEALS));
                        return;
                    case '2':
                        Requests.UPDATE_VARIABLES.execute(Requests.ITEM_SCREEN.create(u[1]));
                        return;
                    case '3':
                        Requests.UPDATE_VARIABLES.execute(Requests.PROFILE_SCREEN.create(u[1]));
                        return;
                    case '4':
                        Requests.CATEGORIES_SCREEN.execute(false, u[1], null, null);
                        return;
                }
            }catch (Throwable t){
            }
            // Unknown or malformed link: fall back to the default start screen
            if(Users.isLoggedin()&&Users.getCurrent().getObjectId()!=null)
                Requests.UPDATE_VARIABLES.execute(Requests.HOME_SCREEN.create());
            else
                Requests.FIRST_SCREEN.execute();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        lastActivity=this;
    }

    /**
     * Only these request codes are matched below; REQUEST_CODE_FB is not, so it takes the default
     * case and reaches ParseFacebookUtils.
     */
    public static final int REQUEST_CODE_FB = 100;
    public static final int REQUEST_CODE_PICK_PHOTO = 101;
    public static final int REQUEST_CODE_PAYPAL = 102;

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_PHOTO:
                // A successful pick stores the decoded bitmap in the slot and type remembered in
                // UserPhoto and opens the editor; a decode failure reopens the camera screen for
                // the same slot.
                if(resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    Bitmap bitmap;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        UserPhoto.put(UserPhoto.lastIndex, bitmap);
                        U.setContentView(new EditPhotoScreen(this, UserPhoto.lastIndex, UserPhoto.lastType));
                    } catch (Exception e) {
                        U.setContentView(new CameraScreen(this, UserPhoto.lastIndex, UserPhoto.lastType));
                    }
                }else{
                    // On cancel a blank view is shown first, and the camera screen is restored 250
                    // ms later on the UI thread.
                    U.setContentView(new View(U.getContext()));
                    U.runOnExecutorThread(new Runnable(){
                        public void run(){
                            U.sleep(250);
                            U.runOnUiThread(new Runnable(){
                                public void run(){
                                    U.setContentView(new CameraScreen(U.getContext(), UserPhoto.lastIndex, UserPhoto.lastType));
                                }
                            });
                        }
                    });
                }
                break;
            case REQUEST_CODE_PAYPAL:
                BuyFormHandler.onActivityResult(resultCode,data);
                break;
            default:
                // The activity's default handling runs first, then Parse's Facebook helper gets
                // the same result.
                super.onActivityResult(requestCode, resultCode, data);
                ParseFacebookUtils.onActivityResult(requestCode,resultCode,data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Both volume keys always adjust the music stream with the system volume UI and
            // consume the event.
            case KeyEvent.KEYCODE_VOLUME_UP:
                ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Order of checks: a popup plays a click then is hidden; PayPal swallows the key;
                // an open feeds drawer is closed; anything else plays the fake click and requests
                // BACK.
                if(U.getContentView() instanceof FullPopupScreen)
                    U.clickSound();
                else
                if(U.getContentView() instanceof PayPal)
                    return true;
                else
                if(U.getContentView() instanceof FeedsScreen&&U.getFeedsScreen().isDrawerOpen()){
                    U.getFeedsScreen().toggleDrawer();
                    return true;
                }else
                    U.fakeClickSound();
                // A popup is hidden instead of navigating back, so its underlying screen stays.
                if(U.getContentView() instanceof FullPopupScreen)
                    ((FullPopupScreen)U.getContentView()).hide();
                else
                    Requests.BACK.execute();
                // Back is always consumed, so the system never finishes this activity on the key.
                return true;
            default:
                return super.onKeyDown(keyCode,event);
        }
    }

    /**
     * Shared by all instances in the process; the first onCreate clears it on either branch.
     */
    private static boolean firstTime=true;

}
