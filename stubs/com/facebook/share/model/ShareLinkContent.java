// Stand-in for the Facebook SDK's ShareLinkContent (share service, not rebuilt).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    /**
     * Each setter ignores its value, unlike the SDK's, which keeps it in the built content.
     */
    public static class Builder {

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setRef(String ref) {
            return this;
        }

        public Builder setContentUrl(Uri url) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
