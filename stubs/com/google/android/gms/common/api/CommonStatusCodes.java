/* Stand-in for Play services' CommonStatusCodes, with the real values the callers compare. */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
