// Stand-in for Google Play billing's product details (the billing service is not rebuilt).
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {

    public static class SubscriptionOfferDetails {
        private final String mOfferToken;

        SubscriptionOfferDetails(String offerToken) {
            mOfferToken = offerToken;
        }

        public String getOfferToken() {
            return mOfferToken;
        }
    }

    final String mProductId;
    final String mProductType;
    private final List<SubscriptionOfferDetails> mOffers;

    ProductDetails(String productId, String productType, List<SubscriptionOfferDetails> offers) {
        mProductId = productId;
        mProductType = productType;
        mOffers = offers;
    }

    /** The offers of a subscription; null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mOffers;
    }
}
