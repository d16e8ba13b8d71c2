// Stand-in for ParseFacebookUtils (Facebook sign-in through Parse, not rebuilt): no user is ever
// linked, and a log-in or link fails at once through its callback or task.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

import bolts.Task;

public final class ParseFacebookUtils {

    private static ParseException unavailable() {
        return new ParseException(ParseException.OTHER_CAUSE, "Facebook sign-in is not available");
    }

    public static void initialize(Context context) {
    }

    public static boolean isLinked(ParseUser user) {
        return false;
    }

    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        callback.done(null, unavailable());
        return Task.forError(unavailable());
    }

    public static Task<Void> linkWithReadPermissionsInBackground(ParseUser user, Activity activity, Collection<String> permissions) {
        return Task.forError(unavailable());
    }

    public static Task<Void> unlinkInBackground(ParseUser user) {
        return Task.forResult(null);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
