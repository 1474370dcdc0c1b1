/* Stand-in for the IronSource SDK's IronSourceError: why an ad could not be shown. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** The real code for "no ads to show". */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
