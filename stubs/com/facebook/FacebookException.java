/* Stand-in for the Facebook SDK's FacebookException: what went wrong in a login, share or token refresh. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
