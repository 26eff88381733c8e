// Stand-in for Google Play Billing: which purchase to acknowledge (the stand-in acknowledges
// without keeping it).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The token is ignored, unlike the library, which keeps it.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
