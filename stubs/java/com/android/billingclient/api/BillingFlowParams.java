// Stand-in for Google Play billing's purchase flow request (the billing service is not rebuilt).
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    List<ProductDetailsParams> mProductDetailsParams;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParams) {
        mProductDetailsParams = productDetailsParams;
        return this;
    }

    /**
     * Returns this same object and checks nothing, while the library's newBuilder gives a Builder
     * whose build makes a new BillingFlowParams.
     */
    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails mProductDetails;
        String mOfferToken;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            mProductDetails = productDetails;
            return this;
        }

        public ProductDetailsParams setOfferToken(String offerToken) {
            mOfferToken = offerToken;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
