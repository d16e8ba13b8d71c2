package com.quarano;

import android.app.Application;
import android.os.Looper;
import android.view.InflateException;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;

public class GOTitApp extends Application{

    @Override
    public void onCreate(){
        super.onCreate();
        // The previous handler is kept so every other exception still reaches it. Out-of-memory
        // and inflate errors on background threads are dropped without a crash.
        final Thread.UncaughtExceptionHandler ueh=Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread,Throwable ex) {
                if((ex instanceof OutOfMemoryError||ex instanceof InflateException)&&thread!=Looper.getMainLooper().getThread());//Silence.
                else
                    ueh.uncaughtException(thread,ex);
            }
        });
        // Only the value "dev" selects the dev keys; any other value uses the live keys.
        if (getResources().getString(R.string.active_configuration).equals("dev"))
            Parse.initialize(this,getResources().getString(R.string.dev_parse_application_id),getResources().getString(R.string.dev_parse_client_key));
        else
            Parse.initialize(this,getResources().getString(R.string.live_parse_application_id),getResources().getString(R.string.live_parse_client_key));
        // This relies on Parse being initialized first; Parse.initialize already starts the push
        // service when it is required.
        ParseFacebookUtils.initialize(this);
    }

}
