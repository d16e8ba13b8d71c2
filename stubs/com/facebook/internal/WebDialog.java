// Stand-in for the Facebook SDK's WebDialog (sign-in service, not rebuilt): the dialog opens
// nothing.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, String action, Bundle parameters) {
            this.context = context;
        }

        /**
         * Drops the listener, so it is never called, unlike the SDK, which calls it when the
         * dialog ends.
         */
        public Builder setOnCompleteListener(OnCompleteListener listener) {
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context);
        }
    }
}
