/* Stand-in for the Facebook SDK's ShareLinkContent: a link to share. */
package com.facebook.share.model;

import android.net.Uri;

public record ShareLinkContent(Uri contentUrl) {
    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
