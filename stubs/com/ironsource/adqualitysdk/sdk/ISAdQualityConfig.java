/* Stand-in for the IronSource ad quality SDK's ISAdQualityConfig: its settings, the user id. */
package com.ironsource.adqualitysdk.sdk;

public record ISAdQualityConfig(String userId) {
    public static class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(userId);
        }
    }
}
