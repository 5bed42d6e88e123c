// Stand-in for Google Play billing's purchase (the billing service is not rebuilt).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String mProductType;
    private final String mProductId;
    private final String mOrderId;
    private final String mPurchaseToken;
    private final long mPurchaseTime;
    boolean mAcknowledged = false;

    Purchase(String productType, String productId, String orderId, String purchaseToken, long purchaseTime) {
        mProductType = productType;
        mProductId = productId;
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
    }

    /**
     * Always PURCHASED in this stub, while the library reads the state from the purchase's JSON
     * and can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public String getOrderId() {
        return mOrderId;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }
}
