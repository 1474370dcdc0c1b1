/* Stand-in for the Facebook SDK's SharePhotoContent: the pictures of one share. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public record SharePhotoContent(List<SharePhoto> photos) {
    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
