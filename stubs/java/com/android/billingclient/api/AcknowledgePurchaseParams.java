// Stand-in for Google Play billing's acknowledge request (the billing service is not rebuilt).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    String mPurchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
