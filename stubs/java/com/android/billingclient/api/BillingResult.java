// Stand-in for Google Play billing's result (the billing service is not rebuilt); its codes are
// BillingClient.BillingResponseCode.
package com.android.billingclient.api;

public class BillingResult {

    private final int mResponseCode;

    public BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
