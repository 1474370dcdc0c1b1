/* Stand-in for the Facebook SDK's Sharer: names what a finished share gives. */
package com.facebook.share;

public interface Sharer {
    /** A finished share: the post's id as the sharing app gave it (extra "postId"). */
    record Result(String postId) {
    }
}
