// Stand-in for Google Play billing's result (the billing service is not rebuilt): 0 OK,
// 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED, 8 ITEM_NOT_OWNED.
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
